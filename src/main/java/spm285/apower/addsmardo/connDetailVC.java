/*
 * Shows one metering plug's stored history as a chart and, once a connection to the device
 * succeeds, its live readings and switches, with a password prompt before any setting can be
 * changed. onCreate reads the device from the intent, wires the views, starts the connection
 * through CommApis and SttMsgHandler, and loads a one-day chart on a worker thread. When the
 * connection callback reports OK, a Timer polls the device and DetailHandler turns replies into
 * view refreshes (message 1) or alert notifications (message 5). The flags AfterConnectSetOK,
 * UpdatePause, GetELPause and FinishupdateThisViewInfo are shared by the UI thread, the timer
 * thread and the handlers. back() or onDestroy stops the timer and the session.
 */
package spm285.apower.addsmardo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tutk.api.CommApis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import spm285.apower.Constant;
import spm285.apower.MainActivity;
import spm285.apower.SttMsgHandler;
import spm285.apower.apower.MeterDB;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.apower.SmardoTypeField;
import spm285.apower.chartAdapter;
import spm285.apower.smardodetail.Schedule.SchTabContrl;
import spm285.apower.smardodetail.calcost.CalCostDB;
import spm285.apower.smardodetail.calcost.CalCostTabVC;
import spm285.apower.smardodetail.calcost.CalcostFld;
import spm285.apower.smardodetail.rule.rulelistTabVC;
import spm285.apower.ui.segmented.SegmentedRadioGroup;

import spm285.apower.smardodetail.DetailVC;
import stt.spm285.apower.R;

public class connDetailVC extends Activity implements android.widget.RadioGroup.OnCheckedChangeListener, SttMsgHandler.AfterRun,View.OnClickListener{
	

	/**
	 * Index of the chosen date range, 0 to 3, set from segment4 and passed to the chart as
	 * "selDate"; static, so onCreate resets it.
	 */
	static int SelDate;
	
	/**
	 * Index of the chosen quantity, 0 to 2, set from segment3 and passed to the chart as "selIVW";
	 * an unknown button id falls back to 0.
	 */
	static int SelIVW;
    /**
     * First date-range button, whose text doubles as the connection state: "connecting" until the
     * callback, "waiting" while closing, the day label otherwise.
     */
    RadioButton DayorNow;
	
	/**
	 * True only after the connection callback reports OK; it gates the live panel, the
	 * authorization check in onClick and the path back() takes, and is copied into
	 * thisSmardo.TUTKConnecting.
	 */
	boolean AfterConnectSetOK=false;
	/**
	 * While true the timer sends no record or meter requests and the live values show as dashes;
	 * IVWSW flips it, and the schedule and rule screens set it.
	 */
	boolean UpdatePause=false;
	/**
	 * While true the timer skips the alert-log request; AlertEnSW sets it to the opposite of the
	 * alert switch.
	 */
	boolean GetELPause=false;
	/**
	 * Null until the first OK connection; back() cancels and nulls it, and onDestroy treats a
	 * non-null timer as polling still running.
	 */
	Timer detailVCTimer;
	
	/**
	 * Device on show, replaced by the intent extra in onCreate; commands read its fields and
	 * replies are shown from them.
	 */
	public static SmardoTypeField thisSmardo;
	
	private DetailHandler detailhandler;
	
	private  SttMsgHandler sttHandler;

	
	private ProgressDialog psDialog=null;
	
	public static CommApis m_commApis=null;
	/**
	 * Unread alert count last notified; a notification goes out only when the device reports a
	 * different count.
	 */
	int UnReadEL=0;
	
	
	/**
	 * Rotates 0, 1, 2 once the first full view update is done, choosing which request each timer
	 * tick sends.
	 */
	int GetIndex=0;
	
	Button Backbtn;
	
	Button SetYuanBtn;
	
	Button NameSettingBtn;
	Button WANbtn;
	Button Schbtn;
	Button Notifybtn;
	
	/**
	 * Rebuilt by every chart load on the loader thread; showtotalCost reads its totals, and shows
	 * zero cost while it is still null.
	 */
	MeterDBOperate SmardoDBCtrl;
	
	TextView title;
	ListView thischart;
	TextView TotalCost;
	 Handler getDBhandler;
	 
	 DisplayMetrics displayMetrics;
	 
	 /**
	  * One-entry list of chart parameters, written by the loader thread and handed to the adapter
	  * on the UI thread.
	  */
	 private List<Map<String, Object>> mData;
	 
	 chartAdapter chartadapter;
     
     ToggleButton ShowInDBSW;
     RelativeLayout namesetLayout;
     LinearLayout ConnectStatus;
     TextView CurrI;
     TextView CurrV;
     TextView CurrW;
     TextView CurrE;
     ImageView  NewupdateImg;
     
