/*
 * A Handler that reports connection progress in a 430 by 430 pixel PopupWindow, driven by the
 * status codes below in msg.what. Start inflates the window and centres it over the ListView given
 * to the matching setting overload. OK and the failure codes recolour the window and show its
 * button. ConnExit and disConn close it and run the optional AfterRun callback. Stop has no case,
 * and other codes are ignored.
 */
package spm285.apower;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import stt.spm285.apower.R;

public class SttConnHandler extends Handler{

	private View sttMsgWin ;   
	public static final int popupwin_w = 430;
	public static final int popupwin_h = 430;
	private TextView connmsgText;
	private EditText showatPos ;
	private ListView showatLVPos ;
	private Button connmsgBtn;
	private ProgressBar connmsgPrgBar;
	private LinearLayout connmsglayout;
	private LayoutInflater thisinflater;
	private ImageView connmsgImg ;
	private PopupWindow  ConnMsgWin;
	/**
	 * Static, so all instances share it. It becomes Start when a window opens and Interrupt once
	 * its button is pressed.
	 */
	public static int interruptit = 0;
	
	public static 	final int Stt_Conn_STATUS_Start = 1;
	public static 	final int Stt_Conn_STATUS_Stop = 2;
	public static 	final int Stt_Conn_STATUS_OK = 3;
	public static 	final int Stt_Conn_STATUS_UUIDemptey = 4;
	public static 	final int Stt_Conn_STATUS_InitFail = 5;
	public static 	final int Stt_Conn_STATUS_ConnFail = 6;
	public static 	final int Stt_Conn_STATUS_NetConnFail = 7;
	public static 	final int Stt_Conn_STATUS_ConnExit = 8;
	public static 	final int Stt_Conn_STATUS_disConn = 9;
	public static 	final int Stt_Conn_STATUS_Interrupt = 10;
	
	 private AfterRun mAfterRunit;

	 public SttConnHandler(){}
	 public SttConnHandler(AfterRun interfacethis){mAfterRunit = interfacethis;}
	 public void  SttConnHandlerSetting(LayoutInflater inIflater) {
		 thisinflater = inIflater;
	 }
	 
	 /**
	  * Only this overload sets the ListView that Start anchors the popup to.
	  */
	 public void  SttConnHandlerSetting(ListView pos, LayoutInflater inIflater) {
		 showatLVPos = pos;
		 thisinflater = inIflater;
	 }
	 
	 public void  SttConnHandlerSetting(EditText pos, LayoutInflater inIflater) {
		 showatPos = pos;
		 thisinflater = inIflater;
	 }
	 
	 
	public interface AfterRun {
		    public void onAfterRunit(); 
		}  
	
	private void setConnmsgWin(String msgtxt, int setcolor) {
		connmsgText.setText(msgtxt);
    	connmsgBtn.setVisibility(View.VISIBLE);
    	connmsgBtn.setEnabled(true);
    	connmsglayout.setBackgroundResource(setcolor);
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Stt_Conn_STATUS_Start:
			// A window is opened only when none is recorded, so repeated Start messages open one
			// popup.
			if (sttMsgWin == null) {	
				interruptit = Stt_Conn_STATUS_Start;
				sttMsgWin = thisinflater.inflate(R.layout.sttmsgwin, null); 
				ConnMsgWin= new PopupWindow(sttMsgWin,popupwin_w,popupwin_h); 
				ConnMsgWin.showAtLocation(showatLVPos, Gravity.CENTER, 1, 1);  
				connmsgText = (TextView)ConnMsgWin.getContentView().findViewById(R.id.sttmsgwinTxt);
				connmsgBtn = (Button)ConnMsgWin.getContentView().findViewById(R.id.sttmsgwinCancerBtn);
				connmsgPrgBar = (ProgressBar)ConnMsgWin.getContentView().findViewById(R.id.sttmsgwinprgbar);
				connmsglayout = (LinearLayout)ConnMsgWin.getContentView().findViewById(R.id.sttmsgwinlayout);
				connmsgImg = (ImageView)ConnMsgWin.getContentView().findViewById(R.id.sttmsgwinImg);

		         connmsgBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Log.e("Stt_Conn_handler", " onClick");
					// Pressing the button again after an interrupt does nothing. Dismissing here
					// leaves sttMsgWin set, so a later Start opens nothing until ConnExit or
					// disConn clears it.
					if (interruptit != Stt_Conn_STATUS_Interrupt) {
						interruptit = Stt_Conn_STATUS_Interrupt;
						if (sttMsgWin != null) {   
							ConnMsgWin.dismiss();
						}
					}
				}
				});
			}
			break;
		case Stt_Conn_STATUS_OK: 
			// Status updates apply only while a window exists. setcolor is a resource id passed to
			// setBackgroundResource.
			if (sttMsgWin != null) {   
				setConnmsgWin("Connected OK!",android.R.color.holo_blue_light);
		    }
			break;
				
		case Stt_Conn_STATUS_UUIDemptey:
		case Stt_Conn_STATUS_InitFail:
		case Stt_Conn_STATUS_ConnFail:
		case Stt_Conn_STATUS_NetConnFail:
			if (sttMsgWin != null) {   
				setConnmsgWin("Connected Fail! \nPlease check your network!",android.R.color.holo_red_dark);
			}
			break;
			
		case Stt_Conn_STATUS_ConnExit:
		case Stt_Conn_STATUS_disConn:
			 // Clearing sttMsgWin lets the next Start open a new window. The callback runs only
			 // when a window was open.
			 if (sttMsgWin != null) {   
				 ConnMsgWin.dismiss();
				 sttMsgWin = null;
				 if (mAfterRunit != null) {
					 mAfterRunit.onAfterRunit();
				 }
			 }
  			break;
		}	
	}

	
	
}
