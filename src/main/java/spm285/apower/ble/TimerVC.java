/*
 * Runs a countdown screen that sends the chosen duration to a BLE timer characteristic and shows
 * the seconds ticking down. A Start press turns the picker's hours and minutes into seconds.
 * StarCntDWUI then shows the first value and schedules a java.util.Timer, whose task posts message
 * 1 to timerhandler each second so updateTime runs on the UI thread, and TimerOut ends the run.
 * Pause, resume, cancel and the end each put a six-byte command on
 * stt_service.timer_characteristic. On creation the screen restores a running or paused countdown
 * from the state kept in stt_service.
 */
package spm285.apower.ble;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Timer;
import java.util.TimerTask;

import spm285.apower.smardodetail.DetailVC;

import stt.spm285.apower.R;

public class TimerVC  extends Activity implements View.OnClickListener{
	
	private TextView thisTilte;
	TextView TimeText;
	Button startBtn,pauseBtn;
	/**
	 * True while a countdown is scheduled and counting. It also gates startCountDown, which
	 * schedules a Timer only while this is false. Being static, it outlives one instance of the
	 * screen.
	 */
	static boolean Runtimer = false;
	static boolean isPause = false;
	/**
	 * Raised instead of an immediate GATT write whenever stt_service.read_flag is set; the
	 * characteristic value is set in both cases.
	 */
	public static boolean timerclick=false;
	public static boolean timerread=false;
	Handler  h1;
	Timer timer;
	TimePicker TimerPicker;
	Typeface font,font2,font3;
	private Button backbtn;
	private Button rightbtn;
	public static TimerVC timerthis=null;
	/**
	 * Seconds left. The start value carries one extra second because updateTime decrements before
	 * it displays. Being a boxed Integer, it must be assigned before updateTime or a command array
	 * reads it; checktime does this in onCreate.
	 */
	Integer remainingTime;
	TimerHandler timerUpdateHandler;
	ImageView img;
	ProgressDialog psDialog;
	/**
	 * Built in a field initializer, so it is bound to the main thread that creates the activity;
	 * Timer ticks reach the views only through it.
	 */
	Handler timerhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//更新timer時間
			case 1:
				updateTime();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sch_timer);
		
		GetViewItemID();
		SetViewItemListener();
		timerthis = this;
		timerread = true;
		
		// The order matters: checktime loads remainingTime before checkpause, which calls
		// checktime again and then updateTime on that value.
		checkonoff();
		checktime();
		checkpause();
		
	}
	@Override
	protected void onDestroy() {
		// The countdown stops with the screen, however it is closed.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	void GetViewItemID() {
		
		font = Typeface.createFromAsset(getAssets(),  "fonts/SanFranciscoText-Medium.otf");
		font2 = Typeface.createFromAsset(getAssets(),  "fonts/SanFranciscoText-Bold.otf");
		font3 = Typeface.createFromAsset(getAssets(),  "fonts/SanFranciscoText-Light.otf");
		rightbtn = (Button) findViewById(R.id.Rightbtn);
		backbtn = (Button) findViewById(R.id.Backbtn);
		thisTilte = (TextView)findViewById(R.id.Title);
		thisTilte.setText("Timer");
		rightbtn.setBackgroundColor(0xf0f0f0);
		rightbtn.setText("");
		startBtn = (Button) findViewById(R.id.startbtn);
		pauseBtn = (Button) findViewById(R.id.pausebtn);
	    pauseBtn.setEnabled(false);
	    img = (ImageView) findViewById(R.id.imageView);
	    TimeText = (TextView)findViewById(R.id.TimerTxt);
	    TimerPicker = (TimePicker) findViewById(R.id.timePicker);
		// The picker starts at 00:01, so a Start press with no change counts one minute.
		TimerPicker.setIs24HourView(true);
		TimerPicker.setCurrentHour(0);
	    TimerPicker.setCurrentMinute(1);
		
		thisTilte.setTypeface(font);
		rightbtn.setTypeface(font);
		startBtn.setTypeface(font2);
		pauseBtn.setTypeface(font2);
		TimeText.setTypeface(font3);
		
		backbtn.setBackgroundResource(R.drawable.btn_back);
		backbtn.setText("");
		
	}

	void SetViewItemListener() {
		
		backbtn.setOnClickListener((android.view.View.OnClickListener) this);
		
		startBtn.setOnClickListener(this);
		pauseBtn.setOnClickListener(this);
		
	}

	public void onClick(View v) {
		  switch (v.getId()) {
		  case R.id.startbtn:
			  
			  if (Runtimer)
					{
						Runtimer = false;
						SendStopTimer();
						TimerOut();
					}
					else
					{
						//設定timer
						remainingTime = TimerPicker.getCurrentHour().intValue() * 60 * 60 + TimerPicker.getCurrentMinute().intValue() * 60 + 1;
						// Command layout: the character '1' (start) or '0' (stop), then the five
						// decimal digits of remainingTime, most significant first, each as a byte
						// from 0 to 9. For example, 5401 becomes '1',0,5,4,0,1. The picker maximum
						// 23:59 gives 86341, so five digits suffice.
						byte[] settimer_data = new byte[] { '1',(byte)(remainingTime/10000),(byte)(remainingTime%10000/1000),(byte)(remainingTime%1000/100),(byte)(remainingTime%100/10),(byte)(remainingTime%10) };
						StarCntDWUI();
						
						// With read_flag set, only the value is set and timerclick raised;
						// otherwise writeCharacteristic is called here.
						if(stt_service.read_flag)
						{
							timerclick = true;
							stt_service.timer_characteristic.setValue(settimer_data);
						}
						else
						{
							stt_service.timer_characteristic.setValue(settimer_data);
							stt_service.gattDevice.writeCharacteristic(stt_service.timer_characteristic);
						}
						// Runtimer is set only after StarCntDWUI, because startCountDown schedules
						// the Timer only while Runtimer is false; a start at 00:00 ended there.
						Runtimer = remainingTime != 0;
						
					}
		    break;
		  case R.id.pausebtn:
			  
			  //切換resume & pause
				if (isPause == false)
				{
					SendStopTimer();
					isPause = true;
					
					if(timer != null)
					{
						// Cancelling the Timer before the stop command keeps a late tick from
						// changing remainingTime after its digits are taken.
						timer.cancel();
						timer = null;
					}
					pauseBtn.setText(getResources().getString(R.string.schtimer_resume));
					img.setImageResource(R.drawable.btn_master_off);
					
					Runtimer = false;
					// Start stays disabled while paused, so only Resume leaves this state.
					startBtn.setEnabled(false);
					startBtn.setTextColor(Color.parseColor("#eb1a1a"));
					
					byte[] settimer_data = new byte[] { '0',(byte)(remainingTime/10000),(byte)(remainingTime%10000/1000),(byte)(remainingTime%1000/100),(byte)(remainingTime%100/10),(byte)(remainingTime%10) };
					
					stt_service.timer_characteristic.setValue(settimer_data);
					
					if(stt_service.read_flag)
					{
						timerclick = true;
						
					}
					else
					{
						stt_service.gattDevice.writeCharacteristic(stt_service.timer_characteristic);
					}
				}
				else
				{
					SendStartTimer();
					isPause = false;
					// startCountDown runs while Runtimer is still false, so it schedules the
					// Timer. Runtimer is set true before StarCntDWUI, so the startCountDown call
					// inside it is skipped and only one Timer runs.
					startCountDown();
					pauseBtn.setText(getResources().getString(R.string.schtimer_pause));
					img.setImageResource(R.drawable.btn_master_on);
					Runtimer = true;
					startBtn.setEnabled(true);
					startBtn.setTextColor(Color.parseColor("#eb1a1a"));
					
					// Built before StarCntDWUI, so it carries the count before that method's
					// updateTime takes one more second off.
					byte[] settimer_data = new byte[] { '1',(byte)(remainingTime/10000),(byte)(remainingTime%10000/1000),(byte)(remainingTime%1000/100),(byte)(remainingTime%100/10),(byte)(remainingTime%10) };
					StarCntDWUI();
					stt_service.timer_characteristic.setValue(settimer_data);
					
					if(stt_service.read_flag)
					{
						timerclick = true;
						
					}
					else
					{
						stt_service.gattDevice.writeCharacteristic(stt_service.timer_characteristic);
					}
				}
			  
		    break;
		  case R.id.Backbtn:
			  // The Timer is cancelled before finish; the case then falls into default, which only
			  // breaks.
			  if( timer !=null){
					timer.cancel();
					
				}
				finish();
			  
		  default:
		    break;
		  }
		
	}
	
	//停止timer（目前不送出任何指令）
	void SendStopTimer()
	{
	}
	
	//啟動timer（目前不送出任何指令）
	void SendStartTimer()
	{
	}
	
	//開始timer
	void startCountDown()
	{
		// Each call made while Runtimer is false creates a new Timer, so callers set Runtimer true
		// afterwards to block a second one.
		if (!Runtimer)
		{
			timer = new Timer();
			// First tick one second after scheduling, then one every second.
			timer.schedule(new updateTimer(), 1000,1000);
		}
		
	}
	//更新timer時間
	void updateTime()
	{
		System.out.println("Timer update time: " + remainingTime);
		// Decrements before formatting, so each call shows the value after one more second has
		// passed.
		remainingTime--;
		Integer seconds = remainingTime % 60;
		Integer minutes = (remainingTime / (60)) % 60;
		// Hours wrap at 24; picker values stay below that.
		Integer hours = (remainingTime / (3600)) % 24;
		TimeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
		if (remainingTime == 0)
		{
			TimerOut();
		}
	}
	
	void TimerOut()
	{
		// Puts every control back into picker mode and clears the pause, whichever caller triggers
		// it: the Cancel press, the last tick or a start at 00:00.
		Runtimer = false;
		if( timer !=null){
			timer.cancel();
			timer = null;
			
		}
		isPause = false;
		TimerPicker.setVisibility(View.VISIBLE);
		TimeText.setVisibility(View.INVISIBLE);
		startBtn.setTextColor(Color.parseColor("#40b3e2"));
		startBtn.setText("Start");
		pauseBtn.setText("Pause");
		pauseBtn.setTextColor(Color.parseColor("#cccccc"));
		pauseBtn.setEnabled(false);
		img.setImageResource(R.drawable.btn_master_off);
		
		// Stop command with the seconds left, zero after the last tick; after a Cancel press it
		// carries the time still remaining.
		byte[] settimer_data = new byte[] { '0',(byte)(remainingTime/10000),(byte)(remainingTime%10000/1000),(byte)(remainingTime%1000/100),(byte)(remainingTime%100/10),(byte)(remainingTime%10) };
		
		if(stt_service.read_flag)
		{
			timerclick = true;
			stt_service.timer_characteristic.setValue(settimer_data);
		}
		else
		{
			stt_service.timer_characteristic.setValue(settimer_data);
			stt_service.gattDevice.writeCharacteristic(stt_service.timer_characteristic);
		}
		
	}
	
	void StarCntDWUI()
	{
		// Shows the first value and removes the extra start second: 61 becomes 60, shown as
		// 00:01:00.
		updateTime();
		// A countdown that ended in updateTime (a start at 00:00) stays in picker mode.
		if (remainingTime == 0)
			return;
		startCountDown();
		TimerPicker.setVisibility(View.INVISIBLE);
		TimeText.setVisibility(View.VISIBLE);
		startBtn.setTextColor(Color.parseColor("#eb1a1a"));
		startBtn.setText("Cancel");
		pauseBtn.setTextColor(Color.parseColor("#cccccc"));
		pauseBtn.setEnabled(true);
		img.setImageResource(R.drawable.btn_master_on);
	}
	//每秒送出更新timer時間的訊息
	class updateTimer extends TimerTask{
		/**
		 * Runs on the Timer's background thread, so it only posts message 1 and leaves the views
		 * to timerhandler.
		 */
		public void run(){
			System.out.println("updateTimer-----------------");
			Message message = new Message();            
			message.what = 1;            
			timerhandler.sendMessage(message);    
		}
	}
	
	/**
	 * On message 6, when DetailVC.m_commApis.TimerRun is set, takes the remaining seconds from
	 * GetTi and restarts the countdown display; every other message code is ignored.
	 */
	public class TimerHandler extends Handler
	{
		private String strMsg = "";

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int nMsgType = msg.what;


			
			TimerupdateMsg(strMsg, nMsgType);
		}

		void TimerupdateMsg(String strMsg, int nMsgType) {
			
			if( strMsg != null) {

				switch (nMsgType) {
				
				case 6:
					if(DetailVC.m_commApis.TimerRun)
					{
						remainingTime = DetailVC.m_commApis.GetTi;
						StarCntDWUI();
					}
					break;

				}
			}
		}
	}
	
	public void checktime()
	{
		System.out.println("timer check time");
		   if(stt_service.timeron)
		   {
			   // Runtimer is forced false so that StarCntDWUI's startCountDown schedules the
			   // Timer, then set true to mark the countdown as running.
			   remainingTime = stt_service.timer_time;
			   Runtimer = false;
			   StarCntDWUI();
			   Runtimer = true;
		   }
		   else if(!stt_service.timeron && stt_service.ispause)
		   {
			   // Paused state: the time is loaded but nothing is scheduled; checkpause builds the
			   // paused view.
			   remainingTime = stt_service.timer_time;
		   }
		   else
		   {
			   // With no countdown in the service the count is zero, so later command bytes carry
			   // the digits 0,0,0,0,0.
			   remainingTime = 0;
		   }
		
	}
	
	public void checkpause()
	{
		if(stt_service.ispause)
		{
			checktime();
			// Takes one second off the stored value before showing it in the paused view.
			updateTime();
			TimerPicker.setVisibility(View.INVISIBLE);
			TimeText.setVisibility(View.VISIBLE);
			pauseBtn.setText(getResources().getString(R.string.schtimer_resume));
			img.setImageResource(R.drawable.btn_master_off);
			pauseBtn.setEnabled(true);
			// False while paused, so a later Resume's startCountDown schedules a new Timer.
			Runtimer = false;
			startBtn.setText("Cancel");
			startBtn.setEnabled(false);
			startBtn.setTextColor(Color.parseColor("#eb1a1a"));
		}
	}

	public void checkonoff()
	{
		// The relay state string selects the power image for two fixed values; any other value
		// keeps the image the layout sets.
		if(stt_service.relaystr.equals("30"))
		{
			img.setImageResource(R.drawable.btn_master_off);
		}
		else if(stt_service.relaystr.equals("37"))
		{
			img.setImageResource(R.drawable.btn_master_on);
		}
	}

}
