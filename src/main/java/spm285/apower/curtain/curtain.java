/*
 * Runs the detail screen for a curtain device. It opens a session through DetailVC.m_commApis,
 * polls the device on a timer, shows curtain state from the shared DetailVC.thisSmardo record, and
 * charts meter readings stored in a local database. onCreate binds the views and starts the
 * connection, and SttMsgHandler later calls onAfterRunit. On success, onAfterRunit starts the
 * TimeUpdateIVW timer and asks for the initial status. Each command and poll hands detailhandler
 * to m_commApis, and DetailHandler refreshes the views on the main thread. Chart ranges are
 * queried on a worker thread while a loading dialog is shown, and back() or onDestroy ends the
 * timer and the session.
 */
package spm285.apower.curtain;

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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.todddavies.components.progressbar.ProgressWheel;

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

import spm285.apower.Constant;
import spm285.apower.MainActivity;
import spm285.apower.SttMsgHandler;
import spm285.apower.apower.MeterDB;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.smardodetail.DetailRawDataTabVC;
import spm285.apower.smardodetail.DetailVC;
import spm285.apower.smardodetail.Schedule.SchTabContrl;
import spm285.apower.smardodetail.calcost.CalCostDB;
import spm285.apower.smardodetail.calcost.CalCostTabVC;
import spm285.apower.smardodetail.calcost.CalcostFld;
import spm285.apower.smardodetail.drawchartAdapter;
import spm285.apower.smardodetail.namesetting.NameSettingVC;
import spm285.apower.smardodetail.network.WANTabVC;
import spm285.apower.smardodetail.rule.rulelistTabVC;
import spm285.apower.ui.MarqueeTextView;
import spm285.apower.ui.segmented.SegmentedRadioGroup;

import stt.spm285.apower.R;

/**
 * The activity is its own listener for the segmented controls, the connection callback, view
 * clicks and animations, so each registration in SetViewItemAdapter, SetViewItemListener and
 * GetViewItemID passes this.
 */
