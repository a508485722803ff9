/*
 * Shows one plug's live readings and history and links to its settings screens. onCreate binds the
 * views and wires the listeners, then opens a connection through the static m_commApis.
 * SttMsgHandler reports the result to onAfterRunit. On success a Timer repeatedly sends device
 * requests, and their replies reach DetailHandler on the UI thread, which redraws the screen
 * through updateThisViewInfo. Chart data is queried from the local meter database on a worker
 * thread started by onCheckedChanged, then handed back through a Handler. The static thisSmardo
 * record and the flags TUTKConnecting, UpdatePause and GetELPause are shared by the timer, the
 * click handlers and the views; leaving goes through beforbackbtn and back, which stop polling and
 * save the record.
 */
package spm285.apower.smardoPlug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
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
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import spm285.apower.Constant;
import spm285.apower.MainActivity;
import spm285.apower.SttMsgHandler;
import spm285.apower.apower.MeterDB;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.apower.SmardoTypeDB;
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

import static spm285.apower.smardodetail.DetailVC.m_commApis;
import static spm285.apower.smardodetail.DetailVC.thisSmardo;

/**
 * The activity is its own listener for both segmented groups (segment4 picks the time range,
 * segment5 the measured quantity), for the connection result (AfterRun) and for every clickable
 * view.
 */
@SuppressLint("NewApi")
 public class spmDetailVC extends Activity implements RadioGroup.OnCheckedChangeListener ,SttMsgHandler.AfterRun,android.view.View.OnClickListener
{


	DisplayMetrics displayMetrics;
	
	/**
	 * Holds a single row from drawchartAdapter, built from the one map in mData.
	 */
	ListView thischart;
	/**
	 * First range segment; its text is reset to the day label whenever the connection does not
	 * come up.
	 */
	RadioButton DayorNow;
	
	ToggleButton ShowInDBSW;
	Button Backbtn, rightbtn, ResetCntBtn;
	TextView title;
	private LayoutInflater thisinflater;
	RadioButton _month,_week,_year,costbtn,meterone,metertwo,meterthree,meterfour,meterfive;

	ProgressBar devClkWaiting;
	
	ShimmerTextView devClklabel;
    Shimmer shimmer;

	ImageButton plugSWbtn;
	
	ImageView LockLabel, status_client,inWANLabel,devClklabelImg,TempHumidityImg;
	RelativeLayout WANItem, CalItem, titleRlayout, schTimerItem, NotifyRuleItem;
	LinearLayout 	   devClklayout,titlelinear,ConnectStatus,THLayout;
	TextView devname,wtickLabel,PFText,TempHumidityTxt;
	TextView statusLabel1, statusLabel2, statusLabel3, statusLabel4;
	Typeface font,font2;
	TableRow devnameTabRow, TabRowW, TabRowV;
	
	/**
	 * Current-time label computed per range in onCheckedChanged and passed to GetMTData as the
	 * default chart start label.
	 */
	String XLabel;
	
	/**
	 * Unit price, 3.0 until showtotalCost reads the stored price; GetCntEDta turns it into
	 * hundredths for the cost chart.
	 */
	float yuan=3.0f;


	/**
	 * Non-null only while polling: created once in onAfterRunit, cancelled and set to null in
	 * back(), and cancelled in onDestroy if back() never ran.
	 */
	Timer detailVCTimer;
	/**
	 * The old value starts as dashes, so the first UpdateTickView finds every digit changed and
	 * writes all six.
	 */
	String currCntE="000000",  oldCntE="------";
	/**
	 * Same scheme for the five voltage digits.
	 */
	String currVol ="00000", oldVol="-----";
	MarqueeTextView tv_marquee;
	
	/**
	 * Last password entered, kept so updateThisViewInfo can resend it when m_commApis.retry_pwd is
	 * set.
	 */
	String inpPWD="";
	/**
	 * Stays false until the first onAfterRunit; until then Back clicks are ignored and showDevClk
	 * shows "connecting" instead of "offline".
	 */
	boolean AfterConnectSetOK=false;
	
	/**
	 * Recreated on each onCheckedChanged on the UI thread, so its messages are handled on the UI
	 * thread even though the chart thread sends them.
	 */
	Handler getDBhandler;
	
	private SttMsgHandler sttHandler;
	
	/**
	 * True only after the connection reports OK; most clicks and the leave path depend on it.
	 */
	boolean TUTKConnecting=false;
	/**
	 * While true the timer skips the record fetch and meter fetch steps; child screens and the
	 * leave dialog set it, and onResume or Cancel clear it.
	 */
	boolean UpdatePause=false;
	/**
	 * While true the timer skips the event-log step.
	 */
	boolean GetELPause=false;
	
	/**
	 * Unread event count last notified; a notification is posted only when the device reports a
	 * different count.
	 */
	int UnReadEL=0;
	
	/**
	 * Timer step counter; after the first full view update it cycles 1, 2, 3, 0.
	 */
	int GetIndex=0;
	/**
	 * Set true when the polling timer is first created.
	 */
	Boolean InitEntry=false;
	/**
	 * True while the password dialog is showing, so a second click cannot open another one.
	 */
	Boolean Passdialog = false;
	/**
	 * Flipped once per four-tick timer cycle; showDevClk uses it to show temperature and humidity
	 * instead of the clock.
	 */
	Boolean ShowTH=false;
	
	LinearLayout PFLineLayout,PFValView;
	ImageView CurrPFindex;
	
	/**
	 * False until updateThisViewInfo completes once; until then each timer tick only asks for
	 * meter data.
	 */
	Boolean FinishupdateThisViewInfo=false;
	
	Animation animFadein;
	/**
	 * Chart rows; the chart thread replaces the whole list and the UI-thread handler then gives it
	 * to the adapter.
	 */
	private List<Map<String, Object>> mData;
	drawchartAdapter chartadapter;
	
    /**
     * Reassigned to a fresh MeterDBOperate, loaded for this device's UUID, on every chart build.
     */
    MeterDBOperate SmardoDBCtrl;
    
    /**
     * Bounds of the selected range as "yyyy-MM-dd-HH" in UTC, set when the range segment changes.
     */
    String sqlToday,sqlLastday;
    
    /**
     * Range index: 0 one day, 1 seven days, 2 about a month, 3 twelve months; it sets bucket
     * count, step size and label format.
     */
    static int SelDate=0;
    /**
     * Which quantity the tickers and chart show, one of the Constant.tickerItem_ values.
     */
    static int SelIVW=0;
    
    /**
     * 0 draws raw records through GetMTData (watts, volts, amps); 1 draws bucketed energy sums
     * through DrawECdata (energy and cost).
     */
    int ChartType =0;

    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;
    /**
     * One summed value per bucket, cleared at the start of each DrawECdata and handed to the
     * adapter inside the map.
     */
    ArrayList<String> ECRawdataArray=new ArrayList<String>();

    Currency currency;
    
