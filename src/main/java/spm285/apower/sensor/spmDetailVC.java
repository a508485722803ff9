/*
 * Drives a detail screen for the device held in DetailVC.thisSmardo. It reads live values through
 * the shared DetailVC.m_commApis session and charts meter records kept in a local database.
 * onCreate binds views and calls initTUTKproc, which opens the session when the network is up. The
 * session result arrives in onAfterRunit, which starts a Timer; its TimeUpdateIVW task sends
 * requests, and the replies come back as DetailHandler messages that refresh the view. Segment
 * changes in onCheckedChanged set the static SelDate and SelIVW, then load chart rows into mData
 * on a worker thread. back and onDestroy cancel the timer and stop the session.
 */
package spm285.apower.sensor;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import spm285.apower.Constant;
import spm285.apower.MainActivity;
import spm285.apower.SttMsgHandler;
import spm285.apower.apower.MeterDB;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.smardodetail.calcost.CalCostDB;
import spm285.apower.smardodetail.calcost.CalcostFld;
import spm285.apower.ui.MarqueeTextView;
import spm285.apower.ui.flip.FlipAnimation;
import spm285.apower.ui.flip.FlipAnimationListener;
import spm285.apower.ui.segmented.SegmentedRadioGroup;

import stt.spm285.apower.R;

@SuppressLint("NewApi")
public class spmDetailVC extends Activity implements  RadioGroup.OnCheckedChangeListener, SttMsgHandler.AfterRun , View.OnClickListener, Animation.AnimationListener {
	Button Backbtn , DevConfigBtn, ResetCntBtn;
	RadioButton DayorNow;
	LinearLayout ConnectStatus;
	SegmentedRadioGroup segment4 , segment5;
	TextView l0, l1 , l2 , l3 , title;
	ListView thischart;
	ImageView status_client, inWANLabel;
    RadioButton costbtn;
	private List<Map<String, Object>> mData;
	private LayoutInflater thisinflater;
	private DetailHandler detailhandler;
	TextView devname;
	TableRow TabRowW, TabRowV , devnameTabRow;
	ProgressBar senpro, devClkWaiting;
	LinearLayout devClklayout;
	ShimmerTextView devClklabel;
	Shimmer shimmer;
	ImageView devClklabelImg, TempHumidityImg, CurrPFindex;
	TextView TempHumidityTxt;
	LinearLayout THLayout,PFLineLayout,PFValView;
	MarqueeTextView tv_marquee;
	ImageButton plugSWbtn;
	Animation animFadein;
	TextView wtickLabel, PFText;
	RelativeLayout schTimerItem,NotifyRuleItem, CalItem, WANItem, titleRlayout;
	ImageView LockLabel;
	SunView w1;
	CloudSunView w2;
	CloudView w3;
	WindView w4;
	CloudSnowView w5;
	/**
	 * SelIVW picks the quantity (0 to 4, set through segment5) and SelDate the range (0 day by
	 * hour, 1 week by day, 2 month by week, 3 year by month, set through segment4). Both are
	 * static, so every instance shares them, and onCreate resets both to 0.
	 */
	static int SelIVW=0, SelDate=0;
	/**
	 * Created only in onAfterRunit when the session reports OK, so null means no polling. back
	 * cancels it and sets it to null; onDestroy uses a non-null timer to tell that back did not
	 * run.
	 */
	Timer detailVCTimer;
	DisplayMetrics dm2;
	MeterDBOperate SmardoDBCtrl;
	Handler getDBhandler;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	ToggleButton ShowInDBSW;
	Boolean ShowTH = false;
	/**
	 * The ticker counts must match the digit strings in UpdateTickView ("%06d" and "%05d"), which
	 * are read one character per ticker by position.
	 */
	int _WTickersNum=6;
	int _VTickerNum=5;
	TextView[] _WTickers = new TextView[_WTickersNum];
	TextView[] _VTickers = new TextView[_VTickerNum];
	/**
	 * The dash strings differ from every digit, so the first UpdateTickView call flips every
	 * ticker; later calls flip only the digits that changed.
	 */
	String currCntE = "000000", oldCntE = "------", currVol = "00000", oldVol = "-----";
	/**
	 * TUTKConnecting is true only after the session reported OK. UpdatePause gates the timer's
	 * record and meter requests, and GetELPause gates its event-log request. AfterConnectSetOK
	 * lets the back button act once the first connect result is in.
	 */
	boolean AfterConnectSetOK=false, TUTKConnecting=false, UpdatePause=false, GetELPause=false;
	/**
	 * UnReadEL is the last unread event count seen, so a notification fires only on a change.
	 * GetIndex is the position in the timer's four-step cycle.
	 */
	int UnReadEL=0, GetIndex=0;
	/**
	 * Passdialog blocks a second password dialog while one is open. FinishupdateThisViewInfo moves
	 * the timer from repeated meter requests to its cycle after the first refresh that has current
	 * data.
	 */
	Boolean InitEntry=false, Passdialog = false, FinishupdateThisViewInfo = false;
	/**
	 * Written by a segment4 change and read later by the chart thread; sqlToday and sqlLastday are
	 * UTC hour strings in yyyy-MM-dd-HH form.
	 */
	String XLabel, sqlToday, sqlLastday;
    int ChartType = 0;    // 0:MeterDB  1:ElectricCost
    /**
     * Per-bucket energy sums as decimal strings, newest bucket first. DrawECdata clears the list
     * before each fill.
     */
    ArrayList<String> ECRawdataArray = new ArrayList<String>();
    /**
     * Unit price. showtotalCost replaces the default of 3.0, and GetCntEDta turns it into
     * hundredths when SelIVW is 4.
     */
    float yuan = 3.0f;
    Currency currency;
	