     Boolean InitEntry=false;
     /**
      * True while the password dialog is showing, so ShowCFGPWDInputDigam does not stack a second
      * one.
      */
     Boolean Passdialog=false;
     
     ToggleButton IVWSW;
     ToggleButton PlugSW;
     TextView WAName;
     ToggleButton SchEnSW;
     ToggleButton AlertEnSW;
     /**
      * False until updateThisViewInfo first completes while connected; until then every timer tick
      * asks only for meter data.
      */
     Boolean FinishupdateThisViewInfo=false;
     
     SegmentedRadioGroup segment4;
     SegmentedRadioGroup segment3;
     
     int ChartType=0;
     /**
      * Chart query; starts as every record newest first and is replaced with a date-bounded query
      * on each range change.
      */
     String Dsql="SELECT * FROM MeterDB ORDER BY RecTime DESC";
     /**
      * Date-range suffix for the chart title, such as "(today ~ start)".
      */
     String bTitle="";
     private LayoutInflater thisinflater;
     /**
      * Called by SttMsgHandler when the connection attempt ends. An interrupt or any status other
      * than OK leaves the screen offline, with the live panel hidden. On OK it starts polling,
      * first after one second and then every Constant.IVWUpdateTime ms, shows a progress dialog
      * and asks for the initial status. In every case it copies the state into the device and
      * syncs the dashboard switch.
      */
     @Override
     public void onAfterRunit() {
			if ( sttHandler.interruptit==SttMsgHandler.Stt_Conn_STATUS_Interrupt ){
				ConnectStatus.setVisibility(View.INVISIBLE);
				AfterConnectSetOK=false;
				DayorNow.setText(getResources().getString(R.string.seg4_day));
			}
			else{
				if (m_commApis.ConnectStatus == SttMsgHandler.Stt_Conn_STATUS_OK){
					AfterConnectSetOK=true;
					// The timer is created only once, so a repeated OK callback does not start a
					// second poller.
					if (detailVCTimer==null){
						detailVCTimer = new Timer();
						detailVCTimer.schedule(new TimeUpdateIVW(), 1000, Constant.IVWUpdateTime);
						InitEntry=true;
					}
					// This dialog is dismissed in updateThisViewInfo, which runs when the handler
					// receives message 1 in reply to the initial status request. The chart's
					// dialog, if still showing, is closed first.
					if (psDialog != null) psDialog.dismiss();
					psDialog =ProgressDialog.show
							(connDetailVC.this,getResources().getString(R.string.con_info),
							getResources().getString(R.string.con_msg));
					GetInitStatusCMD();
				} else {
					ConnectStatus.setVisibility(View.INVISIBLE);
					AfterConnectSetOK=false;
					DayorNow.setText(getResources().getString(R.string.seg4_day));
				}
			}
			// Runs on both paths, so the device always records whether the session is live.
			thisSmardo.TUTKConnecting=AfterConnectSetOK;
			initToggleBtnStatus();
	 }
     /**
      * Builds the initial-status packet and sends it with detailhandler, whose message 1 runs
      * updateThisViewInfo and dismisses the dialog shown just before.
      */
     void GetInitStatusCMD(){
          StringBuilder PacketID=m_commApis.GetInitStatus(thisSmardo);
		  m_commApis.DetailGetMeterData(detailhandler, PacketID,thisSmardo,1);
 	  } 
      
	@Override
	public void onDestroy(){
		// Polling and the session end with the screen when it is closed without back().
		if (m_commApis!=null) {
			if (detailVCTimer != null) { // still polling: back() did not run
				detailVCTimer.cancel();
				m_commApis.stopSess();
			}
		}
		super.onDestroy();
	}
    