    /**
     * Runs once the connection attempt ends and is also called directly by initTUTKproc when there
     * is no network.
     */
    @Override
    public void onAfterRunit() {    
		Log.e("DetailVC"," onAfterRunit");
    	// An interrupt means the connection gave no response. The status bar is hidden
    	// and the screen falls back to offline mode.
    	if (sttHandler.interruptit==SttMsgHandler.Stt_Conn_STATUS_Interrupt){
        	//NoResponse
    		ConnectStatus.setVisibility(View.INVISIBLE);
    		TUTKConnecting=false;
    		DayorNow.setText(getResources().getString(R.string.seg4_day));
    	}else if (m_commApis.ConnectStatus==SttMsgHandler.Stt_Conn_STATUS_OK){
    		// Connected: the status labels turn dark and polling starts 600 ms later, repeating
    		// every Constant.IVWUpdateTime.
    		TUTKConnecting=true;
    		statusLabel1.setTextColor(Color.parseColor("#333333"));
    		statusLabel2.setTextColor(Color.parseColor("#333333"));
    		statusLabel3.setTextColor(Color.parseColor("#333333"));
    		statusLabel4.setTextColor(Color.parseColor("#333333"));
    		// The null check keeps a single polling timer if this callback runs again.
    		if (detailVCTimer==null){
				detailVCTimer = new Timer();
				detailVCTimer.schedule(new TimeUpdateIVW(), 600, Constant.IVWUpdateTime);
				InitEntry=true;
    		}
    		// Asks for the initial device status; the reply arrives at detailhandler and fills the
    		// screen.
    		GetInitStatusCMD();
		}else{
    		TUTKConnecting=false;
    		DayorNow.setText(getResources().getString(R.string.seg4_day));
		}     	
    	// Copied to the shared record so other screens can read the connection state.
    	thisSmardo.TUTKConnecting=TUTKConnecting;
        initShowInDBStatus();
        AfterConnectSetOK=true;
    	// Offline there will be no reply to redraw the clock area, so it is set here to
    	// "connecting" or "offline".
    	if (!TUTKConnecting){
    		showDevClk();
    	}
        
    }   
    
    /**
     * Builds the initial-status packet and sends it with detailhandler as the reply target.
     */
    void GetInitStatusCMD(){    	
		StringBuilder PacketID=m_commApis.GetInitStatus(thisSmardo);
		m_commApis.DetailGetMeterData(detailhandler,PacketID, thisSmardo,1);
    }
    
    @Override
    public void onDestroy() {
    	// Polling and the session end with the screen when it is closed without back().
    	if(m_commApis!=null){
			if (detailVCTimer != null) { // still polling: back() did not run
				detailVCTimer.cancel();
				m_commApis.stopSess();
			}
    	}       
    	super.onDestroy();
    }
    
    /**
     * Saves the whole shared record, including the dashboard toggle, into the device type
     * database; the local variable has the field's name but a different type.
     */
    void ModifyIt(){
		SmardoTypeDB SmardoDBCtrl=new SmardoTypeDB();
		SmardoDBCtrl.LoadSmardoTypeDB();
    	SmardoDBCtrl.UpdateSmardoTypesDB(thisSmardo);
    }
    
	@Override
	public void onResume()  
    {  
        // onResume also runs right after onCreate, so the first chart load happens here, not in
        // onCreate.
        super.onResume(); 
        // Polling resumes when a child screen or the raw data screen returns.
        UpdatePause=false;
        showtotalCost(); // the cost screen may have saved a new price
        // reloads the range that is checked (the layout starts on the day)
        onCheckedChanged(segment4, segment4.getCheckedRadioButtonId());
    }  
	@Override
	public void onCreate(Bundle savedInstanceState)  
	{ 
	    // Views must be looked up before the adapter and listeners are set, since both use them;
	    // detailhandler must exist before initTUTKproc, because the connection callback sends
	    // requests that reply to it.
	    super.onCreate(savedInstanceState); 
	    
	    thisinflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
	    setContentView(R.layout.smardodetail);
	    // The statics are reset so each opening starts on watts and the one-day range, whatever an
	    // earlier instance left.
	    SelIVW=Constant.tickerItem_Watt;
	    SelDate=0;

	    this.displayMetrics = getResources().getDisplayMetrics();
	    
	    this.mData = new ArrayList<Map<String, Object>>();
	    
	    this.GetViewItemID();
	    this.SetViewItemAdapter();

	    this.SetViewItemListener();
        detailhandler = new DetailHandler();
        initTUTKproc();   
	}  
	
	
	
	/**
	 * False when there is no active network; true while it is connected or still connecting.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}	
	
	/**
	 * Connects only once per activity: when online and no handler exists, it marks the status as
	 * starting, makes this activity the callback of a new SttMsgHandler, and opens the session by
	 * the device UUID.
	 */
	void  initTUTKproc(){
		if(isOnline()){
			if (sttHandler==null){
				m_commApis.ConnectStatus=SttMsgHandler.Stt_Conn_STATUS_Start;//Connecting
				sttHandler=new SttMsgHandler(this);
				sttHandler.SttConnHandlerSetting(thisinflater);
				m_commApis.TUTKConn(sttHandler,thisSmardo.UUID);
			}
		}else{
			// Without a network no session is opened, and the connection result is handled at
			// once.
			onAfterRunit();
		}
	}
	
	@SuppressLint("NewApi")
	void GetViewItemID(){
		// Both fonts load from the app assets; later calls in this method apply them to labels and
		// segments.
		font= Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Semibold.otf");
		font2= Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");

		DayorNow=(RadioButton)findViewById(R.id.seg4_one);
		Backbtn=(Button)findViewById(R.id.Backbtn);
		title=(TextView)findViewById(R.id.Title);
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		thischart=(ListView)findViewById(R.id.LView);
		ShowInDBSW=(ToggleButton)findViewById(R.id.ShowInDBSW);
		
		TempHumidityTxt=(TextView)findViewById(R.id.TempHumidityTxt);
		TempHumidityImg=(ImageView)findViewById(R.id.TempHumidityImg);
		THLayout=(LinearLayout)findViewById(R.id.THLayout);
		ConnectStatus=(LinearLayout)findViewById(R.id.ConnectStatusField);
		
		PFValView=(LinearLayout)findViewById(R.id.pfBKcolor);
		CurrPFindex=(ImageView)findViewById(R.id.pfpointImg);
		PFLineLayout=(LinearLayout)findViewById(R.id.PFLineLayout);
		// The power-factor pointer starts at the left edge: setX on Honeycomb and later, a 32 by
		// 32 layout with a left margin of 98 before that.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {	
			CurrPFindex.setX(0);
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(32, 32);
			layoutParams.setMargins(0+98, 0, 0, 0);
			CurrPFindex.setLayoutParams(layoutParams);
		}
		PFText=(TextView)findViewById(R.id.PFText);
		
		schTimerItem=(RelativeLayout)findViewById(R.id.schTimerItem);
		NotifyRuleItem=(RelativeLayout)findViewById(R.id.NotifyRuleItem);		
		CalItem=(RelativeLayout)findViewById(R.id.CalItem);		
		WANItem=(RelativeLayout)findViewById(R.id.WANItem);
		
		Backbtn.setBackgroundResource(R.drawable.btn_back);
		Backbtn.setText("");
		
		rightbtn=(Button)findViewById(R.id.Rightbtn);
		rightbtn.setBackgroundResource(R.drawable.btn_device);
		title.setText(getResources().getString(R.string.app_name));
		
		devClklayout=(LinearLayout)findViewById(R.id.devClklayout);
		devClkWaiting=(ProgressBar)findViewById(R.id.devClkWaiting);
		devClklabelImg=(ImageView)findViewById(R.id.devClklabelImg);
		devClklabel=(ShimmerTextView)findViewById(R.id.devClklabel);
		 // On a fresh activity shimmer is null, so the else branch runs and starts a 2000 ms
		 // shimmer on the clock label.
		 if (shimmer != null && shimmer.isAnimating()) {
	            shimmer.cancel();
	        } else {
	            shimmer = new Shimmer();
	            shimmer.setDuration(2000);
	            shimmer.start(devClklabel);
	        }
		 
		wtickLabel=(TextView) findViewById(R.id.wtickLabel);
		
		ResetCntBtn=(Button)findViewById(R.id.RSTCntEdisp);
		
		
		// The energy row gives the six watt-ticker digits and the voltage row gives the five volt
		// digits.
		TabRowW=(TableRow)findViewById(R.id.TabRowE);
		getTextViewArray(TabRowW,_WTickers);
		TabRowV=(TableRow)findViewById(R.id.TabRowV);
		getTextViewArray(TabRowV,_VTickers);
		// Draws the first digits; it needs ResetCntBtn and wtickLabel, which are found above.
		UpdateTickView();
		
