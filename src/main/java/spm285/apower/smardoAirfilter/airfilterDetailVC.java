/*
 * Drives the detail screen for one air purifier held in DetailVC.thisSmardo: it connects through
 * DetailVC.m_commApis, shows power, mode, function, fan speed, timer, PM2.5 and filter life, and
 * sends changed settings back to the device. onCreate binds the views and starts the connection.
 * onAfterRunit then starts TimeUpdateIVW, which sends requests from a Timer thread; the replies
 * reach DetailHandler on the main thread and redraw the screen through updateThisViewInfo. Rows
 * stored in the local MeterDB feed a chart whose range and type come from two segmented groups,
 * and the chart is loaded on a worker thread. Leaving goes through a confirm dialog and back(),
 * which stops polling and the session and saves the device row.
 */
package spm285.apower.smardoAirfilter;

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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.todddavies.components.progressbar.ProgressWheel;
import com.tutk.api.CommApis;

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

@SuppressLint({"NewApi", "DefaultLocale"})
public class airfilterDetailVC extends Activity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, SttMsgHandler.AfterRun, Animation.AnimationListener, LocationListener {
    // Range chosen in segment4 (0 day, 1 week, 2 month, 3 year), set by onCheckedChanged and read
    // by the chart queries and GetNextDate. It is static, so onCreate resets it to 0 along with
    // SelIVW.
    static int SelDate;
    // Value picked in segment3 (0 to 2 in onCheckedChanged), passed to the chart adapter in each
    // data map; GetCntEDta switches the cost per unit to the stored rate when it is 4.
    static int SelIVW;
    // Last PM2.5 value drawn on the wheel; updateAirFilterStatus repaints the number and colours
    // only when the new reading differs from it.
    int Air_PM25_old;
    Button Backbtn;
    Button DevConfigBtn;
    Timer detailVCTimer;
    TextView showDSTxt;
    ShimmerTextView devClklabel;
    TextView qulitytxt, HTLabel;
    TextView pwrtxt;
    ImageView status_client, inWANLabel;
    ImageView devClklabelImg;
    TextView functxt;
    TextView modetxt;
    TextView fantxt;
    TextView timertxt;
    ProgressBar devClkWaiting;
    Typeface font, font2;
    Currency currency;
    MarqueeTextView tv_marquee;
    //---------------ButtonView------------//
    ImageButton funcBtnView;
    TextView funcUVLight, funcAoionLight;
    ImageButton modeBtnView;
    TextView modeAutoLight, modeSlientLight;
    ImageButton timerBtnView;
    TextView timer8hLight, timer4hLight, timer1hLight;
    ImageButton speedBtnView;
    TextView speed3stepLight, speed2stepLight, speed1stepLight;
    ImageButton powerBtnView;
    TextView powerLight;
    int ledcolor_ON, ledcolor_OFF, ledcolor_Unused;
    //------------------------------//
    //---------------TitleView------------//
    RelativeLayout titleRlayout;
    Button rightbtn;
    TextView title;
    TextView devname;
    TextView air_filter;
    ImageView LockLabel;
    TextView l0, l1, l3;
    RadioButton DayorNow, costbtn;
    RadioButton meterone, metertwo, meterthree, meterfour, meterfive;
    String XLabel;
    // Colour of the previous PM2.5 band, used as the wheel's bar colour on the next change;
    // onCreate seeds it with green.
    int pm25color_old;
    private SttMsgHandler h;
    // True only after onAfterRunit sees an OK connection status. Nearly every device command and
    // sub-screen checks it, and onAfterRunit mirrors it into DetailVC.thisSmardo.
    boolean TUTKConnecting = false;
    // Stops TimeUpdateIVW steps 1 and 0 (meter data and next stored record) while a sub-screen or
    // the leave dialog is up; onResume and the dialog's Cancel clear it.
    boolean UpdatePause = false;
    // Does for step 2 of TimeUpdateIVW, the alert-list request, what UpdatePause does for the
    // other steps.
    boolean GetELPause = false;
    // Unread alert count last reported; DetailHandler posts a notification only when the count
    // from m_commApis differs from this value.
    int UnReadEL=0;
    // Step counter of the polling cycle in TimeUpdateIVW, cycling 1, 2, 3, 0.
    int GetIndex = 0;
    Boolean InitEntry = false;
    // True while the password dialog is open, so ShowCFGPWDInputDigam does not stack a second one.
    Boolean Passdialog = false;

    LinearLayout devClklayout, ConnectStatus;
    RelativeLayout schTimerItem, NotifyRuleItem, WANItem;
    TableRow devnameTabRow;
    ToggleButton ShowInDBSW;
    // --------------View----------------//
    private LayoutInflater thisinflater;
    //------------------------------//
    //--------------FilterView----------------//
    ProgressWheel pf25Label;
    SeekBar FilterBarGauge;
    TextView filtertimeLab;
    //------------------------------//
    //-------------DBView-----------------//
    MeterDBOperate SmardoDBCtrl;
    ListView thischart;
    drawchartAdapter chartadapter;
    private List<Map<String, Object>> mData;
    //-------------------------------//
    //---------------SegmentView------------//
    SegmentedRadioGroup segment4, segment3;
    RadioButton _week, _month, _year, seg3one, seg3two, seg3three;
    //------------------------------//
    Animation animFadein;
    Shimmer shimmer;
    // --------------------------------//
    ScrollView mScrollView;
    PullToRefreshScrollView mPullRefreshScrollView;
    DisplayMetrics dm2;
    // Flipped by the timer once every four ticks after the first full redraw; showDevClk then
    // shows temperature and humidity instead of the clock, and the reverse on the next flip.
    Boolean ShowTH = false;
    // Set at the end of onAfterRunit. Before that the clock reads "Connecting.." and a Back click
    // is not routed to the leave dialog.
    boolean AfterConnectSetOK = false;

    // Called by SttMsgHandler once a connection attempt settles, and directly by initTUTKproc when
    // the phone has no network, in which case it takes the offline branch.
    @Override
    public void onAfterRunit() {
        Log.e("airfilterDetailVC", " onAfterRunit");
        // The interrupt and then the OK status are tested, in this order. Any other state is treated
        // as offline, and the clock then shows "OFF Line".
        if (SttMsgHandler.interruptit == SttMsgHandler.Stt_Conn_STATUS_Interrupt) {
            ConnectStatus.setVisibility(View.INVISIBLE);
            TUTKConnecting = false;
            DayorNow.setText("Day");
        } else if (CommApis.ConnectStatus == SttMsgHandler.Stt_Conn_STATUS_OK) {
            TUTKConnecting = true;
            l0.setTextColor(Color.parseColor("#333333"));
            l1.setTextColor(Color.parseColor("#333333"));
            l3.setTextColor(Color.parseColor("#333333"));
            // The timer is created only once, so a repeated OK callback does not start a second
            // poller. Its first tick comes 600 ms after this call and then every
            // Constant.IVWUpdateTime ms.
            if (detailVCTimer == null) {
                detailVCTimer = new Timer();
                detailVCTimer.schedule(new TimeUpdateIVW(), 600, Constant.IVWUpdateTime);
                InitEntry = true;

                ConnectStatus.setVisibility(View.VISIBLE);
            }
            // Asks for the initial status on every OK callback; detailhandler gets the answer, and
            // DetailHandler answers type 1 with a full redraw.
            GetInitStatusCMD();
        } else {
            TUTKConnecting = false;
            DayorNow.setText("Day");
        }
        // The result is copied into the shared device object before the dashboard switch is set
        // from that object.
        DetailVC.thisSmardo.TUTKConnecting = TUTKConnecting;
        initShowInDBStatus();
        AfterConnectSetOK = true;
        // When connected the clock waits for updateThisViewInfo; otherwise it is drawn now and
        // reads "OFF Line", because AfterConnectSetOK was set just above.
        if (!TUTKConnecting)
            showDevClk();
    }

    // Builds the initial-status request for thisSmardo and passes its packet ID to
    // DetailGetMeterData together with detailhandler and code 1, the same pattern every command on
    // this screen uses.
    void GetInitStatusCMD() {
        StringBuilder PacketID = DetailVC.m_commApis.GetInitStatus(DetailVC.thisSmardo);
        DetailVC.m_commApis.DetailGetMeterData(detailhandler, PacketID, DetailVC.thisSmardo, 1);
    }

