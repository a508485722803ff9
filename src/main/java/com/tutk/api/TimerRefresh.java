/*
 * Runnable that, once startTimer posts it, re-posts itself on its own Handler every mTimeSpan
 * milliseconds until stopTimer removes the pending post. The Handler is created with the object,
 * so runs happen on the constructing thread's Looper.
 */
package com.tutk.api;

import android.os.Handler;
import android.util.Log;

import java.util.Calendar;

public  class TimerRefresh implements Runnable {
	class HandlerRefresh extends Handler
	{}

	public interface IUpdate {		
	}

	IUpdate updateMethod;
	HandlerRefresh handler = new HandlerRefresh();
	public static final int TIMESPAN1 = 1000;
	int mTimeSpan = TIMESPAN1;
	boolean bStarted = false;
	
	public TimerRefresh() {
	}

	public TimerRefresh(IUpdate interfaceArg) {
		updateMethod = interfaceArg;
	}
	
	@Override
	public void run() {
		// reschedule itself until stopTimer() is called
		handler.postDelayed(this,mTimeSpan);

	}

	public void startTimer(int timeSpan_ms) {
		
		// A second start while running is ignored, so only one post chain exists at a time.
		if (bStarted)
		  return;
		
		bStarted = true;
		
		// Negative spans fall back to 1000 ms; zero is kept and re-posts with no delay.
		if (timeSpan_ms < 0)
		  mTimeSpan = TIMESPAN1;
		else
		  mTimeSpan = timeSpan_ms;
		
		handler.post(this);
	}
	

	public void stopTimer() {
		handler.removeCallbacks(this);
		bStarted = false;
	}	

	public void printDateInfo() {
		int mYear;
		int mMonth;
		int mDay;
		
        int mHour;
        int mMinute;
        int mSec;
        int mMillsec;

        final Calendar c = Calendar.getInstance(); 
        mYear = c.get(Calendar.YEAR); 
        mMonth = c.get(Calendar.MONTH); 
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE); 
        
        mSec = c.get(Calendar.SECOND); 
        mMillsec = c.get(Calendar.MILLISECOND); 
		
		Log.i("api.TimerRefresh", mYear+"-"+mMonth+"-"+mDay+" "+ mHour+":"+mMinute+":"+mSec+"."+mMillsec);

	}
	
}