		plugSWbtn=(ImageButton)findViewById(R.id.plugSWbtn);
		
		LockLabel=(ImageView) findViewById(R.id.LockLabel);
		
		titleRlayout=(RelativeLayout)findViewById(R.id.titleRlayout);
		devnameTabRow=(TableRow)findViewById(R.id.devnameTabRow);
		devname=(TextView)findViewById(R.id.devname);
		
		inWANLabel=(ImageView)findViewById(R.id.inWANLabel);
		
		status_client=(ImageView)findViewById(R.id.status_client);
		costbtn=(RadioButton)findViewById(R.id.five);
		
		statusLabel1=(TextView) findViewById(R.id.l0);
		statusLabel2=(TextView) findViewById(R.id.l1);
		statusLabel3=(TextView) findViewById(R.id.l2);
		statusLabel4=(TextView) findViewById(R.id.l3);     	

		devname.setTypeface(font);
		title.setTypeface(font);		
		devClklabel.setTypeface(font);
		_week=(RadioButton)findViewById(R.id.seg4_two);
		_month=(RadioButton)findViewById(R.id.seg4_three);		
		_year=(RadioButton)findViewById(R.id.seg4_four);
		
		_week.setTypeface(font);
		_month.setTypeface(font);
		_year.setTypeface(font);
		
		meterone=(RadioButton)findViewById(R.id.one);
		metertwo=(RadioButton)findViewById(R.id.two);
		meterthree=(RadioButton)findViewById(R.id.three);
		meterfour=(RadioButton)findViewById(R.id.four);
		meterfive=(RadioButton)findViewById(R.id.five);
		
		meterone.setTypeface(font);
		metertwo.setTypeface(font);
		meterthree.setTypeface(font);
		meterfour.setTypeface(font);
		meterfive.setTypeface(font);
		
		statusLabel1.setTypeface(font2);
		statusLabel2.setTypeface(font2);
		statusLabel3.setTypeface(font2);
		statusLabel4.setTypeface(font2);
		
