/*
 * Android Handler that turns each message's what code into a status change: the two disconnect
 * codes call cleanAll, which only logs, and set m_strStatus to a disconnected text, while other
 * codes change nothing.
 */
package com.tutk.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class MainHandler extends Handler {
	static final int UPDATE_UI_STATUS               = 0;
	static final int UPDATE_UI_STATUS_CLEAN         = 1;
	static final int UPDATE_UI_STATUS_ABORTDISCONN  = 2; 
	static final int UPDATE_UI_LED_SWITCH           = 3;
	
    public String strMsg = "";
	String m_strStatus;
	
	@Override
	public void handleMessage(Message msg) {
		updateMsg(strMsg, msg.what);	
		super.handleMessage(msg);
	}	

    void updateMsg(String strMsg, int nMsgType) 
    {
        // A null strMsg skips every case, even a disconnect, so m_strStatus keeps its old value.
        if (strMsg == null) {
        	return;
        }
    	
        switch (nMsgType) {
        
        case UPDATE_UI_STATUS_CLEAN:
            cleanAll();
            m_strStatus = "Disconnected";
            break;
        case UPDATE_UI_STATUS_ABORTDISCONN:
            cleanAll();
            m_strStatus = "Disconnected(-23)";
            break;
        case UPDATE_UI_LED_SWITCH:

            break;
        }
             
    }  


	void updateLed(int ledStatus)
	{
		Log.i("MainHandler", "UpdateLed: " + ledStatus);
	}
	
	void cleanAll()
	{
		Log.i("MainHandler", "clean all");
	}

}