	private SttMsgHandler h;
	/**
	 * Called by SttMsgHandler when a connect attempt ends, and directly by initTUTKproc when
	 * offline. An interrupt status wins over the session's status. Only an OK status starts the
	 * timer (first tick after 600 ms, then every Constant.IVWUpdateTime) and sends the initial
	 * status request. The timer is created only when null, so a repeated OK callback does not
	 * start a second one.
	 */
	public void onAfterRunit() {
		Log.e("DetailVC"," onAfterRunit");
		
		if( SttMsgHandler.interruptit == SttMsgHandler.Stt_Conn_STATUS_Interrupt ) {
			TUTKConnecting = false;	
		}
				
		else if( DetailVC.m_commApis.ConnectStatus == SttMsgHandler.Stt_Conn_STATUS_OK ) {
			TUTKConnecting = true;
			if( detailVCTimer == null ) {
				detailVCTimer = new Timer();
				detailVCTimer.schedule( new TimeUpdateIVW(), 600, Constant.IVWUpdateTime);
				InitEntry = true;
			}//init timer
			GetInitStatusCMD();

		}
		else TUTKConnecting = false;
		
		// Mirrors the result into the shared device object so other users of DetailVC.thisSmardo
		// see the same connection state.
		DetailVC.thisSmardo.TUTKConnecting = TUTKConnecting;
		initShowInDBStatus();
		AfterConnectSetOK = true;
		// When not connected, showDevClk still shows whatever temperature and humidity the device
		// object holds and hides the progress bar.
		if(!TUTKConnecting)showDevClk();
	}	
	/**
	 * The trailing 1 passed with detailhandler is the same value DetailHandler treats as a view
	 * refresh.
	 */
	void GetInitStatusCMD( ) {
		StringBuilder PacketID = DetailVC.m_commApis.GetInitStatus(DetailVC.thisSmardo);
		DetailVC.m_commApis.DetailGetMeterData(detailhandler, PacketID, DetailVC.thisSmardo,1);
	}
	