@SuppressLint("NewApi")
public class curtain extends Activity implements
		 RadioGroup.OnCheckedChangeListener ,SttMsgHandler.AfterRun , View.OnClickListener , Animation.AnimationListener , LocationListener{

	/**
	 * Created in onCreate with the no-argument Handler constructor, so its messages run on the
	 * main thread even when the request came from the timer thread. Each command and poll in this
	 * class passes it to m_commApis.
	 */
	private DetailHandler detailhandler;
	/**
	 * Static, so every instance of this screen shares it, and onCreate resets it to 0. SelIVW gets
	 * 0 to 2 from segment3, and SelDate picks the chart range, from 0 for a day up to 3 for a
	 * year.
	 */
	static int SelIVW ;
	static int SelDate;
	int Air_PM25_old;
	int pm25color_old;

	Currency currency ;
	RadioButton costbtn;
	int airspeed;
	int speedlevel;
	ListView thischart;
	RadioButton DayorNow;
	TableRow devnameTabRow;
	Button Backbtn;
	ProgressWheel pf25Label;
	ImageButton funcBtnView,speedBtnView,modeBtnView,powerBtnView;
	ImageButton timerBtnView;
	RelativeLayout WANItem;
	Button DevConfigBtn;
	RelativeLayout titleRlayout ,schTimerItem,NotifyRuleItem;
	LinearLayout devClklayout , ConnectStatus;
	ProgressBar devClkWaiting;
	ShimmerTextView devClklabel;
	Shimmer shimmer ;
	ImageView  devClklabelImg ,  inWANLabel,LockLabel ,status_client;
    TextView connectStateLabel0 , connectStateLabel1,connectStateLabel3 ,
    		modeSlientLight,speed1stepLight,speed2stepLight,speed3stepLight,powerLight,
    		funcUVLight,modeAutoLight,funcAoionLight,
    		timer1hLight,timer4hLight,timer8hLight;
    TextView HTLabel;
    SeekBar FilterBarGauge;
    ToggleButton ShowInDBSW;

    TextView title ,devname, filtertimeLab;
    MarqueeTextView tv_marquee;
    String XLabel ;
    /**
     * InitEntry turns true when the poll timer is first created. Passdialog stops a second
     * password dialog from stacking on the first. FinishupdateThisViewInfo stays false until the
     * first refresh while connected.
     */
    Boolean InitEntry = false;
    Boolean Passdialog = false ;
   	Boolean FinishupdateThisViewInfo  = false;

    private SttMsgHandler sttMsgHandler;
	private LayoutInflater thisinflater;
	ScrollView mScrollView;
	PullToRefreshScrollView mPullRefreshScrollView;
    drawchartAdapter chartadapter;
	/**
	 * Created once in onAfterRunit, and null means no polling is running. back() cancels it and
	 * sets it to null, which is how onDestroy knows the session was already stopped.
	 */
	Timer detailVCTimer;
	private List<Map<String, Object>> mData;

	SegmentedRadioGroup segment3 ;
	SegmentedRadioGroup segment4 ;
    DisplayMetrics dm2;

	/**
	 * Recreated on each chart load and bound to the main thread. The chart worker sends what=1 to
	 * it to close the loading dialog.
	 */
	Handler getDBhandler;
	int ledcolor_Unused, ledcolor_OFF,ledcolor_ON;
	
    /**
     * Callback from SttMsgHandler after a connection attempt. initTUTKproc also calls it directly
     * when the phone has no network. It decides TUTKConnecting, which every command in onClick and
     * the back path depend on.
     */
    @Override
    public void onAfterRunit(){
        Log.e("airfilterDetailVC" , " onAfterRunit" );
		// An interrupted session counts as offline, and the first range button's text goes back to
		// "Day".
		if( SttMsgHandler.interruptit == SttMsgHandler.Stt_Conn_STATUS_Interrupt){
			TUTKConnecting = false ;
			this.DayorNow.setText("Day");
		}else{
 			if( DetailVC.m_commApis.ConnectStatus == SttMsgHandler.Stt_Conn_STATUS_OK ){
 				TUTKConnecting = true ;
				this.connectStateLabel0.setTextColor(Color.BLACK);
				this.connectStateLabel1.setTextColor(Color.BLACK);
				this.connectStateLabel3.setTextColor(Color.BLACK);

 				// The timer is created only on the first successful callback, so a repeated
 				// callback does not add a second poll. It first fires after 600 ms and then every
 				// Constant.IVWUpdateTime ms.
 				if( detailVCTimer == null){
 					detailVCTimer=new Timer();
 					detailVCTimer.schedule(new TimeUpdateIVW(), 600 , Constant.IVWUpdateTime);
 					InitEntry = true ;
 				}
 				GetInitStatusCMD();
 			}else{
 				TUTKConnecting = false ;
 			}
		}
		// The state is copied to the shared device record so other screens that read
		// DetailVC.thisSmardo see the same state.
		DetailVC.thisSmardo.TUTKConnecting = TUTKConnecting ;

		// This must be set before showDevClk so that the offline label reads "OFF Line" rather
		// than "Connecting..". It also unlocks the Back button in onClick.
		AfterConnectSetOK = true ;
		if (!TUTKConnecting) {  	
			showDevClk();
		}
    }

	boolean AfterConnectSetOK = false ;
	boolean TUTKConnecting = false;
	boolean UpdatePause= false;
	/**
	 * Asks the device for its initial status. The reply comes back through detailhandler.
	 */
	void GetInitStatusCMD(){
    	StringBuilder PacketID;
	    	PacketID = DetailVC.m_commApis.GetInitStatus(DetailVC.thisSmardo);
    		DetailVC.m_commApis.DetailGetMeterData(detailhandler ,PacketID, DetailVC.thisSmardo,  1);
	}
 
	@Override
	public void onDestroy() {
		// Polling and the session end with the screen when it is closed without back().
		if( DetailVC.m_commApis != null){
			if (detailVCTimer != null) { // still polling: back() did not run
				detailVCTimer.cancel();
				DetailVC.m_commApis.stopSess();
			}
		} 
 		super.onDestroy(); 
	}
	
	
	/**
	 * Reloads the device type table and then writes DetailVC.thisSmardo into it. back() runs this
	 * before finish() on both of its paths.
	 */
	void ModifyIt(){
		new SmardoTypeDB();
		SmardoTypeDB.LoadSmardoTypeDB();
		SmardoTypeDB.UpdateSmardoTypesDB(DetailVC.thisSmardo);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UpdatePause = false;
		// Calls the listener directly, so every resume reloads the chart with the checked range
		// (the layout starts on the one-day range).
		onCheckedChanged(segment4, segment4.getCheckedRadioButtonId());
	}

	/**
	 * GetViewItemID must run before the adapter and listener setup because those use the fields it
	 * fills. segment4 must be set here as well, since onResume calls onCheckedChanged with it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.smardocurtain);
		// Both are static, so a new screen would otherwise inherit the range and view chosen on an
		// earlier instance.
		SelIVW = 0;   SelDate=0 ;
		dm2 = this.getResources().getDisplayMetrics();
		mData = new ArrayList<Map<String, Object>>();
		GetViewItemID();
		SetViewItemAdapter();
		SetViewItemListener();
		detailhandler = new DetailHandler();
		pm25color_old = this.getResources().getColor(R.color.ios_green);

		///check Location service//////
		LocationManager status = (LocationManager) (this.getSystemService(Context.LOCATION_SERVICE));
		// If neither the GPS nor the network provider is on, a toast is shown and the system
		// location settings screen opens. The connection still starts below.
		if (status.isProviderEnabled(LocationManager.GPS_PROVIDER) || status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		} else {
			Toast.makeText(this, "", Toast.LENGTH_LONG).show();
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}

		// TUTKConnecting starts false on a new instance, so each onCreate tries to connect.
		if( !TUTKConnecting ){  initTUTKproc();}

	}

	/**
	 * Prefers the last known GPS fix and falls back to the network fix. If both are null, the
	 * stored longitude is left unchanged. Nothing happens while no device is selected.
	 */
	private void locationServiceInitial() {
	   LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE); //获取系统LocationManager服务

	   	if( DetailVC.thisSmardo != null ){
		   	Location loc = lm.getLastKnownLocation(lm.GPS_PROVIDER);
		   	if(loc == null){ //如果未能获取到位置信息则使用网路定位
		   		loc = lm.getLastKnownLocation(lm.NETWORK_PROVIDER);
		   		if (loc != null) {
			   		getLocation(loc);
		   		}
	 		}else{ //否则使用 GPS定位
		   		getLocation(loc);
	 		}
		}
	 
	}
 	
	
	   /**
	    * Only the longitude is copied to the device record, and the latitude is dropped.
	    */
	   private void getLocation(Location location){ //保存设备的经度
	       	  double longitude = location.getLongitude();//获取经度
		   	   DetailVC.thisSmardo.longitude = longitude ;
	       
      }
	   
  /**
   * Location updates are ignored, and these empty methods only satisfy LocationListener.
   */
  public void onLocationChanged(Location arg0) {
  
  }

  public void onProviderDisabled(String arg0) {
  
  }

  public void onProviderEnabled(String arg0) {
 
  }

  public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
 
  } //当定位状态改变的时候触发
  
  /**
   * Returns true only when there is an active network that is connected or still connecting. No
   * network object counts as offline.
   */
  public boolean isOnline() {
      ConnectivityManager cm = (ConnectivityManager)
              getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      if (netInfo != null && netInfo.isConnectedOrConnecting()) {
          return true;
      }
      return false;
  }
     
     /**
      * Opens the session once per instance: the sttMsgHandler null check keeps a second call from
      * reconnecting. When offline it skips the attempt and runs onAfterRunit at once, which ends
      * with the offline label.
      */
     void initTUTKproc(){ 
    		if( this.isOnline() ){
 		 		if( sttMsgHandler == null ){
		 			// The status is set to Start before TUTKConnect so that a stale OK from an
		 			// earlier session cannot be read as this connection's result.
		 			DetailVC.m_commApis.ConnectStatus = SttMsgHandler.Stt_Conn_STATUS_Start;
        			sttMsgHandler = new SttMsgHandler(this);
        			sttMsgHandler.SttConnHandlerSetting(thisinflater);
        			DetailVC.m_commApis.TUTKConn(sttMsgHandler ,DetailVC.thisSmardo.UUID);	
        		}
		    }else{
				onAfterRunit();
			}
     }
    



		/**
		 * Looks up the views and gives the Back and config buttons icon backgrounds with empty
		 * text. It also caches the three LED colours from resources.
		 */
		void GetViewItemID(){

		    DayorNow = (RadioButton) findViewById(R.id.seg4_one);;
			Backbtn = (Button)findViewById(R.id.Backbtn);
	        title   = (TextView) findViewById(R.id.Title);
			DevConfigBtn    = (Button)findViewById(R.id.DevConfigBtn);
			pf25Label = (ProgressWheel)findViewById(R.id.pf25Label);  

			speedBtnView = (ImageButton)findViewById(R.id.speedBtnView);
			funcBtnView = (ImageButton)findViewById(R.id.funcBtnView);
			modeBtnView = (ImageButton)findViewById(R.id.modeBtnView);
			timerBtnView = (ImageButton)findViewById(R.id.timerBtnView);


			schTimerItem = (RelativeLayout)findViewById(R.id.schTimerItem);
			NotifyRuleItem = (RelativeLayout)findViewById(R.id.NotifyRuleItem);
			WANItem = (RelativeLayout)findViewById(R.id.WANItem);

		    Backbtn.setBackgroundResource(R.drawable.back_48);
		    Backbtn.setText("");

			DevConfigBtn.setBackgroundResource(R.drawable.btn_device);
			DevConfigBtn.setText("");

			devClklayout  = (LinearLayout)findViewById(R.id.devClklayout);
			devClkWaiting  = (ProgressBar)findViewById(R.id.devClkWaiting);
	        devClklabelImg = (ImageView)findViewById(R.id.devClklabelImg);
	        devClklabel = (ShimmerTextView)findViewById(R.id.devClklabel);
			// The slide-up animation is given this activity as its listener. Later code assigns a
			// newly loaded Animation to animFadein and does not set a listener on it.
			animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.slide_up);
			animFadein.setAnimationListener(this);

	        titleRlayout = (RelativeLayout)findViewById(R.id.titleRlayout);
	        devnameTabRow = (TableRow)findViewById(R.id.devnameTabRow);
			devname = (TextView)findViewById(R.id.devname);

	        LockLabel = (ImageView)findViewById(R.id.LockLabel);
	        inWANLabel = (ImageView)findViewById(R.id.inWANLabel);
	        status_client = (ImageView)findViewById(R.id.status_client);

	        connectStateLabel0 = (TextView)findViewById(R.id.l0);
	        connectStateLabel1 = (TextView)findViewById(R.id.l1);

		    connectStateLabel3 = (TextView)findViewById(R.id.l3);
		    ledcolor_Unused = getResources().getColor(R.color.ios_gray);
		    ledcolor_OFF = getResources().getColor(R.color.ios_black);
		    ledcolor_ON = getResources().getColor(R.color.link_text_light);
 	}
	
    /**
     * Binds the chart list to mData. A tap on a row pauses polling and opens the raw data screen.
     * onResume clears UpdatePause when the user returns.
     */
    void SetViewItemAdapter(){
    	
    	chartadapter = new drawchartAdapter(this,mData);
	  	   thischart = (ListView) findViewById(R.id.LView);
	  	   thischart.setAdapter(chartadapter);
	  	   thischart.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
					UpdatePause = true;
					Intent intent = new Intent();
					intent.setClass(view.getContext(), DetailRawDataTabVC.class);
					startActivityForResult(intent, 2);
				}
 
			});

    	
    	// Both segmented groups report to the same onCheckedChanged, which tells them apart by
    	// comparing the group.
    	segment4 = (SegmentedRadioGroup) findViewById(R.id.segment_4);
        segment4.setOnCheckedChangeListener(this);
        segment3 = (SegmentedRadioGroup) findViewById(R.id.segment_3);
        segment3.setOnCheckedChangeListener(this);

    }
    
	/**
	 * Every clickable view is routed to onClick, which switches on the view id.
	 */
	void SetViewItemListener(){
		Backbtn.setOnClickListener(this);
		schTimerItem.setOnClickListener(this);
		NotifyRuleItem.setOnClickListener(this);
		WANItem.setOnClickListener(this);
		DevConfigBtn.setOnClickListener(this);
		this.devClklayout.setOnClickListener(this);
		this.LockLabel.setOnClickListener(this);

		this.funcBtnView.setOnClickListener(this);
		this.modeBtnView.setOnClickListener(this);
		this.timerBtnView.setOnClickListener(this);
		this.speedBtnView.setOnClickListener(this);
		
 	}
	/**
	 * Holds up to 13 axis labels, and the year range uses 12 of them. The label text goes in
	 * xAxisLocations and its bar index goes in xAxisLabels.
	 */
	String[] xAxisLocations = new String[13] ;
	Integer[] xAxisLabels = new Integer[13] ;
	int xAxislabelNum = 0 ;
	/**
	 * Writes slot num directly with no bounds check. Callers keep num equal to xAxislabelNum and
	 * then increment it.
	 */
	void Barchart_addLabel(int num , int local , String ln){
		xAxisLocations[num] = ln ;
	    this.xAxisLabels[num] =   local  ;
	}
	
	/**
	 * Moves c in place by Range units of the current range's step and returns its UTC time as
	 * yyyy-MM-dd-HH. Because c is changed, repeated calls with -1 walk back one period at a time.
	 * For example, a day-range call moves c back one hour.
	 */
	String  GetNextDate(int Range , Calendar c ){
		String ttt ;
      	// This pattern gives 13 characters (4+1+2+1+2+1+2), the same length that the queries cut
      	// from RecTime with substr(RecTime,1,13). The bounds are compared as strings.
      	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
      	df.setTimeZone(TimeZone.getTimeZone("UTC"));
      	switch(SelDate){
		case 0: //Day
			c.add(Calendar.HOUR_OF_DAY, Range);
			break;
		case 1: //Week
			c.add(Calendar.DATE, Range);
			break;
		case 2: //Month
			// The month range steps by weeks, so its 5 periods cover the last five weeks.
			c.add(Calendar.WEEK_OF_MONTH, Range);
			break;
		case 3: //Year
			c.add(Calendar.MONTH, Range);
			break;
      	}
      	ttt = df.format(c.getTime());
      	return ttt;
	}
	/**
	 * Range bounds set by the segment4 branch of onCheckedChanged. A later segment3 change reuses
	 * them. onResume sets them first.
	 */
	String sqlToday ,sqlLastday ;
    /**
     * Cost per unit, 3 until showtotalCost reads the stored rate.
     */
    float yuan = 3; 
    /**
     * 0 selects the raw record chart built by GetMTData, and any other value selects the
     * per-period totals built by DrawECdata.
     */
    int ChartType = 0 ;
    
 	/**
 	 * Splits the range into totalnum periods ending at the current UTC hour and sums D5 in each
 	 * one. It fills ECRawdataArray newest first, places axis labels, and puts the scale, average,
 	 * maximum and labels into map for the chart adapter.
 	 */
 	void GetCntEDta(Map<String, Object> map ,  Integer totalnum ){
		int local;
		int timecount = 0 ; //number of periods with usage
		long amount = 0 ; //total usage of all periods
		long getsum = 0;
		long getsumMax = 0;
		long MaxVal = 0 ;
 		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
     	df.setTimeZone(TimeZone.getTimeZone("UTC"));
     	Calendar c = Calendar.getInstance();
      	String today = df.format(c.getTime());
      	Constant.TranslateDateTime2(today , "MM/dd");
      	
      	String queryString;
      	String lastday = today;
 
	     // Resets the label count, because the arrays are fields and keep values from the previous
	     // chart.
	     this.xAxislabelNum = 0;
		
		SmardoDBCtrl = new MeterDBOperate();
		SmardoDBCtrl.LoadMeterDB(DetailVC.thisSmardo.UUID );
		String thisLabel  ;


		local = 0 ;
		// The first label, at bar 0, is the current hour as "HH:00" for a day. For a year it is
		// the month number, or the year when that month is January. Week and month ranges use
		// "MM/dd".
		if( SelDate == 0 ){
		   thisLabel = String.format("%s:00",Constant.TranslateDateTime2(today , "HH"));

		}else{
			if(  SelDate == 3 ){
			   thisLabel = Constant.TranslateDateTime2(lastday ,"MM" );
			   if( Integer.valueOf(thisLabel) == 1 ){
				     thisLabel= Constant.TranslateDateTime2(lastday ,"yyyy" );
		  		}
			}else{
			   	thisLabel = Constant.TranslateDateTime2(lastday ,"MM/dd" );
			}
		}
		Barchart_addLabel(this.xAxislabelNum ,local ,thisLabel );
		this.xAxislabelNum++;
		
      	// Unit cost in hundredths. It is 100 unless SelIVW is 4, when it comes from yuan; for
      	// example, a yuan of 3 gives 300.
      	Integer costOfUnit = 100; 
  	   if(  SelIVW == 4 ) {  
  	   		costOfUnit = (int) ( this.yuan * 100) ; 
  	   }
		int i ;
		lastday = today;
		for( i = 1 ; i <= totalnum ; i++ ){
			// Each pass covers (lastday, today], and the previous lower edge becomes the next
			// upper edge. The lower edge is exclusive, so a record in the boundary hour is counted
			// in one period.
			today = lastday ;
			lastday = GetNextDate( -1 , c);
			
			// Sums D5, cast to an integer, over the rows in this period that have SW 49. The
			// result is also added to amount and compared against getsumMax.
			queryString = String.format("SELECT SUM(CAST(D5 as integer) ) AS TOTAL FROM MeterDB " +
					"WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ", today ,lastday ,49) ;
	    	getsum  = SmardoDBCtrl.GetQuery(queryString);
 	    	ECRawdataArray.add(String.format("%d",getsum) )  ;
 	    	
 			amount = amount + getsum ;
 	
 			// Only periods with positive usage count toward the average, so empty hours do not
 			// pull it down.
 			if( getsum > 0 ){
			    	timecount++;
		    }
		     if( getsum > getsumMax ){ 
		    	 getsumMax = getsum;
		     }
			
		    // The day range gets one middle label at bar 12, showing the hour of that period's
		    // upper edge.
		    if( i == 12  && SelDate == 0 ){
		    	local = i ;
				thisLabel = String.format("%s:00",Constant.TranslateDateTime2(today , "HH"));
				Barchart_addLabel(this.xAxislabelNum ,local ,thisLabel );
				this.xAxislabelNum++;
		    }
		    
			// Finds the largest single D5 reading in the period, which is different from the
			// largest period total kept in getsumMax.
			queryString = String.format("SELECT MAX(CAST(D5 as integer) ) AS TOTAL FROM MeterDB " +
					"WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ", today ,lastday ,49) ;
			getsum  = SmardoDBCtrl.GetQuery(queryString);
			if( getsum > MaxVal ){
				MaxVal = getsum;				
			}		    

			// Ranges other than a day label every bar except the last, using the period's lower
			// edge. The week range ends up with 7 labels, at bars 0 to 6.
			if( SelDate != 0  && i != totalnum ){
				local = i ;
				if(  SelDate == 3 ){
				   thisLabel = Constant.TranslateDateTime2(lastday ,"MM" );
				   if( Integer.valueOf(thisLabel) == 1 ){
					     thisLabel= Constant.TranslateDateTime2(lastday ,"yyyy" );
			  		}
				}else{
			    	thisLabel = Constant.TranslateDateTime2(lastday ,"MM/dd" );
				}
			   	Barchart_addLabel(this.xAxislabelNum ,local ,thisLabel );
				     this.xAxislabelNum++;
				}
		}

		
		     // After the loop i is totalnum+1, so for a day local is 25-2 = 23, the last bar. It
		     // carries the oldest edge's date and time.
		     if( SelDate == 0 ){
		    	 local = i-2 ;
			   	 thisLabel =    String.format("%s" ,Constant.TranslateDateTime2(lastday ,"MM/dd HH:mm" )) ; 
			   	 Barchart_addLabel(this.xAxislabelNum ,local ,thisLabel );
			     this.xAxislabelNum++;
		    }    

		     map.put( "costOfUnit" , costOfUnit);

       	     float avg ;
       	     // Usage is divided by 1000 for display; for example, an amount of 6000 over 3 active
       	     // periods gives "2.000". When no period had usage, both values are 0 and the float
       	     // division yields NaN.
       	     avg = (float) amount /timecount/1000f;
             String ECAvg = String.format("%3.3f", avg);
             map.put( "ECAvg" , ECAvg);
			 // The largest period total sets the Y scale; for example, 2500 is written as "2.500".
			 String MaxYRange = String.format("%3.3f",  getsumMax / 1000f );
		             map.put( "MaxYRange" , MaxYRange);
		     String MaxEC = String.format("%3.3f",  MaxVal / 1000f );
	             map.put( "MaxEC" , MaxEC);

	             map.put( "xAxislabelNum" , this.xAxislabelNum);
	             map.put( "xAxisLocations" , this.xAxisLocations);
	             map.put( "xAxisLabels" , this.xAxisLabels);
	             // The key is spelled "totoalnum", and readers of this map must use the same
	             // spelling.
	             map.put( "totoalnum" , totalnum); 
	             map.put( "ECRawdataArray" , ECRawdataArray); 
	             map.put( "selIVW" , SelIVW); 
	             map.put( "selDate" , SelDate); 
	             map.put( "smardo" , DetailVC.thisSmardo); 
	             map.put( "chartType" , ChartType);
	             

	}

 	/**
 	 * Per-period D5 sums as decimal strings, newest period first. DrawECdata clears it before each
 	 * fill.
 	 */
 	ArrayList<String> ECRawdataArray = new ArrayList<String>();
    /**
     * Sets the period count from SelDate (24 hours, 7 days, 5 weeks or 12 months) and returns a
     * one-item list for the chart adapter.
     */
    private List<Map<String, Object>> DrawECdata(){
		ECRawdataArray.clear();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
        Integer totalnum = 0;
        switch(SelDate){
			case 0: //Day
				totalnum = 24;
				break;
			case 1: //Week
				totalnum = 7;
				break;
			case 2: //Month
				totalnum = 5;
				break;
			case 3: //Year
				totalnum = 12;
				break;
        }
		GetCntEDta(map , totalnum );
		list.add(map);
		return list;
  	}

    
   MeterDBOperate SmardoDBCtrl;
	
	/**
	 * Loads every record between the two bounds for the raw chart. It copies the totals and maxima
	 * from SmardoDBCtrl into the device record and labels the X axis with the first and last
	 * record times.
	 */
	private List<Map<String, Object>> GetMTData(  String today ,  String lastday , String XLabel  )
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", DetailVC.thisSmardo.DevName);
 		map.put( "selIVW" , SelIVW); 
 		map.put( "selDate" , SelDate); 
 		map.put( "smardo" , DetailVC.thisSmardo); 
        map.put( "chartType" , ChartType);
	 	map.put( "xLabelStart",  "" );
		map.put( "xLabelEnd"  ,  "" );
 
		SmardoDBCtrl = new MeterDBOperate();
		SmardoDBCtrl.LoadMeterDB(DetailVC.thisSmardo.UUID );

		String sql;
        // Both bounds are inclusive here, unlike the per-period queries in GetCntEDta, which
        // exclude the lower edge.
        sql =	String.format("SELECT * FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ",today ,lastday);
		List<MeterDB>	currMTDBs = SmardoDBCtrl.getAllMeterDatabySQLStr(sql);
        
 		map.put( "currMTDBs" , currMTDBs); 
		list.add(map);
  		DetailVC.thisSmardo.TotMIN = SmardoDBCtrl.TotMIN;
 		DetailVC.thisSmardo.TotD3 = SmardoDBCtrl.TotD3;
 		DetailVC.thisSmardo.TotD2 = SmardoDBCtrl.TotD2;
 		DetailVC.thisSmardo.TotD1 = SmardoDBCtrl.TotD1;
 		DetailVC.thisSmardo.MaxD1 = SmardoDBCtrl.MaxD1;
 		DetailVC.thisSmardo.MaxD2 = SmardoDBCtrl.MaxD2;
 		DetailVC.thisSmardo.MaxD3 = SmardoDBCtrl.MaxD3; 
		
		
		// If the query returns no rows, the start label keeps the caller's XLabel and the end
		// label stays empty.
		String XLabel_start  = XLabel ;
        String XLabel_end  = "" ;
        String _DF = "MM/dd" ;
 
        switch(SelDate){
			case 0: //Day
			 	_DF = "MM/dd HH:mm" ;
			  break;
			case 1: //Week
			 	_DF = "MM/dd" ;
				break;
			case 2: //Month
			 	_DF = "MM/dd" ;
				break;
			case 3: //Year
			 	_DF = "yyyy/MM" ;
				break;
		}

        // The rows are in descending RecTime order, so index 0 is the newest, which becomes
        // xLabelStart, and the last row is the oldest, which becomes xLabelEnd.
        if(currMTDBs.size() > 0){
		 	MeterDB LastMT = currMTDBs.get( currMTDBs.size()-1 );
		 	XLabel_end = Constant.TranslateDateTime(LastMT.RecTime , _DF );
		 		
		 	MeterDB FirstMT = currMTDBs.get( 0 );
		 		XLabel_start = Constant.TranslateDateTime(FirstMT.RecTime , _DF );
		} 
		map.put( "xLabelStart",  XLabel_start );
		map.put( "xLabelEnd"  ,  XLabel_end );

		// Unlike GetCntEDta, this sum has no SW filter, so it covers every row in the range.
		sql = String.format("SELECT SUM(CAST(D5 as integer) ) AS TOTAL FROM MeterDB " +
		"WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ", today ,lastday) ;
		DetailVC.thisSmardo.TotD5 = SmardoDBCtrl.GetQuery(sql);

 		DetailVC.thisSmardo.TotD3 = SmardoDBCtrl.TotD3;
 		DetailVC.thisSmardo.TotMIN = SmardoDBCtrl.TotMIN;
 		DetailVC.thisSmardo.MaxD3  = SmardoDBCtrl.MaxD3; 
 		
        return  list ;
    }
	
		/**
		 * segment4 sets the range bounds and segment3 sets the view. Either one then reloads the
		 * chart on a worker thread while a modal loading dialog is shown.
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		Calendar c ;
	    	if( group == this.segment4 ){
				// The bounds are taken in UTC at hour precision. XLabel below is formatted in the
				// device's own time zone.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
	    		c = Calendar.getInstance();
	    		String today = df.format(c.getTime());
	    		String lastday = today ;


			if( checkedId == R.id.seg4_one ){ //One Day
				 SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
				 XLabel = sdf.format(c.getTime());
				 SelDate = 0 ;
				 c.add(Calendar.DATE , -1 ); 
	    	}else if( checkedId == R.id.seg4_two ){
				 SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
				 XLabel = sdf.format(c.getTime());

				 SelDate = 1 ;
				 // Six days back plus the current day gives seven days, which matches the 7
				 // periods that DrawECdata uses for a week.
				 c.add(Calendar.DATE , -6 ); 
	    	}else if( checkedId == R.id.seg4_three ){
				 SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
				 XLabel = sdf.format(c.getTime());

				 SelDate = 2 ;
				 c.add(Calendar.MONTH, -1); 
	    	}else if( checkedId == R.id.seg4_four ){
				 SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
				 XLabel = sdf.format(c.getTime());

				 SelDate = 3 ;
				 c.add(Calendar.YEAR, -1); 
	    	}
			// The lower bound is the same moment moved back by the chosen range; for example, a
			// one-day range ends up 24 hours before today.
			lastday = df.format(c.getTime());
 			 sqlToday = today ;
			 sqlLastday = lastday ;
	    	}
			if( group == this.segment3 ){

				switch(checkedId){
				case R.id.seg3_one:
					SelIVW = 0 ;
					ChartType = 0;

					break;
				case R.id.seg3_two:
					SelIVW = 1 ;
					ChartType = 0;  

					break;
				case R.id.seg3_three:
					SelIVW  = 2 ;
					ChartType = 0;  

					break;	
				  
				} 
	    	}  
			final ProgressDialog chartwaitDialog = ProgressDialog.show(this,
					"Information", "Data loading, please waiting..."
					);
			// The worker sends what=1 when it finishes, and only that message closes the dialog.
			getDBhandler = new Handler() { //closes the loading dialog when the chart data is ready
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						super.handleMessage(msg);
						chartwaitDialog.dismiss();
					}
				}
			};
			Thread DrawchartTHX = new Thread() {
				public void run() {

					// mData is given a new list on the worker thread. chartadapter was built with
					// the list that existed in SetViewItemAdapter.
					if( ChartType == 0 ){
						mData = GetMTData(sqlToday , sqlLastday ,XLabel); 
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
 			
		/**
		 * Child screens all use request code 2. A Reset reply of "YES" leaves this screen through
		 * the Back button. Result code 1 with an UpdateUI reply of "YES" refreshes the views.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data){
			super.onActivityResult(requestCode, resultCode, data);

	     	if( resultCode == Activity.RESULT_OK &&
	    				data.getStringExtra("Reset").equals("YES")){
	    		// callOnClick goes through onClick, where the Back path needs AfterConnectSetOK.
	    		Backbtn.callOnClick();
	    	}
	    	if( resultCode == 1 &&
	   				data.getStringExtra("UpdateUI").equals("YES")){
	   			updateThisViewInfo();
	    	}
		
	    	
	 	}
	
	/**
	 * Stops the spinner before leaving (the wheel stays, for replies still on their way). While
	 * connected it also pauses polling, detaches the callback, stops the session and cancels the
	 * timer, then saves the device type record before finishing.
	 */
	void back(){
	 	if( pf25Label != null ){  
			pf25Label.stopSpinning();
 		}
	    if( !TUTKConnecting){
	       ModifyIt(); // the dashboard switch works offline too
	       finish();
	     }else{
	    	 UpdatePause = true;
	    	 GetELPause = true;
	 		sttMsgHandler.SetAfterRunitTonull();
	 		if( DetailVC.m_commApis != null){
	 			DetailVC.m_commApis.stopSess(); 
			} 
	     	if( detailVCTimer != null){
	     		detailVCTimer.cancel();
	     		detailVCTimer = null;
	     	}
			ModifyIt(); 
			finish();
	 	}  
			   
	 }