	/**
	 * Loads the device table and writes thisSmardo back, so changes made here, such as the
	 * dashboard switch or a new name, persist after the screen closes.
	 */
	void ModifyIt(){

		new SmardoTypeDB();
		SmardoTypeDB.LoadSmardoTypeDB();
	    SmardoTypeDB.UpdateSmardoTypesDB(thisSmardo);
	
	}
	/**
	 * Recomputes the cost on every return, so a price changed in CalCostTabVC shows at once.
	 */
	@Override
	public void onResume(){
		super.onResume();
		showtotalCost();
		
	}
	/**
	 * Order matters: views are found before the adapter and listeners are set, m_commApis exists
	 * before the connection starts, and the first chart load needs segment4 and chartadapter
	 * already in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		 thisinflater = 
   	               (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		 setContentView(R.layout.connsmardodetail);
		 thisSmardo=new SmardoTypeField();


	     // The device arrives as the serializable extra "Asmardo"; most methods dereference
	     // thisSmardo, so the launching intent must carry it.
	     thisSmardo = (SmardoTypeField) getIntent().
		      		getSerializableExtra("Asmardo");
		 
		 // These statics outlive any earlier instance of this screen, so they are reset to the
		 // default range and quantity.
		 SelIVW=0;
		 SelDate=0;
		 
		 
		 displayMetrics=getResources().getDisplayMetrics ();
		 mData = new ArrayList<Map<String, Object>>();
		 GetViewItemID();
		 SetViewItemAdapter();
		 SetViewItemListener();
	     detailhandler=new DetailHandler();
	     m_commApis = new CommApis();
	     m_commApis.initSmardoData(thisSmardo);
	     // The device and both screens share this one CommApis instance.
	     thisSmardo.m_commApis=m_commApis;
	     // The sub-screens it opens read the chosen device from DetailVC.
	     DetailVC.thisSmardo=thisSmardo;
	     DetailVC.m_commApis=m_commApis;
	     initTUTKproc();
	     // Loads the chart for the default one-day range straight away, before any connection
	     // result arrives.
	     onCheckedChanged(segment4, R.id.seg4_one);
	}
	//TUTK Connect
     void initTUTKproc(){
  	  if (sttHandler==null){
         m_commApis.ConnectStatus= SttMsgHandler.Stt_Conn_STATUS_Start;
         sttHandler = new SttMsgHandler(this);
   	     sttHandler.SttConnHandlerSetting(thisinflater);
		 m_commApis.TUTKConn(sttHandler,thisSmardo.UUID);
  	  }
  	  
    }
	
	 /**
	  * Also sets the first range button to "connecting" until onAfterRunit replaces that text.
	  */
	 void GetViewItemID(){
		 DayorNow= (RadioButton)findViewById(R.id.seg4_one);
		 Backbtn = (Button)findViewById(R.id.Backbtn);
		 title =  (TextView)findViewById(R.id.Title);
		 thischart= (ListView)findViewById(R.id.LView);
		 
		 ShowInDBSW=(ToggleButton)findViewById(R.id.ShowInDBSW);
		 TotalCost= (TextView)findViewById(R.id.totalCost);
		 SetYuanBtn=(Button)findViewById(R.id.SetYuan);
		 ConnectStatus=(LinearLayout)findViewById(R.id.ConnectStatusField);
		 namesetLayout=(RelativeLayout)findViewById(R.id.namesetlayout);
		 NameSettingBtn=(Button)findViewById(R.id.NameSettingBtn);
		 NewupdateImg=(ImageView)findViewById(R.id.NewUpdateImg);
		 CurrI=(TextView)findViewById(R.id.CurrI);
		 CurrV=(TextView)findViewById(R.id.CurrV);
		 CurrW=(TextView)findViewById(R.id.CurrW);
		 CurrE=(TextView)findViewById(R.id.CurrE);
		 
		 IVWSW=(ToggleButton)findViewById(R.id.IVWSW);
		 PlugSW=(ToggleButton)findViewById(R.id.PlugSW);
		 
		 WANbtn=(Button)findViewById(R.id.WANSetBtn);
		 Schbtn=(Button)findViewById(R.id.ScheduleBtn);
		 Notifybtn=(Button)findViewById(R.id.alertNotifyBtn);
		 WAName=(TextView)findViewById(R.id.WAName);
		 SchEnSW=(ToggleButton)findViewById(R.id.SchEnSW);
		 AlertEnSW=(ToggleButton)findViewById(R.id.AlertEnSW);
		 
		 title.setText(getResources().getString(R.string.detail));
		 Backbtn.setBackgroundResource(R.drawable.back_48);
		 Backbtn.setText("");
		 
		 DayorNow.setText(getResources().getString(R.string.connecting));
	 }
	 
	 /**
	  * The adapter starts from an empty mData; both segmented groups report to onCheckedChanged,
	  * and a chart row click does nothing.
	  */
	 void SetViewItemAdapter(){

		 chartadapter = new chartAdapter(this,mData);
		 thischart.setAdapter(chartadapter);
		 
	     
		    AdapterView.OnItemClickListener listlistener=new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
	
	   };
	   
	   thischart.setOnItemClickListener(listlistener);
		  
	   segment4=(SegmentedRadioGroup)findViewById(R.id.segment_4);
	   segment4.setOnCheckedChangeListener(this);