	@Override
	public void onDestroy() {
		// Polling and the session end with the screen when it is closed without back().
		if(DetailVC.m_commApis != null ){
			if (detailVCTimer != null) { // still polling: back() did not run
				detailVCTimer.cancel();
				DetailVC.m_commApis.stopSess();
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * Loads the type table and writes the current DetailVC.thisSmardo into it; back calls this
	 * before finish while connected.
	 */
	void ModifyIt()	{
		SmardoTypeDB thisSmardoTypeDB = new SmardoTypeDB();
		SmardoTypeDB.LoadSmardoTypeDB();
		SmardoTypeDB.UpdateSmardoTypesDB( DetailVC.thisSmardo );
	}

	@Override
    public void onResume() {
        super.onResume();
        UpdatePause=false;
        onCheckedChanged( segment4 , R.id.seg4_one );

    }
	
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
                
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_smardodetail);
        thisinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SelIVW=0;
        SelDate=0;
        dm2= getResources().getDisplayMetrics();
       
        mData= new ArrayList<Map<String, Object>>();
        GetViewItemID();
        SetViewItemAdapter();
        SetViewItemListener();
        detailhandler = new DetailHandler();   
        initTUTKproc(); 
    }
    
    /**
     * True only when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    
	/**
	 * Online, it creates the SttMsgHandler once (h stays set, so later calls do nothing) and
	 * starts the connection for the device UUID, with the result coming back through onAfterRunit.
	 * Offline, it calls onAfterRunit at once, which then settles on the status SttMsgHandler and
	 * the session already hold, without a new attempt.
	 */
	void initTUTKproc() {
    	if( isOnline() ) {
		if( h == null ) {
			h = new SttMsgHandler(this);
			h.SttConnHandlerSetting( thisinflater );
			
			DetailVC.m_commApis.TUTKConn( h, DetailVC.thisSmardo.UUID);
		}
    	}else {
    		onAfterRunit();
    	}
	}
    
    @SuppressLint("NewApi")
	void GetViewItemID() {

		TempHumidityTxt = (TextView)findViewById(R.id.TempHumidityTxt);
        TempHumidityImg = (ImageView)findViewById(R.id.TempHumidityImg);
        THLayout = (LinearLayout)findViewById(R.id.THLayout);

    	Backbtn = (Button)findViewById(R.id.Backbtn);
    	Backbtn.setBackgroundResource(R.drawable.back_48);
    	Backbtn.setText("");
       
        title = (TextView)findViewById(R.id.Title);
        senpro = (ProgressBar)findViewById(R.id.sensorpro);
        w1= (SunView)   findViewById(R.id.weatherimg1);
        w2= (CloudSunView)   findViewById(R.id.weatherimg2);
        w3= (CloudView)   findViewById(R.id.weatherimg3);
        w4= (WindView)   findViewById(R.id.weatherimg4);
        w5= (CloudSnowView)   findViewById(R.id.weatherimg5);

    }
    
  /**
   * Walks every child of the row except the last. From each RelativeLayout it takes the first
   * child whose class is exactly TextView and stores it at the next free index. getClass is
   * compared, so subclasses of TextView are skipped. getArray needs room for every match, or an
   * ArrayIndexOutOfBoundsException follows. A layout with no match adds nothing.
   */
  void getTextViewArray( TableRow tabrowE, TextView[] getArray ) {
	  int j = 0;
	for( int i= 0 ; i< tabrowE.getChildCount()-1 ; i++  ) {
		if( tabrowE.getChildAt(i).getClass()==RelativeLayout.class ) {
			RelativeLayout getR = (RelativeLayout) tabrowE.getChildAt(i);
			
			for( int r= 0 ; r < getR.getChildCount() ; r++ ) {
				if( getR.getChildAt(r).getClass()==TextView.class ) {
					getArray[j]  = (TextView) getR.getChildAt(r);
					j++;
					break;
				}
			}//for(r)
		}//if
	}//for(i)
	  
  }
 
  
    void SetViewItemAdapter(){
    }
    
    void SetViewItemListener( ){
    	
    	
    	Backbtn.setOnClickListener(this);
    	
    	
    }
    
    /**
     * The text goes into xAxisLocations and the bar position into xAxisLabels. num must stay below
     * 13; GetCntEDta uses at most 12 slots, in the year view.
     */
    void Barchart_addLabel(int num ,int local , String ln){
        xAxisLocations[num]= ln;
        xAxisLabels[num]=local;
    }
    
    /**
     * Count of labels stored so far; GetCntEDta resets it to 0 at the start of each fill.
     */
    int xAxislabelNum = 0;
    Integer[] xAxisLabels = new Integer[13];
	String[] xAxisLocations = new String[13];
    
    
    /**
     * Moves c in place by Range units of the SelDate step (hour, day, week or month) and returns
     * it as a UTC yyyy-MM-dd-HH string, the same prefix compared against RecTime. The caller's
     * calendar changes, so repeated calls walk further back. Any other SelDate leaves c as it is.
     * Example: SelDate 1 and Range -1 turn hour 14 of one day into hour 14 of the day before.
     */
    String GetNextDate( int Range , Calendar c) {
    	  SimpleDateFormat df;
    	  df = new SimpleDateFormat("yyyy-MM-dd-HH");  
    	  df.setTimeZone( TimeZone.getTimeZone("UTC"));
	      switch( SelDate ) {
	      case 0:
	    	  c.add(Calendar.HOUR_OF_DAY,  Range );
	    	  break;
	      case 1:
	    	  c.add(Calendar.DATE,  Range );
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
    
    
   
    
    
    void GetCntEDta( Map<String, Object> map , Integer totalnum ) {
		SimpleDateFormat df;
		// Sent in the map as the cost per unit in hundredths. It defaults to 100; in cost mode it
		// is the price times 100, truncated by the cast, so a yuan of 3.0 gives 300 and 2.5 gives
		// 250.
		Integer costOfUnit = 100;
		df = new SimpleDateFormat("yyyy-MM-dd-HH");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		Calendar c = Calendar.getInstance();
		String today = df.format(c.getTime());
		String thisLabel = Constant.TranslateDateTime2(today, "MM/dd");
		// lastday starts equal to today, so the first label for ranges 1 to 3 is taken from the
		// current time.
		String lastday = new String(today);
		int i, local = 0, n = 0;

		long getsum, getMax, Tot = 0, getsumMax = 0, MaxVal = 0;
		xAxislabelNum = 0;
		// The device's meter database must be loaded by UUID before any GetQuery call below.
		SmardoDBCtrl = new MeterDBOperate();
		MeterDBOperate.LoadMeterDB(DetailVC.thisSmardo.UUID);

		// The first label sits at position 0: "HH:00" in the day view, the month in the year view
		// (or the year when the month is January), otherwise MM/dd.
		if (SelDate == 0) {
			thisLabel = String.format("%s:00",
					Constant.TranslateDateTime2(today, "HH"));
		} else if (SelDate == 3) {
			thisLabel = Constant.TranslateDateTime2(lastday, "MM");
			if( Integer.valueOf(thisLabel) == 1 ) {
				thisLabel = Constant.TranslateDateTime2(lastday, "yyyy");
			}
		} else {
			thisLabel = Constant.TranslateDateTime2(lastday, "MM/dd");
		}

		Barchart_addLabel(xAxislabelNum, local, thisLabel);
		xAxislabelNum++;
		
		if( SelIVW == 4 )  {
			costOfUnit = (int)(yuan*100.0f);
		}

		// Each pass steps the calendar back one unit and sums D5 over the window (lastday, today],
		// compared on the first 13 characters of RecTime ("yyyy-MM-dd-HH"); the lower bound is
		// exclusive, so buckets do not share their boundary hour.
		for (i = 1; i <= totalnum; i++) {

			// Stepping back before querying means bucket 1 ends at the current hour. In the day
			// view with 24 buckets, the bars cover the current hour and the 23 hours before it.
			lastday = GetNextDate( -1 , c);
			
			// Only rows whose SW column equals 49 count, and D5 is cast to integer before summing.
			String queryString = String
					.format("SELECT SUM(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE "
							+ "substr(RecTime,1,13) <= '%s' AND "
							+ "substr(RecTime,1,13) > '%s' AND "
							+ "SW='%d' ORDER BY RecTime DESC ", today, lastday,
							49);

			getsum = SmardoDBCtrl.GetQuery(queryString);
			ECRawdataArray.add( String.format("%d", getsum ));
			Tot += getsum;
			// n counts only buckets with a positive sum, so empty buckets do not lower the average
			// below.
			if (getsum > 0)
				n++;
			if (getsum > getsumMax)
				getsumMax = getsum;

			// The day view also labels bar 12. today has not yet moved in this pass, so the label
			// is the upper hour of bucket 12's window.
			if (i == 12 && SelDate == 0) {
				local = i;
				thisLabel = String
						.format("%s:00", Constant.TranslateDateTime2(today, "HH"));
				Barchart_addLabel(xAxislabelNum, local, thisLabel);
				xAxislabelNum++;
			}
			// Largest single D5 reading in the same window. MaxVal keeps the largest across all
			// buckets.
			queryString = String
					.format("SELECT MAX(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE "
							+ "substr(RecTime,1,13) <= '%s' AND "
							+ "substr(RecTime,1,13) > '%s' AND "
							+ "SW='%d' ORDER BY RecTime DESC ", today, lastday,
							49);

			getMax = SmardoDBCtrl.GetQuery(queryString);
			if (getMax > MaxVal)
				MaxVal = getMax;
			
			// last is not display (ea x label)
			if (SelDate != 0 && i != totalnum) {
				// Other ranges label bar i with the lower bound of its window. Skipping i ==
				// totalnum keeps the year view at 12 labels (the first plus 11), within the 13
				// slots.
				local = i;
				if (SelDate == 3) {
					thisLabel = Constant.TranslateDateTime2(lastday, "MM");
					if( Integer.valueOf(thisLabel) == 1 ) {
						thisLabel = Constant.TranslateDateTime2(lastday, "yyyy");
					}

				} else {
					thisLabel = Constant.TranslateDateTime2(lastday, "MM/dd");
				}
					
				Barchart_addLabel(xAxislabelNum, local, thisLabel);
				xAxislabelNum++;
			}

			// The next bucket ends where this one began, so the windows tile back in time without
			// gaps.
			today = lastday;

		}
		
		// After the loop i is totalnum + 1, so local is totalnum - 1 (23 in the day view); the
		// label is the start of the oldest bucket.
		if (SelDate == 0) {
			local = i - 2;
			thisLabel = String.format("%s", Constant.TranslateDateTime2(lastday,"MM/dd HH:mm"));
			Barchart_addLabel(xAxislabelNum, local, thisLabel);
			xAxislabelNum++;
		}
		
		map.put("costOfUnit",costOfUnit);
		// The average is taken over non-empty buckets and divided by 1000: Tot 6000 with n 3 gives
		// "2.000". With n 0 and Tot 0, the float division yields NaN, which is formatted as "NaN".
		String ECAvg = String.format("%3.3f", ((float) Tot / n)/1000.0f);
		map.put("ECAvg",ECAvg);
		// MaxYRange is the largest bucket sum and MaxEC the largest single reading, both divided
		// by 1000 and given three decimals.
		String MaxYRange = String.format("%3.3f", (float) getsumMax/1000.0f);
		map.put("MaxYRange",MaxYRange);
		String MaxEC = String.format("%3.3f", (float) MaxVal/1000.0f);
		map.put("MaxEC",MaxEC);
		
		
		
		// Readers of this map must use these exact key strings, including "totoalnum".
		map.put("xAxislabelNum",xAxislabelNum );
		map.put("xAxisLocations", xAxisLocations);
		map.put("xAxisLabels",xAxisLabels);
		map.put("totoalnum", totalnum);
		map.put("ECRawdataArray",ECRawdataArray);
		map.put("selIVW", SelIVW );
		map.put("selDate", SelDate );	
		map.put("smardo", DetailVC.thisSmardo );
		map.put("chartType", ChartType);
	}
    
    
    /**
     * Builds a one-map list for the energy or cost chart. It clears ECRawdataArray, picks the
     * bucket count from SelDate (24 hours, 7 days, 5 weeks or 12 months) and lets GetCntEDta fill
     * the map. Any other SelDate leaves totalnum at 0, so no buckets are added. It runs on the
     * chart thread started in onCheckedChanged.
     */
    private List<Map<String, Object>> DrawECdata() { 
    	ECRawdataArray.clear();
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	Map<String, Object> map = new HashMap<String, Object>();
    	
    	Integer totalnum=0;
    	switch( SelDate ) {
    
	    case 0:
	    totalnum=24;
	    break;
	    case 1:
	    totalnum=7;
	    break;
	    case 2:
	    totalnum=5;
	    break;
	    case 3:
	    totalnum=12;
	    break;
    	}	
    	
    	 	
    	
    	GetCntEDta( map , totalnum );
	    list.add(map);     	    	
    	return list;
    }
    

    /**
     * Reads every meter row whose RecTime hour prefix lies in [lastday, today] into one map,
     * newest first. Unlike GetCntEDta, both ends are inclusive and there is no SW filter. It
     * copies the totals and maxima held in MeterDBOperate's static fields into the shared device
     * and derives the start and end axis labels from the rows found.
     */
    private List<Map<String, Object>> GetMTData( String today ,String lastday , String XLabel ) { 
       	
       	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("title", DetailVC.thisSmardo.DevName);
    	map.put("selIVW", SelIVW );
    	map.put("selDate", SelDate );	
    	map.put("smardo", DetailVC.thisSmardo );
    	map.put("chartType", ChartType);     
		map.put("xLabelStart", "");
		map.put("xLabelEnd", "");

		SmardoDBCtrl = new MeterDBOperate();
		MeterDBOperate.LoadMeterDB(DetailVC.thisSmardo.UUID);
		String sql = String.format("SELECT * FROM MeterDB WHERE " +
				"substr(RecTime,1,13) <= '%s' AND " +
				"substr(RecTime,1,13) >= '%s' " +
				"ORDER BY RecTime DESC ",today,lastday);
		
		List<MeterDB> currMTDBs = MeterDBOperate.getAllMeterDatabySQLStr( sql );
		map.put("currMTDBs", currMTDBs );
		
		list.add(map);
		DetailVC.thisSmardo.TotMIN= MeterDBOperate.TotMIN;
		DetailVC.thisSmardo.TotD3= MeterDBOperate.TotD3;
		DetailVC.thisSmardo.TotD2= MeterDBOperate.TotD2;
		DetailVC.thisSmardo.TotD1= MeterDBOperate.TotD1;
		DetailVC.thisSmardo.MaxD1= MeterDBOperate.MaxD1;
		DetailVC.thisSmardo.MaxD2= MeterDBOperate.MaxD2;
		DetailVC.thisSmardo.MaxD3= MeterDBOperate.MaxD3;
		
		
		// Label format per range: the day view shows hours and minutes, week and month show the
		// day, and the year view shows year and month.
		String _DF = "MM/dd";
		String XLabel_start= XLabel;
		String XLabel_end;
		
		switch( SelDate ) {
        
	    case 0:
    	_DF = "MM/dd HH:mm";
	    break;
	    case 1:
    	_DF = "MM/dd";
	    break;
	    case 2:
    	_DF = "MM/dd";
	    break;
	    case 3:
    	_DF = "yyyy/MM";
	    break;
    	}	
		
		
		// Rows are sorted newest first, so index 0 gives the start label and the last row gives
		// the end label. With no rows, the start stays the XLabel set in onCheckedChanged and the
		// end is empty.
		if( currMTDBs.size() > 0 ) {
			MeterDB LastMT = currMTDBs.get( currMTDBs.size()-1 );
			XLabel_end = Constant.TranslateDateTime( LastMT.RecTime , _DF );			
			MeterDB FirstMT = currMTDBs.get( 0 );
			XLabel_start = Constant.TranslateDateTime( FirstMT.RecTime , _DF );
		}


		else 
			XLabel_end = "";
		
		map.put("xLabelStart", XLabel_start);
		map.put("xLabelEnd", XLabel_end);
		// Total of D5 over the same inclusive range, stored in TotD5.
		sql = String.format("SELECT SUM(CAST(D5 as integer) )  AS TOTAL FROM MeterDB WHERE " +
				"substr(RecTime,1,13) <= '%s' AND " +
				"substr(RecTime,1,13) >= '%s' " +
				"ORDER BY RecTime DESC ",today,lastday);
	    DetailVC.thisSmardo.TotD5= SmardoDBCtrl.GetQuery( sql );
	    DetailVC.thisSmardo.TotD3= MeterDBOperate.TotD3;
	    DetailVC.thisSmardo.TotMIN= MeterDBOperate.TotMIN;
		DetailVC.thisSmardo.MaxD3= MeterDBOperate.MaxD3;
		
    	return list;
    }
    
  @Override
  @SuppressLint("NewApi")
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       
	     if( resultCode == -1 && data.getStringExtra("Reset").equals("YES") ){
	     Backbtn.callOnClick();
	     }   
	   
         if( resultCode == 1 && data.getStringExtra("UpdateUI").equals("YES") ) {
         updateThisViewInfo();
         }
    }
    
    /**
     * When not connected, it just finishes. When connected, it pauses the timer's requests first,
     * detaches the handler callback, stops the session, then cancels the timer and sets it to null
     * so onDestroy does not stop the session again. It saves the device through ModifyIt and
     * finishes.
     */
    void back( ) {
    		if(!TUTKConnecting) {
    		finish();
    		}
    		else {
    			UpdatePause = true;
    			GetELPause = true;
    			h.SetAfterRunitTonull();
    			if(DetailVC.m_commApis != null ){
    				DetailVC.m_commApis.stopSess();
    			}    			
    			if( detailVCTimer != null ) {
    				detailVCTimer.cancel();
    				detailVCTimer = null;
    			}
    			
    			ModifyIt();
    			finish();
    		}
    	
    }
    
    /**
     * Sets both pause flags so the timer sends nothing while the question is open. Yes runs
     * back(); Cancel clears the flags and polling resumes. When not connected, back() runs at
     * once, before the dialog is built.
     */
    void beforbackbtn( View v) {
    	UpdatePause = true;
    	GetELPause = true;
    	
    	if(!TUTKConnecting) {
    		back();
    		}
         
           AlertDialog dialogbk = new AlertDialog.Builder(v.getContext())
              .setInverseBackgroundForced(true)
              .setIcon(R.drawable.back_48)
              .setTitle( getResources().getString(R.string.tips_warning) )
              .setMessage( getResources().getString(R.string.sdv_leave) )
              .setPositiveButton( getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
            	  back();
              }})
              .setNegativeButton( getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {		
   		public void onClick(DialogInterface dialog, int which) {
   			UpdatePause = false;
   			GetELPause =false;      			
   		}      			
   	})
              .create();
           dialogbk.show();	
    }
    
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.Backbtn && AfterConnectSetOK ){
			beforbackbtn( v );
		}
		else if( DetailVC.m_commApis.GetcfgAuthRst() == false && TUTKConnecting && DetailVC.m_commApis.GetRunPWDAuth() == false )
			ShowCFGPWDInputDigam();
		
		
	}
	     	  
	 /**
	  * Asks for confirmation; on Yes it sends the counter reset command, and the reply comes back
	  * through detailhandler like every other request here.
	  */
	 void RstCntEDialog( View v) {
		 AlertDialog dialog = new AlertDialog.Builder(v.getContext())
		 .setInverseBackgroundForced(true)
		 .setIcon(R.drawable.e_rstbtn)
		 .setTitle( getResources().getString(R.string.tips_warning) )
		 .setMessage( getResources().getString(R.string.sdv_rc) )
		 .setPositiveButton( getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
		 
		 StringBuilder PacketID1 = DetailVC.m_commApis.RunResetECntCMD( DetailVC.thisSmardo );
		 DetailVC.m_commApis.DetailGetMeterData( detailhandler, PacketID1, DetailVC.thisSmardo,  1 );
		                               
		 }})
		 .setNegativeButton( getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}})
		 .create();
		 dialog.show();
		}
	 
	 /**
	  * One-button information dialog built on the inflater's context; the button only closes it.
	  */
	 void showAlertDialog( Integer drawID , String msg ) {
		 AlertDialog dialog = new AlertDialog.Builder(thisinflater.getContext())
		    .setInverseBackgroundForced(true)
		    .setIcon( drawID )
		    .setTitle( getResources().getString(R.string.tips_warning) )
		    .setMessage( msg )
		    .setPositiveButton( getResources().getString(R.string.btn01), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
		   	 
		                                             
		    }})   
		    .create();
		    dialog.show();
	 }
	 
	 /**
	  * Refuses to switch while a timer or a schedule is running, and shows which one. Otherwise it
	  * changes PlugSW locally first: when it equals the string of 48 it becomes Relay_ON, and any
	  * other value, null included, gives Relay_OFF. Then it starts the matching rotation and sends
	  * MakeOnOffCMD, which is built from the updated device.
	  */
	 void SetPlug(){  
		 if( DetailVC.thisSmardo.TimerRunning != null && DetailVC.thisSmardo.TimerRunning.equals("YES") ) {
			 Integer drawID = R.drawable.alarm;
			 showAlertDialog( drawID , getResources().getString(R.string.sdv_timerun) );
		 }
		 else if( DetailVC.thisSmardo.isSchEN != null && DetailVC.thisSmardo.isSchEN.equals("YES") ) {
			 Integer drawID = R.drawable.status_bell;
			 showAlertDialog( drawID , getResources().getString(R.string.sdv_schrun) );
		 }
		 else {
			 
			 if( Integer.toString( 48 ).equals( DetailVC.thisSmardo.PlugSW ) ) {
				 DetailVC.thisSmardo.PlugSW=Integer.toString( Constant.Relay_ON );
				 animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pos_rotation);
			 	 
			 }
			 else {
				 DetailVC.thisSmardo.PlugSW=Integer.toString( Constant.Relay_OFF );
				 animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.nav_rotation);
				 
			 }
			 
			 plugSWbtn.startAnimation(animFadein);
			 
			 StringBuilder PacketID1 = DetailVC.m_commApis.MakeOnOffCMD( DetailVC.thisSmardo );
	     	DetailVC.m_commApis.DetailGetMeterData( detailhandler, PacketID1, DetailVC.thisSmardo,  1 );
			 
		 }
	 }
	 
	/**
	 * Picks the quantity by SelIVW: 0 gives W, 2 gives A, 3 gives kWh with the reset button shown,
	 * and 1 or any other value gives W. It scales by 100, rounds and pads to six digits, then
	 * flips only the tickers whose digit changed. Example: 7.5 W gives 750 and "000750". A value
	 * of 10000 or more yields seven characters, of which only the first six are shown, and a
	 * negative value puts a minus sign in the first place.
	 */
	void UpdateTickView() {
		double showEnt = DetailVC.thisSmardo.toCurrE()* 100.0;
		switch(SelIVW)
		{
		case 0:
		ResetCntBtn.setVisibility( View.INVISIBLE );
		wtickLabel.setText( "W" );
		showEnt = DetailVC.thisSmardo.toCurrW()* 100.0;
		break;
		
		case 2:
		ResetCntBtn.setVisibility( View.INVISIBLE );
		wtickLabel.setText( "A" );
		showEnt = DetailVC.thisSmardo.toCurrI()* 100.0;
		break;		
		
		case 3:
		ResetCntBtn.setVisibility( View.VISIBLE );
		wtickLabel.setText( "kWh" );
		
		showEnt =DetailVC.thisSmardo.CntE* 100.0;
		break;		
		
		default:
		ResetCntBtn.setVisibility( View.INVISIBLE );
		wtickLabel.setText( "W" );
		showEnt = DetailVC.thisSmardo.toCurrW()* 100.0;
		break;
		}
	 
			currCntE = String.format("%06d", Math.round(showEnt));
			 
			for( int i=0; i < _WTickersNum;++i) {
				String GetCurrChar = currCntE.substring(i, i+1 );
				String GetOldChar = oldCntE.substring(i, i+1 );
				if( !GetCurrChar.equals( GetOldChar ))
					updateTicker ( _WTickers[i] , GetCurrChar );		 
			}
			oldCntE = currCntE;
			
			// Voltage uses five digits the same way: 230.0 V gives 23000 and "23000".
			showEnt = DetailVC.thisSmardo.toCurrV()* 100.0;
			currVol= String.format("%05d", Math.round(showEnt));
				 
			for( int i=0; i < _VTickerNum;++i)
			{
				String GetCurrChar = currVol.substring(i, i+1 );
				String GetOldChar = oldVol.substring(i, i+1 );
				 
				if( !GetCurrChar.equals( GetOldChar ))
				updateTicker ( _VTickers[i] , GetCurrChar );		 
			}
				oldVol = currVol;
        }
	
	  /**
	   * Rotates the view from 0 to 90 degrees about its centre over a random 100 to 2099 ms, so
	   * the digits flip out of step. The new digit is handed to the FlipAnimationListener, which
	   * is given the view and receives this animation's callbacks. Before layout, width and height
	   * are 0, so the centre is at the corner.
	   */
	  void updateTicker ( TextView fliptxtView , String NewNum )
		{
			// Prepare the properties
			float centerX = fliptxtView.getWidth() / 2.0f;
			float centerY = fliptxtView.getHeight() / 2.0f;
	 
			// Create a new 3D rotation
			FlipAnimation rotation = new FlipAnimation( 0 , 90 , centerX, centerY);
			FlipAnimationListener rotlist = new FlipAnimationListener(fliptxtView);
	 
			rotation.setDuration((int) (Math.random() * 2000) + 100 );
			rotation.setFillAfter(false);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(rotlist);
			
			rotlist.setText(NewNum);
			fliptxtView.startAnimation(rotation);
		}
	  
	  
	  /**
	   * Posts with id 0, so each new notification replaces the previous one. A tap opens
	   * MainActivity with CLEAR_TOP and SINGLE_TOP, so an existing instance is brought to the top
	   * rather than stacked. The notification cancels itself when tapped and uses the default
	   * sound and vibration.
	   */
	  private static void generateNotification(Context context, String message) {
			 int icon = R.drawable.icon;
			 long when = System.currentTimeMillis();
			 NotificationManager notificationManager = (NotificationManager)
			 context.getSystemService(Context.NOTIFICATION_SERVICE);
			 Notification notification = new Notification(icon, message, when);
			 String title = context.getString(R.string.app_name);
			 Intent notificationIntent = new Intent(context, MainActivity.class);
			 notificationIntent.setFlags(
			 Intent.FLAG_ACTIVITY_CLEAR_TOP |
			 Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 PendingIntent intent =
			 PendingIntent.getActivity(context, 0, notificationIntent, 0);
			 notification.setLatestEventInfo(context, title, message, intent);
			 notification.flags |= Notification.FLAG_AUTO_CANCEL;
			 notification.defaults |= Notification.DEFAULT_SOUND;
			 notification.defaults |= Notification.DEFAULT_VIBRATE;
			 notificationManager.notify(0, notification);
	    }
	  
	  /**
	   * Created in onCreate on the UI thread, so its messages run there even when the timer thread
	   * triggered them, and views may be touched. strMsg is only ever "", so the null check always
	   * passes and msg.what alone selects the action.
	   */
	  public class DetailHandler extends Handler{
			private String strMsg="";
			@Override
			public void handleMessage(Message msg) {
					DetailupdateMsg(strMsg, msg.what);
					super.handleMessage(msg);
			}			
			void DetailupdateMsg(String strMsg, int nMsgType) {
					if ( strMsg!= null) {		
							switch(nMsgType) {
							case 1:
								updateThisViewInfo();
								break;
								
							case 5:
								// Notifies on any change of the unread count, up or down. Because
								// UnReadEL starts at 0, the first nonzero count after start raises
								// a notification.
								int g = DetailVC.m_commApis.GetUnReadEL();
								if(UnReadEL != g ){
									String cg = String.valueOf(g);									
									String showStr = getResources().getString(R.string.sdv_alertmsg1)+cg+
											getResources().getString(R.string.sdv_alertmsg2);
									generateNotification( spmDetailVC.this  , showStr );
									UnReadEL =g;
								}
								break;
							}
					}
			}
			
		}
	  
	  
	  /**
	   * Sends one meter request from a background thread when connected; the reply goes to
	   * detailhandler. It returns nothing for onPostExecute.
	   */
	  private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            if( TUTKConnecting == true )
            {
            	StringBuilder PacketID = DetailVC.m_commApis.GetMeterData( DetailVC.thisSmardo );
            	DetailVC.m_commApis.DetailGetMeterData( detailhandler, PacketID, DetailVC.thisSmardo,  1 );
            	
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
        }
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		if( group == segment4) {
			SimpleDateFormat df;
	        SimpleDateFormat sdf;
	        
	        
			df = new SimpleDateFormat("yyyy-MM-dd-HH");  
			df.setTimeZone( TimeZone.getTimeZone("UTC"));
			
			
       		Calendar c = Calendar.getInstance();
			String today = df.format(c.getTime());
			if( checkedId==R.id.seg4_one ) 
				
			{
				sdf = new SimpleDateFormat("MM/dd HH:mm");
				XLabel = sdf.format( c.getTime() );
				SelDate=0;	
				// One day back: because GetMTData's range is inclusive at both ends, the day view
				// spans 25 hour prefixes, from hour H of yesterday to hour H today.
				c.add(Calendar.DATE, -1);
			}
			else if( checkedId==R.id.seg4_two ) {
				sdf = new SimpleDateFormat("MM/dd");
				XLabel = sdf.format( c.getTime() );
				
    			SelDate=1;	
    			// Six days back, so together with today the week view spans 7 days.
    			c.add(Calendar.DATE, -6);
			}
			else if( checkedId==R.id.seg4_three ) {
				sdf = new SimpleDateFormat("MM/dd");
				XLabel = sdf.format( c.getTime() );
				
				SelDate=2;	
				c.add(Calendar.MONTH, -1);
			}
			else if( checkedId==R.id.seg4_four ) {
				sdf = new SimpleDateFormat("yyyy/MM");
				XLabel = sdf.format( c.getTime() );
				SelDate=3;	
				c.add(Calendar.YEAR, -1);
			}
				
			String lastday = df.format(c.getTime());


				sqlToday = today;
				sqlLastday = lastday;
	         
		}
		
		
		
		if( group == segment5) {				
			switch( checkedId )
	        {
	        case R.id.one:
	        	ChartType=0; //MeterData Chart
	        	SelIVW=0;
	        break;
	        
	        case R.id.two:
	        	ChartType=0; //MeterData Chart
	        	SelIVW=1;
	        break;
	        
	        case R.id.three:
	        	ChartType=0; //MeterData Chart
	        	SelIVW=2;
	        break;
	        case R.id.four:
	        	ChartType=1; //ElectricCost Chart
	        	SelIVW=3;
	        break;
	        case R.id.five:
	        	ChartType=1; //ElectricCost Chart
	        	SelIVW=4;
	        break;
	        }
		}
		
		
		ProgressDialog chartwaitDialog = ProgressDialog.show( spmDetailVC.this, getResources().getString(R.string.con_info), 
				     getResources().getString(R.string.con_msg) );
		
		// A new handler replaces the field on each call. The chart thread reads the field when it
		// sends, so it reaches the handler that is current at that moment.
		getDBhandler = new Handler() {
	        public void handleMessage(android.os.Message msg) {		        	
	        	if( msg.what == 1) {
	                super.handleMessage(msg);            		
	        		chartwaitDialog.dismiss();
	        	}	        	
	        }
	    };
	    
	    // load the chart data off the UI thread, then close the wait dialog
        Thread DrawchartTHX = new Thread() {
 		   // ChartType and the sql fields are read when the thread runs, so they must already be
 		   // set by the code above. mData is replaced whole rather than changed in place.
 		   public void run() {
 			  if( ChartType ==0 )	 			   
 			  mData = GetMTData( sqlToday,sqlLastday , XLabel);
 			   else
 			  mData = DrawECdata();
 			   
 			  Message message = new Message();
	              message.what = 1;
	              getDBhandler.sendMessage(message);
 		   }
 		};
 		DrawchartTHX.start();
 		
	}
	
	/**
	 * The icon shows only when more than one client is online.
	 */
	void showOnlineClient() {
		if( DetailVC.thisSmardo.OnlineClient > 1 )
			status_client.setVisibility( View.VISIBLE);
		else 
			status_client.setVisibility( View.INVISIBLE );
	}
	
	void showIsinWAN() {
		if( DetailVC.thisSmardo.inWAN.equals("YES") ) {
			inWANLabel.setVisibility( View.VISIBLE );
		}
		else { 
			inWANLabel.setVisibility( View.INVISIBLE );
		}
	}
	
	
	
	/**
	 * The lock image shows when the session has no config authorisation, and the unlock image
	 * otherwise.
	 */
	void showLockstatus() {
		LockLabel.setVisibility( View.VISIBLE );
		if( DetailVC.m_commApis.GetcfgAuthRst() == false )
		LockLabel.setImageResource( R.drawable.lock );
		else
		LockLabel.setImageResource( R.drawable.unlock );
	}
	
	void initShowInDBStatus() {
	}
	

	
	/**
	 * Loads the cost table. A field whose UUID is still "NULL" gets this device's UUID and a
	 * default price of "3.0", and is inserted. Yuan1 is then parsed into yuan for the cost chart;
	 * a non-numeric value throws NumberFormatException. The currency symbol comes from the default
	 * locale, and Currency.getInstance throws IllegalArgumentException when that locale has no
	 * country.
	 */
	void showtotalCost() {
		CalCostDB thisCalCostDB = new CalCostDB();
		thisCalCostDB.LoadCalCostDB();
		CalcostFld thiscalcostFld = new CalcostFld(); 
		
		if(thiscalcostFld.UUID.equals("NULL")){
			thiscalcostFld.UUID = DetailVC.thisSmardo.UUID;
			thiscalcostFld.Yuan1= "3.0";
			thisCalCostDB.insertCalCostDB( thiscalcostFld );			
		}
		yuan =Float.parseFloat( thiscalcostFld.Yuan1 );
		
		currency = Currency.getInstance(Locale.getDefault());
        costbtn.setText(getResources().getString( R.string.seg_cost )+currency.getSymbol());
	}
	
	/**
	 * Refreshes only when connected and the device already holds a current value (CurrI not null).
	 * The first such refresh sets FinishupdateThisViewInfo, which switches TimeUpdateIVW into its
	 * cycle.
	 */
	void updateThisViewInfo() {
		if( TUTKConnecting == true && DetailVC.thisSmardo.CurrI != null ) {
		    showDevClk();
			if( FinishupdateThisViewInfo == false )
				FinishupdateThisViewInfo = true;

			}
	}
	
	/**
	 * Shows the PF value as two digits and picks a background by band: 80 and up pfgreen, 40 to 79
	 * pforgan, 11 to 39 pfred, 10 and below pfgray. The text is set before the cap at 99, so 100
	 * still shows "100".
	 */
	void UpdatePowerFacter() {
		
				int NowPF = DetailVC.thisSmardo.toCurrPFInt();
				String pfVal = String.format("%02d", NowPF );
				PFText.setText(pfVal);
				
				if( NowPF >=80 )
					PFValView.setBackgroundResource(R.drawable.pfgreen );
				else if( NowPF >=40 )
					PFValView.setBackgroundResource(R.drawable.pforgan );
				else if( NowPF >10 )
					PFValView.setBackgroundResource(R.drawable.pfred );
				else PFValView.setBackgroundResource(R.drawable.pfgray );
				
				// After the cap, API 11 and later place the marker at x = 99 - PF (PF 85 gives
				// 14). Older versions use PF as the left margin of a 32 by 32 layout.
				NowPF = NowPF>99?99:NowPF;
			    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
					CurrPFindex .setX( 99-NowPF );
				}
				else {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( 32 , 32 );
					layoutParams.setMargins( NowPF, 0, 0, 0); 
					CurrPFindex.setLayoutParams( layoutParams );
				}
				
	}
	
	
	/**
	 * When the device reports a hazard, it locks through the session, turns the title bar and the
	 * name row red and replaces the device name with a text for the hazard type; an unknown type
	 * shows "other..". Nothing in this method restores the normal look when isHazard is false.
	 */
	void CheckHazard(  ) {
		if( DetailVC.thisSmardo.isHazard ) {
			DetailVC.m_commApis.LockNow(  );
			String showHazrdtxt;
			switch( DetailVC.thisSmardo.Hazardtype ) {
			case Constant.Hazardtype_Overload:
				showHazrdtxt= "Hazard! Overload";
			break;
			case Constant.Hazardtype_shortcurr:
				showHazrdtxt= "Short Current";
			break;
			case Constant.Hazardtype_eraseFlash:
				showHazrdtxt= "Erase Flash";
			break;
			default:
				showHazrdtxt= "other..";
			break;
			}
			
			
			titleRlayout.setBackgroundResource(R.color.ios_red_light);
			title.setText( getResources().getString(R.string.sdv_warm) );
						
			devnameTabRow.setBackgroundResource(R.color.ios_red_light);
			devname.setText( showHazrdtxt );	
			
		}
	}
	
	
    /**
     * Shows temperature and humidity and chooses one of five weather views from calPlugssdFloat.
     * It always hides the progress bar at the end, including when nothing else is shown.
     */
    void showDevClk(){
		String mstrDate = getResources().getString(R.string.txt_updating);

				if( TUTKConnecting == true ) {
				if(DetailVC.thisSmardo.SPM285systemTime!=null) {
				}
				}
				else {
					if( !AfterConnectSetOK ) {
					}
				}
				
				float gettemp = DetailVC.thisSmardo.toCurrTempFloat();
				
				float getHumidity = DetailVC.thisSmardo.toCurrHumidityFloat();
				
				float ssd =(float) DetailVC.thisSmardo.calPlugssdFloat();
				
				// && binds tighter than ||, so this reads as (both 0) or temperature -404. Either
				// case skips the display, as does a humidity of -404 below.
				if( gettemp == 0 && getHumidity == 0 || gettemp == -404) {
					
				}
				else {
					String Tempsym = String.format("%2.1f", gettemp );
					if( getHumidity == -404 ) {
					}
					else {
						String Humisym = String.format("%2.0f%%", getHumidity );
						
						// Example: 25.3 and 60 give "25.3℃   60%".
						String THShow = String.format("%s%s%s", Tempsym,"\u2103   ",Humisym );
						
						// The bands are tested one after another, not as else-if. An ssd of
						// exactly 80 matches both the first and the second test, and the later one
						// wins, showing w2. A NaN ssd matches none and leaves the views as they
						// were.
						if( ssd >=80 )
						{
							w1.setVisibility( View.VISIBLE );
							w1.strokeColor = Color.parseColor("#FF3937");
							w2.setVisibility( View.GONE );
							w3.setVisibility( View.GONE );
							w4.setVisibility( View.GONE );
							w5.setVisibility( View.GONE );
						}
						if(ssd >=75 && ssd <=80 )
						{
							w2.setVisibility( View.VISIBLE );
							w2.strokeColor = Color.parseColor("#FF3937");
							w1.setVisibility( View.GONE );
							w3.setVisibility( View.GONE );
							w4.setVisibility( View.GONE );
							w5.setVisibility( View.GONE );
						}
						if(ssd >=59 && ssd < 75  )
						{
							w3.setVisibility( View.VISIBLE );
							w2.setVisibility( View.GONE );
							w1.setVisibility( View.GONE );
							w4.setVisibility( View.GONE );
							w5.setVisibility( View.GONE );
						}
						if(ssd >=39 && ssd < 59 )
						{
							w4.setVisibility( View.VISIBLE );
							w2.setVisibility( View.GONE );
							w3.setVisibility( View.GONE );
							w1.setVisibility( View.GONE );
							w5.setVisibility( View.GONE );
						}
						if(ssd < 39 )
						{
							w5.setVisibility( View.VISIBLE );
							w2.setVisibility( View.GONE );
							w3.setVisibility( View.GONE );
							w4.setVisibility( View.GONE );
							w1.setVisibility( View.GONE );
						}
									 
								 		
						THLayout.setVisibility(View.VISIBLE);
						TempHumidityTxt.setText( THShow );
						
					}
				}
				senpro.setVisibility( View.INVISIBLE);
				
	}
  	
  	/**
  	 * Sends the entered password as an authorisation request; the reply arrives through
  	 * detailhandler.
  	 */
  	void RequestPWDAuth( String inputStr ) {
  		StringBuilder PacketID = DetailVC.m_commApis.RequestPWDAuth( DetailVC.thisSmardo, inputStr );
  		
    	DetailVC.m_commApis.DetailGetMeterData( detailhandler, PacketID, DetailVC.thisSmardo,   1 );
  	}
  	
  	/**
  	 * Opens only when connected and no password dialog is showing. Passdialog is set right after
  	 * show so repeated clicks do not stack dialogs. The negative button starts the request and the
  	 * positive one cancels. Input shorter than 4 characters is sent as the literal "NULL".
  	 * setRunPWDAuth(true) marks a request in flight, which onClick checks before opening another
  	 * dialog.
  	 */
  	public void ShowCFGPWDInputDigam() {
			if( TUTKConnecting == true && Passdialog == false ) {
				DetailVC.m_commApis.setRunPWDAuth( false );

				View promptsView = thisinflater.inflate( R.layout.authpwd , null ); 

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( thisinflater.getContext() );

				alertDialogBuilder.setView(promptsView);
				final EditText userInput = (EditText) promptsView.findViewById( R.id.user_input );
				
				alertDialogBuilder
					.setTitle( getResources().getString( R.string.sdv_pwd ) )
					.setCancelable(false)
					.setNegativeButton( getResources().getString( R.string.sdv_start ),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								String inpPWD = userInput.getText().toString();
								if( inpPWD.length() < 4 ){
									inpPWD = new String( "NULL" );
								}
								
								DetailVC.m_commApis.setRunPWDAuth( true );
								RequestPWDAuth( inpPWD );
								Passdialog = false;
								
							}
						})
					.setPositiveButton( getResources().getString( R.string.cancel ),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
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
  		
		
	}

  	
  	
	
	/**
	 * Runs on the Timer's own thread and only builds requests; their replies reach detailhandler
	 * on the UI thread. Until the first refresh with data, every tick asks for meter data.
	 */
	class TimeUpdateIVW extends TimerTask 
	{
		@Override
		public void run() {
				if( FinishupdateThisViewInfo == false ) {
					StringBuilder PacketID = DetailVC.m_commApis.GetMeterData( DetailVC.thisSmardo );
					DetailVC.m_commApis.DetailGetMeterData( detailhandler, PacketID, DetailVC.thisSmardo,  1 );
				}
				else {
					// cycle: next record, meter data, event log, idle
					GetIndex++;
		            // Entering the cycle with GetIndex at 0, the ticks go 1 meter data, 2 event
		            // log, 3 nothing, then 4 wraps to 0 for the next record and flips ShowTH. So
		            // one record fetch happens every four ticks.
		            if( GetIndex > 3 ) {
		            	ShowTH = !ShowTH;
		            	GetIndex=0;
		            }
		            switch( GetIndex ) {
		            case 0:
		            	if( UpdatePause == false ) {
		            		StringBuilder PacketID = DetailVC.m_commApis.CMD_NextMTDBRec( DetailVC.thisSmardo );
		            		DetailVC.m_commApis.AfterGetNextMTDBRec( detailhandler, PacketID, DetailVC.thisSmardo,   1 );
		            		
		            	}
		            break;
		            case 1:
		            	if( UpdatePause == false ) {
		            		StringBuilder PacketID = DetailVC.m_commApis.GetMeterData( DetailVC.thisSmardo );
		            		DetailVC.m_commApis.DetailGetMeterData( detailhandler, PacketID, DetailVC.thisSmardo,   1 );
		            		
		            	}
		            break;
		            case 2:
		            	if( GetELPause == false ) {
		            		StringBuilder PacketID = DetailVC.m_commApis.GetELProcess( DetailVC.thisSmardo );
		            		DetailVC.m_commApis.AfterGetELData( detailhandler, PacketID, DetailVC.thisSmardo, 1);
		            	}
		            break;
		            }
				
				}
			
		}		 
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the plug rotation counts here. The image follows the PlugSW that SetPlug already
		// changed before starting the animation.
		if( animation == animFadein )
		{
			if( Integer.valueOf(DetailVC.thisSmardo.PlugSW) == Constant.Relay_ON )
				plugSWbtn.setBackgroundResource(R.drawable.on);
			else 
				plugSWbtn.setBackgroundResource(R.drawable.off);	
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
		
	}
	
}