/**
 * Pauses both poll streams first so that nothing is requested while the confirmation is open.
 * Cancel resumes them. When offline, back() is called right away.
 */
void beforbackbtn( View v  ){
	 UpdatePause = true;
	 GetELPause = true;
	    if( !TUTKConnecting ){
	      back() ;
	     }
	         new AlertDialog.Builder(v.getContext())
	        .setInverseBackgroundForced(true).setIcon(R.drawable.back_48)
	        .setTitle("Warning").setMessage("Are you leave?")
	        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
	 			@Override
	 			public void onClick(DialogInterface dialog, int which) {
	 				back() ;
				}
		  	})
	        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UpdatePause = false;
					GetELPause = false;
 				}
			})
			.create().show();

	}
	
 
			/**
			 * The dashboard switch and Back bypass the config password. Every other view first
			 * needs an authorized session: until then, a click while connected with no check in
			 * progress opens the password dialog. Once authorized, each action still requires
			 * TUTKConnecting.
			 */
			@Override
			public void onClick(View v) {
				if( v.getId() == R.id.ShowInDBSW ){
					if( this.ShowInDBSW.isChecked() ){
						DetailVC.thisSmardo.ShowInCtrlboard = "YES";
					}else{
						DetailVC.thisSmardo.ShowInCtrlboard = "NO" ;
					}
					
				}else if( v.getId() == R.id.Backbtn  && AfterConnectSetOK ){
 				   beforbackbtn(v ) ; 
 				}else{
 						
 	    				if( !DetailVC.m_commApis.GetcfgAuthRst() ){
			        		if( TUTKConnecting && ( !DetailVC.m_commApis.GetRunPWDAuth() )){
			        			ShowCFGPWDInputDigam();
			        		}
			        	}else{
 						switch(v.getId()){
 						case R.id.LockLabel:
 							// Locks the session again and swaps the icon to the locked image
 							// through showLockstatus.
 							if ( TUTKConnecting &&  DetailVC.m_commApis.GetcfgAuthRst() ){
 								DetailVC.m_commApis.LockNow();
 								showLockstatus();
 							}
 							break;
 						case R.id.devClklayout:
 						case R.id.schTimerItem:
							if( TUTKConnecting  ){
								Intent intent = new Intent();						
								intent.setClass(this, SchTabContrl.class);
								// Child screens open with request code 2, and their results come
								// back to onActivityResult.
								startActivityForResult(intent, 2);
							}
 							break;
 						case R.id.RSTCntEdisp: 
							if( TUTKConnecting  ){
								RstCntEDialog(v);
							}

	         				break; 
 
 						case R.id.CalItem:
							if( TUTKConnecting  ){
 								Intent intent = new Intent();						
 								intent.setClass(this, CalCostTabVC.class);
 								startActivityForResult(intent, 2);
 							}
							break;
 						case R.id.DevConfigBtn:
							if( TUTKConnecting  ){
								Intent intent = new Intent();
								intent.setClass(this, NameSettingVC.class);
 								startActivityForResult(intent, 2);
							}
							break;
	         
 
					case R.id.funcBtnView:
							if( TUTKConnecting  ){
								funcBtn();
							}
 							break; 
					case R.id.timerBtnView:
							if( TUTKConnecting  ){
								timerBtn();
							}
 							break; 
					case R.id.modeBtnView:
							if( TUTKConnecting  ){
								modeBtn();
							}
 							break; 							
					case R.id.speedBtnView:
							if( TUTKConnecting  ){
								speedBtn();
							}
 							break; 
							
 							
 						case R.id.NotifyRuleItem:
							if( TUTKConnecting  ){
								Intent intent = new Intent();
								intent.setClass(this, rulelistTabVC.class);
								startActivityForResult(intent, 2);
							}
							break;	         	
 						case R.id.WANItem:
 							if( TUTKConnecting  ){
								Intent intent = new Intent();
								intent.setClass(this, WANTabVC.class);
								startActivityForResult(intent, 2);
 							}
							break;
 
 						}
	         	}

 				}		
			}  

 
		/**
		 * Asks for confirmation before sending the energy counter reset. The reply is routed to
		 * detailhandler like the other commands.
		 */
		void RstCntEDialog( View v) {
		        new AlertDialog.Builder(v.getContext())
		        .setInverseBackgroundForced(true).setIcon(R.drawable.e_rstbtn)
		        .setTitle("Warning").setMessage("Reset this Energy counter ?")
		        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				    	StringBuilder PacketID;
			    		PacketID = DetailVC.m_commApis.RunResetECntCMD( DetailVC.thisSmardo );
						DetailVC.m_commApis.DetailGetMeterData(detailhandler ,PacketID, DetailVC.thisSmardo,  1);
						
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { 

					}
				})
				.create()
				.show();
			}	

		
		void AFBtnToinitial(){
		}

    	/**
    	 * Curtain types 0301 and 0311 get fixed images. Any other type shows the open rate on the
    	 * wheel, snapped to the 21–26, 46–51 and 71–76 bands. Rates outside those bands show 0.
    	 */
    	void updateAirFilterStatus(){

    		AFBtnToinitial();

			if ( DetailVC.thisSmardo.curtain_type.equals("0301")){

				speedBtnView.setBackgroundResource(R.drawable.img_curt_v0);
				funcBtnView.setBackgroundResource(R.drawable.currtain_up);
				timerBtnView.setBackgroundResource(R.drawable.currtain_down);
			}else if (DetailVC.thisSmardo.curtain_type.equals("0311")){
				speedBtnView.setBackgroundResource(R.drawable.img_curt_v0);
				funcBtnView.setBackgroundResource(R.drawable.currtain_up);
				timerBtnView.setBackgroundResource(R.drawable.currtain_down);
			}else {
				pf25Label.setVisibility(View.VISIBLE);

				// Example: an open rate of 48 falls in the 46 to 51 band, so the rim turns yellow,
				// the wheel shows "48" and the half-open image is used. A rate of 30 is in no band
				// and shows "0".
				System.out.println("GetthisSmardo.Air_OpenRate--------------------------"+String.valueOf(DetailVC.thisSmardo.Air_OpenRate));
				if( DetailVC.thisSmardo.Air_OpenRate >=21 && DetailVC.thisSmardo.Air_OpenRate <=26 ){
					int pm25color = this.getResources().getColor(R.color.ios_bule_light);
					pf25Label.setRimColor(pm25color);
					pf25Label.setText(String.valueOf(DetailVC.thisSmardo.Air_OpenRate));
					speedBtnView.setBackgroundResource(R.drawable.img_curt_25);
				}else if( DetailVC.thisSmardo.Air_OpenRate >=46 && DetailVC.thisSmardo.Air_OpenRate <=51 ) {
					int pm25color = this.getResources().getColor(R.color.ios_yellow);
					pf25Label.setRimColor(pm25color);
					pf25Label.setText(String.valueOf(DetailVC.thisSmardo.Air_OpenRate));
					speedBtnView.setBackgroundResource(R.drawable.img_curt_50);
				}else if( DetailVC.thisSmardo.Air_OpenRate >=71 && DetailVC.thisSmardo.Air_OpenRate <=76 ) {
					int pm25color = this.getResources().getColor(R.color.ios_purple);
					pf25Label.setRimColor(pm25color);
					pf25Label.setText(String.valueOf(DetailVC.thisSmardo.Air_OpenRate));
					speedBtnView.setBackgroundResource(R.drawable.img_curt_75);
				}else {
				int pm25color = this.getResources().getColor(R.color.ios_bule_light);
				pf25Label.setRimColor(pm25color);
				pf25Label.setText("0");
				speedBtnView.setBackgroundResource(R.drawable.img_curt_0);
			}
			}
 
    	}
	    
		/**
		 * Builds the dialog from the inflater's context, which is this activity. OK only closes
		 * it.
		 */
		void showAlertDialog(Integer drawID ,String msg  ){
	        new AlertDialog.Builder(thisinflater.getContext())
	        .setInverseBackgroundForced(true).setIcon(drawID)
	        .setTitle("Warning").setMessage(msg) 
			.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
						
				}
			})
			.create().show();
		}
	     

		/**
		 * Toggles power unless an app timer or schedule is running. The timer is checked first, so
		 * its alert takes priority. Otherwise it flips Air_Power and sends the new state.
		 */
		void SetPlug(){
 
			if (  DetailVC.thisSmardo.TimerRunning != null && 
					DetailVC.thisSmardo.TimerRunning.equals("YES")  ) {
					Integer drawID = R.drawable.alarm;
					showAlertDialog( drawID ,"The APP timer is running!");
			 }else if (  DetailVC.thisSmardo.isSchEN != null && 
					 DetailVC.thisSmardo.isSchEN.equals("YES")  ) {
					Integer drawID = R.drawable.status_bell;
					showAlertDialog( drawID ,"The APP schedule is running!");
			 }else{			 
				 
				if( DetailVC.thisSmardo.Air_Power == Constant.Relay_OFF ){
					DetailVC.thisSmardo.Air_Power =Constant.Relay_ON;
					// The rotation animation is only loaded here and is not started.
					animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.pos_rotation);

				}else{
					DetailVC.thisSmardo.Air_Power = Constant.Relay_OFF;
					animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.nav_rotation);

				}

				StringBuilder PacketID1 = DetailVC.m_commApis.SetAFStatus(DetailVC.thisSmardo);
				DetailVC.m_commApis.DetailGetMeterData(detailhandler, PacketID1, DetailVC.thisSmardo, 1);
			}
     	}

		/**
		 * Plays a bounce on the pressed button and sends the curtain fields as they currently
		 * stand. Callers must set Air_Mode, Air_Function and Air_Timer before calling it.
		 */
		void SendoutACmd(ImageButton thisImgBtn){

			animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.bounce);
			thisImgBtn.startAnimation(animFadein);
			StringBuilder PacketID1 = DetailVC.m_commApis.SetCurtainData(DetailVC.thisSmardo);
			DetailVC.m_commApis.DetailGetMeterData(detailhandler, PacketID1, DetailVC.thisSmardo, 1);
		}
		/**
		 * Only sends when power is not off. The wheel starts spinning to show that a reply is
		 * pending, and back() stops it.
		 */
		void speedBtn(){
			if( TUTKConnecting ){
				if( DetailVC.thisSmardo.Air_Power != Constant.Relay_OFF  ){
					pf25Label.spin();
					SendoutACmd(speedBtnView);
				}
			}
			}
		/**
		 * Sets Air_Timer alone to 1, with the other two flags at 0. For types 0301 and 0311 the
		 * centre image changes before the command is sent.
		 */
		void timerBtn(){
			DetailVC.thisSmardo.Air_Mode = 0 ;
			DetailVC.thisSmardo.Air_Function = 0 ;
			DetailVC.thisSmardo.Air_Timer =1 ;
			if (DetailVC.thisSmardo.curtain_type.equals("0301")){
				speedBtnView.setImageResource(R.drawable.img_curt_v100);
			}else if (DetailVC.thisSmardo.curtain_type.equals("0311")){
				speedBtnView.setImageResource(R.drawable.img_curt_v100);
			}

			SendoutACmd(timerBtnView);
		}
		/**
		 * Sets Air_Mode alone to 1 and clears the other two flags before sending.
		 */
		void modeBtn(){
			DetailVC.thisSmardo.Air_Function = 0 ;
			DetailVC.thisSmardo.Air_Timer =0 ;
			DetailVC.thisSmardo.Air_Mode =1 ;
			SendoutACmd(modeBtnView);
		}
		/**
		 * Sets Air_Function alone to 1. For types 0301 and 0311 the centre image is reset before
		 * the command is sent.
		 */
		void funcBtn(){
			DetailVC.thisSmardo.Air_Timer =0 ;
			DetailVC.thisSmardo.Air_Mode = 0 ;
			DetailVC.thisSmardo.Air_Function= 1 ;
			if (DetailVC.thisSmardo.curtain_type.equals("0301")){
				speedBtnView.setImageResource(R.drawable.img_curt_v0);
			}else if (DetailVC.thisSmardo.curtain_type.equals("0311")){
				speedBtnView.setImageResource(R.drawable.img_curt_v0);
			}
			SendoutACmd(funcBtnView);
		}


	  /**
	   * Posts a status bar alert that opens MainActivity with SINGLE_TOP and CLEAR_TOP. It cancels
	   * itself when tapped and uses the default sound and vibration.
	   */
	  private static void generateNotification(Context context, String message) {
	        int icon = R.drawable.apowericon;
	        long when = System.currentTimeMillis();  // notification time
	        NotificationManager notificationManager = (NotificationManager)
	        		context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification notification = new Notification(icon, message, when); 
	        String title = context.getString(R.string.app_name);
	         Intent notificationIntent = new Intent(context, MainActivity.class); 
	         notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         PendingIntent intent = PendingIntent.getActivity(context, 0,
	                 notificationIntent, 0);
	         notification.setLatestEventInfo(context, title, message, intent);
	         notification.flags |= Notification.FLAG_AUTO_CANCEL;

	         // Play default notification sound
	        notification.defaults |= Notification.DEFAULT_SOUND;
	         
	         // Use the default vibration
	         notification.defaults |= Notification.DEFAULT_VIBRATE;
	         // A fixed id of 0 means each new alert replaces the previous one instead of stacking.
	         notificationManager.notify(0, notification); 
	   }
	    
 
	/**
	 * Holds the most recently loaded animation. onAnimationEnd compares against it by reference.
	 */
	Animation animFadein ; 
	@Override
	public void onAnimationStart(Animation animation) {

	}
	@Override
	public void onAnimationEnd(Animation animation) { 
		if( animation == animFadein ){ 

		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {  
	}   


	/**
	 * Only the exact string "YES" checks the switch, and any other value leaves it unchecked.
	 */
	void initShowInDBStatus(){
		if( DetailVC.thisSmardo.ShowInCtrlboard.equals("YES")){
			ShowInDBSW.setChecked(true);
		}else{
			ShowInDBSW.setChecked(false);
		}
	}

	/**
	 * When the new CalcostFld's UUID reads "NULL", it is stored for this device with a rate of
	 * "3.0". yuan is then parsed from Yuan1, and the button shows the default locale's currency
	 * symbol.
	 */
	void showtotalCost(){
		CalCostDB.LoadCalCostDB();
		CalcostFld thiscalcostFld = new CalcostFld();
		if( thiscalcostFld.UUID.equals("NULL")){
			thiscalcostFld.UUID = DetailVC.thisSmardo.UUID;
			thiscalcostFld.Yuan1 = "3.0";
			CalCostDB.insertCalCostDB(thiscalcostFld);
		}
	 	yuan =  Float.parseFloat(  thiscalcostFld.Yuan1  ); 

    	currency  = Currency.getInstance(Locale.getDefault());
    	costbtn.setText(String.format("Cost:%s" , currency.getSymbol() ));
	}


	/**
	 * Refreshes the name, update badge, clock, lock, client and curtain views, but only while
	 * connected. The first refresh sets FinishupdateThisViewInfo, which moves TimeUpdateIVW from
	 * start-up polling to its rotation.
	 */
	void updateThisViewInfo(){

		if( TUTKConnecting ){ 
		    devname.setText(DetailVC.thisSmardo.DevName);

		if( DetailVC.thisSmardo.HaveNewVer.equals ("YES")){

					DevConfigBtn.setBackgroundResource(R.drawable.news);
				}else{
					DevConfigBtn.setBackgroundResource(R.drawable.btn_device); 
				} 
		        showDevClk();
		        showLockstatus();
   		        showOnlineClient();

				updateAirFilterStatus();
				System.out.println("FinishupdateThisViewInfo111111111111111111111111111111111111111------------------"+ String.valueOf(FinishupdateThisViewInfo));

				
		        if( !FinishupdateThisViewInfo){
		        	FinishupdateThisViewInfo = true;
				}
	       }
	} 
 
	/**
	 * When the device reports a hazard, it locks the session at once and turns the title and name
	 * rows red. Types 1 to 3 get their own text and any other type shows "other..".
	 */
	void CheckHazard(){
 
	   if( DetailVC.thisSmardo.isHazard ){
			DetailVC.m_commApis.LockNow();
			String showHazrdtxt ;
			switch( DetailVC.thisSmardo.Hazardtype ){
			case 1: 
				showHazrdtxt = "Hazard! Overload"; 
		 		break;
			case 2: 
				showHazrdtxt = "Short Current"; 
				break;
			case 3: 
				showHazrdtxt = "Erase Flash"; 
				break;
			default: 
				showHazrdtxt = "other.."; 
		}
	 
			titleRlayout.setBackgroundResource(R.color.ios_red_light);
			title.setText("Hazard !Pleas check your Apower Plug !");
			devnameTabRow.setBackgroundResource(R.color.ios_red_light);
			devname.setText(showHazrdtxt);
		} 
	}

	
	void showOnlineClient(){
		// The client icon shows only when the count is above 1; for example, 2 shows it and 1
		// hides it.
		if ( DetailVC.thisSmardo.OnlineClient > 1 ){
			status_client.setVisibility(View.VISIBLE);
		}else{
			status_client.setVisibility(View.INVISIBLE);
		}
	}

	void showIsinWAN(){
		if ( DetailVC.thisSmardo.inWAN.equals("YES") ){
			inWANLabel.setVisibility(View.VISIBLE);
		}else{
			inWANLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The icon is always made visible. It shows the locked image until the config password has
	 * been accepted.
	 */
	void showLockstatus(){
 		LockLabel.setVisibility(View.VISIBLE);
		if ( !DetailVC.m_commApis.GetcfgAuthRst() ){
			LockLabel.setImageResource( R.drawable.lock );
		}else{
			LockLabel.setImageResource( R.drawable.unlock );
		} 
	} 

 	/**
 	 * Connected: shows the device clock, or "Updating..." when it is null. The alarm icon is
 	 * checked after the schedule bell, so it wins when both apply. Offline: shows "Connecting.."
 	 * before the first callback and "OFF Line" after it.
 	 */
 	void showDevClk(){ 
		String newClock =  "Updating...";
		int drawID = R.drawable.clover ;
        if( TUTKConnecting ){

			if( DetailVC.thisSmardo.SPM285systemTime != null ){
				 newClock =  Constant.TranslateDateTime(DetailVC.thisSmardo.SPM285systemTime , "MM/dd  HH:mm");
			}
            if (  DetailVC.thisSmardo.isSchEN != null && 
            		  DetailVC.thisSmardo.isSchEN.equals("YES")  ) {
           		drawID = R.drawable.status_bell;
           } 
            if (  DetailVC.thisSmardo.TimerRunning != null && 
           		  DetailVC.thisSmardo.TimerRunning.equals("YES")  ) {
           		drawID = R.drawable.alarm;
           }
  
        } else{
        	 if( !AfterConnectSetOK ){
				newClock = "Connecting..";
			}else{
		 		newClock = "OFF Line";
		 		drawID = R.drawable.status_warning;
		 	}
	    }

		// While ShowTH is true, the label and icon are left as they are and only the spinner is
		// hidden.
		if( ShowTH ){
		    devClkWaiting.setVisibility(View.INVISIBLE);
		}else{
		    devClklabelImg.setImageResource(drawID);
		    devClklabel.setText(newClock);
		    devClkWaiting.setVisibility(View.INVISIBLE);
		}
	} 


	/**
	 * Sends the typed password. The reply goes through detailhandler, and GetcfgAuthRst reports
	 * the outcome afterwards.
	 */
	void RequestPWDAuth( String inputStr){
    	StringBuilder PacketID;
			PacketID = DetailVC.m_commApis.RequestPWDAuth(DetailVC.thisSmardo ,inputStr);
			DetailVC.m_commApis.DetailGetMeterData(detailhandler ,PacketID, DetailVC.thisSmardo,  1);
	}
	
	/**
	 * Not cancelable by the back key. The button labelled "Go" sets the auth-running flag and
	 * sends the input, and "Cancel" only closes the dialog.
	 */
	public void ShowCFGPWDInputDigam(){

    	if( !TUTKConnecting  ){return;  }
    	if( Passdialog ==  true ){return; }
    	
		DetailVC.m_commApis.setRunPWDAuth(false);
     	View promptsView = thisinflater.inflate(R.layout.authpwd, null);
 		AlertDialog.Builder alertDialogBuilder = 
     			new AlertDialog.Builder(thisinflater.getContext());
 
     	alertDialogBuilder.setView(promptsView);
 
     	final EditText userInput = (EditText) promptsView
     			.findViewById(R.id.user_input);

     	alertDialogBuilder
     		.setTitle(   this.getResources().getString(R.string.sdv_pwd)  )
     		.setCancelable(false)
     		.setNegativeButton("Go",new DialogInterface.OnClickListener() {
     			public void onClick(DialogInterface dialog,int id) {
   				String inpPWD = userInput.getText().toString();
   				// Input shorter than 4 characters is sent as the literal "NULL"; for example, "12"
   				// becomes "NULL".
   				if ( inpPWD.length() < 4 ) {
  					inpPWD = "NULL" ;
 				}    
     				DetailVC.m_commApis.setRunPWDAuth(true);    				
     				RequestPWDAuth(inpPWD);  
     				Passdialog = false ;
     			}
     		  })
     		.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
		 			 public void onClick(DialogInterface dialog,int id) {
		   			            Passdialog = false ;
		 				      		dialog.dismiss();
		 			}
		 		});

 		
 		AlertDialog alertDialog = alertDialogBuilder.create();

 		alertDialog.show();
 		// Set after show(), and both buttons clear it, so no second dialog opens until this one is
 		// answered.
 		Passdialog = true ;

     }
	
 	/**
 	 * Timer tick counter, cycling 1, 2, 3, 0. ShowTH flips each time it wraps, which is once every
 	 * four ticks.
 	 */
 	int GetIndex = 0 ;
 	Boolean ShowTH = false;
    int UnReadEL = 0 ;
    
    /**
     * Runs on the Timer thread, not the UI thread. Replies reach the UI through detailhandler.
     */
    class TimeUpdateIVW extends java.util.TimerTask {
    	public void run() {
    		System.out.println("FinishupdateThisViewInfoFinishupdateThisViewInfo------------------"+ String.valueOf(FinishupdateThisViewInfo));
			// Until the first connected refresh, each tick asks for curtain data.
			if( !FinishupdateThisViewInfo ){ 
		    	StringBuilder PacketID;
	    		PacketID = DetailVC.m_commApis.GetCurtainData(DetailVC.thisSmardo);
				DetailVC.m_commApis.DetailGetMeterData(detailhandler ,PacketID, DetailVC.thisSmardo,  1);
		        	
			}else{
		    	
				// After that, ticks rotate: at 1 curtain data, at 2 the event log, at 3 nothing,
				// and at 0 the next stored meter record.
				GetIndex++;
				if( GetIndex > 3 ){
					ShowTH = !ShowTH;
					GetIndex = 0;
				 }	

				 switch( GetIndex ){
					case 0:
						// The meter record and curtain polls stop while UpdatePause is set. The
						// event log has its own flag, GetELPause.
						if( !UpdatePause ){
					    	StringBuilder PacketID;
				    		 PacketID = DetailVC.m_commApis.CMD_NextMTDBRec(DetailVC.thisSmardo);
				    		DetailVC.m_commApis.AfterGetNextMTDBRec(detailhandler ,PacketID, DetailVC.thisSmardo,  1);
						}
				    	break;
					case 1:
						if( !UpdatePause ){
			 		    	StringBuilder PacketID;
				    		    PacketID = DetailVC.m_commApis.GetCurtainData(DetailVC.thisSmardo);

							DetailVC.m_commApis.DetailGetMeterData(detailhandler ,PacketID, DetailVC.thisSmardo,  1);
						}
		 	    	    break;
					case 2:
						if( !GetELPause ){
			    			StringBuilder PacketID = null;
				    		PacketID = DetailVC.m_commApis.GetELProcess(DetailVC.thisSmardo);
				    		DetailVC.m_commApis.AfterGetELData(detailhandler ,PacketID, DetailVC.thisSmardo,  1);
						}
			    		break;
					}
 				}
    	  }
    }
    
  /**
   * Makes one curtain data request off the main thread when connected and returns null.
   */
  private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... param) { 
          	StringBuilder PacketID;
        	if( TUTKConnecting ){
	     		PacketID = DetailVC.m_commApis.GetCurtainData(DetailVC.thisSmardo);
				DetailVC.m_commApis.DetailGetMeterData(detailhandler ,PacketID, DetailVC.thisSmardo,  1);
	     	 	    	
	 	    }
            return null;
        }
  } 
      
     	
    	/**
    	 * Receives replies on the main thread and acts on msg.what. strMsg starts empty and is not
    	 * reassigned in this class.
    	 */
    	public class DetailHandler extends Handler {
    		private  String strMsg  =  "";
			@Override
			public void handleMessage(Message msg) {
				DetailupdateMsg( strMsg , msg.what );
				super.handleMessage(msg);
			}
 
			void DetailupdateMsg(String strMsg ,  int nMsgType) {
				if( strMsg !=  null ){
					int g;
					String showStr;
				switch( nMsgType ){
				case 1:
					// Type 1 refreshes the whole view from the device record.
					updateThisViewInfo();
					break;
					
					case 5: //Alert msg 
						// Type 5 re-reads the unread alert count and notifies only when it differs
						// from the last value seen; for example, going from 2 to 3 posts "You have
						// 3 alert messages".
						g =   DetailVC.m_commApis.GetUnReadEL();
						if( UnReadEL != g ){
							showStr = String.format("You have %d alert messages",g);
							generateNotification(curtain.this,   showStr );
							UnReadEL = g;
						}
						break;

					}
				}

			}

		}
    	
	/**
	 * Pauses the event log step of TimeUpdateIVW. It is set by back() and by the leave
	 * confirmation, and cleared when the user cancels leaving.
	 */
	Boolean GetELPause = false;

}
