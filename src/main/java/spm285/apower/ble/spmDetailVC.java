/*
 * Shows one power meter's live readings and relay states over Bluetooth LE, and sends it switch
 * and counter-reset commands. onCreate binds the views and gets the Bluetooth adapter. Once
 * Bluetooth is on, it connects GATT to the address held in DetailVC.thisSmardo.UUID and starts a
 * 2-second timer whose task posts message 3 to processHandler on the UI thread. Each tick redraws
 * the digit tickers, socket buttons and power-factor pointer from values kept in stt_service, then
 * runs blestate, which reconnects, re-reads or asks for the device password. The GATT handle,
 * adapter, last clicked view and relay byte are static fields, device data lives in the shared
 * DetailVC.thisSmardo, and leaving goes through a confirm dialog after which stopble closes GATT,
 * cancels the timers and finishes.
 */
package spm285.apower.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.tutk.api.CommApis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import spm285.apower.Constant;
import spm285.apower.MainActivity;
import spm285.apower.SttMsgHandler;
import spm285.apower.addsmardo.smardlistVC;
import spm285.apower.apower.MeterDB;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.smardodetail.DetailVC;
import spm285.apower.smardodetail.calcost.CalCostDB;
import spm285.apower.smardodetail.calcost.CalCostTabVC;
import spm285.apower.smardodetail.drawchartAdapter;
import spm285.apower.smardodetail.network.WANTabVC;
import spm285.apower.smardodetail.rule.rulelistTabVC;
import spm285.apower.ui.MarqueeTextView;
import spm285.apower.ui.flip.FlipAnimation;
import spm285.apower.ui.flip.FlipAnimationListener;
import spm285.apower.ui.segmented.SegmentedRadioGroup;

import stt.spm285.apower.R;

/**
 * The activity is its own segment-change listener, SttMsgHandler callback and click listener, so
 * those events all arrive in onCheckedChanged, onAfterRunit and onClick below.
 */
@SuppressLint("NewApi")
public class spmDetailVC extends Activity  implements RadioGroup.OnCheckedChangeListener , SttMsgHandler.AfterRun, OnClickListener{	
	private final static String TAG = "BluetoothPlug";//BLE
	public static Timer detailMainTimer;
	/**
	 * Points at the running instance once onCreate has finished.
	 */
	static spmDetailVC spmd;
	/**
	 * Turned true by SetPlug right after it writes the on/off characteristic itself; a write held
	 * back through hasclick leaves it unchanged.
	 */
	public static boolean onoffOK=false;
    static int oad_flag;
	static LayoutInflater thisinflater;
	/**
	 * Relay byte that SetPlug computes and setonoff_cmd places after the '1' command byte; e.g.
	 * from state "31" the socket 3 button gives 0x31 ^ 0x2 = 0x33.
	 */
	static int newbyte;
	/**
	 * Latest GATT connection state read from the manager by connect, disconnect and blestate;
	 * static because disconnect is static.
	 */
	static int connectionState,connectionState2;	
	static String newClock;	
	static Animation animFadein;
	/**
	 * Static so the static disconnect and closeBLE paths can use them; stopble sets both to null
	 * when leaving.
	 */
	public static BluetoothAdapter mBluetoothAdapter;
	private static String mBluetoothDeviceAddress;
	public static BluetoothManager mBluetoothManager;
	/**
	 * Device looked up by connectBLE from the stored address; later state queries and the
	 * connectGatt call use it.
	 */
	static BluetoothDevice connect_device;
	public static ImageButton plugSWbtn,socket2,socket3,socket4;
	/**
	 * Last clicked view, stored first thing in onClick; SetPlug reads its id to choose between the
	 * master toggle and one socket bit, so it must be set before SetPlug runs.
	 */
	static View getbtnview;
	static ImageView devClklabelImg;
	static ProgressBar devClkWaiting;
	static ShimmerTextView devClklabel;	
	public static TextView l0;	
	
	/**
	 * Current GATT handle. The runnable posted by connect assigns it and the one posted by
	 * closeBLE closes and clears it, so it stays non-null until that queued close has run.
	 */
	public static BluetoothGatt mBluetoothGatt = null;
	static Context context;	
	private static CMDQues CMDQINs  = new CMDQues();
	/**
	 * Set instead of writing whenever stt_service.read_flag is true; the characteristic value has
	 * already been set at that point, only the writeCharacteristic call is left out.
	 */
	public static boolean hasclick=false;
	/**
	 * Queue on which closeBLE runs its disconnect, close and clear steps.
	 */
	static Handler closeHandler = new Handler();	
	/**************************************************/
	int drawID;	
	/**
	 * Chart period chosen in onCheckedChanged: 0 is 24 hourly buckets, 1 is 7 days, 2 is 5 weeks
	 * and 3 is 12 months; DrawECdata and GetNextDate switch on it.
	 */
	static int SelDate;
	/**
	 * Index 0 to 4 of the checked segment5 button; UpdateTickView uses it to pick the value shown
	 * in the six-digit ticker, with 4 meaning cost, and GetCntEDta uses 4 to price the chart.
	 */
	static int SelIVW;
	//*
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	DisplayMetrics dm2;
	ToggleButton ShowInDBSW;
	LinearLayout THLayout;
	ImageView TempHumidityImg;
	TextView TempHumidityTxt;
	LinearLayout ConnectStatus;
	LinearLayout PFValView;
	TextView PFText;
	ImageView CurrPFindex;
	LinearLayout PFLineLayout;
	RelativeLayout WANItem;
	RelativeLayout schTimerItem;
	RelativeLayout CalItem;
	RelativeLayout NotifyRuleItem;
	LinearLayout devClklayout;
	Shimmer shimmer;
	Button DevConfigBtn;
	ListView thischart;
	drawchartAdapter chartadapter;
	MarqueeTextView tv_marquee;
	Currency currency;
	Timer detailVCTimer;
	private DetailHandler detailhandler;
	/**
	 * Number of failed password attempts in ShowCFGPWDInputDigam; the failure that finds it at 2
	 * gives up and calls stopble, so three wrong entries end the screen.
	 */
	int dialog_flag;
	/**
	 * Consecutive disconnected ticks counted by blestate; the fifth shows offline instead of
	 * reconnecting and sets it back to 0.
	 */
	int retry_flag;
	String XLabel;
	
	CMDInfo setdata;
	Button Backbtn,rightbtn;
	//Weight balance
	Button ResetCntBtn;
	TableRow TabRowW;
	Boolean ShowTH=false;
	/**
	 * Digit counts for the energy and voltage rows. getTextViewArray must find exactly this many
	 * cells: more would overflow the arrays, fewer would leave null entries that UpdateTickView
	 * writes to.
	 */
	int _WTickersNum  = 6;
	int _VTickerNum = 5;
	TextView[] _WTickers = new TextView[_WTickersNum];
	TextView[] _VTickers = new TextView[_VTickerNum];
	TextView wtickLabel;
	/**
	 * The strings now shown and the ones last drawn; dashes never match a digit, so the first
	 * refresh writes every cell and later refreshes touch only the digits that changed.
	 */
	String currCntE  = "000000";
	String oldCntE  = "------";
	String currVol  = "00000";
	String oldVol  = "-----";
	
	ImageView inWANLabel;
	TableRow devnameTabRow;
	TextView dashboardtxt;
	TextView devname;
	TextView title;
	TableRow TabRowV;
	RelativeLayout titleRlayout;
	ImageView LockLabel;
	ImageView status_client;
	TextView statusLabel1;
	TextView statusLabel2; 
	TextView statusLabel3;
	/**
	 * Set true in onCreate; while true the Back button opens the leave dialog, and showDevClk
	 * shows offline rather than connecting when no remote link is up.
	 */
	boolean AfterConnectSetOK=false;
	boolean TUTKConnecting=false;
	/**
	 * UpdatePause and GetELPause hold back TimeUpdateIVW's meter and event-list requests while the
	 * leave dialog is open; Cancel clears both, onResume clears UpdatePause.
	 */
	boolean UpdatePause=false;
	boolean GetELPause=false;
	/**
	 * Unread event count last notified about; DetailHandler raises a notification only when the
	 * device reports a different count, lower ones included.
	 */
	int UnReadEL=0;
	/**
	 * Step of TimeUpdateIVW's repeating 1, 2, 3, 0 request cycle.
	 */
	int GetIndex=0;
	Boolean InitEntry=false;
	Boolean Passdialog=false;
	/**
	 * Stays false until updateThisViewInfo completes its first full pass; until then TimeUpdateIVW
	 * requests meter data on every run instead of cycling.
	 */
	Boolean FinishupdateThisViewInfo=false;
	int ChartType = 0;
	ArrayList<String> ECRawdataArray= new ArrayList<String>();
	//*
	Handler getDBhandler;	
	//*
	TextView monthcost, yearcost;			
	/**
	 * Price per unit for cost figures; showtotalCost reloads it from CalCostDB, where a new record
	 * starts at 3.0.
	 */
	float yuan = 3.0f;
	ImageView calimg;

