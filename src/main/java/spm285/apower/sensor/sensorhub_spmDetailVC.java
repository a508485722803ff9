/*
 * Shows the live readings of one sensor hub device, using the shared connection object m_commApis
 * and the device record thisSmardo that are statically imported from DetailVC. onCreate looks up
 * the views, wires the listeners, creates a DetailHandler and, when the phone is online, opens a
 * session through SttMsgHandler, which later calls onAfterRunit. On a good connection,
 * onAfterRunit starts a Timer whose TimeUpdateIVW task sends device requests in a fixed rotation.
 * Replies reach DetailHandler on the UI thread; message type 1 calls updateThisViewInfo, which
 * refreshes the status icons, hazard banner and air-quality values and appends a line to a
 * SensorHub.txt log. back() and onDestroy cancel the timer and stop the session, and the flags
 * UpdatePause and GetELPause hold back parts of the polling while dialogs or child screens are
 * open.
 */
package spm285.apower.sensor;

import static spm285.apower.sensor.DetailVC.m_commApis;
import static spm285.apower.sensor.DetailVC.thisSmardo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import spm285.apower.Constant;
import spm285.apower.MainActivity;
import spm285.apower.SttMsgHandler;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.smardodetail.DetailRawDataTabVC;
import spm285.apower.smardodetail.Schedule.SchTabContrl;
import spm285.apower.smardodetail.calcost.CalCostDB;
import spm285.apower.smardodetail.calcost.CalCostTabVC;
import spm285.apower.smardodetail.calcost.CalcostFld;
import spm285.apower.smardodetail.drawchartAdapter;
import spm285.apower.smardodetail.namesetting.NameSettingVC;
import spm285.apower.smardodetail.network.WANTabVC;
import spm285.apower.smardodetail.rule.rulelistTabVC;
import spm285.apower.ui.MarqueeTextView;
import spm285.apower.ui.flip.FlipAnimation;
import spm285.apower.ui.flip.FlipAnimationListener;
import spm285.apower.ui.segmented.SegmentedRadioGroup;

import stt.spm285.apower.R;

/**
 * The activity is itself the click listener for every wired view, the listener for the animFadein
 * animations and the SttMsgHandler callback, so one instance takes all of these events.
 */
