/*
 * A Handler that reports connection and update progress in a non-cancelable themed AlertDialog,
 * driven by the status codes in msg.what. Start builds and shows the dialog and keeps its view,
 * text and button. Every other case assumes an earlier Start has set them. Later codes change the
 * text and colours, and ConnExit or disConn cancel the dialog and may run the AfterRun callback.
 * Stop has no case, and unknown codes are only logged.
 */
package spm285.apower;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import stt.spm285.apower.R;

public class SttMsgHandler extends Handler{

	AlertDialog dlg;
	private TextView connmsgText;
	private EditText showatPos ;
	private Button connmsgBtn;
	private LayoutInflater thisinflater;
	private ImageView connmsgImg ;
	
	public static final int popupwin_w = 430;
	public static final int popupwin_h = 430;
	public static int interruptit = 0;
	View dlgview;
	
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
	public static 	final int Stt_Conn_STATUS_UpdateStart = 11;
	public static 	final int Stt_Conn_STATUS_UpdateTimeout = 12;
	public static 	final int Stt_Conn_STATUS_UpdateOK = 13;
	public static 	final int Stt_Conn_STATUS_DRSettingOK = 14;
	
	 private AfterRun mAfterRunit;
	 /**
	  * Once set true by SetAfterRunitTonull, ConnExit and disConn no longer run any callback.
	  */
	 Boolean ExitAfterRun = false;
	 public SttMsgHandler(){}
	 public SttMsgHandler(AfterRun interfacethis){mAfterRunit = interfacethis;}

	 
	 public void  SttConnHandlerSetting(LayoutInflater inIflater) {
		 thisinflater = inIflater;
	 }
	 public void SetAfterRunitTonull() {
		 	this.mAfterRunit = null;
		 	ExitAfterRun = true;
	 }
	 
	 public void  SttConnHandlerSetting(EditText pos, LayoutInflater inIflater) {
		 showatPos = pos;
		 thisinflater = inIflater;
	 }
	 	 
	public interface AfterRun {
		    public void onAfterRunit(); 
		}  
	
	
	@Override
	public void handleMessage(Message msg) {
		      Log.i("STTMsgHandler,Msg:", "Msg:"+msg);
		switch (msg.what) {
		case Stt_Conn_STATUS_Start:
			// Unlike the popup handler, this builds a new dialog on every Start and replaces dlg.
			// An earlier dialog is no longer referenced here.
			interruptit = Stt_Conn_STATUS_Start;
		    AlertDialog.Builder builder = new AlertDialog.Builder(
		              new ContextThemeWrapper(thisinflater.getContext(), R.style.HoloAlertDialog));
		    dlg = builder.create();
		    dlg.setCancelable(false);
		    dlgview = dlg.getLayoutInflater().inflate(R.layout.sttmsgwin, null);
		    dlg.setView(dlgview);
		    dlg.show();   
			connmsgText = (TextView)dlgview.findViewById(R.id.sttmsgwinTxt);
			connmsgBtn = (Button)dlgview.findViewById(R.id.sttmsgwinCancerBtn);
	        connmsgBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Log.e("Stt_Conn_handler", " onClick");
					// The button only changes the text and hides itself. The dialog stays up until
					// ConnExit or disConn cancels it.
					if (interruptit != Stt_Conn_STATUS_Interrupt) {
						interruptit = Stt_Conn_STATUS_Interrupt;
						connmsgText.setText("Cancelling....");
				    	connmsgBtn.setVisibility(View.GONE);
					}
				}
			});
			
			break;
		case Stt_Conn_STATUS_OK: 
  			// Success turns the view blue and hides the button. The failure cases below recolour
  			// both red but leave the button as it is.
  			dlgview.setBackgroundResource(android.R.color.holo_blue_dark);
  			connmsgText.setText(R.string.txt_connectOK);
			connmsgBtn.setVisibility(View.GONE);
		    break;
				
		case Stt_Conn_STATUS_UUIDemptey:
		case Stt_Conn_STATUS_InitFail:
		case Stt_Conn_STATUS_ConnFail:
		case Stt_Conn_STATUS_NetConnFail:
  			connmsgText.setText(R.string.txt_conntfail);
      		dlgview.setBackgroundResource(android.R.color.holo_red_dark);
      		connmsgBtn.setBackgroundResource(android.R.color.holo_red_dark);
			break;
			
		case Stt_Conn_STATUS_ConnExit:
		case Stt_Conn_STATUS_disConn:
			// The dialog is cancelled even when the callback is suppressed.
			dlg.cancel();
	  		if (!ExitAfterRun) {
	  			if (mAfterRunit != null) {
	  				mAfterRunit.onAfterRunit();
	  			}
	  		}
  			break;
  		case Stt_Conn_STATUS_UpdateStart:
			connmsgText.setText(R.string.txt_updating);
		    break;
  		case Stt_Conn_STATUS_UpdateTimeout:
  			connmsgText.setText(R.string.txt_updatetimeout);
      		dlgview.setBackgroundResource(android.R.color.holo_red_dark);
      		connmsgBtn.setBackgroundResource(android.R.color.holo_red_dark);
		    break;	
  		case Stt_Conn_STATUS_UpdateOK:
  			dlgview.setBackgroundResource(android.R.color.holo_blue_dark);
  			connmsgText.setText(R.string.txt_updatedOK);
			break;
  		case Stt_Conn_STATUS_DRSettingOK:
  			dlgview.setBackgroundResource(android.R.color.holo_blue_dark);
  			connmsgText.setText(R.string.txt_DRouterSetOK);
			break;
  		}	
	}

	
	
}