		titlelinear=(LinearLayout) findViewById(R.id.titlelinear);

	}
	
	/**
	 * Array sizes match the zero-padded strings in UpdateTickView: "%06d" for the main ticker and
	 * "%05d" for voltage.
	 */
	int _WTickersNum=6;
	TextView[] _WTickers =new TextView[_WTickersNum];
	
	int _VTickerNum=5;
	TextView[] _VTickers =new TextView[_VTickerNum];

	/**
	 * Visits every child of the row except the last; each child whose class is exactly
	 * RelativeLayout gives its first direct child whose class is exactly TextView (subclasses do
	 * not match). For example, a row of seven children with six such layouts fills six slots. The
	 * array must be at least that long.
	 */
	void getTextViewArray(TableRow tabrowE,TextView[] getArray){
		int j=0;
		for (int i=0;i<tabrowE.getChildCount()-1;i++){
			if(tabrowE.getChildAt(i).getClass()==RelativeLayout.class){
				RelativeLayout getR =(RelativeLayout) tabrowE.getChildAt(i);
				for (int r=0 ;r<getR.getChildCount();r++){
					if (getR.getChildAt(r).getClass()==TextView.class){
						getArray[j]=(TextView)getR.getChildAt(r);
						j++;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * One adapter instance serves every chart build; later builds only replace its data.
	 */
	void SetViewItemAdapter(){
	    this.chartadapter = new drawchartAdapter(this, this.mData);
		thischart.setAdapter(chartadapter);	    
	    thischart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// Polling pauses while the raw data screen is open, and onResume clears the flag
	        	// when it returns.
	        	UpdatePause=true;
				Intent intent=new Intent();
				intent.setClass(view.getContext(), DetailRawDataTabVC.class);
				startActivityForResult(intent,2);	
	        }
	    });
		// Both segment groups report to onCheckedChanged, which tells them apart by the group
		// reference.
		segment4 = (SegmentedRadioGroup) findViewById(R.id.segment_4);
		segment4.setOnCheckedChangeListener(this);
		
		segment5 = (SegmentedRadioGroup) findViewById(R.id.segment_5);
		segment5.setOnCheckedChangeListener(this);
	}
	
	SegmentedRadioGroup segment4,segment5;
	/**
	 * Every clickable view is routed to onClick, which dispatches on the view id.
	 */
	void SetViewItemListener(){
		Backbtn.setOnClickListener(this);
		ShowInDBSW.setOnClickListener(this);
		
		schTimerItem.setOnClickListener(this);
		NotifyRuleItem.setOnClickListener(this);		
		CalItem.setOnClickListener(this);		
		WANItem.setOnClickListener(this);
		rightbtn.setOnClickListener(this);
    	ConnectStatus.setOnClickListener(this);
    	
		plugSWbtn.setOnClickListener(this);
		devClklayout.setOnClickListener(this);
		LockLabel.setOnClickListener(this);
        ResetCntBtn.setOnClickListener(this);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() 
		{
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	// Pulling the scroll view down requests fresh meter data; the spinner stops when
            	// GetDataTask finishes.
            	new GetDataTask().execute();
            }
        });
		
		mScrollView = mPullRefreshScrollView.getRefreshableView();

	}
	
	/**
	 * Thirteen slots fit the most labels GetCntEDta adds: 3 for a day, 7 for a week, 5 for a month
	 * and 12 for a year.
	 */
	String[] xAxisLocations= new String[13];
	
	int xAxislabelNum=0;	
	Integer[] xAxisLabels = new Integer[13];
	/**
	 * Stores the label text and the bar index it sits under in slot num.
	 */
	void Barchart_addLabel(int num,int local,String ln){
		xAxisLocations[num]=ln;
		xAxisLabels[num]=local;
	}
	
	/**
	 * Moves c by Range units of the selected range and returns the new time as "yyyy-MM-dd-HH" in
	 * UTC. It changes the caller's Calendar, so repeated calls walk further back: with SelDate 0
	 * and Range -1, hour 14 becomes hour 13. The month range steps by whole weeks.
	 */
	String GetNextDate(int Range,Calendar c){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));	    		
		switch (SelDate) {
		case 0:
			c.add(Calendar.HOUR_OF_DAY, Range);
			break;
		case 1:
			c.add(Calendar.DAY_OF_MONTH, Range);
			break;
		case 2:
			c.add(Calendar.WEEK_OF_MONTH, Range);
			break;
		case 3:
			c.add(Calendar.MONTH, Range);
			break;
		}
		return df.format(c.getTime());
	}
	
	
	/**
	 * Walks back from the current hour in totalnum steps. Each step reads the sum and the maximum
	 * of D5 over one bucket, and the code adds axis labels as it goes. The results go into map
	 * under the keys the chart adapter reads.
	 */
	void GetCntEDta(Map<String, Object> map,Integer totalnum){
		
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
	    df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar c = Calendar.getInstance();
	    String today = df.format(c.getTime());
	    String showXaxis= Constant.TranslateDateTime2(today, "MM/dd");

	    String lastday=today;

	    long Tot=0,getsum=0,getsumMax=0;
	    long MaxVal=0,getMax=0;
	    int n=0;
	    String thisLabel;
    	xAxislabelNum=0; 
		SmardoDBCtrl=new MeterDBOperate();
		SmardoDBCtrl.LoadMeterDB(thisSmardo.UUID);
		
		String queryString;
	    int local=0;
	    // Label at bar 0: the current hour as "HH:00" for a day, the month number for a year (or
	    // the year when the month is 01), otherwise "MM/dd".
	    if (SelDate==0){
	    	thisLabel=String.format("%s:00", Constant.TranslateDateTime2(today, "HH"));
	    }else if (SelDate==3){
	    	thisLabel=Constant.TranslateDateTime2(lastday, "MM");
	    	if (Integer.valueOf(thisLabel)==1){
	    		thisLabel=Constant.TranslateDateTime2(lastday, "yyyy");
	    	}
	    }else{
	    	thisLabel=Constant.TranslateDateTime2(lastday, "MM/dd");
	    }
    	Barchart_addLabel(xAxislabelNum,local,thisLabel);
    	xAxislabelNum++;    
	    int i;
	    // Price factor in hundredths: 100 for energy, and for cost the price times 100 truncated,
	    // so a price of 1.25 gives 125.
	    Integer costOfUnit = 100;
	    if(SelIVW == Constant.tickerItem_cost){
	    	costOfUnit = (int)(yuan*100);
	    }
	    // Bucket i spans from the previous bound back one step, and lastday is the new lower
	    // bound.
	    for (i=1;i<=totalnum;i++) {
    		lastday=GetNextDate(-1, c);
			
			// RecTime is compared on its first 13 characters, "yyyy-MM-dd-HH" in UTC, so each
			// bucket is (lastday, today] and covers one step back from today. The value 49
			// selects records whose SW field is "49", the same value this class treats as plug on.
			queryString=String.format("SELECT SUM(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ",today,lastday,49);
			getsum=SmardoDBCtrl.GetQuery(queryString);
			ECRawdataArray.add(String.format("%d", getsum));
			Tot=Tot+getsum;
			if (getsum>0)n=n+1;
		    if (getsum>getsumMax){
		    	getsumMax=getsum;
		    }	    
		    
	    	// Day mode adds one middle label at bar 12 showing the hour of the upper bound, which
	    	// by then is 11 hours back: at hour 20 it reads "09:00".
	    	if (i==12 && SelDate==0){
	    		local=i;
	    		thisLabel= String.format("%s:00", Constant.TranslateDateTime2(today, "HH"));
	    		Barchart_addLabel(xAxislabelNum,i,thisLabel);
	    		xAxislabelNum++;	    		
	    	}
	    	
	    	queryString=String.format("SELECT MAX(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ",today,lastday,49);
			// The largest single record over all buckets becomes MaxEC.
			getMax=SmardoDBCtrl.GetQuery(queryString);
		    if (getMax>MaxVal){
		    	MaxVal=getMax;
		    }
		    
		    // The next bucket starts where this one ended, so buckets never overlap.
		    today=lastday;
		    
	    	// Other ranges label every bucket boundary except the last with its lower bound's
	    	// date, at bar i.
	    	if (SelDate!=0 && i!=totalnum){
	    		local=i;
	    		if (SelDate==3){
	    	    	thisLabel=Constant.TranslateDateTime2(lastday, "MM");
	    	    	if (Integer.valueOf(thisLabel)==1){
	    	    		thisLabel=Constant.TranslateDateTime2(lastday, "yyyy");
	    	    	}
	    	    }else{
	    	    	thisLabel=Constant.TranslateDateTime2(lastday, "MM/dd");
	    	    }
	    		
	    		Barchart_addLabel(xAxislabelNum,i,thisLabel);
	    		xAxislabelNum++;	    		
	    	}    	
        }
	    // After the loop i is totalnum + 1, so the closing day label sits at bar totalnum - 1 (23)
	    // and shows the oldest bound.
	    if (SelDate==0){
	    	local=i-2;
	    	thisLabel=String.format("%s", Constant.TranslateDateTime2(lastday, "MM/dd HH:mm"));
    		Barchart_addLabel(xAxislabelNum,local,thisLabel);
    		xAxislabelNum++;	    		
	    }
	    
	    map.put("costOfUnit", costOfUnit);
	    // The average counts only buckets with energy: 4500 over 3 non-empty buckets gives (4500 /
	    // 3) / 1000 = "1.500".
	    String ECAvg=String.format("%3.3f",((float)Tot/(float)n)/1000);
	    map.put("ECAvg", ECAvg);
	    
	    // Largest bucket sum, used for the Y-axis range, in the same thousandths scaling.
	    String MaxYRange=String.format("%3.3f",(float)getsumMax/1000f);
	    map.put("MaxYRange", MaxYRange);	    
	    
	    String MaxEC=String.format("%3.3f",(float)MaxVal/1000f);
	    map.put("MaxEC", MaxEC);
		
	    // The key "totoalnum" is spelled as the adapter reads it.
	    map.put("xAxislabelNum", xAxislabelNum);
	    map.put("xAxisLocations", xAxisLocations);
	    map.put("xAxisLabels", xAxisLabels);
	    map.put("totoalnum", totalnum);
	    map.put("ECRawdataArray", ECRawdataArray);
	    map.put("selIVW", SelIVW);
	    map.put("selDate", SelDate);
	    map.put("smardo",thisSmardo);
	    map.put("chartType",ChartType);
	}

	
	/**
	 * Buckets per range: 24 hours, 7 days, 5 weeks or 12 months; the result is always a
	 * one-element list.
	 */
	private List<Map<String, Object>> DrawECdata(){
		ECRawdataArray.clear();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map = new HashMap<String, Object>();
	    Integer totalnum=0;
	    switch (SelDate){
		    case 0://1d
		    	totalnum=24;
			    break;
		    case 1://7d
		    	totalnum=7;
			    break;
		    case 2://5w
		    	totalnum=5;
			    break;
		    case 3://12m
		    	totalnum=12;
			    break;
	    }    
	    GetCntEDta(map,totalnum);
	    list.add(map);
	    return list;
	}
	
	
	/**
	 * Reads every record with hour key in [lastday, today], both ends included and with no SW
	 * filter. It also copies the totals and maxima that MeterDBOperate holds after the query into
	 * the shared record. The result is a one-map list for the raw chart.
	 */
	private List<Map<String, Object>> GetMTData(String today,String lastday,String XLabel) {
		String XLabel_start,XLabel_end;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("title", thisSmardo.DevName);
        map.put("selIVW", SelIVW);
        map.put("selDate", SelDate);
        map.put("smardo",thisSmardo);
        map.put("chartType",ChartType);

        // Placeholders, replaced below once the records are read.
        map.put("xLabelStart","");
        map.put("xLabelEnd","");
	
		SmardoDBCtrl=new MeterDBOperate();
		SmardoDBCtrl.LoadMeterDB(thisSmardo.UUID);
		
		String queryString;
		
		queryString=String.format("SELECT * FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ",today,lastday);
		List<MeterDB> currMTDBs = SmardoDBCtrl.getAllMeterDatabySQLStr(queryString);		
	    map.put("currMTDBs", currMTDBs);

		list.add(map);
		
		thisSmardo.TotMIN=SmardoDBCtrl.TotMIN;
		thisSmardo.TotD3=SmardoDBCtrl.TotD3;
		thisSmardo.TotD2=SmardoDBCtrl.TotD2;
		thisSmardo.TotD1=SmardoDBCtrl.TotD1;
		
		thisSmardo.MaxD1=SmardoDBCtrl.MaxD1;
		thisSmardo.MaxD2=SmardoDBCtrl.MaxD2;
		thisSmardo.MaxD3=SmardoDBCtrl.MaxD3;
		
		XLabel_start=XLabel;
		String _DF="MM/dd";
		// Axis label format per range; the year range uses "yyyy/MM".
		switch (SelDate){
		    case 0://1d
		    	_DF="MM/dd HH:mm";
			    break;
		    case 1://7d
		    	_DF="MM/dd";
			    break;
		    case 2://5w
		    	_DF="MM/dd";
			    break;
		    case 3://12m
		    	_DF="yyyy/MM";
			    break;
		}    	
	

	   // Rows come newest first, so index 0 gives the newest label and the last index the oldest;
	   // with no rows the start keeps the passed XLabel and the end is empty.
	   if(currMTDBs.size() > 0)
	   {
		   MeterDB LastMT=currMTDBs.get(currMTDBs.size()-1);
		   XLabel_end = Constant.TranslateDateTime(LastMT.RecTime, _DF);
		   MeterDB FirstMT=currMTDBs.get(0);
		   XLabel_start=Constant.TranslateDateTime(FirstMT.RecTime, _DF);
	   }
	   else
	   {
		   XLabel_end ="";
		   
	   }
		// The keys take the swapped values, so xLabelStart holds the oldest time and xLabelEnd the
		// newest.
		map.put("xLabelStart",XLabel_end);
        map.put("xLabelEnd",XLabel_start);
		
		// Total D5 over the same inclusive range; TotD3, TotMIN and MaxD3 are read again after
		// this query.
		queryString=String.format("SELECT SUM(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ",today,lastday);
		thisSmardo.TotD5=SmardoDBCtrl.GetQuery(queryString);		
		thisSmardo.TotD3=SmardoDBCtrl.TotD3;
		thisSmardo.TotMIN=SmardoDBCtrl.TotMIN;
		
		thisSmardo.MaxD3=SmardoDBCtrl.MaxD3;

	    return list;
	}
	
	

	public void onCheckedChanged(RadioGroup group, int checkedId) {
	  if (group==segment4){
		  // The range is computed from the current hour in UTC; XLabel uses the device's local
		  // time zone for display.
		  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
		    df.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar c = Calendar.getInstance();
		    String today = df.format(c.getTime());
		    String lastday;
		    // Lower bound per segment: one day, six days, one month or one year back; an unknown
		    // id leaves SelDate unchanged and lastday equal to today.
		    if(checkedId == R.id.seg4_one){
		    	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
		    	XLabel=sdf.format(c.getTime());
		    	SelDate=0;		   
		    	c.add(Calendar.DAY_OF_MONTH, -1);
		    }else if (checkedId == R.id.seg4_two){
		    	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		    	XLabel=sdf.format(c.getTime());
		    	SelDate=1;
		    	c.add(Calendar.DAY_OF_MONTH, -6);
		    }else if (checkedId == R.id.seg4_three){
		    	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		    	XLabel=sdf.format(c.getTime());
		    	SelDate=2;
		    	c.add(Calendar.MONTH, -1);
		    }else if (checkedId == R.id.seg4_four){
		    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
		    	XLabel=sdf.format(c.getTime());
		    	SelDate=3;
		    	c.add(Calendar.YEAR, -1);
		    }
		    lastday = df.format(c.getTime());
		    
		    sqlToday=today;
		    sqlLastday=lastday;

	  }
	  // The chosen quantity sets SelIVW and ChartType, its segment text turns white and the others
	  // blue.
	  if(group == segment5){
		  switch(checkedId){
		  case R.id.one:
        	  	SelIVW=Constant.tickerItem_Watt;
        	  	ChartType=0;
        	  	meterone.setTextColor(Color.parseColor("#ffffff"));
        	  	metertwo.setTextColor(Color.parseColor("#40b3e2"));
        	  	meterthree.setTextColor(Color.parseColor("#40b3e2"));
        	  	meterfour.setTextColor(Color.parseColor("#40b3e2"));
        	  	meterfive.setTextColor(Color.parseColor("#40b3e2"));
			  break;
		  case R.id.two:
        		SelIVW=Constant.tickerItem_V;
        		ChartType=0;
        		metertwo.setTextColor(Color.parseColor("#ffffff"));
        		meterone.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterthree.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterfour.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterfive.setTextColor(Color.parseColor("#40b3e2"));
			  break;
		  case R.id.three:
			  	SelIVW=Constant.tickerItem_I;
			  	ChartType=0;
			  	meterthree.setTextColor(Color.parseColor("#ffffff"));
				metertwo.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterone.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterfour.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterfive.setTextColor(Color.parseColor("#40b3e2"));
			  break;
		  case R.id.four:
			  	SelIVW=Constant.tickerItem_E;
			  	ChartType=1;
			  	meterfour.setTextColor(Color.parseColor("#ffffff"));
				metertwo.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterthree.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterone.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterfive.setTextColor(Color.parseColor("#40b3e2"));
			  break;
		  case R.id.five:
			  	SelIVW=Constant.tickerItem_cost;
			  	ChartType=1;
			  	meterfive.setTextColor(Color.parseColor("#ffffff"));
				metertwo.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterthree.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterfour.setTextColor(Color.parseColor("#40b3e2"));
    	  		meterone.setTextColor(Color.parseColor("#40b3e2"));
			  break;
		  }
		  
	  }
        // The tickers switch unit and value at once, before the chart finishes loading.
        UpdateTickView();
        
        // The wait dialog stays up until the chart thread's message is handled.
        final ProgressDialog chartwaitDialog = ProgressDialog.show(this, getResources().getString(R.string.con_info),getResources().getString(R.string.con_msg));        
      	// Each call makes a new handler bound to this call's dialog; on message 1 it gives mData
      	// to the adapter, dismisses the dialog and reapplies the cost label.
      	getDBhandler = new Handler() {
    	    public void handleMessage(Message msg) {
    	    	if (msg.what==1){
    				chartadapter.updatData(mData);
    		        chartadapter.notifyDataSetChanged();
    		        super.handleMessage(msg);
    		        chartwaitDialog.dismiss();        
    		        showtotalCost();
    	    	}
    	    }
    	  };
    	  
    	  
      	// Database queries run off the UI thread; the branch reads ChartType, SelDate and SelIVW
      	// as they are when the thread runs.
      	Thread DrawchartTHX=new Thread(){
      		public void run() {
      			if (ChartType==0) {
                    mData = GetMTData(sqlToday,sqlLastday,XLabel);
      			}else{
                    mData = DrawECdata();   				      				
      			}
      			
  		        Message message = new Message();
  		        message.what = 1;
  		        getDBhandler.sendMessage(message);
      		}
      	};
      	DrawchartTHX.start();
    }  

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    
	    // Child screens all use request code 2, so only the result code and extras pick the
	    // action.
	    super.onActivityResult(requestCode, resultCode, data);    
	    // A child that returns RESULT_OK with Reset "YES" triggers the Back button, which leaves
	    // through the confirm dialog once connected.
	    if(resultCode == Activity.RESULT_OK){
	    	if (data.getStringExtra("Reset").equals("YES"))
	    		Backbtn.callOnClick();
	    }
	    
	    // Result code 1 with UpdateUI "YES" redraws the screen from the shared record.
	    if(resultCode == 1){
	    	if (data.getStringExtra("UpdateUI").equals("YES"))
	    		updateThisViewInfo();
	    }
	    
	} 
	/**
	 * Offline, it only saves the record and closes.
	 */
	void back(){
		if(TUTKConnecting==false){
			ModifyIt(); // the dashboard switch works offline too
			finish();
		}else{

			// Connected, it pauses polling, detaches the connection callback so a late result
			// cannot run onAfterRunit, ends the session, and cancels and clears the timer so
			// onDestroy does not stop them again; then it saves and closes.
			UpdatePause=true;
			GetELPause=true;
			if (sttHandler!=null) sttHandler.SetAfterRunitTonull();
			if(m_commApis!=null) {
				m_commApis.stopSess();
			}
			if(detailVCTimer!=null) {
				detailVCTimer.cancel();
				detailVCTimer=null;
			}
			ModifyIt();
			finish();
		}
	}
	
	/**
	 * Both pause flags are set first, so polling stops while the confirm dialog is open.
	 */
	void beforbackbtn(){
		UpdatePause=true;
		GetELPause=true;
		// Offline, back() runs at once.
		if(TUTKConnecting==false){
			back();
		}
		
		new AlertDialog.Builder(this).setInverseBackgroundForced(true)    		 
	    .setIcon(R.drawable.back_48)    		 
	    .setTitle(getResources().getString(R.string.tips_warning))    		  
	    .setMessage(getResources().getString(R.string.sdv_leave))    		 
	    .setPositiveButton(getResources().getString(R.string.yes),        		   
	    new DialogInterface.OnClickListener() {                                                        
	    	public void onClick(DialogInterface dialog,int whichButton){
		    	back();
	    }})
	    .setNegativeButton(getResources().getString(R.string.cancel),    		  
	    new DialogInterface.OnClickListener(){    		        
	    	public void onClick(DialogInterface dialog,int whichButton){
		    	// Cancel lets polling continue.
		    	UpdatePause=false;
				GetELPause=false;
	    }}).create().show();
	}
	
	/*-----------------Button Click Process------------------------*/
	public void onClick(View v) {		
    	// The dashboard toggle works offline and without the password; the choice is saved by
    	// ModifyIt when leaving.
    	if (v.getId()==R.id.ShowInDBSW){
    		if (ShowInDBSW.isChecked()){
    			thisSmardo.ShowInCtrlboard="YES";
    		}else{
    			thisSmardo.ShowInCtrlboard="NO";
    		}
    	}else if (v.getId()==R.id.Backbtn && AfterConnectSetOK==true){
	    	beforbackbtn();
    	}else if(m_commApis.GetcfgAuthRst()!=true){
    		if(TUTKConnecting==false) return;
    		if (m_commApis.GetRunPWDAuth()!=true){
    			ShowCFGPWDInputDigam();
    		}
    		
    	}else{
			// Only clicks from an authorized session reach this switch, and each case still
			// returns when offline.
			switch (v.getId()){
	   			case R.id.LockLabel:
		    			if(TUTKConnecting==false) return;
		    			
		    			if(m_commApis.GetcfgAuthRst()==true){
		    				// Tapping the lock icon locks the session again and redraws the icon.
		    				m_commApis.LockNow();
		    				showLockstatus();
		    			}    			        			
	   				break;
				case R.id.RSTCntEdisp:
		    			if(TUTKConnecting==false) return;
						RstCntEDialog(v);
					break;
	    		case R.id.Rightbtn:    	
	        			if(TUTKConnecting==false) return;
	        			Intent intent=new Intent();
	        			intent.setClass(this, NameSettingVC.class);
	        			startActivityForResult(intent,2);
		   			break;

	    		// The schedule row and the clock area open the same schedule screen.
	    		case R.id.schTimerItem:
	    		case R.id.devClklayout:
	    			if(TUTKConnecting==false) return;
	    			Intent intent1=new Intent();
	    			intent1.setClass(this, SchTabContrl.class);
	    			startActivityForResult(intent1,2);
					break;
				case R.id.plugSWbtn:
			    		if(TUTKConnecting==false) return;
					SetPlug();
					break;
				case R.id.CalItem:
		    			if(TUTKConnecting==false) return;
		    			Intent intent3=new Intent();
		    			intent3.setClass(this, CalCostTabVC.class);
		    			startActivityForResult(intent3,2);
					break;
					
				case R.id.NotifyRuleItem:
		    			if(TUTKConnecting==false) return;
						Intent intent4=new Intent();
						intent4.setClass(this, rulelistTabVC.class);
						startActivityForResult(intent4,2);
					break;
				case R.id.WANItem:
		    			if(TUTKConnecting==false) return;
						Intent intent5=new Intent();
						intent5.setClass(this, WANTabVC.class);
						startActivityForResult(intent5,2);
					break;
			}    		
    	}
	}
	/*-------------------------------------------------------------*/
	
	void RstCntEDialog(View v){
		new AlertDialog.Builder(v.getContext()).setInverseBackgroundForced(true)    		 
	    .setIcon(R.drawable.e_rstbtn)    		 
	    .setTitle(getResources().getString(R.string.tips_warning))    		  
	    .setMessage(getResources().getString(R.string.sdv_rc))    		 
	    .setPositiveButton(getResources().getString(R.string.yes),        		   
	    new DialogInterface.OnClickListener() {                                                        
	    	public void onClick(DialogInterface dialog,int whichButton){
	    		StringBuilder PacketID1=m_commApis.RunResetECntCMD(thisSmardo);
				m_commApis.DetailGetMeterData(detailhandler,PacketID1, thisSmardo, 1);
	    }})
	    .setNegativeButton(getResources().getString(R.string.cancel),    		  
	    new DialogInterface.OnClickListener(){    		        
	    	public void onClick(DialogInterface dialog,int whichButton){
	    }}).create().show();
	}
	
	
	/**
	 * One-button information dialog with the given icon and message.
	 */
	void showAlertDialog(Integer drawID,String msg){
    	new AlertDialog.Builder(thisinflater.getContext()).setInverseBackgroundForced(true)    		 
	    .setIcon(drawID)    		 
	    .setTitle(getResources().getString(R.string.tips_warning))    		  
	    .setMessage(msg)    		 
	    .setPositiveButton(getResources().getString(R.string.btn01),        		   
	    new DialogInterface.OnClickListener() {                                                        
	    	public void onClick(DialogInterface dialog,int whichButton){
	    }}).create().show();
	}
	
	/**
	 * Toggling is refused while a timer runs or a schedule is enabled; the timer is checked first,
	 * so with both it shows the timer message.
	 */
	void SetPlug(){
		if (thisSmardo.TimerRunning!=null && thisSmardo.TimerRunning.equals("YES")){
			Integer drawID=R.drawable.alarm;
			showAlertDialog(drawID,getResources().getString(R.string.sdv_timerun));
		}else if(thisSmardo.isSchEN!=null && thisSmardo.isSchEN.equals("YES")){			
			Integer drawID=R.drawable.status_bell;
			showAlertDialog(drawID,getResources().getString(R.string.sdv_schrun));			
		}else{
			// PlugSW "48" becomes Relay_ON and any other value becomes Relay_OFF. The record
			// changes before the command is sent, and the button icon follows when
			// updateThisViewInfo handles the reply.
			if (Integer.toString(48).equals(thisSmardo.PlugSW)){
				thisSmardo.PlugSW=Integer.toString(Constant.Relay_ON);			
			}else{
				thisSmardo.PlugSW=Integer.toString(Constant.Relay_OFF);
			}			
			StringBuilder PacketID1=m_commApis.MakeOnOffCMD(thisSmardo);
			m_commApis.DetailGetMeterData(detailhandler,PacketID1, thisSmardo, 1);
		}	
	}
	
	
	
	/*-----------------  TimerTask Update item in the Main View -----------------*/
	class TimeUpdateIVW extends TimerTask {
		public void run() {
			// Until the first full view update every tick asks for meter data.
			if(FinishupdateThisViewInfo==false){
				StringBuilder PacketID=m_commApis.GetMeterData(thisSmardo);
				m_commApis.DetailGetMeterData(detailhandler,PacketID, thisSmardo,1);
			}else{
			
			// GetIndex starts at 0 and becomes 1, 2, 3, then 4 wraps it to 0 and flips ShowTH, so
			// each four-tick cycle runs record fetch, meter fetch, event log and one idle tick.
			if (++GetIndex >3) { ShowTH=!ShowTH; GetIndex=0;}
			switch (GetIndex) {
		        case 0:
		        	if(UpdatePause==false){
		        		StringBuilder PacketID2=m_commApis.CMD_NextMTDBRec(thisSmardo);
		        		m_commApis.AfterGetNextMTDBRec(detailhandler, PacketID2, thisSmardo,1);
		        	}
		        	break;
		    	case 1:
		        	if(UpdatePause==false){
		        		StringBuilder PacketID=m_commApis.GetMeterData(thisSmardo);
					    m_commApis.DetailGetMeterData(detailhandler,PacketID, thisSmardo,1);
		        	}
		        	break;
		    	case 2: // ChechELProcess   	
		    		
		    			if(GetELPause==false){
		    				StringBuilder PacketID1=m_commApis.GetELProcess(thisSmardo);
		    	    		m_commApis.AfterGetELData(detailhandler, PacketID1, thisSmardo,1);
		    			}
		    		
	    		   break; 
			}
			}
		}
	}
	
	//notification--------------------------------------------
	private static void generateNotification(Context context, String message) {
	    int icon = R.drawable.icon;
	    long when = System.currentTimeMillis();
	    
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(icon, message, when);
	    String title = context.getString(R.string.app_name);
	
	    Intent notificationIntent = new Intent(context, MainActivity.class);
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	    		                         Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	    notification.setLatestEventInfo(context, title, message, intent);
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.defaults |= Notification.DEFAULT_SOUND;
	    notification.defaults |= Notification.DEFAULT_VIBRATE;
	    notificationManager.notify(0, notification);
	}
	//---------------------------------------------------------
	void updateTicker(TextView fliptxtView,String NewNum){
		final float centerX = fliptxtView.getWidth() / 2.0f;
		final float centerY = fliptxtView.getHeight() / 2.0f;
		
		FlipAnimation rotation = new FlipAnimation(0, 90, centerX, centerY);
		FlipAnimationListener rotlist = new FlipAnimationListener(fliptxtView);
		
		rotation.setDuration((int)((Math.random()*2000)+100));
		rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(rotlist);	        
        rotlist.setText(NewNum);
        fliptxtView.startAnimation(rotation);
	}
	

	
	/**
	 * Scales the chosen value by 100, rounds it and zero-pads it to six digits, so the last two
	 * digits are hundredths: 12.34 W gives "001234". The cost case keeps the current energy value
	 * set first. Only digits that differ from the last pass are rewritten, and a value needing
	 * seven digits shows only its first six.
	 */
	void UpdateTickView(){
		//--CntE
		double showEnt=thisSmardo.toCurrE()*100; //Round2Dot00
		switch(SelIVW){
		case Constant.tickerItem_I:
			ResetCntBtn.setVisibility(View.INVISIBLE);
			wtickLabel.setText("A");
			 // I
			showEnt=thisSmardo.toCurrI()*100; //Round2Dot00
			break;
		case Constant.tickerItem_E:
			ResetCntBtn.setVisibility(View.VISIBLE);
			wtickLabel.setText("kWh");
			showEnt=thisSmardo.CntE*100;
			break;
		case Constant.tickerItem_cost:
			ResetCntBtn.setVisibility(View.INVISIBLE);
			wtickLabel.setText("$");
			break;
		default:	
			 // W			
			ResetCntBtn.setVisibility(View.INVISIBLE);
			wtickLabel.setText("W");
			showEnt=thisSmardo.toCurrW()*100;
			break;
		}

		currCntE=String.format("%06d", Math.round(showEnt));
		for (int i=0;i<_WTickersNum;i++){
    		String GetCurrChar=currCntE.substring(i, i+1);	
    		String GetOldChar=oldCntE.substring(i, i+1);
    		if (GetCurrChar.equals(GetOldChar)==false){
    			_WTickers[i].setText(GetCurrChar);
    		}    		    		
		}
		oldCntE=currCntE;
		//--Vol
		showEnt=thisSmardo.toCurrV()*100; //Round2Dot00
		currVol=String.format("%05d", Math.round(showEnt));
		for (int i=0;i<_VTickerNum;i++){
    		String GetCurrChar=currVol.substring(i, i+1);	
    		String GetOldChar=oldVol.substring(i, i+1);
    		if (GetCurrChar.equals(GetOldChar)==false){
    			_VTickers[i].setText(GetCurrChar);
    		}    		    		
		}
		oldVol=currVol;
	}
	
	/*---------------------- */
	void initShowInDBStatus(){
		if (thisSmardo.ShowInCtrlboard.equals("YES")){
     		ShowInDBSW.setChecked(true);
     	}else{
     		ShowInDBSW.setChecked(false);
     	}
	}
	
	/**
	 * When no cost record exists, shown by UUID "NULL", it inserts one for this device at price
	 * "3.0"; the stored price then becomes yuan for later cost charts.
	 */
	void showtotalCost(){
		CalCostDB.LoadCalCostDB();
		CalcostFld thiscalcostFld=CalCostDB.getCalCostDataFromDB(thisSmardo);
		if (thiscalcostFld.UUID.equals("NULL")==true){
			thiscalcostFld.UUID=thisSmardo.UUID;
			thiscalcostFld.Yuan1="3.0";
			CalCostDB.insertCalCostDB(thiscalcostFld);
		}
		yuan = Float.parseFloat(thiscalcostFld.Yuan1);
		costbtn.setText(getResources().getString(R.string.seg_cost));
	}
	/**
	 * Runs for every type 1 reply. A pending password retry is resent first, even offline; nothing
	 * else is drawn until connected and at least one reading has set CurrI.
	 */
	void updateThisViewInfo(){
		if (m_commApis.retry_pwd == true){
			RequestPWDAuth(inpPWD);
			m_commApis.retry_pwd=false;
			System.out.println("Re-RequestPWDAuth(inpPWD): " + inpPWD);
		} 
		if (TUTKConnecting==false) return;		
		if (thisSmardo.CurrI==null)return;
		
		ConnectStatus.setVisibility(View.VISIBLE);
		devname.setText(thisSmardo.DevName);
        // PlugSW is compared as an integer with Relay_ON to pick the button image.
        if (Integer.valueOf(thisSmardo.PlugSW)==Constant.Relay_ON){
        	plugSWbtn.setBackgroundResource(R.drawable.btn_master_on);	
        }else{
        	plugSWbtn.setBackgroundResource(R.drawable.btn_master_off);
        }

        /*-- check New Version ------------------*/
        if(thisSmardo.HaveNewVer.equals("YES")){
        	rightbtn.setBackgroundResource(R.drawable.btn_update);
        }else{
        	rightbtn.setBackgroundResource(R.drawable.btn_device);
        }
        
		/*--------------------------------------*/        
		UpdateTickView();
		// Clock, lock, WAN and client indicators are redrawn on every reply.
		showDevClk();
		showLockstatus();
		showIsinWAN();
		showOnlineClient();
		// Runs after devname was set above, so while the hazard flag holds its text replaces the
		// name on each update.
		CheckHazard();
		
		UpdatePowerFacter();
		
		// The first completed update switches the timer from meter-only polling to its four-step
		// cycle.
		if (FinishupdateThisViewInfo==false){
			FinishupdateThisViewInfo=true;
		}
	}
	
	/**
	 * The text shows the raw factor with at least two digits, and the pointer moves that many
	 * pixels, capped at 99: 85 puts it at 85 and 120 at 99.
	 */
	void UpdatePowerFacter(){
		int NowPF=thisSmardo.toCurrPFInt();
		String pfVal = String.format("%02d",NowPF);
		PFText.setText(pfVal);
		
		if (NowPF > 99) NowPF=99;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			CurrPFindex.setX(NowPF);
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(32, 32);
			layoutParams.setMargins(NowPF, 0, 0, 0);
			CurrPFindex.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * A hazard locks the config session and turns the title and name rows red with a hazard
	 * message chosen by Hazardtype.
	 */
	void CheckHazard(){
		if (thisSmardo.isHazard==true){
			m_commApis.LockNow();
			String showHazrdtxt="";
			switch (thisSmardo.Hazardtype) {
			    case Constant.Hazardtype_Overload:
			    	showHazrdtxt="Hazard! Overload";
			        break;
			    case Constant.Hazardtype_shortcurr:
			    	showHazrdtxt="Short Current";
			        break;
			    case Constant.Hazardtype_eraseFlash:
			    	showHazrdtxt="Erase Flash";
			        break;
				default:			
					showHazrdtxt="other..";
			}
			

			titlelinear.setBackgroundResource(R.color.ios_red_light);
			title.setText(getResources().getString(R.string.sdv_warm));
			
			devnameTabRow.setBackgroundResource(R.color.ios_red_light);
			devname.setText(showHazrdtxt);
		}
	}
	
	
	
	void showOnlineClient(){
		// The client icon appears only when more than one client is online.
		if (thisSmardo.OnlineClient>1){
			status_client.setVisibility(View.VISIBLE);
		}else{
			status_client.setVisibility(View.INVISIBLE);
		}
	}
	
	void showIsinWAN(){
		// The WAN icon shows only when inWAN is exactly "YES".
		if (thisSmardo.inWAN.equals("YES")){
			inWANLabel.setVisibility(View.VISIBLE);
		}else{
			inWANLabel.setVisibility(View.INVISIBLE);
		}
	}
	
	void showLockstatus(){
		LockLabel.setVisibility(View.VISIBLE);
    	// Locked icon until config authorization passes.
    	if (m_commApis.GetcfgAuthRst()!=true){
    		LockLabel.setImageResource(R.drawable.ic_lock_locked);
    	}else{
    		LockLabel.setImageResource(R.drawable.ic_lock_unlock);
    	}		
	}
	
	void showDevClk(){
		String newClock=getResources().getString(R.string.txt_updating);
		int drawID=0;
		// Connected: device time if known, else "updating"; a bell for an enabled schedule,
		// replaced by the alarm icon when a timer runs, since that check comes later.
		if(TUTKConnecting==true){
			if (thisSmardo.SPM285systemTime!=null){
				newClock=Constant.TranslateDateTime(thisSmardo.SPM285systemTime,"MM/dd  HH:mm");
			}
			if (thisSmardo.isSchEN!=null && thisSmardo.isSchEN.equals("YES")){
				drawID=R.drawable.status_bell;
			}
			if (thisSmardo.TimerRunning!=null && thisSmardo.TimerRunning.equals("YES")){
				drawID=R.drawable.alarm;
			}
		}else{
			// Offline: "connecting" before the first connection result, then "offline" with a
			// warning icon.
			if(AfterConnectSetOK==false) {
				newClock=getResources().getString(R.string.connecting);
			}else {
				newClock=getResources().getString(R.string.sdv_offline);
				drawID=R.drawable.status_warning;
			}

		}

		float gettemp=thisSmardo.toCurrTempFloat();
		float getHumidity=thisSmardo.toCurrHumidityFloat();
		float ssd= (float)thisSmardo.calPlugssdFloat();
		int THdrawID=drawID;
		String THShow=newClock;
		String Tempsym,Humisym;
		// Temperature and humidity show when either is nonzero, temperature is not -404, and
		// humidity is not -404.
		if ((gettemp!=0 || getHumidity!=0 ) && gettemp!=-404){
			Tempsym= String.format("%2.1f", gettemp);
			if (getHumidity!=-404){
				Humisym=String.format("%2.0f%%", getHumidity);
				THShow = String.format("%s%s%s",Tempsym,"℃  ",Humisym);
							
				// Later checks win where ranges meet: at exactly 80 the hot icon is replaced by
				// half-hot, and 60 gives the smile icon.
				if (ssd>=80) THdrawID=R.drawable.ssd_hot;
				if (ssd>=75 && ssd<=80) THdrawID=R.drawable.ssd_halfhot;
				if (ssd>=59 && ssd<75) THdrawID=R.drawable.ssd_smile;
				if (ssd>=39 && ssd<59) THdrawID=R.drawable.ssd_halfcool;
				if (ssd<39) THdrawID=R.drawable.ssd_snow;
				
				THLayout.setVisibility(View.VISIBLE);
				TempHumidityImg.setImageResource(THdrawID);
				TempHumidityTxt.setText(THShow);
				
			}			
		}
		
		// The clock area alternates between the climate reading and the clock as ShowTH flips;
		// without a reading both pairs hold the clock values.
		if (ShowTH==true){
			devClklabelImg.setImageResource(THdrawID);
			devClklabel.setText(THShow);
			devClkWaiting.setVisibility(View.INVISIBLE);

		}else{
			devClklabelImg.setImageResource(drawID);
			devClklabel.setText(newClock);
			devClkWaiting.setVisibility(View.INVISIBLE); //Stop Waiting
		}
	}
	 /*-----------------  Detail Get Items -----------------*/
    public class DetailHandler extends Handler {
    	private String strMsg="";     
    	@Override
    	public void handleMessage(Message msg) {
    		DetailupdateMsg(strMsg,msg.what);
    		super.handleMessage(msg);
    	}
    
    	void DetailupdateMsg(String strMsg,int nMsgType){
			String showStr="";
			String cg="";
    		if(strMsg!=null) {
				switch(nMsgType)
				{
					// Check to update New Data to View
					case 1: updateThisViewInfo();						
						break;
					// Type 5: a notification is posted only when the unread event count differs
					// from the last one reported.
					case 5:
						int g=m_commApis.GetUnReadEL();						
						if (UnReadEL!=g){
							cg= String.valueOf(g);
							showStr=getResources().getString(R.string.sdv_alertmsg1)+cg+getResources().getString(R.string.sdv_alertmsg2);
							generateNotification(spmDetailVC.this,showStr);
							UnReadEL=g;
						}
						break;
				}
	
    		}   	
    	}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and always goes through the same path as the Back button.
		if (keyCode == KeyEvent.KEYCODE_BACK)    {
			beforbackbtn();
			return true; // the confirm dialog decides; Yes runs back()
        } 
		return super.onKeyDown(keyCode, event);
	}
	

    
	private DetailHandler detailhandler;    
    /**
     * Sends the password in an auth request with detailhandler as the reply target.
     */
    void RequestPWDAuth(String inputStr){
    	StringBuilder PacketID=m_commApis.RequestPWDAuth(thisSmardo,inputStr);
		m_commApis.DetailGetMeterData(detailhandler,PacketID, thisSmardo,1);
    }
    
    /**
     * Does nothing when offline or when the dialog is already up. The auth check is marked as not
     * running while the user types. The dialog cannot be cancelled by tapping outside, so one of
     * its two buttons must close it.
     */
    public void ShowCFGPWDInputDigam(){    
        if(TUTKConnecting==false || Passdialog==true) return;
        m_commApis.setRunPWDAuth(false);	
        View promptsView = thisinflater.inflate(R.layout.authpwd, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisinflater.getContext());
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView
        		.findViewById(R.id.user_input);
        
        alertDialogBuilder.setTitle(getResources().getString(R.string.sdv_pwd))
        		.setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.sdv_start),
                  		
                  new DialogInterface.OnClickListener() {
                      // The negative button, labelled start, submits the input; anything shorter
                      // than 4 characters is sent as "NULL".
                      public void onClick(DialogInterface dialog, int id) {
                          // get user input and send it for authentication
                      	inpPWD=userInput.getText().toString();
                      	if (inpPWD.length()<4) inpPWD="NULL";
                      	m_commApis.setRunPWDAuth(true);
                      	RequestPWDAuth(inpPWD);
                      	Passdialog = false;
                      }
                  })
                .setPositiveButton(getResources().getString(R.string.cancel),
                  new DialogInterface.OnClickListener() {
                      // The positive button, labelled cancel, only closes the dialog.
                      public void onClick(DialogInterface dialog, int id) {
                    	 Passdialog = false;
                         dialog.dismiss();
                      }
                  });
 
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
        Passdialog = true;
    }
    

    
	/**
	 * Sends one meter request off the UI thread when connected, then stops the pull spinner on the
	 * UI thread without waiting for the reply.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			if (TUTKConnecting==true){
				StringBuilder PacketID=m_commApis.GetMeterData(thisSmardo);
				m_commApis.DetailGetMeterData(detailhandler,PacketID, thisSmardo,1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Notify Library that we're done refreshing
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