@SuppressLint("NewApi")
public class sensorhub_spmDetailVC extends Activity 
	implements View.OnClickListener,  Animation.AnimationListener, SttMsgHandler.AfterRun {

	Button Backbtn;
	RelativeLayout CalItem;
	RelativeLayout schTimerItem;
	RelativeLayout NotifyRuleItem;
	RelativeLayout WANItem;
	LinearLayout PFValView;
	LinearLayout THLayout;
	LinearLayout ConnectStatus;
	LinearLayout PFLineLayout;
	TextView PFText;
	TableRow TabRowV;
	TableRow TabRowW;
	ImageView TempHumidityImg;
	TextView TempHumidityTxt;
	TextView wtickLabel;
	TextView l0;
	TextView l1;
	TextView l2;
	TextView l3;
	MarqueeTextView tv_marquee;
	/**
	 * Selects the reading used by UpdateTickView and GetCntEDta: 2 is current, 3 is the energy
	 * counter, 4 is cost, and any other value is power. It is static, so onCreate resets it.
	 */
	static int SelIVW;
	/**
	 * Chart period used by GetNextDate and GetCntEDta: 0 hour, 1 day, 2 week, 3 month. It is
	 * static, so onCreate resets it to 0.
	 */
	static int SelDate;
	
	TextView title;

	RelativeLayout titleRlayout;   
	TableRow devnameTabRow;
	TextView devname;
	Button DevConfigBtn;
	
	Button ResetCntBtn;
	RadioButton DayorNow;
	
	TextView tempdata;
	TextView hdata;
	/**
	 * Flipped by TimeUpdateIVW each time GetIndex wraps past 3.
	 */
	Boolean ShowTH = false;

	TextView vocdata;
	TextView pmdata;
	TextView codata;
	TextView co2data;
	

    ListView thischart;
	ToggleButton ShowInDBSW;
	
	
	ImageButton plugSWbtn;
	ImageView LockLabel;
	ImageView inWANLabel;
	RadioButton costbtn;
	
    /**
     * Digit counts of the flip tickers: six digits for the power, current or energy value and five
     * for voltage. UpdateTickView indexes the arrays by these counts.
     */
    int _WTickersNum = 6;
    int _VTickerNum = 5;
    TextView[] _WTickers = new TextView[_WTickersNum];
    TextView[] _VTickers = new TextView[_VTickerNum];
    /**
     * Last formatted digit strings of the tickers. The old values start as dashes, which differ
     * from every digit, so the first update flips each ticker.
     */
    String currCntE = "000000";
    String oldCntE = "------";
    String currVol = "00000";
    String oldVol = "-----";
    
    /**
     * Stays empty until showDevClk formats a temperature; record_data writes a log line only after
     * this is non-empty.
     */
    String Tempsym = "";
    String Humisym = "";
    

    /**
     * Set once onAfterRunit has finished. onClick ignores Back until then, and showDevClk shows
     * "connecting" instead of "offline" while it is false.
     */
    boolean AfterConnectSetOK = false;
    /**
     * True only when the session reported Stt_Conn_STATUS_OK. Almost every command, menu item and
     * view update checks it first.
     */
    boolean TUTKConnecting = false;
    /**
     * When true, TimeUpdateIVW skips its record and meter requests. It is set while a child screen
     * or the leave dialog is up and cleared in onResume or by the dialog's cancel button.
     */
    boolean UpdatePause = false;
    /**
     * When true, TimeUpdateIVW skips the event-log request. onResume does not clear it; only the
     * leave dialog's cancel button does.
     */
    boolean GetELPause = false;
    /**
     * Unread alert count at the time of the last notification, so DetailHandler notifies only when
     * the count changes.
     */
    int UnReadEL = 0;
	/**
	 * Position in the timer's request rotation after the first full update; see TimeUpdateIVW.
	 */
	int GetIndex = 0;
	Boolean InitEntry = false;
	/**
	 * True while the password dialog is showing, so ShowCFGPWDInputDigam never stacks a second
	 * one.
	 */
	Boolean Passdialog = false;
	/**
	 * Becomes true on the first updateThisViewInfo that gets past its guards. It switches
	 * TimeUpdateIVW from plain status polling to the rotation.
	 */
	Boolean FinishupdateThisViewInfo = false;
	
		
	int ChartType = 0;
	
    SegmentedRadioGroup segment4;
    SegmentedRadioGroup segment5;
  
	Shimmer shimmer ;
    MeterDBOperate SmardoDBCtrl;
    ScrollView mScrollView;
    
    private List<Map<String, Object>> mData;
    
    
    
    drawchartAdapter chartadapter ;
    
    /**
     * Raw per-period sums appended by GetCntEDta and passed to the chart. Nothing in this class
     * clears it, so repeated calls add to the same list.
     */
    ArrayList<String> ECRawdataArray = new ArrayList<String>();
	
    Handler getDBhandler;
    private LayoutInflater thisinflater;
    PullToRefreshScrollView mPullRefreshScrollView;
    
    Currency currency;
	/**
	 * Price per unit used for the cost chart: 3.0 until showtotalCost loads the stored price.
	 */
	float yuan = 3.0f;
	
	   
	/**
	 * Created at most once, in onAfterRunit. back() cancels it and sets it to null so that
	 * onDestroy does not stop the session a second time.
	 */
	Timer detailVCTimer;
	
	/**
	 * Receives the replies to every request this screen sends. It is built in onCreate on the main
	 * thread, so its messages run on the UI thread and may touch views.
	 */
	private DetailHandler detailhandler;
    private SttMsgHandler sttHandler;
	/**
	 * Runs once the connection attempt ends, or at once when offline. It sets TUTKConnecting from
	 * the session status, copies it to the shared device record and enables the Back button. On
	 * success it starts polling and requests the initial status; otherwise it shows the offline
	 * clock.
	 */
	@Override
	public void onAfterRunit() {
		Log.e("DetailVC"," onAfterRunit");
		// An interrupt is handled like a failed connection. The screen stays in
		// offline mode, and no timer or initial status request is started.
		if (SttMsgHandler.interruptit==SttMsgHandler.Stt_Conn_STATUS_Interrupt) {
			TUTKConnecting = false;
			DayorNow.setText(getResources().getString(R.string.seg4_day));
		}else {
			// Any status other than OK, including the Start value that initTUTKproc sets, leaves
			// the screen offline.
			if(m_commApis.ConnectStatus == SttMsgHandler.Stt_Conn_STATUS_OK){
				TUTKConnecting = true;
				// The null check keeps a repeated callback from starting a second timer. The first
				// tick comes after 600 ms and later ticks every Constant.IVWUpdateTime ms.
				if(detailVCTimer==null){
					detailVCTimer = new Timer();	
			        detailVCTimer.schedule(new TimeUpdateIVW(), 600,Constant.IVWUpdateTime);
			        InitEntry = true;
				}	
			    
		        GetInitStatusCMD();
			}else {
				TUTKConnecting = false;
				DayorNow.setText(getResources().getString(R.string.seg4_day));
			}
		}
		// Shared with the other screens through the statically imported device record.
		thisSmardo.TUTKConnecting = TUTKConnecting;
		AfterConnectSetOK = true;
		// updateThisViewInfo returns early when not connected, so showDevClk is called here to
		// show the connecting or offline label.
		if(TUTKConnecting==false){
			showDevClk();
		}
	}
	
	
	/**
	 * Builds the initial status request for this device and sends it. The reply comes back through
	 * detailhandler, where type 1 refreshes the view.
	 */
	void GetInitStatusCMD(){
			
		StringBuilder PacketID =  m_commApis.GetInitStatus(thisSmardo);
		m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo,1);
					
    }
	
	
	
 	@Override
    public void onDestroy() {   //Activity销毁之前的回调函数
        // Polling, the clock's shimmer and the session end with the screen when it is closed
        // without back().
        if(shimmer!=null) shimmer.cancel();
        if(m_commApis!=null){
            if(detailVCTimer!=null){ // still polling: back() did not run
                detailVCTimer.cancel();
                m_commApis.stopSess();
            }
        }
        super.onDestroy();
    }
	
	/**
	 * Writes thisSmardo back to the device-type store, including any change to ShowInCtrlboard
	 * made by its switch.
	 */
	void ModifyIt(){
		SmardoTypeDB SmardoTypeDB = new SmardoTypeDB();
		SmardoTypeDB.LoadSmardoTypeDB();
		SmardoTypeDB.UpdateSmardoTypesDB(thisSmardo);	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning from any child screen resumes the record and meter polling. GetELPause is left
		// as it is.
		UpdatePause = false;


	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	setContentView(R.layout.sensorhub_smardodetail);
        
    	
    	// Statics outlive the activity instance, so each new screen starts on power and the hourly
    	// period.
    	SelIVW = 0;
    	SelDate = 0;
    	 
    	
    	dm2 = getResources().getDisplayMetrics();

    	mData = new ArrayList<Map<String, Object>>();
		
    	// View lookup must come before SetViewItemListener, which registers on those fields.
    	// detailhandler must exist before initTUTKproc, because onAfterRunit may run at once and
    	// send requests through it.
    	GetViewItemID();             
  
		SetViewItemListener();

		detailhandler = new DetailHandler();
		
		initTUTKproc();       
    }
	
	/**
	 * Uses the active network only; no active network counts as offline, and a network that is
	 * still connecting counts as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}
	
	
	
	/**
	 * Starts the session when online. The status is set to Start before connecting, and the
	 * handler is created only once. The connection result arrives later through onAfterRunit.
	 */
	void initTUTKproc(){
		if(isOnline()){
			if(sttHandler==null){
		        m_commApis.ConnectStatus = SttMsgHandler.Stt_Conn_STATUS_Start;
				sttHandler = new SttMsgHandler(this);
		        sttHandler.SttConnHandlerSetting(thisinflater);
		        m_commApis.TUTKConn(sttHandler,thisSmardo.UUID);
		    }
		}else {
			// Offline: the same status checks run straight away, with no connection attempt.
			onAfterRunit();
		}	
	}
	
	/**
	 * Binds the header, clock, status icon and air-quality views and starts the clock label's
	 * shimmer.
	 */
	@SuppressLint("NewApi")
	void GetViewItemID() {
	
		DayorNow = (RadioButton) findViewById(R.id.seg4_one);
        Backbtn = (Button) findViewById(R.id.Backbtn);

		title = (TextView) findViewById(R.id.Title);
		DevConfigBtn = (Button) findViewById(R.id.DevConfigBtn);
	
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		
		Backbtn.setBackgroundResource(R.drawable.back_48);  
        Backbtn.setText("");
		DevConfigBtn.setBackgroundResource(R.drawable.btn_device);
		DevConfigBtn.setText("");
		
		
		devClklayout = (LinearLayout) findViewById(R.id.devClklayout);
		devClkWaiting = (ProgressBar) findViewById(R.id.devClkWaiting);
		devClklabelImg = (ImageView) findViewById(R.id.devClklabelImg);
		
		devClklabel = (ShimmerTextView) findViewById(R.id.devClklabel);
		// On a fresh activity shimmer is null, so a new 2-second shimmer always starts here. A
		// running one is cancelled instead.
		if(shimmer!=null&&shimmer.isAnimating()){
			shimmer.cancel();
        }else {
        	shimmer = new Shimmer();
	        shimmer.setDuration(2000);
	        shimmer.start(devClklabel);  
        }
		

		// animFadein is the animation that onAnimationEnd compares against; SetPlug later replaces
		// it with a rotation.
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
		animFadein.setAnimationListener(this);
		
		titleRlayout = (RelativeLayout) findViewById(R.id.titleRlayout);
		 
		devnameTabRow =  (TableRow) findViewById(R.id.devnameTabRow);
		devname =  (TextView) findViewById(R.id.devname);
		
        LockLabel = (ImageView) findViewById(R.id.LockLabel);
        inWANLabel = (ImageView) findViewById(R.id.inWANLabel);
        status_client = (ImageView) findViewById(R.id.status_client);

        
        tempdata = (TextView) findViewById(R.id.temp_txt);
        hdata = (TextView) findViewById(R.id.humi_txt);
        
        vocdata = (TextView) findViewById(R.id.voc_txt);
        pmdata = (TextView) findViewById(R.id.pm25_txt);
        codata = (TextView) findViewById(R.id.co_txt);
        co2data = (TextView) findViewById(R.id.co2_txt);
    }
	
    /**
     * Fills getArray in order with the first direct child of exactly type TextView inside each
     * child of exactly type RelativeLayout. Both checks compare classes exactly, so subclasses are
     * skipped, and the row's last child is never visited. getArray must have room for every match.
     */
    void getTextViewArray(TableRow tabrowE, TextView[] getArray) {
    	int j=0;
    	for(int i=0;i<tabrowE.getChildCount()-1;i++){
		     if(tabrowE.getChildAt(i).getClass()==RelativeLayout.class){
		    	 RelativeLayout getR = (RelativeLayout) tabrowE.getChildAt(i);
		    	 for(int r=0;r<getR.getChildCount();r++){
		    		 if(getR.getChildAt(r).getClass()==TextView.class){
		    			 getArray[j] = (TextView) getR.getChildAt(r);
		    			 j++;
		    			 break;
		    		 }  
		    	 }		    		   
		     }
		}
    	  	
    }
    
    /**
     * Binds drawchartAdapter to mData and looks up the two segment groups. Tapping a chart row
     * opens the raw-data screen with request code 2.
     */
    void SetViewItemAdapter() {
    	chartadapter = new drawchartAdapter(this, mData);

        //设置绘画类
        thischart.setAdapter(chartadapter);
        
        //设置list每行数据点击事件
        thischart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// Polling pauses while the raw-data screen is open; onResume clears the pause on
            	// return.
            	UpdatePause =true;
       	        Intent intent = new Intent();
				intent.setClass(view.getContext(), DetailRawDataTabVC.class);
				
				startActivityForResult(intent, 2);
				
            }
        });
    	
        segment4 = (SegmentedRadioGroup) findViewById(R.id.segment_4);
				
		segment5 = (SegmentedRadioGroup) findViewById(R.id.segment_5);
		
    }

	/**
	 * Back, device config, the clock area and the lock icon all go through onClick. A pull on the
	 * scroll view starts a GetDataTask.
	 */
	void SetViewItemListener() {
		Backbtn.setOnClickListener(this);
		DevConfigBtn.setOnClickListener(this);
		
	
		devClklayout.setOnClickListener(this);
		
		LockLabel.setOnClickListener(this);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A new task is needed on each pull, because an AsyncTask instance runs only once.
				new GetDataTask().execute();
			}
		});
				
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}
	
	
	/**
	 * Pull-to-refresh work: when connected, it sends a meter-data request whose reply reaches
	 * detailhandler. It returns null, because the screen is updated from that reply and not from
	 * the task's result.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			
			if(TUTKConnecting==true){
	        	StringBuilder PacketID = m_commApis.GetMeterData(thisSmardo);
        		m_commApis.DetailGetMeterData(detailhandler, PacketID,thisSmardo,1);
			}
			
			return null;
		}

		/**
		 * Ends the pull spinner as soon as the request is sent, without waiting for the device to
		 * reply.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshScrollView.onRefreshComplete();

			super.onPostExecute(result);

		}
	}

	/**
	 * Stores the label text in xAxisLocations and its bar position in xAxisLabels at slot num.
	 * Both arrays hold 13 entries.
	 */
	void Barchart_addLabel(int num,int local,String ln ){
		xAxisLocations[num] = ln;
		xAxisLabels[num] = local;
	}
	
	/**
	 * Moves c in place by Range steps of the SelDate period and returns it as a UTC
	 * "yyyy-MM-dd-HH" string. This is the 13-character form that the queries compare with
	 * substr(RecTime,1,13). For example, SelDate 0 and Range -1 move hour 14 to hour 13. A SelDate
	 * outside 0 to 3 leaves c unchanged.
	 */
	String GetNextDate(int Range,Calendar c) {
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
	    df.setTimeZone(TimeZone.getTimeZone("UTC")); 
	    
	    switch(SelDate){
	    	case 0 /*h*/:
		    	  c.add(Calendar.HOUR_OF_DAY, Range);
		    	break;
		    case 1 /*day*/:
		    	c.add(Calendar.DATE, Range);		    	
			    break;
		    case 2 /*week*/:
		    	c.add(Calendar.WEEK_OF_MONTH, Range);
		    	break;
		    case 3 /*month*/:
		    	c.add(Calendar.MONTH, Range);
			    break;
	    }
		return df.format(c.getTime());
	}
	    
    /**
     * Shared x-axis label buffers, refilled by GetCntEDta; xAxislabelNum counts the slots in use.
     */
    Integer[] xAxisLabels = new Integer[13]; 
    String[] xAxisLocations = new String[13];
    int xAxislabelNum = 0;
    /**
     * Fills map with one chart row. Starting at the current time, it walks back totalnum periods
     * and, for each, queries the sum and the maximum of D5 over records with SW '49'. It also
     * builds the x-axis labels and derives the average, the maximums and the unit cost. Off the
     * hourly period every period but the last adds a label to the 13-slot arrays, so totalnum must
     * not exceed 13 there.
     */
    void GetCntEDta(Map<String, Object> map,Integer totalnum){
	 	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
	    df.setTimeZone(TimeZone.getTimeZone("UTC")); 
	    
	    Calendar c = Calendar.getInstance();
		String thisLabel = "";

		String GetWhat = null;
		String dateT = df.format(c.getTime());
		Constant.TranslateDateTime2(dateT, "MM/dd");
		String dateL = dateT;
		
		long sumTotal=0;
		long sumTotal2=0;
		long ECMax = 0; 
		long ECMaxData = 0; 
		
		Integer costOfUnit = 100;
		
		xAxislabelNum = 0;
	   
		SmardoDBCtrl = new MeterDBOperate();
	    SmardoDBCtrl.LoadMeterDB(thisSmardo.UUID);
	    
	    // Label 0 marks the current period: "HH:00" for hours, the month for months (the year when
	    // the month is 01), otherwise "MM/dd".
	    if(SelDate==0){
	    	thisLabel = String.format("%s:00",Constant.TranslateDateTime2(dateT, "HH"));
	    }else if(SelDate==3){	    
	    	thisLabel = Constant.TranslateDateTime2(dateT, "MM");
	    	if(Integer.valueOf(thisLabel)==1){
	    		thisLabel =Constant.TranslateDateTime2(dateT, "yyyy");
			}
	    	    		
		}else {
			thisLabel = Constant.TranslateDateTime2(dateT, "MM/dd");	
		}
	    Barchart_addLabel(xAxislabelNum,0,thisLabel);
		xAxislabelNum++;

		// Cost is kept in hundredths: the default price 3.0 gives 300; other readings use 100.
		if(SelIVW==4){
	        costOfUnit = (int)(yuan*100);
	    }
	    int i;
	    // Each pass moves c back one period, so dateL is always earlier than dateT. The lower
	    // bound is exclusive, so a record in the shared boundary hour is counted in one period.
	    for(i=1;i<=totalnum;i++){ 
	    	
	    	dateL = GetNextDate(-1,c);
	    	
	    	GetWhat = "SUM(CAST(D5 as integer) )";
	    	
	    	 
	    	// Each row covers (dateL, dateT], so a record on a boundary hour falls in the newer
	    	// period.
	    	String queryString = String.format("SELECT %s AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ",GetWhat,dateT,dateL,49);
	    	
	    	long getsum = SmardoDBCtrl.GetQuery(queryString);
	    	
	    	ECRawdataArray.add(String.format("%d",getsum));
	    	
		   	sumTotal+=getsum;
		   	// Counts only periods with a positive sum, so empty periods do not pull the average
		   	// down.
		   	if(getsum>0)sumTotal2++; 
		    if(getsum>ECMaxData)ECMaxData=getsum;
		   	
		   	// The hourly chart gets only three labels: now, the 12th step back, and the oldest
		   	// point after the loop.
		   	if(i==12&&SelDate==0){
		   		thisLabel = String.format("%s:00",Constant.TranslateDateTime2(dateT, "HH"));
			    Barchart_addLabel(xAxislabelNum,i,thisLabel);
				xAxislabelNum++;
		   	}
		   	
		   	
	   		String get_MaxQ = String.format("SELECT MAX(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ",dateT,dateL,49);
	   		long getMax = SmardoDBCtrl.GetQuery(get_MaxQ);
	   	    
	    	if(getMax>ECMax)ECMax=getMax;
		   	
		    // Daily, weekly and monthly charts label every period except the last one.
		    if(SelDate!=0&&i!=totalnum){
		    	if(SelDate==3){
		    		thisLabel = Constant.TranslateDateTime2(dateL, "MM");
		    		if(Integer.valueOf(thisLabel)==1){
			    		thisLabel =Constant.TranslateDateTime2(dateL, "yyyy");
					}
		    		 
				}else{
		    	   	thisLabel = Constant.TranslateDateTime2(dateL, "MM/dd");// x軸標簽
				}
		    	Barchart_addLabel(xAxislabelNum,i,thisLabel);
				xAxislabelNum++;
		    }
		   		
	    	// The lower bound becomes the next period's upper bound, so the periods are
	    	// contiguous.
	    	dateT = dateL;

	    	
	    }
	    // After the loop i is totalnum+1, so this last hourly label goes at position totalnum-1.
	    if(SelDate==0){
		    Barchart_addLabel(xAxislabelNum,i-2,String.format("%s",Constant.TranslateDateTime2(dateL, "MM/dd HH:mm")));
			xAxislabelNum++;
	    }
	    
		map.put("costOfUnit", costOfUnit);
	    
	    	// For example, sums of 2000, 0 and 4000 give 6000 over 2 positive periods, 3000, shown
	    	// as "3.000". If no period is positive the divisor is 0, and the float division gives
	    	// NaN or infinity.
	    	float yAvg = (float) sumTotal/sumTotal2;
	    	yAvg = yAvg/1000;
	    	
	    	map.put("ECAvg", String.format("%3.3f",yAvg));
    	    map.put("MaxYRange", String.format("%3.3f",ECMaxData/1000.0f));
	    	map.put("MaxEC", String.format("%3.3f",ECMax/1000.0f));
	    	map.put("xAxislabelNum", xAxislabelNum);
	    	map.put("xAxisLocations", xAxisLocations);
    	    map.put("xAxisLabels", xAxisLabels);
    	    map.put("totoalnum", totalnum);
    	    map.put("ECRawdataArray", ECRawdataArray);
	    	
    	    map.put("selIVW", SelIVW);
	    	map.put("selDate", SelDate);
	    	map.put("smardo", thisSmardo);
	    	map.put("chartType", ChartType);
	    
	}

	/**
	 * RESULT_OK with Reset "YES" leaves this screen through the normal Back path. Result code 1
	 * with UpdateUI "YES" redraws from the current device record.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		if (resultCode == RESULT_OK) {
			if (data.getStringExtra("Reset").equals("YES")) 
			{
	    		// Goes through onClick, so the leave flow runs only after AfterConnectSetOK and,
	    		// when connected, asks for confirmation.
	    		Backbtn.callOnClick();
			}
	    }
		if (resultCode ==1) {
			if (data.getStringExtra("UpdateUI").equals("YES")) 
			{
	    		updateThisViewInfo();
			}
	    }

	}
	
	
	/**
	 * Offline, it saves the record and closes. Connected, it pauses both polling paths, stops the
	 * session, cancels and clears the timer, then saves and closes, so no timer tick sends to a
	 * stopped session.
	 */
	void back(){
		if(TUTKConnecting==false){
			ModifyIt(); // the dashboard switch works offline too
			finish();
		}else{
			UpdatePause =true;
			GetELPause =true;
			sttHandler.SetAfterRunitTonull();
			if(m_commApis!=null){
			    m_commApis.stopSess();
			}      
	    	
			if(detailVCTimer!=null){
				detailVCTimer.cancel();
				detailVCTimer = null;
			}
			 ModifyIt();
			 finish();
		}
	}
	
   /**
    * Pauses polling before asking, so no requests go out while the dialog is open. When offline it
    * leaves at once.
    */
   void beforbackbtn(final View v){
	   
	    UpdatePause =true;
	    GetELPause =true;
	    
	    if(TUTKConnecting==false){
			back();
		}else{
			
			new AlertDialog.Builder(v.getContext())
    		.setInverseBackgroundForced(true)
	        .setIcon(R.drawable.back_48)
	        .setTitle(getResources().getString(R.string.tips_warning))
	        .setMessage(getResources().getString(R.string.sdv_leave))
	        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
	        	@Override  
	            public void onClick(DialogInterface dialog, int which) {
	                back();
	            }		        	
	        })
	        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
	        	@Override  
	            public void onClick(DialogInterface dialog, int which) {
					// Cancel resumes both polling paths that were paused above.
					UpdatePause =false;
					GetELPause =false;
	            }
	        })
	        .create()
	        .show(); 
		}    
	    
	}
	

	ProgressBar devClkWaiting;
	ImageView devClklabelImg;
	LinearLayout devClklayout;
	ShimmerTextView devClklabel;
	Animation animFadein;
	DisplayMetrics dm2;
	/**
	 * Checks in order: the dashboard switch always works; Back works once the connection attempt
	 * has finished. Every other view first needs config authorization: without it, a password
	 * prompt appears (when connected and no check is running) and the tap is dropped. With
	 * authorization, the view id picks the action.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ShowInDBSW){
			if(ShowInDBSW.isChecked()){
				thisSmardo.ShowInCtrlboard = "YES";
			}else{
				thisSmardo.ShowInCtrlboard = "NO";
			}
		}else if(v.getId()==R.id.Backbtn && AfterConnectSetOK==true){
			beforbackbtn(v);
		}else if(m_commApis.GetcfgAuthRst() == false){
			if( TUTKConnecting ==true && m_commApis.GetRunPWDAuth()==false ){
		    	ShowCFGPWDInputDigam();
			}
		}else {
			switch(v.getId()){
				case R.id.LockLabel:{
					if( TUTKConnecting ==true && m_commApis.GetcfgAuthRst() == true ){
						m_commApis.LockNow();
		            	showLockstatus();
			   		}
					break;
				 }   
				// Tapping the clock area opens the same schedule screen as the schedule item.
				case R.id.devClklayout:
			    case R.id.schTimerItem:
			    	if( TUTKConnecting ==true ){
		                Intent intent = new Intent();
				   		intent.setClass(this, SchTabContrl.class);
				   		startActivityForResult(intent, 2);
			    	}
					break;
			    case R.id.plugSWbtn:
			    	if( TUTKConnecting ==true ){
			    		SetPlug();	
			   		}
			    	break;
			    case R.id.RSTCntEdisp:
			    	if( TUTKConnecting ==true ){
		            	RstCntEDialog(v);	
			   		}
					break;
			   	case R.id.CalItem:
			    	if( TUTKConnecting ==true ){
		                Intent intent = new Intent();
				   		intent.setClass(this, CalCostTabVC.class);
				   		startActivityForResult(intent, 2);
			   		}
			   		break;
			   	case R.id.DevConfigBtn:
			    	if( TUTKConnecting ==true ){
		    			Intent intent = new Intent();
				   		intent.setClass(this, NameSettingVC.class);
				   		startActivityForResult(intent, 2);
			    	}
			   		break;
			   	case R.id.NotifyRuleItem:
			    	if( TUTKConnecting ==true ){
			    		Intent intent = new Intent();
				   		intent.setClass(this, rulelistTabVC.class);
				   		startActivityForResult(intent, 2);
			    	}
			   		break;
			   	case R.id.WANItem:
			    	if( TUTKConnecting ==true ){
			    		Intent intent = new Intent();
				   		intent.setClass(this, WANTabVC.class);
				   		startActivityForResult(intent, 2);
			    	}
			   		break;     
			}
		}
	}
	
	/**
	 * Asks for confirmation, then sends the energy-counter reset command; the reply reaches
	 * detailhandler. Cancel sends nothing.
	 */
	void RstCntEDialog(final View v){
		new AlertDialog.Builder(v.getContext())
		.setInverseBackgroundForced(true)
        .setIcon(R.drawable.e_rstbtn)
        .setTitle(getResources().getString(R.string.tips_warning))
        .setMessage(getResources().getString(R.string.sdv_rc))
        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
        	@Override  
            public void onClick(DialogInterface dialog, int which) {
	    		StringBuilder PacketID1 = m_commApis.RunResetECntCMD(thisSmardo);
	       		m_commApis.DetailGetMeterData(detailhandler, PacketID1, thisSmardo,1);
            }		        	
        })
        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
        	@Override  
            public void onClick(DialogInterface dialog, int which) {
    	  
            } 
        })
        .create()
        .show();
    }
	
	/**
	 * One-button notice whose button only closes the dialog.
	 */
	void showAlertDialog(Integer drawID,String msg ){
		new AlertDialog.Builder(thisinflater.getContext())
		.setInverseBackgroundForced(true)
        .setIcon(drawID)
        .setTitle(getResources().getString(R.string.tips_warning))
        .setMessage(msg)
        .setPositiveButton(getResources().getString(R.string.btn01), new DialogInterface.OnClickListener(){
        	@Override  
            public void onClick(DialogInterface dialog, int which) {
        		
            }			        	
        })
        .create()
        .show(); 
	}
	

	/**
	 * A running timer blocks manual switching and is checked first, then an enabled schedule; each
	 * shows a notice and sends nothing. Otherwise PlugSW is flipped in the record, the matching
	 * rotation plays, and the on/off command built from the new value is sent.
	 */
	void SetPlug(){
	
    	if(thisSmardo.TimerRunning!=null&&thisSmardo.TimerRunning.equals("YES")){
    		
    		Integer drawID = R.drawable.alarm;
    		showAlertDialog(drawID,getResources().getString(R.string.sdv_timerun));

    	}else if(thisSmardo.isSchEN!=null&&thisSmardo.isSchEN.equals("YES")){
    		Integer drawID = R.drawable.status_bell;
    		showAlertDialog(drawID,getResources().getString(R.string.sdv_schrun));
    	}else{
    		// When PlugSW equals the string "48" it becomes Relay_ON; any other value, including
    		// null, becomes Relay_OFF.
    		if(Integer.toString(48).equals(thisSmardo.PlugSW)){
    			thisSmardo.PlugSW = Integer.toString(Constant.Relay_ON);
    			animFadein = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.pos_rotation);
    		}else{
    			thisSmardo.PlugSW = Integer.toString(Constant.Relay_OFF);
    			animFadein = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.nav_rotation);
    		}
        	// animFadein now refers to this rotation, so onAnimationEnd recognises it and sets the
        	// switch image from the new PlugSW.
        	plugSWbtn.startAnimation(animFadein);
    		StringBuilder PacketID1 = m_commApis.MakeOnOffCMD(thisSmardo);
       		m_commApis.DetailGetMeterData(detailhandler, PacketID1, thisSmardo,1);
    	}
    	

    }

	/**
	 * The reading is scaled by 100 and zero-padded: 123.45 W becomes "012345" and 110.2 V becomes
	 * "11020". Only the digits that differ from the previous string flip.
	 */
	void UpdateTickView(){
		
		double currE = thisSmardo.toCurrE()*100.0;
		double showEnt;
		switch (SelIVW) {
    		case 2:
    			ResetCntBtn.setVisibility(View.INVISIBLE);
                wtickLabel.setText("A");
                showEnt = thisSmardo.toCurrI()*100.0;
    			break;
    		case 3:
    			ResetCntBtn.setVisibility(View.VISIBLE);
    			wtickLabel.setText("kWh");
    			showEnt = thisSmardo.CntE*100.0;
    			break;
    		default:
    			ResetCntBtn.setVisibility(View.INVISIBLE);
    			wtickLabel.setText("W");
                showEnt = thisSmardo.toCurrW()*100.0;
    			break;
		}
		
		// SelIVW 3 shows the energy counter and the reset button; SelIVW 2 shows current;
		// everything else shows power.
		currCntE = String.format("%06d", Math.round(showEnt));
        for(int i=0;i<_WTickersNum;i++){
            
            String GetCurrChar = currCntE.substring(i, i+1);
            String GetOldChar = oldCntE.substring(i, i+1);
            if(GetCurrChar.equals(GetOldChar) == false){
                updateTicker(_WTickers[i],GetCurrChar);
            }
         }
        oldCntE = currCntE;

        // The voltage row always shows voltage, whatever SelIVW is.
        showEnt = thisSmardo.toCurrV()*100.0;
        currVol = String.format("%05d", Math.round(showEnt));
        for(int i=0;i<_VTickerNum;i++){
            String GetCurrChar = currVol.substring(i, i+1);
            String GetOldChar = oldVol.substring(i, i+1);
            if(GetCurrChar.equals(GetOldChar) == false){
                updateTicker(_VTickers[i],GetCurrChar);
            }
         }
        oldVol = currVol;
	}
	
    /**
     * Flips one digit by a 0-to-90-degree rotation about the view's centre and hands the new digit
     * to FlipAnimationListener.
     */
    void updateTicker(TextView fliptxtView,String NewNum){
        
    	final float centerX = fliptxtView.getWidth()/2.0f;
        final float centerY = fliptxtView.getHeight()/2.0f;
            
        final FlipAnimation rotation = new FlipAnimation( 0, 90, centerX, centerY);
        FlipAnimationListener rotlist = new FlipAnimationListener(fliptxtView);
        
        // Duration is random, between 100 and 2099 ms, so digits that change together do not flip
        // in step.
        rotation.setDuration((int)(Math.random()*2000)+100);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(rotlist);

        rotlist.setText(NewNum);
     
        fliptxtView.startAnimation(rotation);
	}
    
    
	  /**
	   * Posts an alert that plays the default sound and vibration and is removed when tapped.
	   * Tapping opens MainActivity.
	   */
	  private static void generateNotification(Context context, String message) {
	        int icon = R.drawable.icon;
	        long when = System.currentTimeMillis();
	        NotificationManager notificationManager = (NotificationManager)
	                context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification notification = new Notification(icon, message, when);
	        String title = context.getString(R.string.app_name);
	        
	        Intent notificationIntent = new Intent(context, MainActivity.class);
	        // set intent so it does not start a new activity
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
	        // stacking a new one.
	        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	        notification.setLatestEventInfo(context, title, message, intent);
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        
	        // Play default notification sound
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        // Vibrate if vibrate is enabled
	        notification.defaults |= Notification.DEFAULT_VIBRATE;
	        // The fixed id 0 makes each new alert replace the previous one.
	        notificationManager.notify(0, notification);
	    }

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	/**
	 * Only the current animFadein animation changes the switch image, so unrelated animations
	 * ending leave it alone.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation == animFadein){
			if(Integer.valueOf(thisSmardo.PlugSW) == Constant.Relay_ON){
				plugSWbtn.setBackgroundResource(R.drawable.on);	
			}else{
				plugSWbtn.setBackgroundResource(R.drawable.off);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	
	/**
	 * Sets the dashboard switch from the record's ShowInCtrlboard; any value other than "YES"
	 * shows it unchecked.
	 */
	void initShowInDBStatus(){
		if(thisSmardo.ShowInCtrlboard.equals("YES")){
			ShowInDBSW.setChecked(true);
		}else {
			ShowInDBSW.setChecked(false);  
		}
	}
	
	/**
	 * Loads the price from the cost store. A record whose UUID is "NULL" is treated as missing: it
	 * is given this device's UUID and a price of 3.0 and inserted. The cost button is labelled
	 * with the currency symbol of the default locale.
	 */
	void showtotalCost(){
		
		CalCostDB.LoadCalCostDB();
		CalcostFld thiscalcostFld = new CalcostFld();
		if(thiscalcostFld.UUID.equals("NULL")){
			thiscalcostFld.UUID = thisSmardo.UUID;
			thiscalcostFld.Yuan1 = "3.0";
			CalCostDB.insertCalCostDB(thiscalcostFld);
		}
		yuan = Float.parseFloat(thiscalcostFld.Yuan1);
		currency = Currency.getInstance(Locale.getDefault());
        costbtn.setText(getResources().getString(R.string.seg_cost)+currency.getSymbol());
	}
	
	

    /**
     * Redraws from thisSmardo after a reply. It does nothing when not connected, or before the
     * record has a current reading. The air-quality values are written to the views and then
     * logged by record_data.
     */
    void updateThisViewInfo(){
       	if(TUTKConnecting==false)return;
        if( thisSmardo.CurrI == null)return;
    	   	
    	devname.setText(thisSmardo.DevName);
    	if(thisSmardo.HaveNewVer.equals("YES")){
			DevConfigBtn.setBackgroundResource(R.drawable.news);
		}else{
			DevConfigBtn.setBackgroundResource(R.drawable.btn_device);	
		}
    	// showDevClk also refreshes the temperature and humidity strings that record_data writes,
    	// so it must run before the log call below.
    	showDevClk();
    	showLockstatus();
    	showIsinWAN();
    	showOnlineClient();
    	

        // Runs after the device name is set, so a hazard message replaces the name.
        CheckHazard();
        // The first update that gets this far switches the timer to its request rotation.
        if(FinishupdateThisViewInfo==false)FinishupdateThisViewInfo=true;


		// The three air-quality readings come from the current, voltage and power getters, each
		// scaled by 100 and rounded to an integer.
		double dco2 = thisSmardo.toCurrI()*100.0;
		double dpm = thisSmardo.toCurrV()*100.0;
		double dvoc = thisSmardo.toCurrW()*100.0;

		// For example, a value of 4.123 becomes 412.3 and is shown as "412".
		co2str = String.valueOf(Math.round(dco2));
		pmstr = String.valueOf(Math.round(dpm));
		vocstr = String.valueOf(Math.round(dvoc));

		co2data.setText(co2str);
		pmdata.setText(pmstr);
		vocdata.setText(vocstr);

		record_data();

    }
	 
	/**
	 * Shows the power factor as two or more digits and colours its box: 80 and up pfgreen, 40 to
	 * 79 pforgan, 11 to 39 pfred, 10 and below pfgray. For example, 85 shows "85" on pfgreen.
	 */
	void UpdatePowerFacter() {
		int NowPF = thisSmardo.toCurrPFInt();
		
		String pfVal = String.format("%02d", NowPF);
		PFText.setText(pfVal);
		
		if(NowPF >= 80){
	    	    PFValView.setBackgroundResource(R.drawable.pfgreen);
      	}else if(NowPF >= 40){
      		PFValView.setBackgroundResource(R.drawable.pforgan);
      	}else if(NowPF > 10){
      		PFValView.setBackgroundResource(R.drawable.pfred);
      	}else{
      		PFValView.setBackgroundResource(R.drawable.pfgray);
      	}
		   
       	// The clamp comes after the text, so 120 is still shown as "120" but the marker is placed
       	// as for 99. On API 11 and up, 85 puts it at x 14.
       	if(NowPF > 99)NowPF =99;
       	
       	if(Build.VERSION.SDK_INT >= 11){
       		CurrPFindex.setX(99-NowPF);
       	}else{
       		LinearLayout.LayoutParams nowCount = new LinearLayout.LayoutParams(32, 32);
            nowCount.setMargins(NowPF,0,0,0);
            CurrPFindex.setLayoutParams(nowCount);
       	}
	}
	 ImageView CurrPFindex ;
	/**
	 * On a hazard it calls LockNow and turns the title and name rows red, with a text chosen by
	 * Hazardtype in place of the device name.
	 */
	void CheckHazard(){
		if(thisSmardo.isHazard){
	    	m_commApis.LockNow();
	    	String showHazrdtxt ;
	    	switch(thisSmardo.Hazardtype){
		    	case Constant.Hazardtype_Overload:
		    		 showHazrdtxt ="Hazard! Overload";
		    		 break;
		    	case Constant.Hazardtype_shortcurr:
		    		 showHazrdtxt ="Short Current";
		    		 break;
		    	case Constant.Hazardtype_eraseFlash:
		    		 showHazrdtxt ="Erase Flash";
		    		 break;
		    	default:
		    		 showHazrdtxt ="other..";
		    		 break;
		    		
	    	}
	    	titleRlayout.setBackgroundResource(R.color.ios_red_light);
	    	title.setText(getResources().getString(R.string.sdv_warm));
	    	devnameTabRow.setBackgroundResource(R.color.ios_red_light);
	    	devname.setText(showHazrdtxt);
		}
	}
	
	/**
	 * The client icon appears only when more than one client is online.
	 */
	void showOnlineClient(){
		if(thisSmardo.OnlineClient>1){
			status_client.setVisibility(View.VISIBLE);
		}else {
			status_client.setVisibility(View.INVISIBLE);
		}
	}
	
	void showIsinWAN(){
		if(thisSmardo.inWAN.equals("YES")){
			inWANLabel.setVisibility(View.VISIBLE);
		}else {
			inWANLabel.setVisibility(View.INVISIBLE);
		}
	}
	
	 /**
	  * Always makes the lock icon visible: the locked image without config authorization, the
	  * unlocked image with it.
	  */
	 void showLockstatus(){
		LockLabel.setVisibility(View.VISIBLE);
		if(m_commApis.GetcfgAuthRst()==false){
			LockLabel.setImageResource(R.drawable.lock);
		}else {
			LockLabel.setImageResource(R.drawable.unlock);
		}
    }
	 ImageView status_client;
	
	
	/**
	 * Sets the clock row text and icon from the connection state, then the temperature and
	 * humidity. Connected: the device time, or the updating text if it has none. Offline: a
	 * connecting text before onAfterRunit, then offline with a warning icon.
	 */
	void showDevClk(){
		
		String newClock = getResources().getString(R.string.txt_updating);
		int drawID = R.drawable.clover;
		float gettemp,getHumidity,ssd;

		
		if(TUTKConnecting==true){
			
			if(thisSmardo.SPM285systemTime!=null){
	    		newClock= Constant.TranslateDateTime(thisSmardo.SPM285systemTime,"MM/dd  HH:mm");
	    	}
	    	if(thisSmardo.isSchEN!=null&&thisSmardo.isSchEN.equals("YES")){
	    		drawID = R.drawable.status_bell;
	    	}
	    	// Checked after the schedule, so a running timer's icon wins when both are set.
	    	if(thisSmardo.TimerRunning!=null&&thisSmardo.TimerRunning.equals("YES")){
	    		drawID = R.drawable.alarm;
	    	}
		}else{
			if(AfterConnectSetOK==false){
				newClock = getResources().getString(R.string.connecting); 
				
			}else{
				newClock= getResources().getString(R.string.sdv_offline); 
		    	drawID = R.drawable.status_warning;
			}
		}
        gettemp= thisSmardo.toCurrTempFloat();
		getHumidity= thisSmardo.toCurrHumidityFloat();
		ssd = (float) thisSmardo.calPlugssdFloat();
		// Skipped when both readings are 0 or the temperature is -404. For example, 23.46 °C
		// becomes "23.5". Tempsym is set even when humidity is -404, but the views then keep their
		// old text.
		if((gettemp!=0 || getHumidity!=0) && gettemp!=-404) {
			Tempsym = String.format("%2.1f", gettemp);
			// A humidity of 45.6 becomes "46%".
			if (getHumidity != -404){
				Humisym = String.format("%2.0f%%", getHumidity);
				String.format("%s%s%s", Tempsym,"℃  ",Humisym);

				tempdata.setText(Tempsym);
				hdata.setText(Humisym);
			}
		}
		devClklabelImg.setImageResource(drawID);
		devClklabel.setText(newClock);
		
		devClkWaiting.setVisibility(View.INVISIBLE);
	}
	
		
   

    /**
     * Sends the entered password for checking; the reply reaches detailhandler.
     */
    void RequestPWDAuth(String inputStr){
		
		StringBuilder PacketID =  m_commApis.RequestPWDAuth(thisSmardo,inputStr);
		m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo,1);
	}
	
	  /**
	   * Prompts for the config password. It cannot be dismissed by Back or by touching outside,
	   * only by its two buttons.
	   */
	  public void ShowCFGPWDInputDigam() {
		  
		  // Also returns when a dialog is already open, so repeated taps never stack prompts.
		  if(TUTKConnecting==false || Passdialog==true)return;
		  m_commApis.setRunPWDAuth(false);
          View promptsView = thisinflater.inflate(R.layout.authpwd, null);
          AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisinflater.getContext());
          alertDialogBuilder.setView(promptsView);

          final EditText userInput = (EditText) promptsView
                  .findViewById(R.id.user_input);
          alertDialogBuilder
                  .setTitle(getResources().getString(R.string.sdv_pwd))
                  .setCancelable(false)
                  .setNegativeButton(getResources().getString(R.string.sdv_start),
                          new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {

                                      String inpPWD = userInput.getText().toString();
                                      // An input shorter than 4 characters is sent as the string
                                      // "NULL".
                                      if(inpPWD.length()<4){
                                    	  inpPWD = "NULL";
                                      }
                                      m_commApis.setRunPWDAuth(true);
                                      RequestPWDAuth(inpPWD);
                                      Passdialog=false;
                          }
                      })
                  .setPositiveButton(getResources().getString(R.string.cancel),
                          new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                            	  Passdialog=false;
                            	  dialog.dismiss();
                              }
                          });

          AlertDialog alertDialog = alertDialogBuilder.create();                       
          alertDialog.show();
		  
          // Set after show(), so the guard above holds until one of the buttons clears it.
          Passdialog=true;
    }



	/**
	 * Last log line written by record_data.
	 */
	String data;

	String co2str;
	String pmstr;
	String vocstr;
	String internal_file = "SensorHub.txt";



	/**
	 * Appends one timestamped line of temperature, humidity and the three air-quality values to
	 * SensorHub.txt. It writes to the SensorHub folder on external storage when that is mounted,
	 * and to the app's internal file otherwise. The file is opened and closed even when no
	 * temperature has been recorded yet.
	 */
	void record_data(){
		String filename = "SensorHub.txt";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String datestr = sdf.format(System.currentTimeMillis());

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				String path = Environment.getExternalStorageDirectory()
						.getPath();
				File dir = new File(path + "/SensorHub");
				if (!dir.exists()) {
					dir.mkdir();
				}
				File myFile = new File(dir, filename);
				FileOutputStream fout = new FileOutputStream(myFile,true);//append

				// No line is written until showDevClk has set a temperature.
				if (!Tempsym.isEmpty()) {
					data = "Temperature: " + Tempsym + " Humidity: " + Humisym + " VoC: " + vocstr +
							" PM2.5: " + pmstr + " CO2: " + co2str +" "+ datestr + "\n";

					fout.write(data.getBytes());
				}
				fout.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// MODE_APPEND keeps earlier lines in the internal file.
			try {
				FileOutputStream writeinternal = openFileOutput(filename,
						Context.MODE_APPEND);

				if (!Tempsym.isEmpty()) {
					data = "Temperature: " + Tempsym + "Humidity: " + Humisym + " VoC: " + vocstr +
							" PM2.5: " + pmstr + " CO2: " + co2str +" "+ datestr + "\n";

					writeinternal.write(data.getBytes());
				}
				writeinternal.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Prints the internal log to standard output, and only when external storage is mounted.
	 */
	void read_data(){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				StringBuilder sb = new StringBuilder();
				// The file read here is the internal "SensorHub.txt" that record_data writes. The
				// read buffer is sized from available(), so it reads in chunks of that size.
				FileInputStream fin = openFileInput(internal_file);
				byte[] data = new byte[fin.available()];
				while (fin.read(data) != -1) {
					sb.append(new String(data));
				}
				fin.close();
				String result = sb.toString();
				System.out.println("result:" + result);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Each tick sends one request, and replies come back through detailhandler. Until the first
	 * full update it asks for meter data every tick. After that GetIndex runs 1, 2, 3, 0, and so
	 * on: 1 asks for meter data, 2 for the event log, 0 for the next stored record, and 3 sends
	 * nothing.
	 */
	class TimeUpdateIVW extends TimerTask {
	        @Override
	        public void run() {

	        	// Meter data is sent here whatever UpdatePause holds, until the first full update.
	        	if(FinishupdateThisViewInfo==false){
		        	StringBuilder PacketID = m_commApis.GetMeterData(thisSmardo);
	        	    m_commApis.DetailGetMeterData(detailhandler, PacketID,thisSmardo,1);
	        	}else{
	        		// GetIndex is raised before the switch, so after a reset to 0 the next tick
	        		// handles case 1.
	        		GetIndex++;
	        		
	        		if(GetIndex>3){
	        			ShowTH = !ShowTH;
	        			
	        			GetIndex=0;
	        		}
	        		switch(GetIndex){
	        			case 0:        //全新的電器耗電資料
				        	if(UpdatePause==false){
					        	StringBuilder PacketID2 = m_commApis.CMD_NextMTDBRec(thisSmardo);
		    	        	    m_commApis.AfterGetNextMTDBRec(detailhandler, PacketID2,thisSmardo,1);
				        	}
				        	break;
						case 1:
							if(UpdatePause==false){
				        		StringBuilder PacketID = m_commApis.GetMeterData(thisSmardo);
			    	        	m_commApis.DetailGetMeterData(detailhandler, PacketID,thisSmardo,1);
				        	}
				        	break;
			        	case 2:
				        	if(GetELPause==false){
					        	StringBuilder PacketID2 = m_commApis.GetELProcess(thisSmardo);
		    	        	    m_commApis.AfterGetELData(detailhandler, PacketID2,thisSmardo,1);    
				        	}
				        	break;
	        		}
	        	
	        		
	        	}		
	        }
	}
	
	
	/**
	 * Routes replies by msg.what: 1 redraws the view, 5 checks unread alerts, and other types are
	 * ignored.
	 */
	public class DetailHandler extends Handler{ 
		 private String strMsg = "";  
		 @Override  
		 public void handleMessage(Message msg)  
		 {  
		    // strMsg is always the empty string, never null, so the null check below always
		    // passes.
		    this.DetailupdateMsg(strMsg ,msg.what);  
		    super.handleMessage(msg);  
		 }  
		 
		 void DetailupdateMsg(String strMsg,int nMsgType){
			 if(strMsg!=null){
			 	// Type 2 and any unlisted type are received but change nothing.
			 	switch(nMsgType){
			 		case 1:	                    
			 			updateThisViewInfo();
              		break;     
              		case 2:
              			break;
              		case 5:	// an alert was fetched: notify when the unread count changes
              			int g = m_commApis.GetUnReadEL();
              			if(UnReadEL != g){
              				generateNotification(sensorhub_spmDetailVC.this, getResources().getString(R.string.sdv_alertmsg1)
              						+ g + getResources().getString(R.string.sdv_alertmsg2));
              				UnReadEL = g;
              			}
              			break;

                }
		 	}
		 }	 
    }
	
}