    @Override
    public void onDestroy() {
        // Polling and the session end with the screen when it is closed without back().
        if (DetailVC.m_commApis != null) {
            if (detailVCTimer != null) { // still polling: back() did not run
                detailVCTimer.cancel();
                DetailVC.m_commApis.stopSess();
            }
        }
        super.onDestroy();
    }

    // Loads the device-type table and writes the current thisSmardo into it. back() calls it on
    // both paths, so fields changed here, such as ShowInCtrlboard, are stored when the screen is
    // left.
    void ModifyIt() {
        SmardoTypeDB smardo_db = new SmardoTypeDB();
        smardo_db.LoadSmardoTypeDB();
        smardo_db.UpdateSmardoTypesDB(DetailVC.thisSmardo);
    }

    @Override
    public void onResume() {
        super.onResume();
        UpdatePause = false;
        // Every resume redraws the chart for the checked range (the layout starts on "day"). The
        // redraw also sets up sqlToday and sqlLastday before any chart query uses them.
        onCheckedChanged(segment4, segment4.getCheckedRadioButtonId());
    }

    // GetViewItemID must run before SetViewItemAdapter and SetViewItemListener, which use the view
    // fields it fills. detailhandler is created here on the main thread, so the messages it
    // receives are handled on that thread. The chart is not loaded here; onResume, which follows,
    // does that.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.smardoairpurifier);
        // Static selections are reset so a new screen starts on the day range and the first value
        // of segment3.
        SelIVW = 0;
        SelDate = 0;
        dm2 = getResources().getDisplayMetrics();
        mData = new ArrayList<Map<String, Object>>();
        GetViewItemID();
        SetViewItemAdapter();
        SetViewItemListener();
        detailhandler = new DetailHandler();
        pm25color_old = getResources().getColor(R.color.ios_green);
        if (!TUTKConnecting)
            initTUTKproc();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            beforbackbtn();
            return true; // the confirm dialog decides; Yes runs back()
        }
        return super.onKeyDown(keyCode, event);
    }

    // Coordinates are zeroed first, so they stay 0.0 when neither GPS nor the network has a last
    // known fix; a GPS fix is used whenever one exists.
    private void locationServiceInitial() {
        LocationManager lms = (LocationManager) getSystemService(Context.LOCATION_SERVICE); //獲取系統服務
        if (DetailVC.thisSmardo != null) {
            DetailVC.thisSmardo.longitude = DetailVC.thisSmardo.latitude = 0.0;
            Location location = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER); //獲取GPS信息
            if (location == null) {
                location = lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); //如果沒有GPS信息
                if (location != null) {                                      //就獲取網路定位信息
                    getLocation(location);
                }
            } else {
                getLocation(location);
            }

            System.out.printf("aaa  Get (%f, %f)\n", DetailVC.thisSmardo.longitude, DetailVC.thisSmardo.latitude);
        }
    }

    private void getLocation(Location location) {
        DetailVC.thisSmardo.longitude = location.getLongitude();   //經度
        DetailVC.thisSmardo.latitude = location.getLatitude();      //緯度
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        //當GPS狀態為不可用狀態時執行，省電模式、關閉裝置都會執行這個方法
    }

    @Override
    public void onProviderEnabled(String provider) {
        //當GPS狀態為可用狀態時執行，開啟裝置，會執行這個方法
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //當GPS狀態改變時執行
        // LocationProvider.AVAILABLE if the provider is available
        // LocationProvider.OUT_OF_SERVICE if the provider is out of service
        // LocationProvider.TEMPORARILY_UNAVAILABLE

    }

    // True when an active network exists and is connected or connecting; getActiveNetworkInfo
    // returns null when there is no active network.
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    // Without a network it skips connecting and runs onAfterRunit at once, which shows the offline
    // state. With one, the SttMsgHandler is built only once and the shared status is set to Start
    // before the connection request is sent.
    void initTUTKproc() {
        if (isOnline() == true) {
            if (h == null) {
                CommApis.ConnectStatus = SttMsgHandler.Stt_Conn_STATUS_Start;
                h = new SttMsgHandler(this);
                h.SttConnHandlerSetting(thisinflater);
                DetailVC.m_commApis.TUTKConn(h, DetailVC.thisSmardo.UUID);
            }
        } else {
            onAfterRunit();
        }
    }

    // Binds every view field and applies the two asset fonts; all later methods assume these
    // fields are set.
    void GetViewItemID() {
        font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Semibold.otf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");
        DayorNow = (RadioButton) this.findViewById(R.id.seg4_one);
        Backbtn = (Button) this.findViewById(R.id.Backbtn);
        title = (TextView) this.findViewById(R.id.Title);
        mPullRefreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.pull_refresh_scrollview);
        powerBtnView = (ImageButton) this.findViewById(R.id.powerBtnView);
        powerLight = (TextView) this.findViewById(R.id.powerLight);
        pf25Label = (ProgressWheel) this.findViewById(R.id.pf25Label);
        HTLabel = (TextView) this.findViewById(R.id.HTLabel);
        filtertimeLab = (TextView) this.findViewById(R.id.filtertimeLab);
        FilterBarGauge = (SeekBar) this.findViewById(R.id.FilterBarGauge);
        // The gauge only displays the filter life, so touch input is switched off.
        FilterBarGauge.setEnabled(false);

        funcBtnView = (ImageButton) this.findViewById(R.id.funcBtnView);
        funcUVLight = (TextView) this.findViewById(R.id.funcUVLight);
        funcAoionLight = (TextView) this.findViewById(R.id.funcAoionLight);

        modeBtnView = (ImageButton) this.findViewById(R.id.modeBtnView);
        modeAutoLight = (TextView) this.findViewById(R.id.modeAutoLight);
        modeSlientLight = (TextView) this.findViewById(R.id.modeSlientLight);

        timerBtnView = (ImageButton) this.findViewById(R.id.timerBtnView);
        timer8hLight = (TextView) this.findViewById(R.id.timer8hLight);
        timer4hLight = (TextView) this.findViewById(R.id.timer4hLight);
        timer1hLight = (TextView) this.findViewById(R.id.timer1hLight);

        speedBtnView = (ImageButton) this.findViewById(R.id.speedBtnView);
        speed3stepLight = (TextView) this.findViewById(R.id.speed3stepLight);
        speed2stepLight = (TextView) this.findViewById(R.id.speed2stepLight);
        speed1stepLight = (TextView) this.findViewById(R.id.speed1stepLight);

        thischart = (ListView) this.findViewById(R.id.LView);

        ShowInDBSW = (ToggleButton) this.findViewById(R.id.ShowInDBSW);
        ConnectStatus = (LinearLayout) this.findViewById(R.id.ConnectStatusField);
        schTimerItem = (RelativeLayout) this.findViewById(R.id.schTimerItem);
        NotifyRuleItem = (RelativeLayout) this.findViewById(R.id.NotifyRuleItem);
        WANItem = (RelativeLayout) this.findViewById(R.id.WANItem);
        Backbtn.setBackgroundResource(R.drawable.btn_back);
        Backbtn.setText("");
        rightbtn = (Button) this.findViewById(R.id.Rightbtn);
        rightbtn.setBackgroundResource(R.drawable.btn_device);
        title.setText(R.string.app_name);

        devClklayout = (LinearLayout) this.findViewById(R.id.devClklayout);
        devClkWaiting = (ProgressBar) this.findViewById(R.id.devClkWaiting);
        devClklabelImg = (ImageView) this.findViewById(R.id.devClklabelImg);
        devClklabel = (ShimmerTextView) this.findViewById(R.id.devClklabel);
        // shimmer is null on the first call, so a new one starts the clock text shimmering on a
        // 2000 ms cycle.
        if (shimmer != null && shimmer.isAnimating()) {
            shimmer.cancel();
        } else {
            shimmer = new Shimmer();
            shimmer.setDuration(2000);
            shimmer.start(devClklabel);
        }

        animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        animFadein.setAnimationListener(this);
        titleRlayout = (RelativeLayout) this.findViewById(R.id.titleRlayout);
        devnameTabRow = (TableRow) this.findViewById(R.id.devnameTabRow);
        devname = (TextView) this.findViewById(R.id.devname);
        LockLabel = (ImageView) this.findViewById(R.id.LockLabel);
        inWANLabel = (ImageView) this.findViewById(R.id.inWANLabel);
        status_client = (ImageView) this.findViewById(R.id.status_client);
        costbtn = (RadioButton) this.findViewById(R.id.five);
        l0 = (TextView) this.findViewById(R.id.l0);
        l1 = (TextView) this.findViewById(R.id.l1);
        l3 = (TextView) this.findViewById(R.id.l3);
        // ledcolor_Unused marks controls while power is off, ledcolor_OFF an inactive option,
        // ledcolor_ON the active one.
        ledcolor_Unused = Color.parseColor("#e4e4e4");
        ledcolor_OFF = getResources().getColor(R.color.ios_black);
        ledcolor_ON = Color.parseColor("#40b3e2");
        devname.setTypeface(font);
        title.setTypeface(font);
        devClklabel.setTypeface(font);
        l0.setTypeface(font2);
        l1.setTypeface(font2);
        l3.setTypeface(font2);
        qulitytxt = (TextView) this.findViewById(R.id.qulitytxt);
        filtertimeLab.setTypeface(font);
        qulitytxt.setTypeface(font);
        pwrtxt = (TextView) this.findViewById(R.id.pwrtxt);
        pwrtxt.setTypeface(font);
        HTLabel.setTypeface(font);
        functxt = (TextView) this.findViewById(R.id.functxt);
        functxt.setTypeface(font);
        modetxt = (TextView) this.findViewById(R.id.modetxt);
        modetxt.setTypeface(font);
        fantxt = (TextView) this.findViewById(R.id.speedtxt);
        fantxt.setTypeface(font);
        timertxt = (TextView) this.findViewById(R.id.timertxt);
        timertxt.setTypeface(font);
        funcUVLight.setTypeface(font);
        funcAoionLight.setTypeface(font);
        modeAutoLight.setTypeface(font);
        modeSlientLight.setTypeface(font);
        timer8hLight.setTypeface(font);
        timer4hLight.setTypeface(font);
        timer1hLight.setTypeface(font);
        speed3stepLight.setTypeface(font);
        speed2stepLight.setTypeface(font);
        speed1stepLight.setTypeface(font);
        air_filter = (TextView) this.findViewById(R.id.airfilter);
        air_filter.setTypeface(font);
        DayorNow.setTypeface(font);
        _week = (RadioButton) this.findViewById(R.id.seg4_two);
        _month = (RadioButton) this.findViewById(R.id.seg4_three);
        _year = (RadioButton) this.findViewById(R.id.seg4_four);
        _week.setTypeface(font);
        _month.setTypeface(font);
        _year.setTypeface(font);
        seg3one = (RadioButton) this.findViewById(R.id.seg3_one);
        seg3two = (RadioButton) this.findViewById(R.id.seg3_two);
        seg3three = (RadioButton) this.findViewById(R.id.seg3_three);
        seg3one.setTypeface(font);
        seg3two.setTypeface(font);
        seg3three.setTypeface(font);
        showDSTxt = (TextView) this.findViewById(R.id.showDSTxt);
        showDSTxt.setTypeface(font2);
    }

    /** 初始化MeterDB的Adapter；以及點擊Barchart後的Callback */
    void SetViewItemAdapter() {
        chartadapter = new drawchartAdapter(this, mData);
        thischart.setAdapter(chartadapter);
        thischart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping any row opens the raw-data screen; UpdatePause holds record and meter
                // polling until onResume clears it on return.
                UpdatePause = true;
                Intent intent = new Intent();
                intent.setClass(view.getContext(), DetailRawDataTabVC.class);
                // Every sub-screen uses request code 2, so onActivityResult tells them apart only
                // by result code and extras.
                startActivityForResult(intent, 2);
            }

        });

		/* Segment Radio Init and Check Listener */
        segment4 = (SegmentedRadioGroup) this.findViewById(R.id.segment_4);
        // Both groups report to onCheckedChanged, which separates them by the group argument.
        segment4.setOnCheckedChangeListener(this);
        segment3 = (SegmentedRadioGroup) this.findViewById(R.id.segment_3);
        segment3.setOnCheckedChangeListener(this);
    }

    void SetViewItemListener() {
        Backbtn.setOnClickListener(this);
        ShowInDBSW.setOnClickListener(this);
        schTimerItem.setOnClickListener(this);
        NotifyRuleItem.setOnClickListener(this);
        WANItem.setOnClickListener(this);
        rightbtn.setOnClickListener(this);
        ConnectStatus.setOnClickListener(this);
        devClklayout.setOnClickListener(this);
        LockLabel.setOnClickListener(this);
        powerBtnView.setOnClickListener(this);
        funcBtnView.setOnClickListener(this);
        modeBtnView.setOnClickListener(this);
        timerBtnView.setOnClickListener(this);
        speedBtnView.setOnClickListener(this);
        // Pull-to-refresh sends one meter-data request off the main thread through GetDataTask.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new GetDataTask().execute();
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
    }

    // Number of axis labels GetCntEDta has written. The two arrays hold 13; the year view writes
    // the most, 12: one before the loop and one after each month but the last.
    int xAxislabelNum=0;
    Integer[] xAxisLabels = new Integer[13];
    String[] xAxisLocations = new String[13];

    // The bar index passed as local goes into xAxisLabels and the text ln into xAxisLocations,
    // both at position num.
    void Barchart_addLabel(int num, int local, String ln) {
        xAxisLocations[num] = ln;
        xAxisLabels[num] = local;
    }

    // Moves c in place by Range units of the selected scale (hour, day, week, month for SelDate 0
    // to 3) and returns it as a UTC "yyyy-MM-dd-HH" string. The caller's Calendar is changed, so
    // repeated calls with -1 walk it back one unit each time. This format is 13 characters, the
    // same length the queries take from RecTime with substr, so the string comparison works hour
    // by hour.
    String GetNextDate(int Range, Calendar c) {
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
        String PrevDay = df.format(c.getTime());
        return PrevDay;
    }

    // One bar value per unit, newest first, filled by GetCntEDta. DrawECdata clears it before each
    // build, and this same list object goes into the chart map.
    ArrayList<String> ECRawdataArray = new ArrayList<String>();
    // Cost rate, 3.0 by default; showtotalCost replaces it with the stored rate.
    float yuan = 3.0f;
    boolean hasclick=false;
    // Builds the bar-chart map: totalnum bars going back from the current UTC hour, their sums and
    // maxima from MeterDB, and the x-axis labels. Example, SelDate 0 and totalnum 24: label 0 is
    // the current hour as "HH:00" at bar 0, label 1 is the hour eleven steps back at bar 12, and
    // after the loop i is 25, so label 2 sits at bar 23 with the date and time 24 hours back.
    void GetCntEDta(Map<String, Object> map, Integer totalnum) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance();
        String today = df.format(c.getTime());
        String lastday = Constant.TranslateDateTime2(today, "MM/dd");
        long Tot = 0, getsum=0, getsumMax=0, MaxVal=0;
        Integer i,n=0,local;
        String thisLabel="";
        xAxislabelNum =0;
        SmardoDBCtrl = new MeterDBOperate();
        SmardoDBCtrl.LoadMeterDB(DetailVC.thisSmardo.UUID);
        local = 0;
        if (SelDate == 0) {
            thisLabel = String.format("%s:00", Constant.TranslateDateTime2(today, "HH"));
        } else {
            // The year view labels by month number, but month 01 shows the year instead, so the
            // axis marks where each year begins.
            if (SelDate == 3) {
                lastday = Constant.TranslateDateTime2(today, "MM");
                if (Integer.valueOf(lastday) == 1) {
                    lastday = Constant.TranslateDateTime2(today, "yyyy");
                }
                thisLabel = lastday;
            } else {
                lastday = Constant.TranslateDateTime2(today, "MM/dd");
                thisLabel = lastday;
            }
        }
        Barchart_addLabel(xAxislabelNum, local, thisLabel);
        xAxislabelNum++;
        // Cost per unit is 100 unless SelIVW is 4; then it is the rate times 100, so a rate of 3.0
        // gives 300.
        Integer costOfUnit = 100;
        if(SelIVW == 4)
            costOfUnit = (int)(yuan * 100.0F);
        // Each pass moves the window back one unit: (lastday, today]. It sums D5 with SW 49 for
        // the bar, keeps the largest bar, and counts the non-empty bars for the average.
        // ECRawdataArray gets one entry per bar, in newest-first order.
        for (i = 1; i <= totalnum; i++) {
            local = i;
            lastday = GetNextDate(-1, c);
            String queryString = String.format("SELECT SUM(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ", today, lastday, 49);
            getsum = SmardoDBCtrl.GetQuery(queryString);
            ECRawdataArray.add(String.format("%d",getsum));
            Tot = Tot + getsum;
            if (getsum > 0)
                n++;
            if (getsum > getsumMax)
                getsumMax = getsum;
            // The day view gets only one middle label, at bar 12, from that bar's upper bound.
            if(i == 12 && SelDate == 0) {
                thisLabel = String.format("%s:00", Constant.TranslateDateTime2(today, "HH"));
                Barchart_addLabel(xAxislabelNum, local, thisLabel);
                xAxislabelNum++;
            }
            queryString = String.format("SELECT MAX(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ", today, lastday, 49);
            long getMax = SmardoDBCtrl.GetQuery(queryString);
            if(getMax > MaxVal)
                MaxVal = getMax;
            // The old lower bound becomes the next upper bound; because the lower bound is
            // exclusive, neighbouring windows touch without sharing an hour.
            today = lastday;
            // Week, month and year views label every bar boundary except the one after the last
            // bar.
            if(SelDate != 0 && i.intValue() != totalnum.intValue()) {
                if (SelDate == 3) {
                    lastday = Constant.TranslateDateTime2(today, "MM");
                    if (Integer.valueOf(lastday) == 1) {
                        lastday = Constant.TranslateDateTime2(today, "yyyy");
                    }
                    thisLabel = lastday;
                } else {
                    lastday = Constant.TranslateDateTime2(today, "MM/dd");
                    thisLabel = lastday;
                }
                Barchart_addLabel(xAxislabelNum, local, thisLabel);
                xAxislabelNum++;
            }
        }
        // After the loop i is totalnum + 1, so i - 2 is the last bar index; its label shows the
        // oldest bound with date and time.
        if(SelDate == 0) {
            local = i  - 2;
            thisLabel = String.format("%s", Constant.TranslateDateTime2(today, "MM/dd HH:mm"));
            Barchart_addLabel(xAxislabelNum, local, thisLabel);
            xAxislabelNum++;
        }
        map.put("costOfUnit", costOfUnit);
        String Avg = String.format("%3.3f",((float)Tot/(float)n/1000f));
        // The axis top is the largest bar divided by 1000, with three decimals: a bar of 4500
        // gives "4.500".
        String MaxYRange = String.format("%3.3f",(float)getsumMax/1000f);
        map.put("MaxYRange", MaxYRange);
        // MaxEC comes from the largest single MAX result over all windows, not from the largest
        // bar sum.
        String MaxEC = String.format("%3.3f",(float)MaxVal/1000f);
        map.put("MaxEC", MaxEC);
        map.put("xAxislabelNum", xAxislabelNum);
        map.put("xAxisLocations",  xAxisLocations);
        map.put("xAxisLabels", xAxisLabels);
        map.put("totoalnum", totalnum);
        map.put("ECRawdataArray", ECRawdataArray);
        map.put("selIVW", SelIVW);
        map.put("selDate", SelDate);
        map.put("smardo", DetailVC.thisSmardo);
        map.put("chartType", ChartType);
    }

    /**
     * 畫統計圖
     * */
    int ChartType = 0;
    // The bar count follows the range: 24 hours, 7 days, 5 weeks or 12 months for SelDate 0 to 3;
    // any other SelDate leaves 0 bars. Returns a list holding one map, the same shape GetMTData
    // returns.
    private List<Map<String, Object>> DrawECdata() {
        ECRawdataArray.clear();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        Integer totalnum=0;
        switch (SelDate) {
            case 0:
                totalnum = 24;
                break;
            case 1:
                totalnum = 7;
                break;
            case 2:
                totalnum = 5;
                break;
            case 3:
                totalnum = 12;
                break;
            default:
                break;
        }
        GetCntEDta(map, totalnum);
        list.add(map);
        return list;
    }

    // Bounds of the current range as UTC "yyyy-MM-dd-HH", set by onCheckedChanged for segment4 and
    // read by the chart thread.
    String sqlToday, sqlLastday;
    // Loads every MeterDB row whose hour lies in [lastday, today], both ends inclusive and newest
    // first, for the line chart. It copies the totals and maxima from the query object into
    // thisSmardo and also sums D5 over the same range. Runs on the chart thread.
    private List<Map<String, Object>> GetMTData(String today, String lastday, String XLabel) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        String sql;
        map.put("title", DetailVC.thisSmardo.DevName);
        map.put("selIVW",SelIVW);
        map.put("selDate",SelDate);
        map.put("smardo",DetailVC.thisSmardo);
        map.put("chartType", ChartType);
        map.put("xLabelStart", "");
        map.put("xLabelEnd", "");

        SmardoDBCtrl = new MeterDBOperate();
        SmardoDBCtrl.LoadMeterDB(DetailVC.thisSmardo.UUID);

        sql = String.format("SELECT * FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ", today, lastday);
        List<MeterDB> currMTDBs = SmardoDBCtrl.getAllMeterDatabySQLStr(sql);
        map.put("currMTDBs", currMTDBs);
        System.out.println("currMTDBs " + currMTDBs);
        list.add(map);

        DetailVC.thisSmardo.TotMIN = SmardoDBCtrl.TotMIN;
        DetailVC.thisSmardo.TotD3 = SmardoDBCtrl.TotD3;
        DetailVC.thisSmardo.TotD2 = SmardoDBCtrl.TotD2;
        DetailVC.thisSmardo.TotD1 = SmardoDBCtrl.TotD1;
        DetailVC.thisSmardo.MaxD1 = SmardoDBCtrl.MaxD1;
        DetailVC.thisSmardo.MaxD2 = SmardoDBCtrl.MaxD2;
        DetailVC.thisSmardo.MaxD3 = SmardoDBCtrl.MaxD3;
        String XLabel_start = XLabel;
        String XLabel_end;
        String _DF = "MM/dd";
        // Label format by range: date and time for a day, date for a week or month, year and month
        // for a year.
        switch (SelDate) {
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
        // Rows are newest first, so the first row gives the start label and the last row the end
        // label; with no rows the start keeps the label passed in and the end is empty.
        if (currMTDBs.size() > 0) {
            MeterDB LastMT = currMTDBs.get(currMTDBs.size() - 1);
            XLabel_end = Constant.TranslateDateTime(LastMT.RecTime, _DF);
            MeterDB FirstMT = currMTDBs.get(0);
            XLabel_start = Constant.TranslateDateTime(FirstMT.RecTime, _DF);
        } else {
            XLabel_end = "";
        }
        map.put("xLabelStart", XLabel_start);
        map.put("xLabelEnd", XLabel_end);
        sql = String.format("SELECT SUM(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ", today, lastday);
        DetailVC.thisSmardo.TotD5 = SmardoDBCtrl.GetQuery(sql);

        DetailVC.thisSmardo.TotD3 = SmardoDBCtrl.TotD3;
        DetailVC.thisSmardo.TotMIN = SmardoDBCtrl.TotMIN;
        DetailVC.thisSmardo.MaxD3 = SmardoDBCtrl.MaxD3;
        return list;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == segment4) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
            SimpleDateFormat sdf;
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            String today = df.format(c.getTime());

            if (checkedId == R.id.seg4_one) {
                sdf = new SimpleDateFormat("MM/dd HH:mm");
                XLabel = sdf.format(c.getTime());
                SelDate = 0;
                c.add(Calendar.DAY_OF_MONTH, -1);
            } else if (checkedId == R.id.seg4_two) {
                sdf = new SimpleDateFormat("MM/dd");
                XLabel = sdf.format(c.getTime());
                SelDate = 1;
                c.add(Calendar.DAY_OF_MONTH, -6);
            } else if (checkedId == R.id.seg4_three) {
                sdf = new SimpleDateFormat("MM/dd");
                XLabel = sdf.format(c.getTime());
                SelDate = 2;
                c.add(Calendar.MONTH, -1);
            } else if (checkedId == R.id.seg4_four) {
                sdf = new SimpleDateFormat("yyyy/MM");
                XLabel = sdf.format(c.getTime());
                SelDate = 3;
                c.add(Calendar.YEAR, -1);
            }

            // If the checked id matches none of the four, both bounds are the current hour and
            // SelDate keeps its old value.
            String lastday = df.format(c.getTime());
            sqlToday = today;
            sqlLastday = lastday;
        }

        // segment3 sets SelIVW to 0, 1 or 2, resets ChartType to 0 and highlights the chosen
        // button's text.
        if (group == segment3) {
            switch (checkedId) {
                case R.id.seg3_one:
                    SelIVW = 0;
                    ChartType = 0;
                    seg3one.setTextColor(Color.parseColor("#ffffff"));
                    seg3two.setTextColor(Color.parseColor("#40b3e2"));
                    seg3three.setTextColor(Color.parseColor("#52908a"));
                    break;
                case R.id.seg3_two:
                    SelIVW = 1;
                    ChartType = 0;
                    seg3one.setTextColor(Color.parseColor("#40b3e2"));
                    seg3two.setTextColor(Color.parseColor("#ffffff"));
                    seg3three.setTextColor(Color.parseColor("#40b3e2"));
                    break;
                case R.id.seg3_three:
                    SelIVW = 2;
                    ChartType = 0;
                    seg3one.setTextColor(Color.parseColor("#40b3e2"));
                    seg3two.setTextColor(Color.parseColor("#40b3e2"));
                    seg3three.setTextColor(Color.parseColor("#ffffff"));
                    break;
            }
        }

        // The dialog is final so the handler below can dismiss it once the data is in.
        final ProgressDialog chartwaitDialog = ProgressDialog.show(this, getResources().getString(R.string.con_info), getResources().getString(R.string.con_msg));
        // Created on the main thread, so handleMessage runs there and may update the adapter; a
        // new handler replaces the old one on each selection.
        getDBhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1) {
                    chartadapter.updatData(mData);
                    chartadapter.notifyDataSetChanged();

                    super.handleMessage(msg);
                    chartwaitDialog.dismiss();
                }
            }
        };

        // mData is replaced on the worker, and the adapter reads it only after the what = 1
        // message arrives. ChartType 0 loads the raw rows, any other value the bar data.
        Thread DrawchartTHX = new Thread() {
            @Override
            public void run() {

                if (ChartType == 0) {
                    mData = GetMTData(sqlToday, sqlLastday, XLabel);
                } else {
                    mData = DrawECdata();
                }

                Message message = new Message();
                message.what = 1;
                getDBhandler.sendMessage(message);

            }
        };
        DrawchartTHX.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1 && data.getStringExtra("Reset").equals("YES")) {
            Backbtn.callOnClick();
        } else if (resultCode == 1 && data.getStringExtra("UpdateUI").equals("YES")) {
            updateThisViewInfo();
        }
    }

    // Leaves the screen. When connected it first pauses polling, detaches the AfterRun callback,
    // stops the session and cancels the timer, then saves and finishes; setting the timer to null
    // tells onDestroy the session is already stopped.
    void back() {
        // The wheel stays for replies still on their way; only its spinning stops.
        if (pf25Label != null)
        {
            pf25Label.stopSpinning();
        }
        if (!TUTKConnecting) {
            ModifyIt(); // the dashboard switch works offline too
            finish();
        } else {
            UpdatePause = true;
            GetELPause = true;
            h.SetAfterRunitTonull();

            if (DetailVC.m_commApis != null) {
                DetailVC.m_commApis.stopSess();
            }

            if (detailVCTimer != null) {
                detailVCTimer.cancel();
                detailVCTimer = null;
            }

            ModifyIt();
            finish();
        }
    }

    // Pauses all polling while the confirm dialog is open; YES runs back(), and Cancel resumes
    // polling. When not connected, back() runs at once.
    void beforbackbtn() {
        UpdatePause = true;
        GetELPause = true;
        if(!TUTKConnecting)
            back();
        new AlertDialog.Builder(airfilterDetailVC.this).setInverseBackgroundForced(true)
                .setIcon(R.drawable.back_48).setTitle("Warning")
                .setMessage("Are you leave?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        back();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UpdatePause = false;
                GetELPause = false;
            }
        }).create().show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ShowInDBSW) {
            // The choice is kept only in thisSmardo here; ModifyIt stores it when the screen is
            // left.
            if (ShowInDBSW.isChecked())
                DetailVC.thisSmardo.ShowInCtrlboard = "YES";
            else
                DetailVC.thisSmardo.ShowInCtrlboard = "NO";
            return;
        } else if (v.getId() == R.id.Backbtn && AfterConnectSetOK) {
            beforbackbtn();
            return;
        }
        if (!DetailVC.m_commApis.GetcfgAuthRst()) {
            if (TUTKConnecting && !DetailVC.m_commApis.GetRunPWDAuth())
                ShowCFGPWDInputDigam();
            return;
        }
        switch (v.getId()) {
            case R.id.LockLabel:
                if (TUTKConnecting && DetailVC.m_commApis.GetcfgAuthRst()) {
                    // After locking, the icon is refreshed from the new authorisation result.
                    DetailVC.m_commApis.LockNow();
                    showLockstatus();
                }
                break;
            // The clock area and the schedule row open the same schedule screen.
            case R.id.devClklayout:
            case R.id.schTimerItem:
                if (TUTKConnecting) {
                    Intent intent = new Intent();
                    intent.setClass(this, SchTabContrl.class);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.RSTCntEdisp:
                if (TUTKConnecting)
                    RstCntEDialog(v);
                break;
            case R.id.CalItem:
                if (TUTKConnecting) {
                    Intent intent = new Intent();
                    intent.setClass(this, CalCostTabVC.class);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.Rightbtn:
                if (TUTKConnecting) {
                    Intent intent = new Intent();
                    intent.setClass(this, NameSettingVC.class);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.powerBtnView:
                if (TUTKConnecting) {
                    SetPlug();
                }
                break;
            case R.id.funcBtnView:
                if (TUTKConnecting) {
                    funcBtn();
                }
                break;
            case R.id.timerBtnView:
                if (TUTKConnecting) {
                    timerBtn();
                }
                break;
            case R.id.modeBtnView:
                if (TUTKConnecting) {
                    modeBtn();
                }
                break;
            case R.id.speedBtnView:
                if (TUTKConnecting) {
                    speedBtn();
                }
                break;
            case R.id.NotifyRuleItem:
                if (TUTKConnecting) {
                    Intent intent = new Intent();
                    intent.setClass(this, rulelistTabVC.class);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.WANItem:
                if (TUTKConnecting) {
                    Intent intent = new Intent();
                    intent.setClass(this, WANTabVC.class);
                    startActivityForResult(intent, 2);
                }
                break;
            default:
                break;
        }
    }

    private DetailHandler detailhandler;
    Handler getDBhandler;

    // Receives the replies to requests made with detailhandler. strMsg is never reassigned, so the
    // message type alone picks the action: 1 redraws the device state, and 5 checks the unread
    // alert count.
    public class DetailHandler extends Handler {
        public DetailHandler() {
        }

        private String strMsg = "";

        @Override
        public void handleMessage(Message msg) {
            DetailupdateMsg(strMsg, msg.what);
            super.handleMessage(msg);
        }

        void DetailupdateMsg(String strMsg, int nMsgType) {

            if (strMsg == null)
                return;

            switch (nMsgType) {
                case 1:

                    updateThisViewInfo();

                    break;
                case 5:
                    int g = DetailVC.m_commApis.GetUnReadEL();
                    // Notifies only when the count changes, up or down; UnReadEL starts at 0, so
                    // the first non-zero count notifies.
                    if(UnReadEL != g) {
                        String showStr = String.format("You have %d alert messages", g);
                        generateNotification(airfilterDetailVC.this, showStr);
                        UnReadEL = g;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Asks before sending the energy-counter reset; the reply goes to detailhandler like every
    // other command.
    void RstCntEDialog(View v) {
        new AlertDialog.Builder(v.getContext()).setInverseBackgroundForced(true)
                .setIcon(R.drawable.e_rstbtn).setTitle("Warning")
                .setMessage("Reset this Energy counter ?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder PacketID;
                        PacketID = DetailVC.m_commApis.RunResetECntCMD(DetailVC.thisSmardo);
                        DetailVC.m_commApis.DetailGetMeterData(detailhandler, PacketID,
                                DetailVC.thisSmardo, 1);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    // Restores the normal images of the five buttons, undoing the pressed (_h) image each command
    // sets; runs at the start of every status redraw.
    void AFBtnToinitial() {
        powerBtnView.setBackgroundResource(R.drawable.btn_power_n);
        funcBtnView.setBackgroundResource(R.drawable.btn_function_n);
        modeBtnView.setBackgroundResource(R.drawable.btn_mode_n);
        timerBtnView.setBackgroundResource(R.drawable.btn_timer_n);
        speedBtnView.setBackgroundResource(R.drawable.btn_fan_n);
    }

    int thisColor;

    // Redraws the purifier state from thisSmardo: PM2.5 wheel, filter life, day/night background
    // and the LEDs. Power OFF greys every LED and the wheel; otherwise each group lights the LED
    // matching its value and darkens the rest.
    void updateAirFilterStatus() {
        AFBtnToinitial();

        int pm25color;
        // PM2.5 colour bands: up to 50 light blue, 51 to 100 green, 101 to 150 purple, above 150
        // red; a reading of 120 gives purple. The rim takes the new colour while the bar keeps the
        // previous one.
        if (Air_PM25_old != DetailVC.thisSmardo.Air_PM25) {
            pm25color = getResources().getColor(R.color.ios_bule_light);
            if ((DetailVC.thisSmardo.Air_PM25 <= 100) && (DetailVC.thisSmardo.Air_PM25 > 50))
                pm25color = getResources().getColor(R.color.ios_green);
            if ((DetailVC.thisSmardo.Air_PM25 <= 150) && (DetailVC.thisSmardo.Air_PM25 > 100))
                pm25color = getResources().getColor(R.color.ios_purple);
            if (DetailVC.thisSmardo.Air_PM25 > 150)
                pm25color = getResources().getColor(R.color.ios_red_light);

            // Padded to three digits, so a reading of 7 shows as 007.
            pf25Label.setText(String.format("%03d", DetailVC.thisSmardo.Air_PM25));
            pf25Label.setTextColor(pm25color);
            pf25Label.setRimColor(pm25color);
            pf25Label.setBarColor(pm25color_old);
            pf25Label.spin();
            Air_PM25_old = DetailVC.thisSmardo.Air_PM25;
            pm25color_old = pm25color;
        }

        // Remaining filter life in percent: 1 - (Air_FilterTime * 2 / 60 / 1600), floored at 0,
        // times 100. For example 24000 gives 48000 / 60 = 800 and 800 / 1600 = 0.5, so the gauge
        // shows 50 and the label 50.0.
        double filtertime = 1 - (double) ((DetailVC.thisSmardo.Air_FilterTime * 2)
                / 60 / 1600.0F);
        if (filtertime <= 0)
            filtertime = 0;
        filtertime = filtertime * 100;
        FilterBarGauge.setProgress((int) filtertime);
        filtertimeLab.setText(String.format("%02.1f", filtertime));

        thisColor = getResources().getColor(R.color.ios_blue_dark);
        // The clock area is dark blue by day and black at night.
        if (DetailVC.thisSmardo.Air_Daynight == Constant.AirStatus_Night)
            thisColor = getResources().getColor(R.color.ios_black);
        devClklayout.setBackgroundColor(thisColor);

        if (DetailVC.thisSmardo.Air_Power == Constant.Relay_OFF) {
            powerLight.setBackgroundColor(getResources().getColor(
                    R.color.ios_red_light));
            modeSlientLight.setBackgroundColor(ledcolor_Unused);
            modeAutoLight.setBackgroundColor(ledcolor_Unused);
            funcAoionLight.setBackgroundColor(ledcolor_Unused);
            funcUVLight.setBackgroundColor(ledcolor_Unused);

            speed1stepLight.setBackgroundColor(ledcolor_Unused);
            speed2stepLight.setBackgroundColor(ledcolor_Unused);
            speed3stepLight.setBackgroundColor(ledcolor_Unused);

            timer1hLight.setBackgroundColor(ledcolor_Unused);
            timer4hLight.setBackgroundColor(ledcolor_Unused);
            timer8hLight.setBackgroundColor(ledcolor_Unused);
            // With power off the wheel is greyed too, and spin() redraws it in that colour.
            pf25Label.setTextColor(ledcolor_Unused);
            pf25Label.setRimColor(ledcolor_Unused);
            pf25Label.spin();
        } else {
            // A power value other than Relay_ON or Relay_OFF leaves the power LED as it was.
            if (DetailVC.thisSmardo.Air_Power == Constant.Relay_ON)
                powerLight.setBackgroundColor(ledcolor_ON);
            switch (DetailVC.thisSmardo.Air_Mode) {
                case Constant.AirStatus_Mode_Auto:
                    modeAutoLight.setBackgroundColor(ledcolor_ON);
                    modeSlientLight.setBackgroundColor(ledcolor_OFF);
                    break;
                case Constant.AirStatus_Mode_Silent:
                    modeSlientLight.setBackgroundColor(ledcolor_ON);
                    modeAutoLight.setBackgroundColor(ledcolor_OFF);
                    break;
                default:
                    modeSlientLight.setBackgroundColor(ledcolor_OFF);
                    modeAutoLight.setBackgroundColor(ledcolor_OFF);
                    break;
            }
            switch (DetailVC.thisSmardo.Air_Function) {
                case Constant.AirStatus_Func_Anion:
                    funcAoionLight.setBackgroundColor(ledcolor_ON);
                    funcUVLight.setBackgroundColor(ledcolor_OFF);
                    break;
                case Constant.AirStatus_Func_UVLight:
                    funcUVLight.setBackgroundColor(ledcolor_ON);
                    funcAoionLight.setBackgroundColor(ledcolor_OFF);
                    break;
                // Anion and UV together light both function LEDs.
                case Constant.AirStatus_Func_Anion_UVLight:
                    funcAoionLight.setBackgroundColor(ledcolor_ON);
                    funcUVLight.setBackgroundColor(ledcolor_ON);
                    break;
                default:
                    funcAoionLight.setBackgroundColor(ledcolor_OFF);
                    funcUVLight.setBackgroundColor(ledcolor_OFF);
                    break;
            }
            switch (DetailVC.thisSmardo.Air_Speed) {
                case Constant.AirStatus_Speed_1step:
                    speed1stepLight.setBackgroundColor(ledcolor_ON);
                    speed2stepLight.setBackgroundColor(ledcolor_OFF);
                    speed3stepLight.setBackgroundColor(ledcolor_OFF);
                    break;
                case Constant.AirStatus_Speed_2step:
                    speed1stepLight.setBackgroundColor(ledcolor_OFF);
                    speed2stepLight.setBackgroundColor(ledcolor_ON);
                    speed3stepLight.setBackgroundColor(ledcolor_OFF);
                    break;
                case Constant.AirStatus_Speed_3step:
                    speed1stepLight.setBackgroundColor(ledcolor_OFF);
                    speed2stepLight.setBackgroundColor(ledcolor_OFF);
                    speed3stepLight.setBackgroundColor(ledcolor_ON);
                    break;
                // The fourth speed step has no LED of its own and lights all three.
                case Constant.AirStatus_Speed_4step:
                    speed1stepLight.setBackgroundColor(ledcolor_ON);
                    speed2stepLight.setBackgroundColor(ledcolor_ON);
                    speed3stepLight.setBackgroundColor(ledcolor_ON);
                    break;
                default:
                    speed1stepLight.setBackgroundColor(ledcolor_OFF);
                    speed2stepLight.setBackgroundColor(ledcolor_OFF);
                    speed3stepLight.setBackgroundColor(ledcolor_OFF);
                    break;
            }
            switch (DetailVC.thisSmardo.Air_Timer) {
                case Constant.AirStatus_Timer_1H:
                    timer1hLight.setBackgroundColor(ledcolor_ON);
                    timer4hLight.setBackgroundColor(ledcolor_OFF);
                    timer8hLight.setBackgroundColor(ledcolor_OFF);
                    break;
                case Constant.AirStatus_Timer_4H:
                    timer1hLight.setBackgroundColor(ledcolor_OFF);
                    timer4hLight.setBackgroundColor(ledcolor_ON);
                    timer8hLight.setBackgroundColor(ledcolor_OFF);
                    break;
                case Constant.AirStatus_Timer_8H:
                    timer1hLight.setBackgroundColor(ledcolor_OFF);
                    timer4hLight.setBackgroundColor(ledcolor_OFF);
                    timer8hLight.setBackgroundColor(ledcolor_ON);
                    break;
                default:
                    timer1hLight.setBackgroundColor(ledcolor_OFF);
                    timer4hLight.setBackgroundColor(ledcolor_OFF);
                    timer8hLight.setBackgroundColor(ledcolor_OFF);
                    break;
            }
        }
    }

    // One-button warning with the given icon; OK only closes it.
    void showAlertDialog(Integer drawID, String msg) {
        new AlertDialog.Builder(thisinflater.getContext()).setInverseBackgroundForced(true)
                .setIcon(drawID.intValue()).setTitle("Warning")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }

                }).create().show();
    }

    // Refuses to switch power while the app timer or schedule is marked YES, with the timer
    // checked first. Otherwise it flips Air_Power in thisSmardo before SetAFStatus builds the
    // packet from it, so the packet carries the new state; the rotation direction shows which way
    // it switched.
    void SetPlug() {
        if (DetailVC.thisSmardo.TimerRunning != null && DetailVC.thisSmardo.TimerRunning.equals("YES")) {
            Integer drawID = R.drawable.alarm;
            showAlertDialog(drawID, "The APP timer is running!");

        } else if (DetailVC.thisSmardo.isSchEN != null && DetailVC.thisSmardo.isSchEN.equals("YES")) {
            Integer drawID = R.drawable.status_bell;
            showAlertDialog(drawID, "The APP schedule is running!");
        } else {
            StringBuilder PacketID;
            if (DetailVC.thisSmardo.Air_Power == Constant.Relay_OFF) {
                DetailVC.thisSmardo.Air_Power = Constant.Relay_ON;
                animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pos_rotation);
            } else {
                DetailVC.thisSmardo.Air_Power = Constant.Relay_OFF;
                animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.nav_rotation);
            }
            powerBtnView.setBackgroundResource(R.drawable.btn_power_h);
            powerBtnView.startAnimation(animFadein);
            PacketID = DetailVC.m_commApis.SetAFStatus(DetailVC.thisSmardo);
            DetailVC.m_commApis.DetailGetMeterData(detailhandler, PacketID,
                    DetailVC.thisSmardo, 1);
        }
    }

    // Shared send step for the four option buttons: a bounce animation, then a status packet built
    // from thisSmardo as the caller has just changed it.
    void SendoutACmd(ImageButton thisImgBtn) {
        animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        thisImgBtn.startAnimation(animFadein);

        StringBuilder PacketID;
        PacketID = DetailVC.m_commApis.SetAFStatus(DetailVC.thisSmardo);
        DetailVC.m_commApis.DetailGetMeterData(detailhandler, PacketID,
                DetailVC.thisSmardo, 1);
    }

    // Steps the fan speed by one and wraps any value above AirStatus_Speed_4step to
    // AirStatus_Speed_OFF; does nothing while power is off or not connected. The local value
    // changes before the packet is built.
    void speedBtn() {
        if (TUTKConnecting && DetailVC.thisSmardo.Air_Power != Constant.Relay_OFF) {
            DetailVC.thisSmardo.Air_Speed = DetailVC.thisSmardo.Air_Speed + 1;
            if (DetailVC.thisSmardo.Air_Speed > Constant.AirStatus_Speed_4step)
                DetailVC.thisSmardo.Air_Speed = Constant.AirStatus_Speed_OFF;
            speedBtnView.setBackgroundResource(R.drawable.btn_fan_h);
            SendoutACmd(speedBtnView);
        }
    }

    // Steps the timer the same way, wrapping any value above AirStatus_Timer_8H to
    // AirStatus_Timer_OFF.
    void timerBtn() {
        if (TUTKConnecting && DetailVC.thisSmardo.Air_Power != Constant.Relay_OFF) {
            DetailVC.thisSmardo.Air_Timer = DetailVC.thisSmardo.Air_Timer + 1;
            if (DetailVC.thisSmardo.Air_Timer > Constant.AirStatus_Timer_8H)
                DetailVC.thisSmardo.Air_Timer = Constant.AirStatus_Timer_OFF;

            timerBtnView.setBackgroundResource(R.drawable.btn_timer_h);
            SendoutACmd(timerBtnView);
        }
    }

    // Steps the mode, wrapping any value above AirStatus_Mode_Silent to AirStatus_Mode_Manual.
    void modeBtn() {
        if (TUTKConnecting && DetailVC.thisSmardo.Air_Power != Constant.Relay_OFF) {
            DetailVC.thisSmardo.Air_Mode = DetailVC.thisSmardo.Air_Mode + 1;
            if (DetailVC.thisSmardo.Air_Mode > Constant.AirStatus_Mode_Silent)
                DetailVC.thisSmardo.Air_Mode = Constant.AirStatus_Mode_Manual;

            modeBtnView.setBackgroundResource(R.drawable.btn_mode_h);
            SendoutACmd(modeBtnView);
        }
    }

    // Steps the function, wrapping any value above AirStatus_Func_Anion_UVLight to
    // AirStatus_Func_OFF.
    void funcBtn() {
        if (TUTKConnecting && DetailVC.thisSmardo.Air_Power != Constant.Relay_OFF) {
            DetailVC.thisSmardo.Air_Function = DetailVC.thisSmardo.Air_Function + 1;
            if (DetailVC.thisSmardo.Air_Function > Constant.AirStatus_Func_Anion_UVLight)
                DetailVC.thisSmardo.Air_Function = Constant.AirStatus_Func_OFF;
            funcBtnView.setBackgroundResource(R.drawable.btn_function_h);
            SendoutACmd(funcBtnView);
        }
    }

    // Posts the alert-count notification; the fixed id 0 makes each new one replace the last.
    // Tapping it opens MainActivity with CLEAR_TOP and SINGLE_TOP, so an instance already on the
    // stack is reused, and AUTO_CANCEL removes the notification after the tap. Sound and vibration
    // use the system defaults.
    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
		/* 點選通知到MainActivity */
        CharSequence contentTitle =context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(context, contentTitle, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(0, notification);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == animFadein) {
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    // The switch is on only for the exact string YES; any other value shows it off.
    void initShowInDBStatus() {
        if (DetailVC.thisSmardo.ShowInCtrlboard.equals("YES"))
            ShowInDBSW.setChecked(true);
        else
            ShowInDBSW.setChecked(false);
    }

    // Reads the cost record for this device; a UUID of "NULL" means there is none, so a record
    // with rate 3.0 is inserted first. The rate then sets yuan, which GetCntEDta uses for cost per
    // unit, and the cost button text.
    void showtotalCost() {
        CalCostDB thiscalcost_db = new CalCostDB();
        thiscalcost_db.LoadCalCostDB();
        CalcostFld thiscalcostFld = thiscalcost_db.getCalCostDataFromDB(DetailVC.thisSmardo);
        if (thiscalcostFld.UUID.equals("NULL")) {
            thiscalcostFld.UUID = DetailVC.thisSmardo.UUID;
            thiscalcostFld.Yuan1 = "3.0";
            thiscalcost_db.insertCalCostDB(thiscalcostFld);
        }
        yuan = Float.parseFloat(thiscalcostFld.Yuan1);
        costbtn.setText(String.format("Cost:%s", thiscalcostFld.Yuan1));
    }

    // Becomes true on the first full redraw while connected; until then every timer tick asks for
    // meter data, and afterwards the timer runs its four-step cycle.
    boolean FinishupdateThisViewInfo = false;

    // Does nothing until connected with D1 set. HaveNewVer set to YES swaps the settings button to
    // the update icon, and the sub-steps refresh clock, lock, WAN, clients, hazard and purifier
    // state.
    void updateThisViewInfo() {
        if (TUTKConnecting && DetailVC.thisSmardo.D1 != null) {
            devname.setText(DetailVC.thisSmardo.DevName);
            if (DetailVC.thisSmardo.HaveNewVer.equals("YES"))
                rightbtn.setBackgroundResource(R.drawable.btn_update);
            else
                rightbtn.setBackgroundResource(R.drawable.btn_device);
            showDevClk();
            showLockstatus();
            showIsinWAN();
            showOnlineClient();
            CheckHazard();

            updateAirFilterStatus();
            if (!FinishupdateThisViewInfo) {
                FinishupdateThisViewInfo = true;
            }
        }
    }

    // When thisSmardo reports a hazard, it locks configuration and turns the title and name row
    // red with text for the hazard type. It runs on every redraw, so LockNow repeats while the
    // flag stays set.
    void CheckHazard() {
        if (DetailVC.thisSmardo.isHazard) {
            DetailVC.m_commApis.LockNow();
            String showHazrdtxt;
            switch (DetailVC.thisSmardo.Hazardtype) {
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
            title.setText("Hazard !Pleas check your Apower Plug !");
            devnameTabRow.setBackgroundResource(R.color.ios_red_light);
            devname.setText(showHazrdtxt);
        }
    }

    // The icon shows only with more than one client online.
    void showOnlineClient() {
        if (DetailVC.thisSmardo.OnlineClient > 1)
            status_client.setVisibility(View.VISIBLE);
        else
            status_client.setVisibility(View.INVISIBLE);
    }

    void showIsinWAN() {
        if (DetailVC.thisSmardo.inWAN.equals("YES"))
            inWANLabel.setVisibility(View.VISIBLE);
        else
            inWANLabel.setVisibility(View.INVISIBLE);
    }

    // Shows the locked icon while config authorisation is not granted and the open icon once it
    // is.
    void showLockstatus() {
        LockLabel.setVisibility(View.VISIBLE);
        if (!DetailVC.m_commApis.GetcfgAuthRst()){
            LockLabel.setImageResource(R.drawable.ic_lock_locked);
        }
        else{
            LockLabel.setImageResource(R.drawable.ic_lock_unlock);
        }
    }

    // Builds the clock line and, when both readings exist, the temperature and humidity line;
    // ShowTH picks which one the label shows. When connected, the clock is the device time or
    // Updating..., and the alarm icon wins over the schedule bell because it is checked second.
    void showDevClk() {
        int drawID = 0;
        String newClock;
        if (TUTKConnecting) {
            if (DetailVC.thisSmardo.SPM285systemTime != null) {
                newClock = Constant.TranslateDateTime(DetailVC.thisSmardo.SPM285systemTime, "MM/dd  HH:mm");
            } else {
                newClock = "Updating...";
            }
            if (DetailVC.thisSmardo.isSchEN != null && DetailVC.thisSmardo.isSchEN.equals("YES")) {
                drawID = R.drawable.status_bell;
            }
            if (DetailVC.thisSmardo.TimerRunning != null && DetailVC.thisSmardo.TimerRunning.equals("YES")) {
                drawID = R.drawable.alarm;
            }
        } else if (!AfterConnectSetOK) {
            newClock = "Connecting..";
        } else {
            newClock = "OFF Line";
            drawID = R.drawable.status_warning;
        }
        double gettemp, getHumidity;
        float ssd;
        gettemp = DetailVC.thisSmardo.toAPD2double();
        getHumidity = DetailVC.thisSmardo.toAPD3double();
        ssd = (float) DetailVC.thisSmardo.calssdFloat();
        String THShow = newClock, Tempsym, Humisym;
        int THdrawID = drawID;

        // -404.0 marks a missing temperature / humidity reading
        if (gettemp != -404.0) {
            Tempsym = String.format("%2.1f", gettemp);
            if (getHumidity != -404.0) {
                Humisym = String.format("%2.0f%%", getHumidity);
                THShow = String.format("%s%s%s", Tempsym + (char) 0x00B0 + "C", "    ", Humisym);
                // Comfort icon by ssd: 80 and above is hot, but exactly 80 also passes the later
                // 75 to 80 test and ends up half hot; 59 to below 75 smile, 39 to below 59 half
                // cool, under 39 snow. For example 76.2 gives half hot.
                if (ssd >= 80)
                    THdrawID = R.drawable.ssd_hot;
                if (ssd >= 75 && ssd <= 80)
                    THdrawID = R.drawable.ssd_halfhot;
                if (ssd >= 59 && ssd < 75)
                    THdrawID = R.drawable.ssd_smile;
                if (ssd >= 39 && ssd < 59)
                    THdrawID = R.drawable.ssd_halfcool;
                if (ssd < 39)
                    THdrawID = R.drawable.ssd_snow;
                HTLabel.setText(THShow);
            }

        }

        // If either reading is missing, THShow and THdrawID keep the clock text and icon.
        if (ShowTH) {
            devClklabelImg.setImageResource(THdrawID);
            devClklabel.setText(THShow);
            devClkWaiting.setVisibility(View.INVISIBLE);
        } else {
            devClklabelImg.setImageResource(drawID);
            devClklabel.setText(newClock);
            devClkWaiting.setVisibility(View.INVISIBLE);
        }
    }

    // Sends the typed password for config authorisation; the reply goes to detailhandler, and
    // onClick and showLockstatus then check GetcfgAuthRst.
    void RequestPWDAuth(String inputStr) {
        StringBuilder PacketID;
        PacketID = DetailVC.m_commApis.RequestPWDAuth(DetailVC.thisSmardo, inputStr);
        DetailVC.m_commApis.DetailGetMeterData(detailhandler, PacketID, DetailVC.thisSmardo, 1);
    }

    // RunPWDAuth is false while the dialog is open and set true on submit, so onClick does not
    // reopen the dialog while a request is pending. Input shorter than 4 characters is sent as the
    // text NULL. The dialog cannot be cancelled, so only its two buttons close it, and both clear
    // Passdialog.
    public void ShowCFGPWDInputDigam() {
        if (!TUTKConnecting || Passdialog)
            return;
        DetailVC.m_commApis.setRunPWDAuth(false);
        View promptsView = thisinflater.inflate(R.layout.authpwd, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisinflater.getContext());
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.user_input);
        alertDialogBuilder.setTitle(getResources().getString(R.string.sdv_pwd)).setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.sdv_start),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String inpPWD = userInput.getText().toString();
                                if (inpPWD.length() < 4)
                                    inpPWD = "NULL";
                                DetailVC.m_commApis.setRunPWDAuth(true);
                                RequestPWDAuth(inpPWD);
                                Passdialog = false;
                            }
                        }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Passdialog = false;
                dialog.dismiss();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Set after show(); both button handlers reset it.
        Passdialog = true;
    }

    // Runs on the Timer thread and only sends requests; replies arrive through detailhandler on
    // the main thread. Before the first full redraw each tick requests meter data. After it,
    // GetIndex runs 1, 2, 3, 0: 1 meter data, 2 alert list, 3 nothing, 0 next stored record, and
    // each return to 0 flips ShowTH, so each request goes out once every four ticks.
    class TimeUpdateIVW extends TimerTask {
        @Override
        public void run() {
            if (!FinishupdateThisViewInfo) {
                StringBuilder PacketID = DetailVC.m_commApis.GetMeterData(DetailVC.thisSmardo);
                DetailVC.m_commApis.DetailGetMeterData(detailhandler, PacketID, DetailVC.thisSmardo, 1);
            } else {
                GetIndex++;
                // GetIndex reaches 4 only for this test, so the switch below sees 0 to 3.
                if (GetIndex > 3) {
                    ShowTH = !ShowTH;
                    GetIndex = 0;
                }
                switch (GetIndex) {
                    case 0:
                        if (!UpdatePause) {
                            StringBuilder PacketID = DetailVC.m_commApis.CMD_NextMTDBRec(DetailVC.thisSmardo);
                            DetailVC.m_commApis.AfterGetNextMTDBRec(detailhandler, PacketID, DetailVC.thisSmardo, 1);
                        }
                        break;
                    case 1:
                        if (!UpdatePause) {
                            StringBuilder PacketID = DetailVC.m_commApis.GetMeterData(DetailVC.thisSmardo);
                            DetailVC.m_commApis.DetailGetMeterData(detailhandler, PacketID, DetailVC.thisSmardo, 1);
                        }
                        break;
                    case 2:
                        if (!GetELPause) {
                            StringBuilder PacketID = DetailVC.m_commApis.GetELProcess(DetailVC.thisSmardo);
                            DetailVC.m_commApis.AfterGetELData(detailhandler, PacketID, DetailVC.thisSmardo, 1);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    // Sends one meter-data request in the background when connected; nothing is sent while
    // offline.
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            StringBuilder PacketID;
            if (TUTKConnecting) {
                PacketID = DetailVC.m_commApis.GetMeterData(DetailVC.thisSmardo);
                DetailVC.m_commApis.DetailGetMeterData(detailhandler, PacketID,
                        DetailVC.thisSmardo, 1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Ends the pull animation as soon as doInBackground returns; the redraw follows
            // separately when the reply reaches detailhandler.
            mPullRefreshScrollView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

}