	   segment3=(SegmentedRadioGroup)findViewById(R.id.segment_3);
	   segment3.setOnCheckedChangeListener(this);

	
	 }
	 
	 /**
	  * Every clickable view reports to onClick, which dispatches on the view id.
	  */
	 void SetViewItemListener(){
		Backbtn.setOnClickListener(this);
		ShowInDBSW.setOnClickListener(this);
		
		IVWSW.setOnClickListener(this);
		PlugSW.setOnClickListener(this);
		
		SchEnSW.setOnClickListener(this);
		AlertEnSW.setOnClickListener(this);
		
		NameSettingBtn.setOnClickListener(this);
		WANbtn.setOnClickListener(this);
		Schbtn.setOnClickListener(this);
		Notifybtn.setOnClickListener(this);
		SetYuanBtn.setOnClickListener(this);
		namesetLayout.setOnClickListener(this);
		ConnectStatus.setOnClickListener(this);

	 }
	 
	 
	 /**
	  * Runs on the loader thread. It builds a one-entry list whose keys the chart adapter reads,
	  * loads this device's meter table and runs the query. Offline, the title is prefixed with the
	  * device name, for example "Plug(today ~ start)"; connected, only the range shows. It
	  * replaces SmardoDBCtrl, whose totals showtotalCost then reads.
	  */
	 private List<Map<String, Object>> getData(String sqlStr) {
   		 String ShowTitle;

   		 if(AfterConnectSetOK==false)
  			 ShowTitle=String.format("%s%s",thisSmardo.DevName,bTitle);
  		 else 
   			 ShowTitle=bTitle;
   		 
   		 List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
   			 Map<String, Object> map = new HashMap<String, Object>();
   			 map.put("title", ShowTitle);
   			 map.put("selIVW",SelIVW);
   			 map.put("selDate",SelDate);
   			 map.put("smardo", thisSmardo);
   			 
   		     map.put("chartType", ChartType);
	   		 
   		 	 SmardoDBCtrl=new MeterDBOperate();
	   		 SmardoDBCtrl.LoadMeterDB(thisSmardo.UUID);
		     List<MeterDB> currMTDBs=SmardoDBCtrl.getAllMeterDatabySQLStr(sqlStr);
		     map.put("currMTDBs",currMTDBs);
		     
		     map.put("xLabelStart","");
		     map.put("xLabelEnd","");
		     
		     
   			 list.add(map);
   		 return list;
   	 }
	 
	 /**
	  * segment4 sets the date range and query; segment3 sets only the quantity and keeps the
	  * current query. Either change then reloads the chart off the UI thread. Range bounds are
	  * inclusive and compare the first ten characters of RecTime, which sort as dates in
	  * yyyy-MM-dd form: on day D, seg4_two gives D-6 to D, seven days, and seg4_one gives D-1 to
	  * D, two days.
	  */
	 @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		if (group==segment4){
			SimpleDateFormat  df=new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
			Calendar c = Calendar.getInstance();
			// The upper bound is taken before the calendar moves, so c.add only shifts the lower
			// bound.
			String today=df.format(c.getTime());
			switch(checkedId){
			case R.id.seg4_one:
			    SelDate=0;
			    c.add(Calendar.DATE, -1);
			    break;
			case R.id.seg4_two:
				SelDate=1;
			    c.add(Calendar.DATE, -6);
		     	break;
			case R.id.seg4_three:
				SelDate=2;
			    c.add(Calendar.MONTH,-1);
		     	break;
			case R.id.seg4_four:
				SelDate=3;
			    c.add(Calendar.YEAR, -1);
		     	break;
		     // An unknown id leaves the calendar at today, so the query covers today only.
		     default:
			    		
			}
		    String lastdate=df.format(c.getTime());
		    Dsql=String.format("SELECT * FROM MeterDB " +
		    		            "WHERE substr(RecTime,1,10) <= '%s' AND substr(RecTime,1,10) >= '%s' "+
                                "ORDER BY RecTime DESC ",
                                today,lastdate);
		    bTitle=String.format("(%s ~ %s)",today,lastdate);


		}
		
		
		if (group==segment3){
			switch(checkedId){
			case R.id.seg3_one:
			    SelIVW=0;
			    break;
			case R.id.seg3_two:
				SelIVW=1;
		     	break;
			case R.id.seg3_three:
				SelIVW=2;
				break;
			default:
				SelIVW=0;
			    break;
			}
			
		}
		
		// Each change shows a new progress dialog and starts a new loader thread. The message
		// handler dismisses only the dialog that psDialog points to when the message arrives, so
		// one still showing is closed first.
		if (psDialog != null) psDialog.dismiss();
		psDialog =ProgressDialog.show
				(connDetailVC.this,"Information",
				"Data loading, please waiting...");
		// Created on the UI thread, so the loader's message runs here: it hands the new mData to
		// the adapter, closes the dialog and recomputes the cost from the SmardoDBCtrl just
		// loaded.
		getDBhandler = new Handler() {

		    @Override
		    public void handleMessage(Message msg) {
		        if (msg.what == 1) {

		        	chartadapter.updatData(mData);
		        	chartadapter.notifyDataSetChanged();
		        	super.handleMessage(msg);
		            psDialog.dismiss();
		            showtotalCost();
		        }


		    }
		};
		// The database read runs off the UI thread; only the handler touches the views.
		Thread DrawchartTHX = new Thread() {
		    @Override
		    public void run() {
			    mData=getData(Dsql);
			    Message message = new Message();
			    message.what = 1;
			    getDBhandler.sendMessage(message);

		    }
		};
		DrawchartTHX.start();


		 
	}
	
	 /**
	  * Runs on the timer thread. Until the first full view update it only asks for meter data;
	  * after that each tick advances GetIndex first, so the order is 1, 2, 0, 1 and so on: meter
	  * data, alert-log process, next stored record. Each kind therefore recurs every third period.
	  * UpdatePause blocks cases 0 and 1 and GetELPause blocks case 2, yet skipped ticks still
	  * advance the index.
	  */
	 class TimeUpdateIVW extends TimerTask{

		
		  @Override
		  public void run(){
	           
			  if (!FinishupdateThisViewInfo){
					StringBuilder PacketID = m_commApis.GetMeterData(thisSmardo);
					m_commApis.DetailGetMeterData(detailhandler, PacketID,thisSmardo,1);
			  } else {
				    GetIndex=GetIndex+1;
			     	// Wraps 3 back to 0, keeping the index in 0 to 2.
			     	if (GetIndex>2)
			     		GetIndex=0;
			     	
			  switch(GetIndex){
				case 0:
					if (UpdatePause==false){
					    StringBuilder PacketID = m_commApis.CMD_NextMTDBRec(thisSmardo);
						m_commApis.AfterGetNextMTDBRec(detailhandler, PacketID,thisSmardo,1);
					}
				    break;
				case 1:
					if (UpdatePause==false){
						StringBuilder PacketID = m_commApis.GetMeterData(thisSmardo);
						m_commApis.DetailGetMeterData(detailhandler, PacketID,thisSmardo,1);
					}
					break;
				case 2:
					if (GetELPause==false){
			    		StringBuilder PacketID = m_commApis.GetELProcess(thisSmardo);
						m_commApis.AfterGetELData(detailhandler, PacketID,thisSmardo,1);
					}
					break;
				}
			  }
		 }
	 }
	 
		/**
		 * Sub-screens return RESULT_OK with "Reset" = "YES" to close this screen, or
		 * RESULT_FIRST_USER with "UpdateUI" = "YES" to refresh it; a sub-screen returning either
		 * code must set that extra.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode==RESULT_OK){
				if (data.getStringExtra("Reset").equals("YES")) {
					  // Goes through onClick, so when connected the same authorization check runs
					  // before back().
					  Backbtn.callOnClick();
				}
			}
			
			if (resultCode==RESULT_FIRST_USER){
				if (data.getStringExtra("UpdateUI").equals("YES")) {
					updateThisViewInfo();
				}
			}
		}	
	/**
	 * If offline, it saves the device and closes. If connected, it pauses polling, detaches the
	 * connection callback, stops the session, cancels the timer, and saves the device before
	 * closing.
	 */
	void back() {
		if (AfterConnectSetOK==false){
			  ModifyIt(); // the dashboard switch works offline too
			  finish();	
		} else {
			     // Marks the screen as closing while the session is torn down.
			     DayorNow.setText(getResources().getString(R.string.waiting));
			     // Pausing both flags first keeps timer ticks that are still queued from sending
			     // requests while the session stops.
			     UpdatePause=true;
			     GetELPause=true;
			     
				 // Detaching the callback keeps a late connection result from reaching the closing
				 // screen.
				 sttHandler.SetAfterRunitTonull();
		    	 if (m_commApis!=null) {
			    		  m_commApis.stopSess();
				 }
				  if (detailVCTimer!=null){
					 detailVCTimer.cancel();
			         // Nulling the timer tells onDestroy that polling has already stopped, so the
			         // session is not stopped twice.
			         detailVCTimer=null;
				  }
				  ModifyIt();
				 
				 finish();
				 

		}
	}
	/**
	 * When connected but not authorized, every click is swallowed, and the password dialog opens
	 * unless a password check is already running. Offline, clicks skip that check. Authorization
	 * also enables PlugSW. The id switch then writes switch states into thisSmardo, sends commands
	 * for the plug, schedule and alert switches, and opens sub-screens with request code 2.
	 */
	@Override
	public void onClick(View v) {
			if (AfterConnectSetOK==true){
		          if (m_commApis.GetcfgAuthRst()==false){
					if (m_commApis.GetRunPWDAuth()==false){
						ShowCFGPWDInputDigam();
					}
					return;
		          }
			} 
			
			if (m_commApis.GetcfgAuthRst()==true){
				PlugSW.setEnabled(true);
			}

				    switch (v.getId()) {
					case R.id.ShowInDBSW:
						// Only the field changes here; ModifyIt saves it when back() runs.
						if (ShowInDBSW.isChecked())
						     thisSmardo.ShowInCtrlboard="YES";
						else
						     thisSmardo.ShowInCtrlboard="NO";
						break;
	
					case R.id.AlertEnSW:
					{
							  if (AlertEnSW.isChecked()){
								   thisSmardo.AlertEnable="YES";
								   // The alert switch also controls alert-log polling; the command
								   // sends the schedule and alert flags together.
								   GetELPause=false;
						      } else {
								   thisSmardo.AlertEnable="NO";
								   GetELPause=true;
						      }
							  
							  StringBuilder PacketID = m_commApis.RunSchAndAlertDisableCMD(thisSmardo);
							  m_commApis.DetailGetMeterData(detailhandler,PacketID,thisSmardo,1);

					}	
				    break;
					case R.id.Backbtn:
					    back();
					    break;
					case R.id.SetYuan:
					{
						   Intent intent = new Intent();
						   intent.setClass(connDetailVC.this, CalCostTabVC.class);
						   startActivityForResult(intent, 2);
					}
						break;
					case R.id.IVWSW:
					{
						// Flips polling on or off; updateThisViewInfo then shows live values or
						// dashes, and does nothing while offline.
						UpdatePause=!UpdatePause;
						updateThisViewInfo();
					}
					   break;
					case R.id.namesetlayout:
					case R.id.NameSettingBtn:
					{
						 Intent intent = new Intent();
						 intent.setClass(connDetailVC.this, connNameSettingVC.class);
						 startActivityForResult(intent, 2);

					}
						
					    break;
					case R.id.PlugSW:
					{
							 // The relay state is stored as the decimal string of
							 // Constant.Relay_ON or Relay_OFF, which updateThisViewInfo parses
							 // back.
							 if (PlugSW.isChecked())
								  thisSmardo.PlugSW=Integer.toString(Constant.Relay_ON);
							 else
								  thisSmardo.PlugSW=Integer.toString(Constant.Relay_OFF);
							    
							 StringBuilder PacketID = m_commApis.MakeOnOffCMD(thisSmardo);
							 m_commApis.DetailGetMeterData(detailhandler,PacketID,thisSmardo,1);
							
		            }
				    break;	

					 
					case R.id.WANSetBtn:
					{
						 Intent intent = new Intent();
						 intent.setClass(connDetailVC.this, connWANTabVC.class);
						 startActivityForResult(intent, 2);
					}
					 break;
					case R.id.ScheduleBtn:
					{
						// The schedule and rule screens pause polling; in this class only the
						// IVWSW click clears UpdatePause again.
						UpdatePause=true;
						Intent intent = new Intent();
						intent.setClass(connDetailVC.this, SchTabContrl.class);
						startActivityForResult(intent, 2);

					}
					 break;
					case R.id.SchEnSW:
					{
							  if (SchEnSW.isChecked()){
									thisSmardo.ScheduleEnable="YES";
					          } else {
									thisSmardo.ScheduleEnable="NO";
					          }
							  
							  StringBuilder PacketID = m_commApis.RunSchAndAlertDisableCMD(thisSmardo);
							  m_commApis.DetailGetMeterData(detailhandler,PacketID,thisSmardo,1);
							  
					}
					  break;
					case R.id.alertNotifyBtn:
					{
						UpdatePause=true;
						Intent intent = new Intent();
						intent.setClass(connDetailVC.this, rulelistTabVC.class);
						startActivityForResult(intent, 2);       
						break;
					}
	                default:
	                  break;
				   }
				    
	}
	/**
	 * Asks for a new device name. The name is stored in thisSmardo before the length check, so a
	 * rejected name still stays in the field. Length is counted in bytes of the default charset
	 * and must be 1 to DevNameStrLenMax - 1; under Android's UTF-8, a non-ASCII character counts
	 * two or more bytes.
	 */
	public void NameSettingView() {
		TableLayout loginForm = (TableLayout)getLayoutInflater().inflate(R.layout.namesetting, null);
		final EditText devname = (EditText)loginForm.findViewById(R.id.devname);
		devname.setText(thisSmardo.DevName);
		new AlertDialog.Builder(this).setInverseBackgroundForced(true)
		.setIcon(R.drawable.apowericon)
		.setTitle(getResources().getString(R.string.con_conpwd))
		.setView(loginForm)
		.setPositiveButton(getResources().getString(R.string.btn01), 
		new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
			   String s=devname.getText().toString();
			   int slen=s.getBytes().length;
			   thisSmardo.DevName=s;
			   if ((slen<Constant.DevNameStrLenMax)&&(slen>0)){
					 StringBuilder PacketID = m_commApis.ModifyName(thisSmardo);
					 m_commApis.DetailGetMeterData(detailhandler,PacketID,thisSmardo,1);
			   } else {
			     SpannableString spannableString=new SpannableString(getResources().getString(R.string.con_mdfailed));
				 spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_light)), 0, spannableString.length(), 0);
				 Toast.makeText(connDetailVC.this, spannableString, Toast.LENGTH_SHORT).show();
			   }
		  }})
		.setNegativeButton(getResources().getString(R.string.cancel), 
		new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
			  
		          }
		        }).create().show();
	}
		
		
			/**
			 * Receives command replies on the UI thread. strMsg stays "", so the null check always
			 * passes and dispatch depends only on msg.what: 1 refreshes the view, 5 checks unread
			 * alerts, and other types are ignored.
			 */
			public class DetailHandler extends Handler{
				private String strMsg="";
				@Override
		        public void handleMessage(Message msg) {
					DetailupdateMsg(strMsg,msg.what);
					super.handleMessage(msg);
				}
		        void DetailupdateMsg(String strMsg,int nMsgType) {
					
					if(strMsg!=null){
						switch (nMsgType)
						{
							case  1:
							{
								updateThisViewInfo();
							}
							break;
					
							case  5:
					    	{
						    		// Notifies only on change, including a drop: counts 2, 2, 3
						    		// give notices for 2 and then 3.
						    		int g=m_commApis.GetUnReadEL();
						    		if (UnReadEL!=g){
						    			String showStr=String.format("You have %d alert messages",g);
						    			generateNotification(connDetailVC.this,showStr);	
						    			UnReadEL=g;
						    			
						    		}
						    	}
							break;
							
						}
					}
					
				}
						
		  
			}
		
	 
		
			
	    /**
	     * Uses the Notification constructor and setLatestEventInfo; tapping reopens MainActivity
	     * via CLEAR_TOP | SINGLE_TOP. The fixed id 0 makes each new alert notice replace the last,
	     * and auto-cancel removes it once tapped.
	     */
	    private static void generateNotification(Context context, String message) {
	                int icon = R.drawable.apowericon;
	                long when = System.currentTimeMillis();
	                NotificationManager notificationManager = (NotificationManager)
	                        context.getSystemService(Context.NOTIFICATION_SERVICE);
	                Notification notification = new Notification(icon, message, when);
	                String title = context.getString(R.string.app_name);
	                Intent notificationIntent = new Intent(context, MainActivity.class);
	                // set intent so it does not start a new activity
	                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                PendingIntent intent =
	                        PendingIntent.getActivity(context, 0, notificationIntent, 0);
	                notification.setLatestEventInfo(context, title, message, intent);
	                notification.flags |= Notification.FLAG_AUTO_CANCEL;
	                // Play default notification sound
	                notification.defaults |= Notification.DEFAULT_SOUND;
	                // Vibrate if vibrate is enabled
	                notification.defaults |= Notification.DEFAULT_VIBRATE;
	                notificationManager.notify(0, notification);      
	        }

		 	/**
		 	 * Any value other than "YES" leaves the dashboard switch unchecked.
		 	 */
		 	void initToggleBtnStatus(){
			    if (thisSmardo.ShowInCtrlboard.equals("YES"))
		        	 ShowInDBSW.setChecked(true);
			    else
			         ShowInDBSW.setChecked(false);
	    	}
			/**
			 * Loads this device's price row and inserts a default of 3.0 when none exists (UUID
			 * "NULL"), showing it as "3.00/KW-H". Cost is TotMIN * TotD3 * price / 6e10: TotMIN 60
			 * and TotD3 1,000,000 at 3.0 give 1.8e8 / 6e10 = 0.0030. It is shown with the default
			 * locale's currency symbol, four decimals and a width of seven.
			 */
			void showtotalCost(){ 
				 	    CalCostDB.LoadCalCostDB();
				 	    
				 	    CalcostFld thiscalcostFld=CalCostDB.getCalCostDataFromDB(thisSmardo);
				 		if (thiscalcostFld.UUID.equals("NULL")){
				 		     thiscalcostFld.UUID=thisSmardo.UUID;
				 		     thiscalcostFld.Yuan1="3.0";
				 		     CalCostDB.insertCalCostDB(thiscalcostFld);
				 		}
		    			SetYuanBtn.setText(String.format("%2.2f/KW-H",Float.parseFloat(thiscalcostFld.Yuan1)));
		    			float yuan=Float.parseFloat(thiscalcostFld.Yuan1);
		    			float TotalAmount=0;
		    			 
		    			if (SmardoDBCtrl!=null){
		    			      TotalAmount=( (SmardoDBCtrl.TotMIN*SmardoDBCtrl.TotD3)*yuan)/(1000*60*1000f);
		    			}
		    			      Currency currency = Currency.getInstance(Locale.getDefault());
		    			  
		   				      TotalCost.setText(String.format("%s%7.4f",currency.getSymbol(),TotalAmount));

			    } 
		    /**
		     * Does nothing while offline. Otherwise it syncs the switches, shows the live panel,
		     * shows live values or dashes depending on UpdatePause, fills in the name, router,
		     * relay and new-version icon, and prompts for the password if needed. It then sets
		     * FinishupdateThisViewInfo, so the timer starts rotating its requests.
		     */
		    void updateThisViewInfo(){
		 		   if (AfterConnectSetOK==true){

		    	             if (!UpdatePause)
		 			             IVWSW.setChecked(true);
		 		             else
		 				         IVWSW.setChecked(false);
		                     if (thisSmardo.ScheduleEnable.equals("YES")){
		          	             SchEnSW.setChecked(true);
		          	      
		 	      	         } else {
		 	      	              SchEnSW.setChecked(false);
		 	      	  
		 	                 }
		                     if (thisSmardo.AlertEnable.equals("YES")){
		          	             AlertEnSW.setChecked(true);
		 	      	         } else {
		 	      	              AlertEnSW.setChecked(false);
		 	                 }
		         	      
		 		 			 ConnectStatus.setVisibility(View.VISIBLE);
		 				     // psDialog is set before any reply can arrive; a range change may
		 				     // have replaced it with the chart-loading dialog, so a refresh can
		 				     // close that one too.
		 				     psDialog.dismiss();
		 				     DayorNow.setText(getResources().getString(R.string.seg4_day));
		 			         
		 			         if(!UpdatePause){
		 				         CurrI.setText(thisSmardo.toCurrIStr());
			 				     CurrV.setText(thisSmardo.toCurrVStr());
			 				     CurrW.setText(thisSmardo.toCurrWStr());
			 				     CurrE.setText(thisSmardo.toCurrEStr());
		 				     } else {
			        			 CurrI.setText("--.--(A)");
			 				     CurrV.setText("--.--(V)");
			 				     CurrW.setText("--.--(W)");
			 				     CurrE.setText("--.--(kWh)");
		 				     }
		 				     NameSettingBtn.setText(thisSmardo.DevName);
		 				     WAName.setText(thisSmardo.WANRouterName);
		 				     
		 				     
		                     if (Integer.valueOf(thisSmardo.PlugSW)==Constant.Relay_ON)
		 				         PlugSW.setChecked(true);
		 			         else
		 			        	 PlugSW.setChecked(false); 
		                     if (thisSmardo.HaveNewVer.equals("YES"))
		                    	 NewupdateImg.setVisibility(View.VISIBLE);
		                     else 
		                         NewupdateImg.setVisibility(View.INVISIBLE);
		                     
		                     // Prompts only when not authorized and no password check is currently
		                     // running.
		                     if (m_commApis.GetcfgAuthRst()==false)
		                       if (m_commApis.GetRunPWDAuth()==false){
		     					 ShowCFGPWDInputDigam();
		                         }
		 				    
		 				    FinishupdateThisViewInfo=true;
		 			         
		 		   }
	    }
		
		/**
		 * Sends the typed password with detailhandler; onClick and updateThisViewInfo then test
		 * GetcfgAuthRst.
		 */
		void RequestPWDAuth(String inputStr){
				 StringBuilder PacketID = m_commApis.RequestPWDAuth(thisSmardo,inputStr);
				 m_commApis.DetailGetMeterData(detailhandler,PacketID,thisSmardo,1);
		}   
		/**
		 * Shows the password prompt only while connected and when none is showing. RunPWDAuth is
		 * cleared on entry and set again when a password is sent. The dialog cannot be cancelled,
		 * so one button must be pressed: the negative button, labelled con_congo, sends the
		 * password, and input shorter than four characters goes out as "NULL". The positive
		 * button, labelled cancel, closes the screen through back(). Either button clears
		 * Passdialog, which is set once the dialog shows.
		 */
		public void ShowCFGPWDInputDigam(){
	    	         if (AfterConnectSetOK){
					     if (!Passdialog){
						      m_commApis.setRunPWDAuth(false);
							  View promptsView = thisinflater.inflate(R.layout.authpwd,null);
							  AlertDialog.Builder alertDialogBuilder = 
								        new AlertDialog.Builder(thisinflater.getContext());
									 alertDialogBuilder.setView(promptsView);
									 
							  final EditText userInput = (EditText) promptsView .findViewById(R.id.user_input);
							  alertDialogBuilder.setTitle(getResources().getString(R.string.con_conpwd))
									.setCancelable(false)
									.setNegativeButton(getResources().getString(R.string.con_congo),
									  new DialogInterface.OnClickListener() {
									   public void onClick(DialogInterface dialog,int id) {
										   String  inpPWD=userInput.getText().toString();
										   if (inpPWD.length()<4)
											   inpPWD="NULL";
		                
										   m_commApis.setRunPWDAuth(true);
										   RequestPWDAuth(inpPWD);
										   Passdialog=false;
									   }
									  })
									.setPositiveButton(getResources().getString(R.string.cancel),
									   new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog,int id) {
									    	Passdialog=false;
									        back();
									    	dialog.dismiss();
									    }
									  });

									// create alert dialog
									 AlertDialog alertDialog = alertDialogBuilder.create();
		              
									 // show it
									 alertDialog.show();
				                     Passdialog=true;	
							} 

		              }
		        
		} 
}