	private List<Map<String, Object>> mData;
	private SttMsgHandler sttMsgHandler;
	BluetoothLeService bleservice = BluetoothLeService.getInstance();
	/**
	 * Set by stopble so later timer ticks no longer call blestate; connectBLE sets it false again
	 * when connect fails.
	 */
	boolean bleexit = false;
	RadioButton DayorNow,costbtn,meterone,metertwo,meterthree,meterfour,meterfive;
	/**
	 * Drives the 2-second refresh started by goupdate; stopble and onDestroy cancel it.
	 */
	Timer BLETimer;
	Typeface font,font2;
	MeterDBOperate SmardoDBCtrl;
	LinearLayout s2lay,s3lay,s4lay;
	/**************************************************/
	//*Messages posted to the UI thread
	Handler processHandler = new Handler(){
		// Created on the activity's thread, so timer tasks reach the views only through this
		// handler. What codes 1, 2, 4 and 5 toast msg.obj as text; 3 is the periodic BLE refresh.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1:
				Toast.makeText(spmDetailVC.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(spmDetailVC.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 3://periodic BLE view refresh
				UpdateTickView();
				devname.setText(DetailVC.thisSmardo.DevName);
				UpdatePowerFacter();
				// Skipped once stopble has set bleexit, so a closing screen starts no new
				// connection attempts.
				if(!bleexit)
					blestate();
				// isSchEN is decided only after all seven sch*_tempdata buffers exist: if none
				// starts with the value 49 it becomes "false", otherwise the bell is chosen, it
				// becomes "true" and SetPlug then refuses manual switching.
				if(stt_service.sch1_tempdata!=null&&stt_service.sch2_tempdata!=null
						&&stt_service.sch3_tempdata!=null&&stt_service.sch4_tempdata!=null
						&&stt_service.sch5_tempdata!=null&&stt_service.sch6_tempdata!=null
						&&stt_service.sch7_tempdata!=null)
				{
					if(stt_service.sch1_tempdata[0]!=49&&stt_service.sch2_tempdata[0]!=49
							&&stt_service.sch3_tempdata[0]!=49&&stt_service.sch4_tempdata[0]!=49
							&&stt_service.sch5_tempdata[0]!=49&&stt_service.sch6_tempdata[0]!=49
							&&stt_service.sch7_tempdata[0]!=49)
					{
						// In this branch drawID keeps whatever it last held, for example the icon
						// chosen by showDevClk, and that icon is shown below.
						DetailVC.thisSmardo.isSchEN="false";
					}
					else
					{
						drawID = R.drawable.status_bell;
						DetailVC.thisSmardo.isSchEN="true";
					}
					devClklabelImg.setVisibility(View.VISIBLE);
					devClklabelImg.setImageResource(drawID);
				}
				break;
			case 4:
				Toast.makeText(spmDetailVC.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(spmDetailVC.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	//*
    OnClickListener cal_event = new OnClickListener() {        
        // Cost estimate from the current power reading. kwh is hours per kilowatt-hour: with
        // w_data 100 it is 10, so monthfee = 24×30/10×yuan = 216 at 3.0 per unit and yearfee =
        // 12×216 = 2592.
        public void onClick(View v) 
        { 
          	// Reloads yuan from the cost database before it is used.
          	showtotalCost();
        	float kwh = 1000/stt_service.w_data;
        
        	float monthfee = 24*30/kwh * yuan;
        	float yearfee = monthfee*12;
        	
        	monthcost.setText(String.format("",(monthfee)));
        	yearcost.setText(String.format("",(yearfee)));
        }
    };

	/**
	 * Callback required by SttMsgHandler.AfterRun; initTUTKproc calls it when there is no network,
	 * and it does nothing.
	 */
	@Override
	public   void onAfterRunit()
	{
	}
	//*
	void GetInitStatusCMD()// Request the initial status from the device
	{		
		// Builds the initial-status command through DetailVC.m_commApis and sends it with
		// detailhandler as the reply target, so answers arrive in DetailHandler.
		StringBuilder CMDSTR;
		CMDSTR=DetailVC.m_commApis.GetInitStatus(DetailVC.thisSmardo);
		DetailVC.m_commApis.DetailGetMeterData(detailhandler, CMDSTR ,  DetailVC.thisSmardo, 1);		
	}
	//*
	@Override
	public void onDestroy()
	{
		// The screen's refresh timer ends with it, however it is closed.
		if(BLETimer!=null)
			BLETimer.cancel();
		if(DetailVC.m_commApis!=null)
		{
		
		}
		super.onDestroy();
	}
	//*
	void ModifyIt()
	{
		// Loads the device-type table, then passes the current DetailVC.thisSmardo to
		// UpdateSmardoTypesDB; back() runs this while leaving the screen.
		SmardoTypeDB SDT = new SmardoTypeDB();
		SmardoTypeDB.LoadSmardoTypeDB();
		SmardoTypeDB.UpdateSmardoTypesDB(DetailVC.thisSmardo);				
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Clears the pause set by the leave dialog so TimeUpdateIVW's meter requests resume when
		// the screen returns.
		UpdatePause=false;
	}
//*
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are bound before initble because connectBLE can write devname and start the
		// refresh timer that redraws them; spmd is published last.
		super.onCreate(savedInstanceState);
		thisinflater=(LayoutInflater)this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.bleled_detail);
		AfterConnectSetOK=true;		
		SelIVW = 0;SelDate=0;		
		dm2 = getResources().getDisplayMetrics();
		mData = new ArrayList<Map<String, Object>>();
		GetViewItemID();
		SetViewItemAdapter();
		SetViewItemListener();
		
		// Must be set before initble, which reads the adapter from it on API 18 and later, and
		// before connectBLE, which asks it for the GATT state.
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		context=getApplicationContext();
		initble();// BLE start ble
		initShowInDBStatus();
		statusLabel2.setTextColor(Color.BLACK);
		
		spmd = this;
	}
	
	@SuppressWarnings("deprecation")
	public boolean isOnline() {
		// True only when an active network exists and is connected or connecting.
		boolean valReturn=false;
	    ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	    { 
	    	valReturn= true;
	    } 
	    return valReturn;
	}
	//*
	void initTUTKproc()
	{
		// Starts the remote link through TUTKConn at most once per activity, since the
		// sttMsgHandler null check blocks a second attempt; without network only the empty
		// onAfterRunit runs.
		if(isOnline())
		{
			if(!((sttMsgHandler!=null)))
			{
				//将在线状态设为正在连接
				CommApis.ConnectStatus = SttMsgHandler.Stt_Conn_STATUS_Start ;
				sttMsgHandler=new SttMsgHandler(this);
				sttMsgHandler.SttConnHandlerSetting(thisinflater);
				DetailVC.m_commApis.TUTKConn(sttMsgHandler, DetailVC.thisSmardo.UUID);
			}
		} 
		else
		{
			onAfterRunit();
		}	
	}
	
	@SuppressLint("NewApi")
	void GetViewItemID()
	{
		// Loads the fonts and binds every widget field; SetViewItemListener, initble and the
		// refresh code all rely on these fields being set.
		font = Typeface.createFromAsset(getAssets(),"fonts/SanFranciscoText-Semibold.otf");    
		font2 = Typeface.createFromAsset(getAssets(),"fonts/SanFranciscoText-Medium.otf");    
		DayorNow=(RadioButton)findViewById(R.id.seg4_one);
		Backbtn = (Button)findViewById(R.id.Backbtn);
		title = (TextView)findViewById(R.id.Title);
		title.setText(getResources().getString(R.string.app_name));
		rightbtn = (Button)findViewById(R.id.Rightbtn);
		rightbtn.setBackgroundResource(R.drawable.btn_device);
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		ShowInDBSW = (ToggleButton)findViewById(R.id.ShowInDBSW);
		//THLayout
		TempHumidityTxt = (TextView)findViewById(R.id.TempHumidityTxt);
		TempHumidityImg = (ImageView)findViewById(R.id.TempHumidityImg);
		THLayout = (LinearLayout)findViewById(R.id.THLayout);		
		ConnectStatus = (LinearLayout)findViewById(R.id.ConnectStatusField);
		PFValView = (LinearLayout)findViewById(R.id.pfBKcolor);
		CurrPFindex = (ImageView)findViewById(R.id.pfpointImg);		
		PFLineLayout = (LinearLayout)findViewById(R.id.PFLineLayout);
		// setX is only available from Honeycomb on; older versions fix the pointer at 32×32 with a
		// 98-pixel left margin. UpdatePowerFacter later moves it with setX.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			CurrPFindex.setX(0);
		else
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(32, 32);
			lp.setMargins(98, 0, 0, 0);
			CurrPFindex.setLayoutParams(lp);
		}
		PFText = (TextView)findViewById(R.id.PFText);
		
		schTimerItem = (RelativeLayout)findViewById(R.id.schTimerItem);
		CalItem = (RelativeLayout)findViewById(R.id.CalItem);
		//*
		Backbtn.setBackgroundResource(R.drawable.btn_back);
		Backbtn.setText("");	
		//*
		devClklayout = (LinearLayout)findViewById(R.id.devClklayout);		
		devClkWaiting = (ProgressBar)findViewById(R.id.devClkWaiting);		
		devClklabelImg = (ImageView)findViewById(R.id.devClklabelImg);
		devClklabel = (ShimmerTextView)findViewById(R.id.devClklabel);
		// shimmer is null on first creation, so this branch starts a 2-second shimmer on the clock
		// label.
		if (shimmer != null && shimmer.isAnimating()) {
		    shimmer.cancel();
		} else {
		    shimmer = new Shimmer();
		    shimmer.setDuration(2000);
		    shimmer.start(devClklabel);
		}
		wtickLabel= (TextView)findViewById(R.id.wtickLabel);
		ResetCntBtn = (Button)findViewById(R.id.RSTCntEdisp);		
		TabRowW = (TableRow)findViewById(R.id.TabRowE);
		// Collects the digit cells of the energy and voltage rows in layout order for
		// UpdateTickView.
		getTextViewArray(TabRowW,_WTickers);
		TabRowV = (TableRow)findViewById(R.id.TabRowV);
		getTextViewArray(TabRowV,_VTickers);
		plugSWbtn = (ImageButton)findViewById(R.id.plugSWbtn);
		//*
		plugSWbtn.setClickable(false);
		plugSWbtn.setEnabled(false);
		//*
		titleRlayout = (RelativeLayout)findViewById(R.id.titleRlayout);		
		devnameTabRow = (TableRow)findViewById(R.id.devnameTabRow);
		devname = (TextView)findViewById(R.id.devname);		
		LockLabel = (ImageView)findViewById(R.id.LockLabel);
		inWANLabel = (ImageView)findViewById(R.id.inWANLabel);
		status_client = (ImageView)findViewById(R.id.status_client);
		costbtn = (RadioButton)findViewById(R.id.five);
		l0 = (TextView)findViewById(R.id.l0);
		statusLabel2 = (TextView)findViewById(R.id.l2);
		devname.setTypeface(font); title.setTypeface(font); 
		devClklabel.setTypeface(font);
		meterone = (RadioButton)findViewById(R.id.one);
		metertwo = (RadioButton)findViewById(R.id.two);
		meterthree = (RadioButton)findViewById(R.id.three);
		meterfour = (RadioButton)findViewById(R.id.four);
		meterfive = (RadioButton)findViewById(R.id.five);
		meterone.setTypeface(font); metertwo.setTypeface(font); meterthree.setTypeface(font);
		meterfour.setTypeface(font); meterfive.setTypeface(font);

		l0.setTypeface(font2);statusLabel2.setTypeface(font2);
		dashboardtxt=(TextView)findViewById(R.id.showDSTxt);
		dashboardtxt.setTypeface(font2);
		calimg=(ImageView)findViewById(R.id.calimg);
		calimg.setOnClickListener(cal_event);
		monthcost =(TextView)findViewById(R.id.monthunit);
		yearcost = (TextView)findViewById(R.id.yearunit);
		newClock = getResources().getString(R.string.txt_updating);

		socket2=(ImageButton) findViewById(R.id.socket2Img);
		socket3=(ImageButton) findViewById(R.id.socket3Img);
		socket4=(ImageButton) findViewById(R.id.socket4Img);
		s2lay=(LinearLayout)findViewById(R.id.socket2lay);
		s3lay=(LinearLayout)findViewById(R.id.socket3lay);
		s4lay=(LinearLayout)findViewById(R.id.socket4lay);
		if (DetailVC.thisSmardo.DevName.contains("")){
			s2lay.setVisibility(View.VISIBLE);
			s3lay.setVisibility(View.VISIBLE);
			s4lay.setVisibility(View.VISIBLE);
		}
	}
	//*
	void getTextViewArray(TableRow tabrowE, TextView[] getArray)
	{
		// Walks the row's children except the last and, in each RelativeLayout, takes the first
		// direct child whose class is exactly TextView (subclasses do not match), storing them
		// from index 0 up. Example: six RelativeLayout cells before a trailing view fill
		// getArray[0..5]; children of other types use no slot.
		int j=0;
		for (int i=0; i<tabrowE.getChildCount()-1;i++)
		{
			if (tabrowE.getChildAt(i).getClass()==RelativeLayout.class)
			{
				RelativeLayout getR=(RelativeLayout)tabrowE.getChildAt(i);
				for (int r=0;r<getR.getChildCount(); r++)
				{
					if(getR.getChildAt(r).getClass()==TextView.class)
					{
						getArray[j]=(TextView) getR.getChildAt(r);
						j++;
						break;
					}
				}
			}
		}	
	}
	//% ChartItem Setting
	SegmentedRadioGroup segment4,segment5;
	void SetViewItemAdapter()
	{
		// Registers this activity for segment5 changes, which set SelIVW and ChartType in
		// onCheckedChanged.
		segment5 = (SegmentedRadioGroup)findViewById(R.id.segment_5);
		segment5.setOnCheckedChangeListener(this);
	}
	//*	Click listeners of the page items
	void SetViewItemListener()
	{
		// Every view here reports to the single onClick below, which dispatches on the view id.
		Backbtn.setOnClickListener(this);
		ShowInDBSW.setOnClickListener(this);
		schTimerItem.setOnClickListener(this);
		CalItem.setOnClickListener(this);
		rightbtn.setOnClickListener(this);
		ConnectStatus.setOnClickListener(this);
		plugSWbtn.setOnClickListener(this);
		devClklayout.setOnClickListener(this);
		LockLabel.setOnClickListener(this);
		ResetCntBtn.setOnClickListener(this);
		socket2.setOnClickListener(this);
		socket3.setOnClickListener(this);
		socket4.setOnClickListener(this);
		
	}
	//*
	int xAxislabelNum = 0;
	/**
	 * Bar-chart label slots: xAxisLocations holds each label's text and xAxisLabels its bucket
	 * index. Thirteen slots cover the largest case, SelDate 3, which adds 12 labels.
	 */
	Integer[] xAxisLabels = new Integer[13];
	String[] xAxisLocations = new String[13];	
	void Barchart_addLabel(int num,int local,String ln)
	{
        // Writes slot num; callers pass xAxislabelNum and increment it afterwards, so num must
        // stay below 13.
        xAxisLocations[num]=ln;
        xAxisLabels[num]=local;
	}

	//*
	String sqlToday,sqlLastday;
	String GetNextDate(int Range,Calendar c)
	{
		// Moves c by Range units of the current period and returns it as yyyy-MM-dd-HH in UTC. c
		// itself is changed, so three calls with -1 under SelDate 0 leave it three hours earlier;
		// an unknown SelDate leaves it unchanged.
		SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd-HH");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		switch(SelDate)
		{
		case 0:
			c.add(Calendar.HOUR_OF_DAY, Range);
			break;
		case 1://日
			c.add(Calendar.DAY_OF_MONTH, Range);
			break;
		case 2://周
			c.add(Calendar.WEEK_OF_MONTH, Range);
			break;
		case 3://月
			c.add(Calendar.MONTH, Range);
			break;
		}
		String nextstr = df.format(c.getTime());
		return nextstr;
	}

	void GetCntEDta(Map<String, Object> map,Integer totalnum)
	{
		// Fills map with per-bucket energy sums for the last totalnum periods, walking back from
		// now. Each bucket is the window (lastday, today] on the first 13 characters of RecTime,
		// which match the fixed-width yyyy-MM-dd-HH form, so string comparison orders them by
		// time.
		SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd-HH");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar c = Calendar.getInstance();	
		String today = df.format(c.getTime());
		Constant.TranslateDateTime2(today, "");
		String lastday=today;
		String SQLstr="";
		long Tot =0;
		long MaxVal =0;
		long getMax=0;
		xAxislabelNum = 0;
		int MaxCN=0;
		long getsumMax=0;
		SmardoDBCtrl = new MeterDBOperate();
		SmardoDBCtrl.LoadMeterDB(DetailVC.thisSmardo.UUID);
		int local=0;
		String thisLabel="";
		// The first label marks the newest bucket at index 0; its text depends on the period, and
		// month mode shows the year instead of the month for January.
		if(SelDate==0)
			thisLabel = String.format("", Constant.TranslateDateTime2(today, "HH"));
		else if(SelDate==3)
		{
			thisLabel = Constant.TranslateDateTime2(lastday, "MM");
			if(Integer.valueOf(thisLabel)==1)
				thisLabel = Constant.TranslateDateTime2(lastday, "yyyy");
		}
		else
			thisLabel = Constant.TranslateDateTime2(lastday, "");
        this.Barchart_addLabel(xAxislabelNum, local,thisLabel);
        xAxislabelNum++;					
        Integer costOfUnit=100;
        // Cost mode scales by the price in hundredths, e.g. yuan 3.0 gives 300; other modes use
        // 100.
        if(this.SelIVW==4)
        	costOfUnit=(int)(this.yuan*100);
		int i = 1;
		for(i=1; i<=totalnum; i++)
		{
			// Steps the shared calendar back one period; at the end of each pass today takes this
			// value, so the windows follow each other without overlap.
			lastday=this.GetNextDate(-1, c);
			// Sums D5 over the window for rows with SW 49; the sum is kept as text per bucket and
			// added to the running total.
			SQLstr=String.format("SELECT SUM(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ", today, lastday, 49);
			long getsum=SmardoDBCtrl.GetQuery(SQLstr);
			String showtotal=String.format("", getsum);	
			ECRawdataArray.add(showtotal);
			Tot=Tot+getsum;
			// MaxCN counts only buckets with energy, so the average below is over active periods:
			// Tot 6000 across 3 non-empty buckets gives 6000/3/1000 = 2.0.
			if(getsum>0)
				 MaxCN=MaxCN+1;
			if(getsum>getsumMax)
				getsumMax=getsum;
			// In hourly mode the only middle label is placed at bucket 12, half way through the 24
			// hours.
			if(i==12&&SelDate==0)
			{
	            local = i;
	            thisLabel = String.format("", Constant.TranslateDateTime2(today, "HH"));
	            this.Barchart_addLabel(xAxislabelNum, local,thisLabel);					
		        xAxislabelNum++;
			}
			// Separate query for the largest single D5 reading in the window; MaxVal keeps the
			// highest across all buckets.
			SQLstr=String.format("SELECT MAX(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ", today, lastday, 49);
			getMax=SmardoDBCtrl.GetQuery(SQLstr);			
			if(getMax>MaxVal) MaxVal=getMax;
			// Day, week and month modes label every bucket except the last, e.g. 7 buckets in day
			// mode give 1 + 6 = 7 labels.
			if(SelDate!=0&&i!=totalnum)
			{
				local = i;
				if(SelDate==3)
				{
					thisLabel = Constant.TranslateDateTime2(lastday, "MM");
					if(Integer.valueOf(thisLabel)==1)
						thisLabel = Constant.TranslateDateTime2(lastday, "yyyy");
				}
				else
					thisLabel = Constant.TranslateDateTime2(lastday, "");
	            this.Barchart_addLabel(xAxislabelNum, local,thisLabel);					
		        xAxislabelNum++;
			}
			today=lastday;
		}//E for i<=total 
		// After the loop i is totalnum + 1, so in hourly mode the closing label sits at 25 − 2 =
		// 23, the last bucket index.
		if(SelDate==0)
		{
            local = i-2;
            thisLabel = String.format("", Constant.TranslateDateTime2(lastday, ""));
            this.Barchart_addLabel(xAxislabelNum, local,thisLabel);					
            xAxislabelNum++;
		}
		map.put("costOfUnit", costOfUnit);
		// Values are divided by 1000 for display; MaxYRange is the largest bucket sum and MaxEC
		// the largest single reading.
		String strRslt = String.format("", (float)Tot/MaxCN/1000);
		map.put("ECAvg", strRslt);
		strRslt = String.format("", (float)getsumMax/1000);
		map.put("MaxYRange", strRslt);
		strRslt = String.format("", (float)MaxVal/1000);
		map.put("MaxEC", strRslt);	
		map.put("xAxislabelNum", xAxislabelNum);
		map.put("xAxisLocations",xAxisLocations);
		map.put("xAxisLabels", xAxisLabels);
		map.put("totoalnum", totalnum);
		map.put("ECRawdataArray", ECRawdataArray);
	    map.put("", SelIVW);		
	    map.put("", SelDate);
	    map.put("smardo",DetailVC.thisSmardo);		
	    map.put("chartType",ChartType);
   	}
	
	//*
	private List<Map<String, Object>> DrawECdata() 
	{
		List<Map<String, Object>> list;
		// ECRawdataArray is a field that GetCntEDta appends to, so it is emptied first to keep one
		// entry per bucket.
		ECRawdataArray.clear();
		Map<String, Object> map ;
		list = new ArrayList<Map<String, Object>>();
		map = new HashMap<String, Object>();	
		Integer totalnum = 0;
		// Bucket counts per period; an unknown SelDate leaves totalnum at 0, so GetCntEDta runs no
		// queries and adds only the opening label.
		switch(SelDate)
		{
			case 0://24 hours
				totalnum=24;
				break;
			case 1://日
				totalnum=7;	
				break;
			case 2://周
				totalnum=5;
				break;
			case 3://月
				totalnum=12;
				break;
		}		
		GetCntEDta(map,totalnum);		
		list.add(map);
		return list;		
	}

	//*
	private List<Map<String, Object>> GetMTData(String today,String lastday,String XLabel)
	{
		// Loads every meter row between lastday and today, both ends included and newest first,
		// then copies the TotD, TotMIN and MaxD fields of SmardoDBCtrl into DetailVC.thisSmardo.
		String SQLstr="";
		List<Map<String, Object>> list;
		Map<String, Object> map ;
		list = new ArrayList<Map<String, Object>>();
		map = new HashMap<String, Object>();
		map.put("title", DetailVC.thisSmardo.DevName);
	    map.put("", SelIVW);		
	    map.put("", SelDate);
	    map.put("smardo",DetailVC.thisSmardo);		
	    map.put("chartType",ChartType);
	    map.put("xLabelStart", "");
	    map.put("xLabelEnd", "");
		//ChartData
		SmardoDBCtrl = new MeterDBOperate();
		SmardoDBCtrl.LoadMeterDB(DetailVC.thisSmardo.UUID);
		String sql=String.format("SELECT * FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ", today, lastday);
		List<MeterDB> currMTDBs=SmardoDBCtrl.getAllMeterDatabySQLStr(sql);
		map.put("",currMTDBs);//ChartData
		list.add(map);
		DetailVC.thisSmardo.TotMIN=SmardoDBCtrl.TotMIN;
		DetailVC.thisSmardo.TotD3=SmardoDBCtrl.TotD3;
		DetailVC.thisSmardo.TotD2=SmardoDBCtrl.TotD2;
		DetailVC.thisSmardo.TotD1=SmardoDBCtrl.TotD1;
		DetailVC.thisSmardo.MaxD1=SmardoDBCtrl.MaxD1;
		DetailVC.thisSmardo.MaxD2=SmardoDBCtrl.MaxD2;
		DetailVC.thisSmardo.MaxD3=SmardoDBCtrl.MaxD3;

	    String XLabel_start=XLabel,XLabel_end,XLabel_format="";
		switch(SelDate)
		{
			case 0:
				XLabel_format="";
				break;
			case 1:
				XLabel_format="";
				break;
			case 2:
				XLabel_format="";
				break;	
			case 3:
				XLabel_format="yyyy/MM";
				break;	
		}

		// Rows are newest first, so the last row is the oldest and becomes the start label and the
		// first row the end label; with no rows the start is empty and the end falls back to the
		// XLabel argument.
		if(currMTDBs.size()>0)
		{
			MeterDB LastMT = currMTDBs.get(currMTDBs.size()-1);
			XLabel_end = Constant.TranslateDateTime(LastMT.RecTime, XLabel_format);
			MeterDB FirstMT = currMTDBs.get(0);
			XLabel_start = Constant.TranslateDateTime(FirstMT.RecTime, XLabel_format);			
		}
		else
		{
			XLabel_end = "";
		}
	    map.put("xLabelStart", XLabel_end);
	    map.put("xLabelEnd", XLabel_start);		
			//----------------------------------------------------------------------------------------		
			SQLstr=String.format("SELECT SUM(CAST(D5 as integer) )  AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '2015-05-17-10' AND substr(RecTime,1,13) >= '2015-05-TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ", today, lastday);
			// TotD5 takes the scalar GetQuery returns; TotD3, TotMIN and MaxD3 are copied again
			// from SmardoDBCtrl after that query.
			DetailVC.thisSmardo.TotD5=SmardoDBCtrl.GetQuery(SQLstr);
			DetailVC.thisSmardo.TotD3=SmardoDBCtrl.TotD3;
			DetailVC.thisSmardo.TotMIN=SmardoDBCtrl.TotMIN;
			DetailVC.thisSmardo.MaxD3=SmardoDBCtrl.MaxD3;	
			//----------------------------------------------------------------------------------------
		return list;		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// segment4 picks the chart period: SelDate and the start of the range (1 day, 6 days, 1
		// month or 1 year back), storing both ends in sqlToday and sqlLastday as UTC yyyy-MM-dd-HH
		// strings.
		if(group==segment4)
		{
			SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd-HH");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar c = Calendar.getInstance();	
			String today = df.format(c.getTime());
			if(checkedId==R.id.seg4_one)
			{
				SimpleDateFormat sdf= new SimpleDateFormat("");//Chart title time
				XLabel=sdf.format(c.getTime());
				SelDate=0;
				c.add(Calendar.DAY_OF_MONTH, -1);
			}
			else if(checkedId==R.id.seg4_two)
			{
				SimpleDateFormat sdf= new SimpleDateFormat("");//Chart title time
				XLabel=sdf.format(c.getTime());
				SelDate=1;
				c.add(Calendar.DAY_OF_MONTH, -6);
			}
			else if(checkedId==R.id.seg4_three)
			{
				SimpleDateFormat sdf= new SimpleDateFormat("");//Chart title time
				XLabel=sdf.format(c.getTime());
				SelDate=2;
				c.add(Calendar.MONTH, -1);
			}
			else if(checkedId==R.id.seg4_four)
			{
				SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM");//Chart title
				XLabel=sdf.format(c.getTime());
				SelDate=3;
				c.add(Calendar.YEAR, -1);
			}
			String lastday = df.format(c.getTime());
			sqlToday = today;
			sqlLastday = lastday;
		}
		if(group==segment5)
		{
			// segment5 picks the displayed quantity: the first three buttons use chart type 0, the
			// last two chart type 1.
			switch(checkedId)
			{
			case R.id.one:	
				SelIVW = 0;
				ChartType=0;
				break;
			case R.id.two:
				SelIVW = 1;
				ChartType=0;
				break;
			case R.id.three:
				SelIVW = 2;
				ChartType=0;
				break;
			case R.id.four:
				SelIVW = 3;
				ChartType=1;
				break;
			case R.id.five:
				SelIVW = 4;
				ChartType=1;
				break;
			}
		}
		// Replaced on every selection change; message 1 pushes mData into the chart adapter,
		// redraws it and reloads the price.
		getDBhandler = new Handler(){
			@Override  
			public void handleMessage(Message msg) { 
				if(msg.what==1){
					chartadapter.updatData(mData);
					chartadapter.notifyDataSetChanged();
					super.handleMessage(msg); 
					showtotalCost();
				}
			}  
		};
	}

	   @SuppressLint("NewApi")
	@Override
	   public void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
		    // Request code 0 is the enable-Bluetooth prompt from initble, and connection starts
		    // only if the user accepted. Child screens use request code 2 and are told apart by
		    // result code.
		    super.onActivityResult(requestCode, resultCode, data);	
		    // Bluetooth was off: connect once the user has turned it on.
		    if(requestCode==0 && resultCode==RESULT_OK)
		    	connectBLE();
		    // -1 equals RESULT_OK. A child returning Reset=YES triggers the Back button, which
		    // opens the leave dialog; the data null check also covers the Bluetooth prompt's
		    // result.
		    if(resultCode==-1)
		    {
		    	if(data!=null&&"YES".equals(data.getStringExtra("Reset")))
		    	{					
		        	Backbtn.callOnClick();
		    	}
		    	
		    }        
     	   // Result code 1 with UpdateUI=YES redraws the device values.
     	   if(resultCode==1)
		    {
		    	if(data!=null&&"YES".equals(data.getStringExtra("UpdateUI")))
		    	{
		    		updateThisViewInfo();
		    	}
		    }
		}
		void back()
		{			
			// Without the remote link the screen is torn down; finish only schedules the close, so
			// ModifyIt still runs after stopble. With the link, requests are paused and the
			// SttMsgHandler callback is cleared instead.
			if(!TUTKConnecting)
			{
					stopble();
					this.ModifyIt();
					this.finish(); 
			}
			else
			{	
				UpdatePause = true;
				GetELPause=true;
				sttMsgHandler.SetAfterRunitTonull();
			}
		}
		void beforbackbtn()
		{
			// Holds back TimeUpdateIVW's requests while the user decides; Yes calls back(), Cancel
			// releases both pauses.
			UpdatePause = true;
			GetELPause=true;
			 new AlertDialog.Builder(this)		
			    .setInverseBackgroundForced(true)		    
				.setIcon(R.drawable.back_48)
                .setTitle(this.getResources().getString(R.string.tips_warning))

                .setMessage(this.getResources().getString(R.string.sdv_leave))

                .setPositiveButton(this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {



					public void onClick(DialogInterface dialog, int which) {
						back();
                    }

                })

                .setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {



                    public void onClick(DialogInterface dialog, int which) {
                    	//*
            			UpdatePause = false;
                		GetELPause=false;
                    }

                })

                .create().show();
		}
		@Override
		public void onClick(View v) {
			// Stored first because SetPlug reads the id of the view that triggered it.
			getbtnview=v;
			if(v.getId()==R.id.ShowInDBSW)
			{
		    	 // The dashboard switch is mirrored into ShowInCtrlboard, "YES" when checked,
		    	 // which initShowInDBStatus reads when the screen is created.
		    	 if(ShowInDBSW.isChecked())
		    	 {
		    	    	 DetailVC.thisSmardo.ShowInCtrlboard="YES";
		    	 }	
		    	 else
		    	 	 DetailVC.thisSmardo.ShowInCtrlboard="";
			}
			else
			{
					// Back opens the leave dialog only after onCreate has set AfterConnectSetOK;
					// otherwise the switch below has no case for it and the click does nothing.
					if(v.getId()==R.id.Backbtn&&AfterConnectSetOK)
					{
						beforbackbtn();						
					}
					else
					{
								switch(v.getId()){
								case R.id.plugSWbtn:										
									SetPlug();
									break;
								case R.id.RSTCntEdisp:
									RstCntEDialog(v);
									break;
								// No break: the clock area opens the same screen as schTimerItem.
								// Child screens use request code 2, and onActivityResult reacts to
								// their result codes.
								case R.id.devClklayout:	
								case R.id.schTimerItem://Show to Next Page
									Intent GoSchConfig = new Intent();
									GoSchConfig.setClass(this,SchTabContrl.class);
                      		    		startActivityForResult(GoSchConfig, 2);
									break;
								case R.id.socket2Img:
									SetPlug();
									break;
								case R.id.socket3Img:
									SetPlug();
									break;
								case R.id.socket4Img:
									SetPlug();
									break;
								case R.id.CalItem:
									Intent intent = new Intent();
									intent.setClass(this, CalCostTabVC.class);
		                      		    		startActivityForResult(intent, 2);                                   
									break;
								case R.id.Rightbtn:
									Intent jumpIt = new Intent();
									jumpIt.setClass(this, NameSettingVC.class);
		                      		    startActivityForResult(jumpIt, 2); 
									break;
								case R.id.NotifyRuleItem:
									// The rule, WAN and lock items only act while TUTKConnecting
									// is true.
									if(TUTKConnecting)
									{
							   		    Intent ntfyRule = new Intent();
					                    ntfyRule.setClass(this, rulelistTabVC.class);
					                    startActivityForResult(ntfyRule, 2);
									}
									break;
								case R.id.WANItem:
									if(TUTKConnecting)
									{
							   		    Intent WANIntent = new Intent();
							   		    WANIntent.setClass(this, WANTabVC.class);
		                      		    		startActivityForResult(WANIntent, 2);       
									}
									break;
								case R.id.LockLabel:
									if(TUTKConnecting)
									{
										// Locks only when GetcfgAuthRst reports true, then redraws
										// the lock icon from the new state.
										if(DetailVC.m_commApis.GetcfgAuthRst())
										{
										  DetailVC.m_commApis.LockNow();
										  showLockstatus();
										}
									}
									break;
								}				
					}
			}
		}
		void RstCntEDialog(View v)
		{
			 new AlertDialog.Builder(v.getContext())		  
				.setInverseBackgroundForced(true)
				.setIcon(R.drawable.e_rstbtn)
                .setTitle(this.getResources().getString(R.string.tips_warning))
                .setMessage(this.getResources().getString(R.string.sdv_rc))
                .setPositiveButton(this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
						// 'R' resets the energy counter and keeps the relay byte as it is.
						if(stt_service.relaystr.equals("30"))
						{							
							byte[] set_data={'R',0x30};
							stt_service.onoff_characteristic.setValue(set_data);
						}
						else
						{
							byte[] set_data={'R',(byte)stt_service.getonoffbyte};
							stt_service.onoff_characteristic.setValue(set_data);
						}
						// Same write rule as SetPlug: while stt_service.read_flag is true only
						// hasclick is set, otherwise the characteristic is written now.
						if(stt_service.read_flag)
							hasclick=true;
						else
							stt_service.gattDevice.writeCharacteristic(stt_service.onoff_characteristic);		
					}
                })
                .setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       
                   }
                })
                .create().show();					
		}
		static void showAlertDialog(Integer drawID, String msg)
		{
				 // Static so SetPlug can use it; the builder takes the inflater's context,
				 // obtained from the activity in onCreate, rather than the application context
				 // stored in context.
				 new AlertDialog.Builder(thisinflater.getContext())		
				    .setInverseBackgroundForced(true)
					.setIcon(drawID.intValue())
	                .setTitle(context.getResources().getString(R.string.tips_warning))
	                .setMessage(msg)
	                .setPositiveButton(context.getResources().getString(R.string.btn01), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
							
	                    }
	                })
	                .create().show();
		}
		//*ON/OFF
		static void SetPlug()
		{
			// Refuses manual switching while isSchEN is "true", which the periodic handler sets
			// when any sch*_tempdata buffer starts with 49. Otherwise it computes newbyte from the
			// clicked view, packs it with setonoff_cmd and writes it now or marks it through
			// hasclick.
			if(DetailVC.thisSmardo.isSchEN!=null&&DetailVC.thisSmardo.isSchEN.equals("true"))
			{
				Integer drawID = R.drawable.status_bell;
				showAlertDialog(drawID,context.getResources().getString(R.string.sdv_schrun));
			}
			else
			{
				if(stt_service.onoff_characteristic!=null)
				{
					if(getbtnview.getId()==R.id.plugSWbtn){
							// Master button: from state "30" it sends 0x37, whose low bits 1, 2
							// and 4 are the socket masks below; from any other state it sends
							// 0x30.
							if(stt_service.relaystr.equals("30")){
								newbyte = 0x37;
								setonoff_cmd();
							}
							else{
								newbyte=0x30;
								setonoff_cmd();
							}
							System.out.println("SetPlug on/off value: "+newbyte);
					}
					else if(getbtnview.getId()==R.id.socket2Img){
						int orbyte2=0;
						// Rebuilds the relay byte from the two state characters, one nibble each:
						// "31" gives 0x31, and XOR with 0x1 gives 0x30. Sockets 3 and 4 use masks
						// 0x2 and 0x4 the same way.
						orbyte2=(((stt_service.relaystr.charAt(0)&0x0F)<<4))+(stt_service.relaystr.charAt(1)&0x0F);
						newbyte = orbyte2^0x1;
						setonoff_cmd();
						System.out.println("SetPlug on/off value: "+newbyte);
					}
					else if(getbtnview.getId()==R.id.socket3Img){
						int orbyte3=0;
						orbyte3=(((stt_service.relaystr.charAt(0)&0x0F)<<4))+(stt_service.relaystr.charAt(1)&0x0F);
						newbyte = orbyte3^0x2;
						setonoff_cmd();
						System.out.println("SetPlug on/off value: "+newbyte);
					}
					else if(getbtnview.getId()==R.id.socket4Img){
						int orbyte4=0;
						orbyte4=(((stt_service.relaystr.charAt(0)&0x0F)<<4))+(stt_service.relaystr.charAt(1)&0x0F);
						newbyte = orbyte4^0x4;
						setonoff_cmd();
						System.out.println("SetPlug on/off value: "+newbyte);
					}
					
					// Writes immediately unless stt_service.read_flag is set, in which case only
					// hasclick records the pending command.
					if(stt_service.read_flag)
						hasclick=true;
					else {
						stt_service.gattDevice.writeCharacteristic(stt_service.onoff_characteristic);//ON/OFF button click
						onoffOK=true;
					}
					System.out.println("ON/OFF button click");
				}
			}
			
		}
		//*Refresh the ticker digits and socket buttons
		void UpdateTickView()
		{
			// Picks the source string for the six-digit ticker from SelIVW, redraws only the
			// digits that changed, does the same for the five voltage digits, and finally sets the
			// master and socket images from the relay state.
			double TempSymCol = DetailVC.thisSmardo.toCurrE() * 100;
			
			switch(SelIVW)
			{
				case 2:
					ResetCntBtn.setVisibility(View.INVISIBLE);
					wtickLabel.setText("");
					stt_service.alldata = stt_service.newcdata;
					break;
				case 3:
					ResetCntBtn.setVisibility(View.VISIBLE);
					wtickLabel.setText("");
					stt_service.alldata = stt_service.newkdata;
					break;
				case 4:
					ResetCntBtn.setVisibility(View.INVISIBLE);
					wtickLabel.setText("$");
					showtotalCost();
					// Cost mode: energy times price, the decimal point removed and the result
					// left-padded to six digits. If df formats 1.5 × 3.0 as "4.50", the digits are
					// "450" and the ticker shows "000450"; a zero cost shows "000000".
					Float costtemp= (Float.valueOf(stt_service.newkdata))*yuan;
					if (costtemp==0)
						stt_service.alldata= "000000";
					else
					{
						if(stt_service.df.format(costtemp).contains("."))
						{
							stt_service.alldata=
									(stt_service.df.format(costtemp).substring(0,stt_service.df.format(costtemp).indexOf(".")))
									+(stt_service.df.format(costtemp).substring(stt_service.df.format(costtemp).indexOf(".")+1, stt_service.df.format(costtemp).length()));
						}
						else
							stt_service.alldata = stt_service.df.format(costtemp);
						// pad to six digits
						if (stt_service.alldata.length()==1)
							stt_service.alldata = "00000"+stt_service.alldata;
						else if (stt_service.alldata.length()==2)
							stt_service.alldata = "0000"+stt_service.alldata;
						else if (stt_service.alldata.length()==3)
							stt_service.alldata = "000"+stt_service.alldata;
						else if (stt_service.alldata.length()==4)
							stt_service.alldata = "00"+stt_service.alldata;
						else if (stt_service.alldata.length()==5)
							stt_service.alldata = "0"+stt_service.alldata;
						else
							currCntE = stt_service.alldata;
					}
					break;
				default:
					ResetCntBtn.setVisibility(View.INVISIBLE);
					wtickLabel.setText("");
					stt_service.alldata = stt_service.newwdata;
					break;
			}
			// Every case ends in stt_service.alldata, so this is what the ticker draws; the
			// currCntE assignment inside the padding chain is replaced here.
			currCntE = stt_service.alldata;
			if(currCntE!=null)
			{
				// Only changed characters are redrawn; the string needs at least six characters
				// and any beyond the sixth are not shown.
				for(int i=0;i<_WTickersNum;i++)
				{
					String GetCurrChar = currCntE.substring(i,i+1);
					String GetOldChar = oldCntE.substring(i,i+1);
					if(!GetCurrChar.equals(GetOldChar))
					{
						_WTickers[i].setText(GetCurrChar);
					}
				}
			}
			if(currCntE!=null)
			{
				oldCntE=currCntE;
			}			
			
			double TempSymCol1 = DetailVC.thisSmardo.toCurrV() * 100;
			// Same diffing for voltage, five characters, against oldVol.
			currVol = stt_service.newvdata;
			if(currVol!=null)
			{
				for(int i=0;i<_VTickerNum;i++)
				{
					String GetCurrChar = currVol.substring(i,i+1);
					String GetOldChar = oldVol.substring(i,i+1);
					if(!GetCurrChar.equals(GetOldChar))
					{
						_VTickers[i].setText(GetCurrChar);	
					}
				}
			}
			if(currVol!=null)
			{
				oldVol=currVol;
				// Relay state images: "30" is all off, and the low digit of "31" to "36" sets
				// sockets 2, 3 and 4 by bits 1, 2 and 4; any other value shows all on. For "33",
				// "35" and "36" the master image keeps its previous background.
				if (stt_service.relaystr.equals("30")){
					plugSWbtn.setBackgroundResource(R.drawable.btn_master_off);
					socket2.setBackgroundResource(R.drawable.btn_slave_off);
					socket3.setBackgroundResource(R.drawable.btn_slave_off);
					socket4.setBackgroundResource(R.drawable.btn_slave_off);					
				}
				else if(stt_service.relaystr.equals("31")){
					socket2.setBackgroundResource(R.drawable.btn_slave_on);
					socket3.setBackgroundResource(R.drawable.btn_slave_off);
					socket4.setBackgroundResource(R.drawable.btn_slave_off);
					plugSWbtn.setBackgroundResource(R.drawable.btn_master_on);
				}
				else if(stt_service.relaystr.equals("32")){
					socket2.setBackgroundResource(R.drawable.btn_slave_off);
					socket3.setBackgroundResource(R.drawable.btn_slave_on);
					socket4.setBackgroundResource(R.drawable.btn_slave_off);
					plugSWbtn.setBackgroundResource(R.drawable.btn_master_on);
				}
				else if(stt_service.relaystr.equals("33")){
					socket2.setBackgroundResource(R.drawable.btn_slave_on);
					socket3.setBackgroundResource(R.drawable.btn_slave_on);
					socket4.setBackgroundResource(R.drawable.btn_slave_off);
				}
				else if(stt_service.relaystr.equals("34")){
					socket2.setBackgroundResource(R.drawable.btn_slave_off);
					socket3.setBackgroundResource(R.drawable.btn_slave_off);
					socket4.setBackgroundResource(R.drawable.btn_slave_on);
					plugSWbtn.setBackgroundResource(R.drawable.btn_master_on);
				}
				else if(stt_service.relaystr.equals("35")){
					socket2.setBackgroundResource(R.drawable.btn_slave_on);
					socket3.setBackgroundResource(R.drawable.btn_slave_off);
					socket4.setBackgroundResource(R.drawable.btn_slave_on);
				}
				else if(stt_service.relaystr.equals("36")){
					socket2.setBackgroundResource(R.drawable.btn_slave_off);
					socket3.setBackgroundResource(R.drawable.btn_slave_on);
					socket4.setBackgroundResource(R.drawable.btn_slave_on);
				}
				else {
					plugSWbtn.setBackgroundResource(R.drawable.btn_master_on);
					socket2.setBackgroundResource(R.drawable.btn_slave_on);
					socket3.setBackgroundResource(R.drawable.btn_slave_on);
					socket4.setBackgroundResource(R.drawable.btn_slave_on);
				}
			}
			
		}


		void updateTicker(TextView fliptxtView,String NewNum)
		{			
			// Flips the view a quarter turn around its centre with a random duration of 100 to
			// 2099 ms; the listener receives the new digit.
			float centerX = fliptxtView.getWidth()/2.0f;
			float centerY = fliptxtView.getHeight()/2.0f;
			FlipAnimation rotation = new FlipAnimation(0, 90, centerX, centerY);
			FlipAnimationListener rotlist = new FlipAnimationListener(fliptxtView);	
			rotation.setDuration((int) (Math.random()*2000)+100);
			rotation.setFillAfter(false);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(rotlist);
			rotlist.setText(NewNum);
	        fliptxtView.startAnimation(rotation);				
		}		
		//*
		@SuppressWarnings("deprecation")
		private static void generateNotification(Context context, String message) {
			// Builds a sound-and-vibrate notification that opens MainActivity with SINGLE_TOP and
			// CLEAR_TOP and clears itself when tapped. It always uses id 0, so a newer alert
			// replaces the previous one.
			int icon = R.drawable.icon;//the icon marked
	        long when = System.currentTimeMillis();//Notification showing time
	    	@SuppressWarnings("static-access")
	       NotificationManager notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
	        @SuppressLint("NewApi")
	        Notification notification = new Notification(icon, message, when);
	        String title = context.getString(R.string.app_name);
	        Intent notificationIntent = new Intent(context, MainActivity.class);//after click can jump to other interface
	        // set intent so it does not start a new activity
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_CLEAR_TOP );
	        PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
	        notification.setLatestEventInfo(context, title, message, intent);
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        // set the notification sound
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        notification.defaults |= Notification.DEFAULT_VIBRATE;	        
	        notificationManager.notify(0, notification);
	     }

		//*Check goShowInDB's check status
		void initShowInDBStatus()
		{
			showtotalCost();
			// Reloads the price first, then sets the dashboard switch from ShowInCtrlboard,
			// checked only for "YES".
			if(DetailVC.thisSmardo.ShowInCtrlboard.equals("YES"))
			{
					ShowInDBSW.setChecked(true);
			}
			else
	       	        ShowInDBSW.setChecked(false);		
		}		
		CalCostDB calcostdb;
		void showtotalCost()
		{	
			// Reads this device's cost record. A record whose UUID is "NULL" is treated as
			// missing, so one is created for this device with price "3.0" and stored before yuan
			// is parsed from Yuan1.
			calcostdb = new CalCostDB();//Prepare to read the data of the database
			calcostdb.LoadCalCostDB();
			CalCostTabVC.thiscalcostFld =calcostdb.getCalCostDataFromDB(DetailVC.thisSmardo);
			if(CalCostTabVC.thiscalcostFld.UUID.equals("NULL"))
			{
				CalCostTabVC.thiscalcostFld.UUID=DetailVC.thisSmardo.UUID;
				CalCostTabVC.thiscalcostFld.Yuan1="3.0";
				calcostdb.insertCalCostDB(CalCostTabVC.thiscalcostFld);
			}
			yuan = Float.parseFloat(CalCostTabVC.thiscalcostFld.Yuan1);		
		}

		void updateThisViewInfo()
		{
				// Runs only while the remote link is up and current readings exist. It redraws
				// name, relay, version badge, tickers, clock, lock, WAN, client and hazard state,
				// then marks the first full update as done.
				if((TUTKConnecting)&&DetailVC.thisSmardo.CurrI!=null)
				{
					    ConnectStatus.setVisibility(View.VISIBLE);//set visable
					    devname.setText(DetailVC.thisSmardo.DevName);
					    if(Integer.valueOf(DetailVC.thisSmardo.PlugSW)==Constant.Relay_ON)
					    	plugSWbtn.setBackgroundResource(R.drawable.btn_master_on);		
					    else
					    	plugSWbtn.setBackgroundResource(R.drawable.btn_master_off);					    	
					    //New version available
					    if(DetailVC.thisSmardo.HaveNewVer.equals("YES"))
					    	rightbtn.setBackgroundResource(R.drawable.news);
					    else
					    	rightbtn.setBackgroundResource(R.drawable.btn_device);
					    UpdateTickView();
					    showDevClk();//clock updata
					    showLockstatus();
					    showIsinWAN();// show wan status
					    showOnlineClient();

					  
					    CheckHazard();
					    UpdatePowerFacter();
					    
					    // Once set, TimeUpdateIVW switches from repeated meter requests to its
					    // four-step cycle.
					    if(!FinishupdateThisViewInfo)
					    {	
				    		FinishupdateThisViewInfo=true;
					    }				    
				}
		}
		void UpdatePowerFacter()
		{
			// Shows the power factor only while stt_service.pfok is set and the relay state is
			// "31"; otherwise the text is "00" and the pointer sits at x 0. Values are scaled by
			// 100: 0.85 shows 85 and moves the pointer to x = 85 pixels, single-digit values get a
			// leading 0, and 1.0 or more leaves the display unchanged.
			if(stt_service.pfok)
			{
				if (stt_service.relaystr.equals("31"))
				{
					if(stt_service.pfdata*100<100)
					{
						if(stt_service.pfdata*100<10)	
							PFText.setText("0"+stt_service.df5.format(stt_service.pfdata*100));
						else
							PFText.setText(String.valueOf(stt_service.df5.format(stt_service.pfdata*100)));
						CurrPFindex.setX(stt_service.pfdata*100);
					}
				}
				else
				{
					PFText.setText("00");
					CurrPFindex.setX(0);	
				}
			}
			else{
				PFText.setText("00");
				CurrPFindex.setX(0);
			}
		}
		void CheckHazard()
		{
			// A hazard reported in thisSmardo locks the device through LockNow and turns the title
			// and name row red, with the name replaced by the hazard text.
			if(DetailVC.thisSmardo.isHazard)
			{
				DetailVC.m_commApis.LockNow();
				String showHazrdtxt="";
				switch(DetailVC.thisSmardo.Hazardtype)
				{
					case Constant.Hazardtype_Overload:
						showHazrdtxt = "Hazard! Overload";
						break;
					case Constant.Hazardtype_shortcurr:
						showHazrdtxt = "Short Current";
						break;
					case Constant.Hazardtype_eraseFlash:
						showHazrdtxt = "Erase Flash";
						break;
					default:
						showHazrdtxt = "other..";
						break;
				}
			    titleRlayout.setBackgroundResource(R.color.ios_red_light);
			    title.setText(this.getResources().getString(R.string.sdv_warm));	
				devnameTabRow.setBackgroundResource(R.color.ios_red_light);
				devname.setText(showHazrdtxt);
			}
		}	
		//*
		void showOnlineClient()
		{
			// The client icon is shown only when more than one client is online.
			if(DetailVC.thisSmardo.OnlineClient>1)
			{
				status_client.setVisibility(View.VISIBLE);
			}
			else
				status_client.setVisibility(View.INVISIBLE);
		}
		//*
		void showIsinWAN()
		{
			if(DetailVC.thisSmardo.inWAN.equals("YES"))
				inWANLabel.setVisibility(View.VISIBLE);
			else
				inWANLabel.setVisibility(View.INVISIBLE);
		}
		//*
		void showLockstatus()
		{

					    LockLabel.setVisibility(View.VISIBLE);
					    // Locked image while GetcfgAuthRst returns false, unlocked otherwise.
					    if(!DetailVC.m_commApis.GetcfgAuthRst())
					    {					    	
					    	LockLabel.setImageResource(R.drawable.ic_lock_locked);
					    }
					    else{
						    LockLabel.setImageResource(R.drawable.ic_lock_unlock);
					    }
		}
		//* Time refresh on the main screen
		void showDevClk()
		{
			// Chooses the clock text and status icon: the device time with a bell or alarm icon
			// while the remote link is up, otherwise connecting or offline. When ShowTH is set,
			// the label shows temperature and humidity with a comfort icon instead.
			String newClock = getResources().getString(R.string.txt_updating);
			drawID=0;
			if(TUTKConnecting)
			{
				if(DetailVC.thisSmardo.SPM285systemTime!=null)
					newClock = Constant.TranslateDateTime(DetailVC.thisSmardo.SPM285systemTime,"");
				if((DetailVC.thisSmardo.isSchEN!=null)&&(DetailVC.thisSmardo.isSchEN.equals("YES")))
				{
					drawID = R.drawable.status_bell;
				}
				if((DetailVC.thisSmardo.TimerRunning!=null)&&(DetailVC.thisSmardo.TimerRunning.equals("YES")))
				{
					drawID = R.drawable.alarm;
				}
			}
			else
			if(!AfterConnectSetOK)
			{
				newClock = getResources().getString(R.string.connecting);
			}
			else
			{
					newClock = getResources().getString(R.string.sdv_offline);
					drawID = R.drawable.status_warning;//connect
			}
			
			float gettemp = DetailVC.thisSmardo.toCurrTempFloat();
			float getHumidity = DetailVC.thisSmardo.toCurrHumidityFloat();
			float ssd = (float) DetailVC.thisSmardo.calPlugssdFloat();
			int THdrawID=drawID;
			String THShow=newClock;
			// Temperature and humidity are used when either is non-zero and neither is -404; the
			// climate row appears only then.
			if((gettemp!=0||getHumidity!=0)&&gettemp!=-404)
			{
				String Tempsym = String.format("",gettemp);
				if(getHumidity!=-404)
				{
					String Humisym = String.format("",getHumidity);
					THShow = String.format("", Tempsym, "", Humisym);
					// Checks run in order and a later match wins, so ssd 80 first matches ssd_hot
					// and then ends as ssd_halfhot, 81 stays hot, and anything below 39 gives
					// ssd_snow.
					if(ssd>=80)
						THdrawID = R.drawable.ssd_hot;
					if(ssd>=75&&ssd<=80)
						THdrawID = R.drawable.ssd_halfhot;
					if(ssd>=59&&ssd<75)
						THdrawID = R.drawable.ssd_smile;	
					if(ssd>=39&&ssd<59)
						THdrawID = R.drawable.ssd_halfcool;
					if(ssd<39)
						THdrawID = R.drawable.ssd_snow;
					THLayout.setVisibility(View.VISIBLE);
					TempHumidityImg.setImageResource(THdrawID);
					TempHumidityTxt.setText(THShow);
				}
			}
			// ShowTH alternates every four TimeUpdateIVW runs, switching the clock label between
			// the time view and the climate view.
			if(ShowTH)
			{
				devClklabelImg.setImageResource(THdrawID);
				devClklabel.setText(THShow);
				devClkWaiting.setVisibility(View.INVISIBLE);
			}
			else
			{
				devClklabelImg.setImageResource(drawID);
				devClklabel.setText(newClock);
				devClkWaiting.setVisibility(View.INVISIBLE);
			}
		}
		//*
		void RequestPWDAuth(String inputStr)
		{
			// Sends the password authentication command the same way as GetInitStatusCMD, with
			// detailhandler receiving the reply.
			StringBuilder CMDSTR;		
			CMDSTR = DetailVC.m_commApis.RequestPWDAuth(DetailVC.thisSmardo, inputStr);
			DetailVC.m_commApis.DetailGetMeterData(detailhandler, CMDSTR ,  DetailVC.thisSmardo, 1);		
		}

		View promptsView;
		public void ShowCFGPWDInputDigam()
		 {
				// Asks for the six-character device password. The button labelled sdv_start checks
				// it against stt_service.decode, and a match stores searchTUTKdev.selectedDevice
				// in the type table. On a mismatch or wrong length a toast is shown and, until the
				// third failure, smardlistVC.firstadd is set again so the next blestate tick
				// reopens the dialog. The cancel button stops BLE.
				promptsView = thisinflater.inflate(R.layout.authpwd, null);

				  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

					alertDialogBuilder.setView(promptsView);
					final EditText userInput = (EditText) promptsView.findViewById(R.id.user_input);
					alertDialogBuilder.setTitle(this.getResources().getString(R.string.sdv_pwd))
							.setCancelable(false)
							.setNegativeButton(this.getResources().getString(R.string.sdv_start),
							  new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int id) {

										String inpPWD = userInput.getText().toString();
										
										// Both bounds are 6, so only input of exactly six
										// characters is compared.
										if (inpPWD.length()>=6 && inpPWD.length()<=6)
									    {
											if(inpPWD.equals(stt_service.decode))
											{
												Passdialog=true;
												SmardoTypeDB SDT = new SmardoTypeDB();
												SDT.LoadSmardoTypeDB();
												SDT.InsertSmardoTypesDB(searchTUTKdev.selectedDevice);
											}
											else if (!inpPWD.equals(stt_service.decode))
											{
												Passdialog=false;
												processHandler.sendMessage(processHandler.obtainMessage(5, "Incorrect password"));
												// dialog_flag counts failures 0, 1, 2; the third
												// failure finds 2, marks the device offline and
												// calls stopble, which also finishes the screen.
												if(dialog_flag==2)
								    			{
													smardlistVC.firstadd=false;
													devClklabelImg.setVisibility(View.VISIBLE);
													devClklabel.setText(context.getResources().getString(R.string.sdv_offline));
													devClklabelImg.setImageResource(R.drawable.status_warning);//connect
													devClkWaiting.setVisibility(View.INVISIBLE);
													stopble();
								    			}
								    			else
								    			{
								    				// firstadd true with Passdialog false makes blestate
								    				// show this dialog again on its next connected tick.
								    				smardlistVC.firstadd=true;
								    				dialog_flag++;									    				
								    			}
											}
										}
										else{											
											inpPWD = "Please input password (6 characters)";
											Passdialog=false;
											processHandler.sendMessage(processHandler.obtainMessage(5, inpPWD));
											if(dialog_flag==2)
							    			{
												smardlistVC.firstadd=false;
												devClklabelImg.setVisibility(View.VISIBLE);
												devClklabel.setText(context.getResources().getString(R.string.sdv_offline));
												devClklabelImg.setImageResource(R.drawable.status_warning);//connect
												devClkWaiting.setVisibility(View.INVISIBLE);
												stopble();
							    			}
							    			else
							    			{
							    				smardlistVC.firstadd=true;
							    				dialog_flag++;									    				
							    			}
										}
									}
								  })

							.setPositiveButton(this.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {

									// Cancel leaves Passdialog false and closes both the link and
									// the screen.
									Passdialog=false;
									stopble(); 
									dialog.dismiss();
								}

							  });

					AlertDialog alertDialog = alertDialogBuilder.create();

					alertDialog.show();

		 }		
		public void initble(){

			// check the Bluetooth
			if (android.os.Build.VERSION.SDK_INT < 18)
			{
			    // Before API 18 the adapter is not taken from BluetoothManager, so the default
			    // adapter is used.
			    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			}
			else
			{
				mBluetoothAdapter = mBluetoothManager.getAdapter();
			}

			if (mBluetoothAdapter != null)
			{
				if(!mBluetoothAdapter.isEnabled())
				{		
	                           // Bluetooth is off, so the user is asked to enable it;
	                           // onActivityResult calls connectBLE on request code 0 with
	                           // RESULT_OK.
	                           Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				   startActivityForResult(enableBTIntent, 0);
                                } 
				else
				{			
					connectBLE();                     
				}
			}
			else{
				Toast blemsg = Toast.makeText(this,"This device not support bluetooth",Toast.LENGTH_LONG);
				blemsg.show();
			}			
		}
		public void connectBLE(){
		
			try
			{

				// getRemoteDevice rejects an invalid address with IllegalArgumentException, caught
				// below, so a bad stored address ends with only a stack trace.
				connect_device = mBluetoothAdapter.getRemoteDevice(DetailVC.thisSmardo.UUID);//get remote device
				

				   // A disconnected device gets a fresh connect. An already connected one has any
				   // meter_data timer cancelled, sch_time reset and stt_service.startService
				   // called. Both paths start the refresh timer, while connecting or disconnecting
				   // states only toast.
				   int connState = mBluetoothManager.getConnectionState(connect_device, BluetoothProfile.GATT);
				   switch(connState) 
				   {
				   	case BluetoothProfile.STATE_DISCONNECTED:
			               		// connect returns true as soon as the connectGatt call is queued,
			               		// not when the link is up; blestate follows the real state.
			               		boolean ok = connect(DetailVC.thisSmardo.UUID); 
									if (!ok)
									{
										bleexit = false;
								    	processHandler.sendMessage(processHandler.obtainMessage(1, "Connect failed"));
							    	}
									else{
							    		devname.setText(DetailVC.thisSmardo.DevName);
										goupdate();
							    	}
		    		        break;
					
					case BluetoothProfile.STATE_CONNECTED:						
						processHandler.sendMessage(processHandler.obtainMessage(5, "Device have connected already"));
										
						if(stt_service.meter_data!=null)
						{
							stt_service.meter_data.cancel();
							stt_service.meter_data=null;
						}
						stt_service.sch_time=0;	
						stt_service.startService();
						goupdate();
						break;
				    default:  
				    	processHandler.sendMessage(processHandler.obtainMessage(1, "Device busy (connecting/disconnecting)"));
		    }			
			}
			catch(IllegalArgumentException  e)
			{
				e.printStackTrace();
			}
		}		
		public boolean connect(String address) 
		{
			boolean result = false;
			
	        // Returns false without a manager or address. The new connectGatt runs later on the
	        // main looper with autoConnect true and a new stt_service's callbacks, so
	        // mBluetoothGatt is set only once that runnable runs.
	        if (mBluetoothManager == null || address == null) {
	            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
	            return result;
	   
	        }	        
	        connectionState = mBluetoothManager.getConnectionState(connect_device, BluetoothProfile.GATT);//check the connect device
	        
			// The close is queued before the connect runnable; when both queues run on the main
			// looper, the old handle is closed first and then replaced.
			closeBLE();

	        if (connectionState == BluetoothProfile.STATE_DISCONNECTED) 
	        {
	            if (connect_device == null) 
	            {
	                Log.w(TAG, "Device not found.  Unable to connect.");
	                return result;
	            }
	            else
	            {
					stt_service.bStoped=false;
				    Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable(){
				    stt_service call = new stt_service();
				    @Override
					public void run() {
					//true: reconnect automatically
					mBluetoothGatt = connect_device.connectGatt(context, true, call.mGattCallbacks);
					}
							});
		 	        
		            Log.w(TAG, "state: " + connectionState);
		          
		            // true means the attempt was queued.
		            result = true;
	            }
	        } 
	        else 
	        {
	            Log.w(TAG, "Attempt to connect in state: " + connectionState); 
	        }
	        return result;
	    }
		//*
		public static void disconnect(String address)
		{
	        // Static so closeBLE's runnable can call it. It only calls disconnect when a handle
	        // exists and the manager reports a state other than disconnected, then toasts through
	        // the application context.
	        if (mBluetoothAdapter == null) 
	        {
	            Log.w(TAG, "disconnect: BluetoothAdapter not initialized");
	            return;
	        }
	        
               connectionState = mBluetoothManager.getConnectionState(connect_device, BluetoothProfile.GATT);
	        
		    if (mBluetoothGatt != null)
		    {
		    	Log.i(TAG, "disconnect");
		    	
		        if (connectionState != BluetoothProfile.STATE_DISCONNECTED) 
		        {
		            mBluetoothGatt.disconnect();
		            Toast.makeText(context, "Disconnected", Toast.LENGTH_SHORT).show();
		        
		         }   
		         else
		         {
		            Log.w(TAG, "Attempt to disconnect in state: " + connectionState); 
		         }
		     }
		     else
		     {
		     	Log.i(TAG,"mBluetoothGatt is null");
		    }  
		}
		//*
		public void stopble()
	   	{
	   		// Cancels stt_service's sleep timer and the refresh timer, queues the GATT close,
	   		// drops the adapter and manager, sets bleexit and finishes. The leave dialog's Yes, a
	   		// cancelled password and the third failed password all end here.
	   		if(stt_service.sleeptimer!=null)
	   		{
	   			stt_service.sleeptimer.cancel();
	   			stt_service.sleeptimer=null;
	   		}
	   		if(BLETimer!=null)
	   		{
	   			BLETimer.cancel();
	   			BLETimer=null;
	   		}
	   		closeBLE();
	   		mBluetoothAdapter=null;
	   		mBluetoothManager=null;			
			stt_service.sch_time = 0;
			bleexit=true;//ble exit
		    // finish only schedules the close; code after a stopble call, such as ModifyIt in
		    // back(), still runs.
		    finish();
	   	}	
	   	//*
	   	public void goupdate(){		
		    // First tick after 1 s, then every 2 s; each tick only posts message 3, and the UI
		    // work happens in processHandler.
		    BLETimer = new Timer();
		    BLETimer.schedule(new BLEUpdateVW(), 1000, 2000);//T=2s
		    Log.i("","BLEUpdateVW executing...");			    
		}

	  //*
	   	public void blestate(){		        
		    // Connected with GATT success and getsch set: shows the current time, enables the
		    // switch and, for a newly added device, asks for the password. Connected without
		    // getsch: re-reads sch7_characteristic. Connected without GATT success: calls
		    // stt_service.startService. Connecting: shows a spinner. Disconnected: reconnects,
		    // except every fifth tick, which shows offline.
		    Log.i("Blestate","Detect connection status");
		    connectionState = mBluetoothManager.getConnectionState(connect_device, BluetoothProfile.GATT);		    
		   	if(connectionState==BluetoothProfile.STATE_CONNECTED)
		   	{		
			   	if(stt_service.gatt_status==BluetoothGatt.GATT_SUCCESS)
			   	{			   		
				    if(stt_service.getsch)
				    {
				    		l0.setTextColor(Color.BLACK);
					    System.out.println("discoverServices-OK");
					    devClklabel.setText("Connected");
					    //Show time
					    SimpleDateFormat df = new SimpleDateFormat("");
					    Date curDate = new Date(System.currentTimeMillis());// current time
					    String retTimeStr = df.format(curDate);
					    devClklabel.setText(retTimeStr);
					    devClkWaiting.setVisibility(View.INVISIBLE);
					    plugSWbtn.setClickable(true);	
					    plugSWbtn.setEnabled(true);
                        // The password dialog opens once per firstadd; firstadd is cleared here
                        // and set again by a failed attempt.
                        if(smardlistVC.firstadd && !Passdialog)
						{
	
							ShowCFGPWDInputDigam();
							smardlistVC.firstadd=false;
                        }
			   }
			   else{
				   System.out.println("getsch!=true");
				   if(stt_service.gatt_status==BluetoothGatt.GATT_SUCCESS)
				   {
			   		   System.out.println("re-read sch7_characteristic ");
					   if (stt_service.gattS != null) {
						   stt_service.gattDevice.readCharacteristic(stt_service.sch7_characteristic);
					   }
				   }
				   else
				   {
					   System.out.println("gatt status!=success,re-discover");
					   stt_service.startService();
				   }
				  
			   }		   		
			}
			else
		   		{
		   			System.out.println("gatt_status: "+stt_service.gatt_status);
		   			stt_service.startService();
			   }
		   }
		   else{
			   if(connectionState==BluetoothProfile.STATE_CONNECTING)
			   {
				   System.out.println("Ble connecting..."+connectionState);
				   devClklabel.setText(context.getResources().getString(R.string.connecting));
				   devClkWaiting.setVisibility(View.VISIBLE);					
			   }
			   else
			   {
				   if(connectionState==BluetoothProfile.STATE_DISCONNECTED)
				   {
					   retry_flag++;
					   devClklabelImg.setVisibility(View.INVISIBLE);
					   // With a 2-second period this gives four reconnect attempts and one offline
					   // display every 10 seconds while the device stays unreachable.
					   if(retry_flag ==5)
					   {
						    devClklabelImg.setVisibility(View.VISIBLE);
						    devClklabel.setText(context.getResources().getString(R.string.sdv_offline));
						    devClklabelImg.setImageResource(R.drawable.status_warning);//connect
							devClkWaiting.setVisibility(View.INVISIBLE);
							retry_flag=0;
					   }
					   else{
					       System.out.println("Ble Disconnected: "+connectionState);
						      devClklabel.setText(context.getResources().getString(R.string.connecting));
						      devClkWaiting.setVisibility(View.VISIBLE);
						      connect(DetailVC.thisSmardo.UUID);
					   }
				   }
				   else
				   {				   
					   System.out.println("connectionState: "+connectionState);				   
				   }
			   }
	   		}
	   }

		//*
	   public static void closeBLE()
	   {
	        // Posts the disconnect, close and clear to closeHandler, so the handle is released
	        // after this returns; with no handle nothing is queued.
	        if (mBluetoothGatt != null)
	        {      
	            Log.w(TAG,"mBluetoothGatt closed");	           
					closeHandler.post(new Runnable(){
			        @Override
					public void run() {
					disconnect(DetailVC.thisSmardo.UUID);
					mBluetoothGatt.close();
					mBluetoothGatt = null;
		    		}});		
	        }
	   }
	  //*
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes through the leave dialog; the default finish is never used
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			beforbackbtn();
			return true; // the confirm dialog decides; Yes runs back()
		}
		return super.onKeyDown(keyCode, event);
	}
	   //*
	static void setonoff_cmd()
	{
		// '1' sets the relay byte to the new switch state.
		byte[] set_rdata={'1',(byte)newbyte};
		// Only sets the characteristic value; SetPlug decides whether it is written now or later.
		stt_service.onoff_characteristic.setValue(set_rdata);
	}
	//*
	class 	BLEUpdateVW extends TimerTask{
		@Override
		public void run()
		{			
			// Runs on the Timer thread, so it only posts message 3 and leaves all view updates to
			// processHandler.
			processHandler.sendEmptyMessage(3);
		}
	}
	//*
	class 	TimeUpdateIVW extends TimerTask{
		@Override
		public void run()
		{
			// Before the first full view update it requests meter data on every run. Afterwards
			// GetIndex advances 1, 2, 3, 0: step 1 requests meter data, 2 the event list, 3 sends
			// nothing and 0 calls CMD_NextMTDBRec, and ShowTH flips each time the cycle wraps.
			if(!FinishupdateThisViewInfo)
			{
					StringBuilder CMDSTR;
					CMDSTR = DetailVC.m_commApis.GetMeterData(DetailVC.thisSmardo);
					DetailVC.m_commApis.DetailGetMeterData(detailhandler, CMDSTR ,  DetailVC.thisSmardo, 1);	
			}
			else
			{
				GetIndex++;
				if(GetIndex>3)
				{
					ShowTH=!ShowTH;
					GetIndex=0;
				}
				StringBuilder CMDSTR;
				switch(GetIndex)
				{
					case 0://Get MTM database information
							if(!UpdatePause)
							{
								CMDSTR=DetailVC.m_commApis.CMD_NextMTDBRec(DetailVC.thisSmardo);
								DetailVC.m_commApis.AfterGetNextMTDBRec(detailhandler, CMDSTR, DetailVC.thisSmardo, 1);
							}
						break;
					case 1:
							if(!UpdatePause)
							{
							CMDSTR = DetailVC.m_commApis.GetMeterData(DetailVC.thisSmardo);
							DetailVC.m_commApis.DetailGetMeterData(detailhandler, CMDSTR ,  DetailVC.thisSmardo, 1);	
							}
						break;
					case 2:
							if(!GetELPause)
							{
								CMDSTR=DetailVC.m_commApis.GetELProcess(DetailVC.thisSmardo);
								DetailVC.m_commApis.AfterGetELData(detailhandler, CMDSTR, DetailVC.thisSmardo, 1);
							}
						break;
				}
			}		
		}
	}
	   //*Handles device replies: device info and event list
	   public class DetailHandler extends Handler
	   {
		   /**
		    * Never reassigned, so messages are dispatched on their what code alone: 1 redraws the
		    * view from device information and 5 checks the unread event count.
		    */
		   private String strMsg = "";
		   @Override
		   public void handleMessage(Message msg)
		   { 
			   DetailupdateMsg(strMsg,msg.what);
			   super.handleMessage(msg);
		   }

		   void DetailupdateMsg(String strMsg,int nMsgType) 
		   {
			        if (strMsg != null) 
			        {	
			            switch(nMsgType)
			            {		            	  
				            case 1://Retrieved from the device information
				            	updateThisViewInfo();	
				            	break;
			            	case 5://Get Event list
			            			int g = DetailVC.m_commApis.GetUnReadEL();
			            			// A notification is raised only when the unread count differs
			            			// from the last one seen, e.g. 2 after 0 gives one alert and a
			            			// second report of 2 none.
			            			if(UnReadEL!=g)
			            			{
				            			String cg = String.valueOf(g);
				            			String showStr = getResources().getString(R.string.sdv_alertmsg1)+cg+getResources().getString(R.string.sdv_alertmsg2);
						        		generateNotification(spmDetailVC.this, showStr);	
						        		UnReadEL=g;
			            			}
							break;
			            }
		            }
 			}
	   }

	//*Pull-to-refresh task
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Runs off the UI thread and only sends a meter request while the remote link is up;
			// replies come back through detailhandler.
			if(TUTKConnecting)
			{
				StringBuilder CMDSTR;
				CMDSTR = DetailVC.m_commApis.GetMeterData(DetailVC.thisSmardo);
				DetailVC.m_commApis.DetailGetMeterData(detailhandler, CMDSTR ,  DetailVC.thisSmardo, 1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Stops the pull-to-refresh spinner on the UI thread whether or not a request was
			// sent.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
