/*
 * Shows one multi-socket power device: live readings on digit tickers, socket switches, clock,
 * sensor and alert state, plus a chart built from the local meter database. onCreate binds the
 * views, loads the cost rate and starts a connection through SttMsgHandler and the shared
 * m_commApis; onAfterRunit then either starts the TimeUpdateIVW polling timer or leaves the screen
 * offline. Each request passes detailhandler, and DetailHandler's message type 1 redraws
 * everything through updateThisViewInfo. Chart changes go through onCheckedChanged, which queries
 * the database on a worker thread and hands mData back through getDBhandler. The static thisSmardo
 * and m_commApis from DetailVC, and the flags TUTKConnecting, UpdatePause and GetELPause, are the
 * state every path shares.
 */
package spm285.apower.smardoPowerStrick;

import android.annotation.TargetApi;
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
import android.os.Build;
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
 * The activity is its own listener for both segmented groups, for every click and for the end of
 * the connection attempt, so all of those land in this instance's methods.
 */
public class sps288DetailVC extends Activity implements RadioGroup.OnCheckedChangeListener, SttMsgHandler.AfterRun, View.OnClickListener {
    /**
     * Created once in initTUTKproc, and only when the network is up; back() touches it only in its
     * connected branch, which can only be reached after a connection made through it.
     */
    private SttMsgHandler sttHandler;
    RelativeLayout NotifyRuleItem, CalItem, WANItem;
    Shimmer shimmer;
    RadioButton DayorNow, meterone, metertwo, meterthree, meterfour, meterfive,
            _week, _month, _year, costbtn;
    TextView l0, l1, l2, l3, title, unit, pftitle;
    Button Backbtn, ResetCntBtn, rightbtn, DevConfigBtn;
    ImageView LockLabel, inWANLabel, status_client, devClklabelImg, socket2StatusImg,
            socket3StatusImg, socket4StatusImg, CurrPFindex;
    private LayoutInflater thisinflater;
    MeterDBOperate SmardoDBCtrl;
    private List<Map<String, Object>> mData;
    /**
     * Switch word built by the plug and socket click handlers, and then written to the device by
     * SetPlug.
     */
    int CurrSW;
    Handler getDBhandler;
    private DetailHandler detailhandler;
    /**
     * Non-null only while polling. back() cancels it and sets it to null, so onDestroy can tell
     * whether the session still has to be stopped.
     */
    Timer detailVCTimer;
    /**
     * Flipped once every four timer ticks after the first full refresh; it picks whether the clock
     * row shows temperature and humidity or the device clock.
     */
    Boolean ShowTH = false;
    TextView wtickLabel;
    ShimmerTextView devClklabel;
    ProgressBar devClkWaiting;
    /**
     * Digit cell counts; they must match the widths "%06d" and "%05d" in UpdateTickView and the
     * number of cells getTextViewArray finds in each row.
     */
    int _WTickersNum = 6;
    int _VTickerNum = 5;
    TextView _WTickers[] = new TextView[_WTickersNum];
    TextView _VTickers[] = new TextView[_VTickerNum];
    TableRow TabRowW, TabRowV, devnameTabRow;
    LinearLayout PFLineLayout, devClklayout, ConnectStatus, PFValView;
    RelativeLayout titleRlayout, schTimerItem;
    SegmentedRadioGroup segment4, segment5;
    MarqueeTextView tv_marquee;
    Currency currency;
    Animation animFadein;
    /**
     * The old strings start as dashes, so the first UpdateTickView differs at every position and
     * writes every digit; each string must be at least as long as its ticker count, because
     * substring(i, i + 1) reads it.
     */
    String currCntE = "000000";
    String oldCntE = "------";
    String currVol = "00000";
    String oldVol = "-----";
    /**
     * 1 selects the main schedule, and 2 to 4 select a socket; ExecSchTab copies it into
     * thisSmardo.SelSocketCfg for the schedule screen.
     */
    int SelCfgBtn = 1;
    ImageButton plugSWbtn, socket2Img, socket3Img, socket4Img;
    Button socket2CfgBtn, socket3CfgBtn, socket4CfgBtn;
    TextView devname;
    /**
     * Set at the end of the first onAfterRunit. Until then the Back button is ignored, and
     * showDevClk shows "Connecting.." instead of "OFF Line".
     */
    boolean AfterConnectSetOK = false;
    /**
     * True only after the connection status came back OK; nearly every device command and child
     * screen checks it first.
     */
    boolean TUTKConnecting = false;
    /**
     * Stops the timer's meter and record requests while a child screen is open or the user is
     * leaving; onResume and the Cancel button of the leave dialog clear it.
     */
    boolean UpdatePause = false;
    /**
     * Separate pause for the timer's alert-log request, so the back confirmation can stop both
     * kinds of polling.
     */
    boolean GetELPause = false;
    ToggleButton ShowInDBSW;
    TextView socket2txt, socket3txt, socket4txt, PFText;
    /**
     * Upper and lower bounds for the raw-row chart query, as UTC "yyyy-MM-dd-HH" strings set by
     * the date tabs in onCheckedChanged.
     */
    String sqlToday, sqlLastday;
    /**
     * UnReadEL keeps the last unread alert count, so a notification is raised only when the count
     * changes; GetIndex is the timer's phase, from 0 to 3.
     */
    int UnReadEL = 0, GetIndex = 0;
    /**
     * Passdialog stops a second password dialog from opening while one is already on screen.
     */
    Boolean InitEntry = false, Passdialog = false;
    /**
     * SelIVW (measure, 0 to 4) and SelDate (range, 0 to 3) are static, so they outlive the
     * activity; onCreate resets both to 0.
     */
    static int SelIVW, SelDate;
    /**
     * Becomes true after the first complete refresh; from then on the timer rotates through its
     * request types instead of asking only for meter data.
     */
    Boolean FinishupdateThisViewInfo = false;
    String XLabel;
    /**
     * 0 draws raw rows through GetMTData; 1 draws per-bucket sums through DrawECdata. The fourth
     * and fifth measure tabs select 1.
     */
    int ChartType = 0;
    drawchartAdapter chartadapter;
    ListView thischart;
    /**
     * Holds one summed value per bucket. DrawECdata clears it before each rebuild, and the same
     * list object is placed in the chart map.
     */
    ArrayList<String> ECRawdataArray = new ArrayList<String>();
    ScrollView mScrollView;
    PullToRefreshScrollView mPullRefreshScrollView;
    Typeface devfont, txtfont;
    /**
     * Rate read from the cost database by showtotalCost, with 3.0 as the default; GetCntEDta turns
     * it into costOfUnit = (int)(yuan * 100).
     */
    float yuan = 3.0f;
    int xAxislabelNum = 0;
    /**
     * Thirteen slots are enough: the year range adds the most labels, 1 + 11 = 12, while the day
     * range adds 3, the week range 7 and the month range 5.
     */
    Integer xAxisLabels[] = new Integer[13];
    String xAxisLocations[] = new String[13];
    DisplayMetrics dm2;
    LinearLayout titlelinear;

    @Override
    public void onAfterRunit() {
        // Called once the device connection attempt has finished
        Log.e("DetailVC", " onAfterRunit");
        // An interrupt takes the offline path and also hides the connection status
        // field.
        if (sttHandler.interruptit == SttMsgHandler.Stt_Conn_STATUS_Interrupt) {
            ConnectStatus.setVisibility(View.INVISIBLE);
            TUTKConnecting = false;
            DayorNow.setText("Day");
        } else if (CommApis.ConnectStatus == SttMsgHandler.Stt_Conn_STATUS_OK) {
            TUTKConnecting = true;
            l1.setTextColor(Color.parseColor("#333333"));
            l2.setTextColor(Color.parseColor("#333333"));
            l3.setTextColor(Color.parseColor("#333333"));
            // The timer is created only once, even if this callback repeats; its first tick comes
            // after 600 ms, and it then runs every Constant.IVWUpdateTime ms.
            if (detailVCTimer == null) {
                detailVCTimer = new Timer();
                detailVCTimer.schedule(new TimeUpdateIVW(), 600, Constant.IVWUpdateTime);
                InitEntry = true;
            }
            // Once connected, the initial status is requested at once instead of waiting for the
            // first timer tick.
            GetInitStatusCMD();
        } else {
            TUTKConnecting = false;
            DayorNow.setText("Day");
        }
        // Copies the connection flag into the shared device object, so code holding thisSmardo
        // sees the same state.
        thisSmardo.TUTKConnecting = TUTKConnecting;
        initShowInDBStatus();
        // From here on the Back button is handled, and the clock no longer shows "Connecting..".
        AfterConnectSetOK = true;
        // A connected screen updates the clock through updateThisViewInfo once data arrives, so
        // only the offline paths draw it here.
        if (!TUTKConnecting) {
            showDevClk();
        }
    }

    /**
     * Builds the initial-status request from thisSmardo and hands its packet ID, with
     * detailhandler and message type 1, to m_commApis.
     */
    void GetInitStatusCMD() {
        StringBuilder PacketID = m_commApis.GetInitStatus(thisSmardo);
        m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo, 1);
    }

    @Override
    public void onDestroy() {
        // Polling and the session end with the screen when it is closed without back().
        if (m_commApis != null) {
            if (detailVCTimer != null) { // still polling: back() did not run
                detailVCTimer.cancel();
                m_commApis.stopSess();
            }
        }
        super.onDestroy();
    }

    /**
     * Loads the type database and passes the current thisSmardo to it; the ShowInDBSW toggle edits
     * ShowInCtrlboard on that object. Both branches of back() call this before finishing.
     */
    void ModifyIt() {
        new SmardoTypeDB();
        SmardoTypeDB.LoadSmardoTypeDB();
        SmardoTypeDB.UpdateSmardoTypesDB(thisSmardo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both date and measure tabs keep their state across pauses; only the date group is
        // re-fired here, so the measure and chart type already in SelIVW and ChartType are reused.
        UpdatePause = false;
        // Every resume reloads the chart with the date tab that is checked (the layout starts on
        // the day). It also clears the pause set when a child screen opened.
        onCheckedChanged(segment4, segment4.getCheckedRadioButtonId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before adapters and listeners use them, and the cost
        // rate is loaded before any chart needs it. detailhandler must exist before initTUTKproc,
        // because the connection callback sends requests that carry it.
        super.onCreate(savedInstanceState);
        thisinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.sps288detail);
        // The static selections are reset so that a new screen starts on the power measure and the
        // day range, whatever an earlier instance left behind.
        SelIVW = 0;
        SelDate = 0;
        dm2 = getResources().getDisplayMetrics();
        mData = new ArrayList<Map<String, Object>>();
        GetViewItemID();
        SetViewItemAdapter();
        SetViewItemListener();
        showtotalCost();
        detailhandler = new DetailHandler();
        initTUTKproc();
    }

    /**
     * Counts a network that is still connecting as online; with no active network at all it
     * returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * The status is set to Start before the handler is made, and the null check means only the
     * first call opens a connection. Offline, it goes straight to the finished-connection
     * callback.
     */
    void initTUTKproc() {
        if (isOnline()) {
            if (sttHandler == null) {
                CommApis.ConnectStatus = SttMsgHandler.Stt_Conn_STATUS_Start;
                sttHandler = new SttMsgHandler(this);
                sttHandler.SttConnHandlerSetting(thisinflater);
                m_commApis.TUTKConn(sttHandler, thisSmardo.UUID);
            }
        } else {
            onAfterRunit();
        }
    }

    /**
     * Binds every view and applies the fonts. It must run before UpdateTickView and before the
     * listener setup, which both use the fields filled here.
     */
    void GetViewItemID() {
        devfont = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Semibold.otf");
        txtfont = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");
        DayorNow = (RadioButton) findViewById(R.id.seg4_one);
        Backbtn = (Button) findViewById(R.id.Backbtn);
        title = (TextView) findViewById(R.id.Title);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        thischart = (ListView) findViewById(R.id.LView);
        ShowInDBSW = (ToggleButton) findViewById(R.id.ShowInDBSW);
        ConnectStatus = (LinearLayout) findViewById(R.id.ConnectStatusField);
        PFValView = (LinearLayout) findViewById(R.id.pfBKcolor);
        CurrPFindex = (ImageView) findViewById(R.id.pfpointImg);
        PFLineLayout = (LinearLayout) findViewById(R.id.PFLineLayout);
        // From API 11 the power-factor marker is placed with setX; older versions place it with a
        // left margin in a 32 by 32 layout.
        if (Build.VERSION.SDK_INT >= 11) {
            CurrPFindex.setX(0.0f);
        } else {
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(32, 32);
            parms.setMargins(98, 0, 0, 0);
            CurrPFindex.setLayoutParams(parms);
        }
        PFText = (TextView) findViewById(R.id.PFText);
        PFText.setTypeface(devfont);

        schTimerItem = (RelativeLayout) findViewById(R.id.schTimerItem);
        NotifyRuleItem = (RelativeLayout) findViewById(R.id.NotifyRuleItem);
        CalItem = (RelativeLayout) findViewById(R.id.CalItem);
        WANItem = (RelativeLayout) findViewById(R.id.WANItem);

        Backbtn.setBackgroundResource(R.drawable.btn_back);
        Backbtn.setText("");
        rightbtn = (Button) findViewById(R.id.Rightbtn);
        rightbtn.setBackgroundResource(R.drawable.btn_device);
        title.setText(getResources().getString(R.string.app_name));
        devClklayout = (LinearLayout) findViewById(R.id.devClklayout);
        devClkWaiting = (ProgressBar) findViewById(R.id.devClkWaiting);
        devClklabelImg = (ImageView) findViewById(R.id.devClklabelImg);
        devClklabel = (ShimmerTextView) findViewById(R.id.devClklabel);
        devClklabel.setTypeface(devfont);
        // On the first call shimmer is null, so the clock label starts a 2-second shimmer
        // animation.
        if (shimmer != null && shimmer.isAnimating()) {
            shimmer.cancel();
        } else {
            shimmer = new Shimmer();
            shimmer.setDuration(2000);
            shimmer.start(devClklabel);
        }
        wtickLabel = (TextView) findViewById(R.id.wtickLabel);
        wtickLabel.setTypeface(devfont);
        ResetCntBtn = (Button) findViewById(R.id.RSTCntEdisp);
        TabRowW = (TableRow) findViewById(R.id.TabRowE);
        // The ticker arrays must be filled before UpdateTickView below, which writes into them.
        getTextViewArray(TabRowW, _WTickers);

        TabRowV = (TableRow) findViewById(R.id.TabRowV);
        getTextViewArray(TabRowV, _VTickers);
        UpdateTickView();

        plugSWbtn = (ImageButton) findViewById(R.id.plugSWbtn);
        socket2Img = (ImageButton) findViewById(R.id.socket2Img);
        socket3Img = (ImageButton) findViewById(R.id.socket3Img);
        socket4Img = (ImageButton) findViewById(R.id.socket4Img);
        socket2CfgBtn = (Button) findViewById(R.id.socket2CfgBtn);
        socket3CfgBtn = (Button) findViewById(R.id.socket3CfgBtn);
        socket4CfgBtn = (Button) findViewById(R.id.socket4CfgBtn);
        socket2StatusImg = (ImageView) findViewById(R.id.socket2StatusImg);
        socket3StatusImg = (ImageView) findViewById(R.id.socket3StatusImg);
        socket4StatusImg = (ImageView) findViewById(R.id.socket4StatusImg);

        socket2txt = (TextView) findViewById(R.id.socket2txt);
        socket2txt.setTypeface(txtfont);
        socket3txt = (TextView) findViewById(R.id.socket3txt);
        socket3txt.setTypeface(txtfont);
        socket4txt = (TextView) findViewById(R.id.socket4txt);
        socket4txt.setTypeface(txtfont);
        titleRlayout = (RelativeLayout) findViewById(R.id.titleRlayout);

        devnameTabRow = (TableRow) findViewById(R.id.devnameTabRow);
        devname = (TextView) findViewById(R.id.devname);
        devname.setTypeface(devfont);
        LockLabel = (ImageView) findViewById(R.id.LockLabel);
        inWANLabel = (ImageView) findViewById(R.id.inWANLabel);
        status_client = (ImageView) findViewById(R.id.status_client);
        // Uses the same view ID as meterfive, so both fields name the cost tab.
        costbtn = (RadioButton) findViewById(R.id.five);

        l0 = (TextView) findViewById(R.id.l0);
        l1 = (TextView) findViewById(R.id.l1);
        l1.setTypeface(txtfont);
        l2 = (TextView) findViewById(R.id.l2);
        l2.setTypeface(txtfont);
        l3 = (TextView) findViewById(R.id.l3);
        l3.setTypeface(txtfont);
        unit = (TextView) findViewById(R.id.meter_unit);
        unit.setTypeface(devfont);
        pftitle = (TextView) findViewById(R.id.pftxt);
        pftitle.setTypeface(devfont);

        DayorNow.setTypeface(devfont);
        _week = (RadioButton) findViewById(R.id.seg4_two);
        _month = (RadioButton) findViewById(R.id.seg4_three);
        _year = (RadioButton) findViewById(R.id.seg4_four);
        _week.setTypeface(devfont);
        _month.setTypeface(devfont);
        _year.setTypeface(devfont);

        meterone = (RadioButton) findViewById(R.id.one);
        metertwo = (RadioButton) findViewById(R.id.two);
        meterthree = (RadioButton) findViewById(R.id.three);
        meterfour = (RadioButton) findViewById(R.id.four);
        meterfive = (RadioButton) findViewById(R.id.five);
        meterone.setTypeface(devfont);
        metertwo.setTypeface(devfont);
        meterthree.setTypeface(devfont);
        meterfour.setTypeface(devfont);
        meterfive.setTypeface(devfont);
        titlelinear = (LinearLayout)findViewById(R.id.titlelinear);
    }

    // Collects the first TextView of each RelativeLayout cell in the row (the last cell is skipped)
    void getTextViewArray(TableRow TabRowE, TextView[] getArray) {
        RelativeLayout getR;
        int j = 0;
        // Matching uses the exact class, so subclasses of TextView are not collected. The caller's
        // array must have room for every match, or j runs past its end.
        for (int i = 0; i < TabRowE.getChildCount() - 1; i++) {
            if (TabRowE.getChildAt(i).getClass() == RelativeLayout.class) {
                getR = (RelativeLayout) TabRowE.getChildAt(i);
                for (int r = 0; r < getR.getChildCount(); r++) {
                    if (getR.getChildAt(r).getClass() == TextView.class) {
                        getArray[j] = (TextView) getR.getChildAt(r);
                        j++;
                        break;
                    }
                }
            }
        }
    }

    void SetViewItemAdapter() {
        // The adapter starts on the empty mData; onResume triggers the first load.
        chartadapter = new drawchartAdapter(this, mData);
        thischart.setAdapter(chartadapter);
        thischart.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int offset,
                                    long itemid) {
                // Pauses polling while the raw-data screen is open; onResume clears the pause on
                // return.
                UpdatePause = true;
                Intent intent = new Intent();
                intent.setClass(view.getContext(), DetailRawDataTabVC.class);
                startActivityForResult(intent, 2);
            }

        });
        segment4 = (SegmentedRadioGroup) findViewById(R.id.segment_4);
        segment4.setOnCheckedChangeListener(this);
        segment5 = (SegmentedRadioGroup) findViewById(R.id.segment_5);
        segment5.setOnCheckedChangeListener(this);
    }

    void SetViewItemListener() {
        // Every view is given this activity as its listener, so all taps go to the one onClick
        // switch.
        Backbtn.setOnClickListener(this);
        ShowInDBSW.setOnClickListener(this);
        schTimerItem.setOnClickListener(this);
        NotifyRuleItem.setOnClickListener(this);
        CalItem.setOnClickListener(this);
        WANItem.setOnClickListener(this);
        rightbtn.setOnClickListener(this);
        ConnectStatus.setOnClickListener(this);
        plugSWbtn.setOnClickListener(this);
        socket2Img.setOnClickListener(this);
        socket3Img.setOnClickListener(this);
        socket4Img.setOnClickListener(this);
        socket2CfgBtn.setOnClickListener(this);
        socket3CfgBtn.setOnClickListener(this);
        socket4CfgBtn.setOnClickListener(this);
        devClklayout.setOnClickListener(this);
        LockLabel.setOnClickListener(this);
        ResetCntBtn.setOnClickListener(this);
        /* Add Listener to the PullToRefreshListView*/
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull only queues a fresh meter request; the view changes when the reply
                // reaches DetailHandler.
                new GetDataTask().execute();
            }
        });

        mScrollView = mPullRefreshScrollView.getRefreshableView();
    }

    /**
     * Stores the label text and its bar position in slot num; num must stay below 13, the size of
     * both arrays.
     */
    void Barchart_addLabel(int num, int local, String ln) {
        xAxisLocations[num] = ln;
        xAxisLabels[num] = local;
    }

    /**
     * Moves c in place by Range units of the current SelDate range: an hour, a day, a week or a
     * month. It returns c formatted as a UTC hour string, so repeated calls with -1 walk back one
     * bucket each. For example, c at hour 14 of the day range with Range -1 returns the string for
     * hour 13.
     */
    String GetNextDate(int Range, Calendar c) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        switch (SelDate) {
            case 0:
                c.add(Calendar.HOUR_OF_DAY, Range);
                break;
            case 1:
                c.add(Calendar.DATE, Range);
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
     * Walks back from now by totalnum buckets. For each bucket it sums and takes the maximum of D5
     * over rows with SW 49, from lastday (exclusive) to today (inclusive). It fills map with those
     * figures and with the x-axis labels. Each bucket's sum is kept in ECRawdataArray, newest
     * first.
     */
    void GetCntEDta(Map<String, Object> map, Integer totalnum) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance();
        String today = df.format(c.getTime());
        // XS is computed but not read by anything in this method.
        String XS = Constant.TranslateDateTime2(today, "MM/dd");
        String lastday = today;
        int n = 0;
        long getsum, getMax, Tot = 0, getsumMax = 0, MaxVal = 0;
        xAxislabelNum = 0;
        SmardoDBCtrl = new MeterDBOperate();
        SmardoDBCtrl.LoadMeterDB(thisSmardo.UUID);
        int local = 0;
        String thisLabel="";
        // The first label, at position 0, names the newest bucket: "HH:00" for the day range, the
        // month number for the year range (or the year when that month is 1), and otherwise
        // "MM/dd".
        if (SelDate == 0) {
            thisLabel = String.format("%s:00", Constant.TranslateDateTime2(today, "HH"));
        }
        else
        if (SelDate == 3) {
            thisLabel = Constant.TranslateDateTime2(lastday, "MM");
            if (Integer.valueOf(thisLabel) == 1) {
                thisLabel = Constant.TranslateDateTime2(lastday, "yyyy");
            }
        } else {
            thisLabel = Constant.TranslateDateTime2(lastday, "MM/dd");
        }
        Barchart_addLabel(xAxislabelNum, local, thisLabel);
        xAxislabelNum++;

        // Values are scaled by 100 unless the cost tab is chosen, in which case the rate is used:
        // yuan 3.0 gives 300, and yuan 2.555 is truncated to 255.
        Integer costOfUnit = 100;
        if (SelIVW == 4) {
            int cost = (int) (yuan * 100);
            costOfUnit = cost;
        }
        int i;
        for (i = 1; i <= totalnum; i++) {
            // lastday moves one bucket further back each pass, and today takes its old value at
            // the end of the pass, so the buckets tile backwards without gaps.
            lastday = GetNextDate(-1, c);
            // RecTime's first 13 characters have the same fixed-width "yyyy-MM-dd-HH" form as the
            // bounds, so string comparison orders them by time. The lower bound is exclusive, so a
            // row stamped exactly at a boundary hour is counted in one bucket.
            String queryString = String.format("SELECT SUM(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ", today, lastday, 49);
            getsum = SmardoDBCtrl.GetQuery(queryString);
            ECRawdataArray.add(String.format("%d", getsum));
            Tot += getsum;
            if (getsum > 0) n++;
            if (getsum > getsumMax) {
                getsumMax = getsum;
            }

            // The day range gets a middle label at position 12. At that pass today still holds the
            // bucket start from the pass before, which is eleven hours before now.
            if (i == 12 && SelDate == 0) {
                local = i;
                thisLabel = String.format("%s:00", Constant.TranslateDateTime2(today, "HH"));
                Barchart_addLabel(xAxislabelNum, local, thisLabel);
                xAxislabelNum++;
            }

            queryString = String.format("SELECT MAX(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) > '%s' AND SW='%d' ORDER BY RecTime DESC ", today, lastday, 49);
            getMax = SmardoDBCtrl.GetQuery(queryString);
            if (getMax > MaxVal) {
                MaxVal = getMax;
            }

            // Week, month and year ranges add a label for every bucket except the oldest. With 7
            // week buckets that gives positions 1 to 6 and, with the first label, 7 labels in all.
            if (SelDate != 0 && i != totalnum) {
                local = i;
                if (SelDate == 3) {
                    thisLabel = Constant.TranslateDateTime2(lastday, "MM");
                    if (Integer.valueOf(thisLabel) == 1) {
                        thisLabel = Constant.TranslateDateTime2(lastday, "yyyy");
                    }
                } else
                    thisLabel = Constant.TranslateDateTime2(lastday, "MM/dd");
                Barchart_addLabel(xAxislabelNum, local, thisLabel);
                xAxislabelNum++;
            }
            today = lastday;
        }

        // After the loop i is totalnum + 1, so for the day range (24 buckets) the last label goes
        // at position 23 and shows the full date and time of the oldest bucket start.
        if (SelDate == 0) {
            local = i - 2;
            thisLabel = String.format("%s", Constant.TranslateDateTime2(lastday, "MM/dd HH:mm"));
            Barchart_addLabel(xAxislabelNum, local, thisLabel);
            xAxislabelNum++;
        }

        map.put("costOfUnit", costOfUnit);
        // The average is taken only over buckets with a positive sum and is shown in thousandths:
        // a total of 12345 over 5 such buckets gives "2.469". If no bucket was positive, n is 0
        // and the float division gives NaN.
        String ECAvg = String.format("%3.3f", (float) Tot / (float) (n) / 1000f);
        map.put("ECAvg", ECAvg);
        // The y-axis range is the largest bucket sum divided by 1000; MaxEC below is the largest
        // single D5 value, scaled the same way.
        String MaxYRange = String.format("%3.3f", (float) getsumMax / 1000f);
        map.put("MaxYRange", MaxYRange);

        String MaxEC = String.format("%3.3f", (float) MaxVal / 1000);
        map.put("MaxEC", MaxEC);
        map.put("xAxislabelNum", xAxislabelNum);
        map.put("xAxisLocations", xAxisLocations);
        map.put("xAxisLabels", xAxisLabels);

        // The key is spelled "totoalnum", and the chart adapter must read it under that spelling.
        map.put("totoalnum", totalnum);
        map.put("ECRawdataArray", ECRawdataArray);
        map.put("selIVW", SelIVW);
        map.put("selDate", SelDate);
        map.put("smardo", thisSmardo);
        map.put("chartType", ChartType);
    }

    /**
     * Picks the bucket count for the range: 24 hours, 7 days, 5 weeks or 12 months. Any other
     * SelDate leaves it at 0, so no buckets are queried. Returns a one-map list for the adapter.
     */
    private List<Map<String, Object>> DrawECdata() {
        ECRawdataArray.clear();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        Integer totalnum = 0;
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
        }
        GetCntEDta(map, totalnum);
        list.add(map);
        return list;
    }

    /**
     * Loads every row from lastday to today, with both bounds inclusive, newest first. It also
     * copies the totals and maxima that SmardoDBCtrl holds after the query into thisSmardo. The
     * x-axis ends become the newest and oldest row times in the format for the current range.
     */
    private List<Map<String, Object>> GetMTData(String today, String lastday, String XLabel) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", thisSmardo.DevName);
        map.put("selIVW", SelIVW);
        map.put("selDate", SelDate);
        map.put("smardo", thisSmardo);
        map.put("chartType", ChartType);
        map.put("xLabelStart", "");
        map.put("xLabelEnd", "");
        SmardoDBCtrl = new MeterDBOperate();
        SmardoDBCtrl.LoadMeterDB(thisSmardo.UUID);
        // Unlike the bucket queries, both bounds here are inclusive and there is no SW filter.
        String sql = String.format("SELECT * FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ", today, lastday);
        List<MeterDB> currMTDBs = SmardoDBCtrl.getAllMeterDatabySQLStr(sql);
        map.put("currMTDBs", currMTDBs);
        list.add(map);
        thisSmardo.TotMIN = SmardoDBCtrl.TotMIN;
        thisSmardo.TotD3 = SmardoDBCtrl.TotD3;
        thisSmardo.TotD2 = SmardoDBCtrl.TotD2;
        thisSmardo.TotD1 = SmardoDBCtrl.TotD1;
        thisSmardo.MaxD1 = SmardoDBCtrl.MaxD1;
        thisSmardo.MaxD2 = SmardoDBCtrl.MaxD2;
        thisSmardo.MaxD3 = SmardoDBCtrl.MaxD3;

        String XLabel_start = XLabel;
        String _DF = "MM/dd";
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
        String XLabel_end = "";
        // With no rows, the start label stays the XLabel passed in (the current local time) and
        // the end label stays empty. Because the rows are in descending order, index 0 is the
        // newest row.
        if (currMTDBs.size() > 0) {
            MeterDB LastMT = currMTDBs.get(currMTDBs.size() - 1);
            XLabel_end = Constant.TranslateDateTime(LastMT.RecTime, _DF);
            MeterDB FirstMT = currMTDBs.get(0);
            XLabel_start = Constant.TranslateDateTime(FirstMT.RecTime, _DF);
        }
        map.put("xLabelStart", XLabel_start);
        map.put("xLabelEnd", XLabel_end);

        // The D5 total comes from a separate SUM query over the same range. After it runs, TotD3,
        // TotMIN and MaxD3 are read again from SmardoDBCtrl.
        sql = String.format("SELECT SUM(CAST(D5 as integer) )  AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ", today, lastday);
        thisSmardo.TotD5 = SmardoDBCtrl.GetQuery(sql);
        thisSmardo.TotD3 = SmardoDBCtrl.TotD3;
        thisSmardo.TotMIN = SmardoDBCtrl.TotMIN;
        thisSmardo.MaxD3 = SmardoDBCtrl.MaxD3;
        return list;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The date tabs set the query window: the upper bound is the current UTC hour, and the
        // lower bound is 1 day, 6 days, 1 month or 1 year earlier. XLabel is formatted in local
        // time, with no UTC zone set.
        if (group == segment4) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            String today = df.format(c.getTime());
            if (checkedId == R.id.seg4_one) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
                XLabel = sdf.format(c.getTime());
                SelDate = 0;
                c.add(Calendar.DAY_OF_MONTH, -1);
            } else
            if (checkedId == R.id.seg4_two) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
                XLabel = sdf.format(c.getTime());
                SelDate = 1;
                c.add(Calendar.DAY_OF_MONTH, -6);
            } else
            if (checkedId == R.id.seg4_three) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
                XLabel = sdf.format(c.getTime());
                SelDate = 2;
                c.add(Calendar.MONTH, -1);
            } else
            if (checkedId == R.id.seg4_four) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
                XLabel = sdf.format(c.getTime());
                SelDate = 3;
                c.add(Calendar.YEAR, -1);
            }
            String lastday = df.format(c.getTime());
            sqlToday = today;
            sqlLastday = lastday;
        }

        // The measure tabs set SelIVW from 0 to 4 and highlight the chosen tab in white. The kWh
        // and cost tabs also switch ChartType to the bucket chart.
        if (group == segment5) {
            // group for the measurement type
            switch (checkedId) {
                case R.id.one:
                    SelIVW = 0;
                    ChartType = 0;
                    meterone.setTextColor(Color.parseColor("#ffffff"));
                    metertwo.setTextColor(Color.parseColor("#40b3e2"));
                    meterthree.setTextColor(Color.parseColor("#40b3e2"));
                    meterfour.setTextColor(Color.parseColor("#40b3e2"));
                    meterfive.setTextColor(Color.parseColor("#40b3e2"));
                    break;
                case R.id.two:
                    SelIVW = 1;
                    ChartType = 0;
                    metertwo.setTextColor(Color.parseColor("#ffffff"));
                    meterone.setTextColor(Color.parseColor("#40b3e2"));
                    meterthree.setTextColor(Color.parseColor("#40b3e2"));
                    meterfour.setTextColor(Color.parseColor("#40b3e2"));
                    meterfive.setTextColor(Color.parseColor("#40b3e2"));
                    break;
                case R.id.three:
                    SelIVW = 2;
                    ChartType = 0;
                    meterthree.setTextColor(Color.parseColor("#ffffff"));
                    metertwo.setTextColor(Color.parseColor("#40b3e2"));
                    meterone.setTextColor(Color.parseColor("#40b3e2"));
                    meterfour.setTextColor(Color.parseColor("#40b3e2"));
                    meterfive.setTextColor(Color.parseColor("#40b3e2"));
                    break;
                case R.id.four:
                    SelIVW = 3;
                    ChartType = 1;
                    meterfour.setTextColor(Color.parseColor("#ffffff"));
                    metertwo.setTextColor(Color.parseColor("#40b3e2"));
                    meterthree.setTextColor(Color.parseColor("#40b3e2"));
                    meterone.setTextColor(Color.parseColor("#40b3e2"));
                    meterfive.setTextColor(Color.parseColor("#40b3e2"));
                    break;
                case R.id.five:
                    SelIVW = 4;
                    ChartType = 1;
                    meterfive.setTextColor(Color.parseColor("#ffffff"));
                    metertwo.setTextColor(Color.parseColor("#40b3e2"));
                    meterthree.setTextColor(Color.parseColor("#40b3e2"));
                    meterfour.setTextColor(Color.parseColor("#40b3e2"));
                    meterone.setTextColor(Color.parseColor("#40b3e2"));
                    break;
            }
        }
        // Both groups end here, so any tab change also refreshes the tickers for the new measure
        // and reloads the chart.
        UpdateTickView();
        final ProgressDialog chartwaitDialog = ProgressDialog.show(this, "Information", "Data loading, please waiting...");
        // Created on the main thread, so handleMessage runs there. It reads mData only after the
        // worker's message arrives, which is after the assignment, then closes the dialog and
        // reloads the cost rate for the next chart.
        getDBhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    chartadapter.updatData(mData);
                    chartadapter.notifyDataSetChanged();
                    super.handleMessage(msg);
                    chartwaitDialog.dismiss();
                    showtotalCost();
                }
            }
        };

        final Thread DrawchartTHX = new Thread() {
            @Override
            public void run() {
                // The database work runs off the main thread and reads ChartType, SelDate and the
                // bounds when it runs. It replaces mData as a whole instead of changing the list
                // the adapter holds.
                if (ChartType == 0)
                    mData = GetMTData(sqlToday, sqlLastday, XLabel);
                else {
                    mData = DrawECdata();
                }
                final Message message = new Message();

                message.what = 1;
                getDBhandler.sendMessage(message);
            }
        };
        DrawchartTHX.start();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns RESULT_OK or result 1 must set the "Reset" or "UpdateUI" extra; a
        // missing intent or extra throws here. A reset goes through the Back button, which onClick
        // handles only after AfterConnectSetOK.
        if (resultCode == RESULT_OK) {
            if (data.getStringExtra("Reset").equals("YES")) {
                Backbtn.callOnClick();
            }
        }
        if (resultCode == 1) {
            if (data.getStringExtra("UpdateUI").equals("YES")) {
                updateThisViewInfo();
            }
        }
    }

    /**
     * When connected it pauses both kinds of polling, detaches the connection callback, stops the
     * session, and cancels and clears the timer. Clearing the timer keeps onDestroy from stopping
     * the session a second time. Both paths then save the device through ModifyIt and finish.
     */
    void back() {
        if (!TUTKConnecting) {
            ModifyIt(); // the dashboard switch works offline too
            finish();
        } else {
            UpdatePause = true;
            GetELPause = true;
            sttHandler.SetAfterRunitTonull();
            if (m_commApis != null)
                m_commApis.stopSess();
            if (detailVCTimer != null) {
                detailVCTimer.cancel();
                detailVCTimer = null;
            }
            ModifyIt();
            finish();
        }

    }

    /**
     * Both kinds of polling are paused while the user decides; Cancel resumes them, and YES runs
     * back().
     */
    void beforbackbtn() {
        UpdatePause = true;
        GetELPause = true;
        // Offline there is no session to close, so back() runs without waiting for an answer.
        if (!TUTKConnecting)
            back();
        new AlertDialog.Builder(this).setInverseBackgroundForced(true).
                setIcon(R.drawable.back_48).setTitle("Warning").
                setMessage(getResources().getString(R.string.sdv_leave)).
                setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                back();
                            }
                        }
                ).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                /* User clicked Cancel */
                UpdatePause = false;
                GetELPause = false;
            }
        }).create().show();
    }

    /**
     * Does nothing offline. Otherwise it records which schedule was chosen in the shared device
     * object, where the schedule screen can read it.
     */
    void ExecSchTab() {
        if (TUTKConnecting) {
            thisSmardo.SelSocketCfg = SelCfgBtn;
            Intent intent = new Intent();
            intent.setClass(this, SchTabContrl.class);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onClick(View v) {
        // The dashboard toggle works without authorisation or a connection; it only changes
        // ShowInCtrlboard, which ModifyIt saves when leaving.
        if (v.getId() == R.id.ShowInDBSW) {
            if (ShowInDBSW.isChecked()) {
                thisSmardo.ShowInCtrlboard = "YES";
            } else {
                thisSmardo.ShowInCtrlboard = "NO";
            }
        } else if (v.getId() == R.id.Backbtn && AfterConnectSetOK) {
            beforbackbtn();
        } else if (!m_commApis.GetcfgAuthRst()) {
            if (TUTKConnecting) {
                if (!m_commApis.GetRunPWDAuth())
                    ShowCFGPWDInputDigam();
            }
        } else {
            switch (v.getId()) {
                case R.id.LockLabel:
                    if (TUTKConnecting) {
                        if (m_commApis.GetcfgAuthRst()) {
                            m_commApis.LockNow();
                            showLockstatus();
                        }
                    }
                    break;
                case R.id.plugSWbtn:
                    if (TUTKConnecting) {
                        // The button shows off at once, and the next refresh redraws it from the
                        // device state. The switch word is the decimal PlugSW with bit 0 flipped,
                        // cut to 6 bits, and with 0x30 set. For example, "51" (0x33) becomes 50,
                        // then stays 50 after the mask and after OR 0x30.
                        plugSWbtn.setBackgroundResource(R.drawable.btn_master_off);
                        int sw = Integer.valueOf(thisSmardo.PlugSW);
                        sw = (sw ^ 0x01) & 0x3F;
                        sw = sw | 0x30;
                        CurrSW = sw;
                        SetPlug();
                    }
                    break;
                case R.id.RSTCntEdisp:
                    if (TUTKConnecting) {
                        RstCntEDialog(v);
                    }
                    break;

                case R.id.socket2Img:
                    if (TUTKConnecting) {
                        // A socket can be switched only while the main switch is on and neither a
                        // timer nor a schedule is running for that socket. Sockets 2, 3 and 4 flip
                        // bits 0x02, 0x04 and 0x08 in the same way as the main switch.
                        if (thisSmardo.s1PlugSW()) {
                            if (!checkSchTimeRunning(thisSmardo.s2timerEN(), thisSmardo.s2SchEN())) {
                                int sw = Integer.valueOf(thisSmardo.PlugSW);
                                socket2Img.setBackgroundResource(R.drawable.btn_slave_off);
                                sw = (sw ^ 0x02) & 0x3F;
                                sw = sw | 0x30;
                                CurrSW = sw;
                                SetPlug();
                            }
                        }
                    }
                    break;

                case R.id.socket3Img:
                    if (TUTKConnecting) {
                        if (thisSmardo.s1PlugSW()) {
                            if (!checkSchTimeRunning(thisSmardo.s3timerEN(), thisSmardo.s3SchEN())) {
                                int sw = Integer.valueOf(thisSmardo.PlugSW);
                                socket3Img.setBackgroundResource(R.drawable.btn_slave_off);
                                sw = (sw ^ 0x04) & 0x3F;
                                sw = sw | 0x30;
                                CurrSW = sw;
                                SetPlug();
                            }
                        }
                    }
                    break;

                case R.id.socket4Img:
                    if (TUTKConnecting) {
                        if (thisSmardo.s1PlugSW()) {
                            if (!checkSchTimeRunning(thisSmardo.s4timerEN(), thisSmardo.s4SchEN())) {
                                int sw = Integer.valueOf(thisSmardo.PlugSW);
                                socket4Img.setBackgroundResource(R.drawable.btn_slave_off);
                                sw = (sw ^ 0x08) & 0x3F;
                                sw = sw | 0x30;
                                CurrSW = sw;
                                SetPlug();
                            }
                        }
                    }
                    break;

                // The schedule item and the three socket buttons differ only in the SelCfgBtn
                // value passed on to ExecSchTab.
                case R.id.schTimerItem:
                    SelCfgBtn = 1;
                    ExecSchTab();
                    break;

                // Each child screen opens with request code 2, and only while connected;
                // onActivityResult handles what they return.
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

                case R.id.socket2CfgBtn:
                    SelCfgBtn = 2;
                    ExecSchTab();
                    break;

                case R.id.socket3CfgBtn:
                    SelCfgBtn = 3;
                    ExecSchTab();
                    break;

                case R.id.socket4CfgBtn:
                    SelCfgBtn = 4;
                    ExecSchTab();
                    break;
            }
        }
    }

    /**
     * Only YES sends the reset command; its reply comes back through detailhandler as message type
     * 1 and refreshes the tickers.
     */
    void RstCntEDialog(final View v) {
        new AlertDialog.Builder(v.getContext()).setInverseBackgroundForced(true).
                setIcon(R.drawable.e_rstbtn).setTitle("Warning").
                setMessage("Reset this Energy counter ?").
                setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                StringBuilder PacketID = m_commApis.RunResetECntCMD(thisSmardo);
                                m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo, 1);
                            }
                        }
                ).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                /* User clicked Cancel */
            }
        }).create().show();
    }

    void showAlertDialog(Integer drawID, String msg) {

        // The context comes from the inflater obtained from this activity. The OK button only
        // closes the dialog.
        new AlertDialog.Builder(thisinflater.getContext()).setInverseBackgroundForced(true).
                setIcon(drawID).setTitle("Warning").
                setMessage(msg).
                setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).create().show();
    }

    /**
     * Returns true, after showing a warning, when a timer is running or, failing that, when a
     * schedule is enabled; the timer message takes precedence. A false result lets the socket
     * toggle go ahead.
     */
    boolean checkSchTimeRunning(boolean TimerRunning, boolean isSchEN) {
        boolean res = false;
        if (TimerRunning) {
            Integer drawID = R.drawable.alarm;
            showAlertDialog(drawID, "The timer is running!");
            res = true;
        } else if (isSchEN) {
            Integer drawID = R.drawable.status_bell;
            showAlertDialog(drawID, "The schedule is running!");
            res = true;
        }
        return res;
    }

    /**
     * PlugSW is set before the command is built because MakeOnOffCMD receives thisSmardo. The
     * local state therefore shows the new switch word before the device replies.
     */
    void SetPlug() {
        thisSmardo.PlugSW = String.format("%d", CurrSW);
        StringBuilder PacketID = m_commApis.MakeOnOffCMD(thisSmardo);
        m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo, 1);
    }

    void UpdateTickView() {
        // Values are scaled by 100 and rounded, so 12.34 W becomes "001234" across six cells. A
        // value of 10000.00 or more formats wider than six digits, and only its first six
        // characters are shown.
        double showEnt = 0;
        showEnt = thisSmardo.toCurrE() * 100;
        switch (SelIVW) {
            // Only the current and kWh measures have their own source; every other measure,
            // including cost, shows power in W. The reset button is visible only for kWh.
            case 2: //I
                ResetCntBtn.setVisibility(View.INVISIBLE);
                wtickLabel.setText("A");
                showEnt = thisSmardo.toCurrI() * 100;
                break;
            case 3: //kWh
                ResetCntBtn.setVisibility(View.VISIBLE);
                wtickLabel.setText("kWh");
                showEnt = thisSmardo.CntE * 100;
                break;
            default: //W
                ResetCntBtn.setVisibility(View.INVISIBLE);
                wtickLabel.setText("W");
                showEnt = thisSmardo.toCurrW() * 100;
                break;
        }

        currCntE = String.format("%06d", Math.round(showEnt));
        for (int i = 0; i < _WTickersNum; i++) {
            String GetCurrChar = currCntE.substring(i, i + 1);
            String GetOldChar = oldCntE.substring(i, i + 1);
            // Only digits that changed are rewritten, so unchanged cells keep their text.
            if (!GetCurrChar.equals(GetOldChar)) {
                _WTickers[i].setText(GetCurrChar);
            }
        }
        oldCntE = currCntE;

        // Voltage always uses five cells: 230.5 V becomes 23050.
        showEnt = thisSmardo.toCurrV() * 100;
        currVol = String.format("%05d", Math.round(showEnt));
        for (int i = 0; i < _VTickerNum; i++) {
            String GetCurrChar = currVol.substring(i, i + 1);
            String GetOldChar = oldVol.substring(i, i + 1);
            if (!GetCurrChar.equals(GetOldChar)) {
                _VTickers[i].setText(GetCurrChar);
            }
        }
        oldVol = currVol;
    }

    /**
     * Turns the cell from 0 to 90 degrees about its centre, and the listener receives the new
     * digit. The duration is random, from 100 to 2099 ms, so cells do not flip in step.
     */
    void updateTicker(TextView fliptxtView, String NewNum) {
        float centerX = fliptxtView.getWidth() / 2.0f;
        float centerY = fliptxtView.getHeight() / 2.0f;
        FlipAnimation rotation =
                new FlipAnimation(0, 90, centerX, centerY);
        FlipAnimationListener rotlist = new FlipAnimationListener(fliptxtView);
        rotation.setDuration((int) (Math.random() * 2000) + 100);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(rotlist);
        rotlist.setText(NewNum);
        fliptxtView.startAnimation(rotation);
    }

    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every call posts with ID 0, so a new alert count replaces the earlier notification
        // instead of adding another.
        Notification notification =new Notification(icon,message,when);

        String title = context.getString(R.string.app_name);

        Intent notificationIntent = new Intent(context, MainActivity.class);

        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Play default notification sound
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Vibrate if vibrate is enabled
        notification.defaults|=Notification.DEFAULT_VIBRATE;

        notificationManager.notify(0, notification);
    }

    void initShowInDBStatus() {
        // Any value other than "YES" leaves the toggle off.
        if (thisSmardo.ShowInCtrlboard.equals("YES")) {
            ShowInDBSW.setChecked(true);
        } else {
            ShowInDBSW.setChecked(false);
        }
    }

    /**
     * A UUID of "NULL" marks a device with no cost record; one is inserted with the default rate
     * "3.0" before the rate is parsed. Yuan1 must hold a float string, or parseFloat throws.
     */
    void showtotalCost() {
        CalCostDB.LoadCalCostDB();
        CalcostFld thiscalcostFld = CalCostDB.getCalCostDataFromDB(thisSmardo);
        if (thiscalcostFld.UUID.equals("NULL")) {
            thiscalcostFld.UUID = thisSmardo.UUID;
            thiscalcostFld.Yuan1 = "3.0";
            CalCostDB.insertCalCostDB(thiscalcostFld);
        }
        yuan = Float.parseFloat(thiscalcostFld.Yuan1);
    }

    int getDrawONOFFPic(boolean c) {
        if (c) {
            return R.drawable.btn_master_on;
        } else {
            return R.drawable.btn_master_off;
        }
    }

    int getSocketDrawONOFFPic(boolean c) {
        if (c) {
            return R.drawable.btn_slave_on;
        } else {
            return R.drawable.btn_slave_off;
        }
    }

    /**
     * A running timer takes precedence over a schedule. With neither, it returns 0, which leaves
     * the status image empty.
     */
    int getskiStatusDrawID(boolean TEN, boolean SEN) {
        return (TEN) ? R.drawable.alarm : ((SEN) ? R.drawable.status_bell : 0);
    }

    void ShowSubSocketNameStatus(int SubSock) {
        switch (SubSock) {
            case 2:
                socket2StatusImg.setImageResource(getskiStatusDrawID(thisSmardo.s2timerEN(), thisSmardo.s2SchEN()));
                socket2txt.setText(thisSmardo.S2Name);
                break;
            case 3:
                socket3StatusImg.setImageResource(getskiStatusDrawID(thisSmardo.s3timerEN(), thisSmardo.s3SchEN()));
                socket3txt.setText(thisSmardo.S3Name);
                break;
            case 4:
                socket4StatusImg.setImageResource(getskiStatusDrawID(thisSmardo.s4timerEN(), thisSmardo.s4SchEN()));
                socket4txt.setText(thisSmardo.S4Name);
                break;
        }
    }

    /**
     * While the main switch is off, every socket is drawn off, whatever its own bit says. Names
     * and status icons are redrawn for sockets 2 to 4 in every case.
     */
    void showSubSocket() {
        plugSWbtn.setBackgroundResource(getDrawONOFFPic(thisSmardo.s1PlugSW()));
        if (thisSmardo.s1PlugSW()) {
            socket2Img.setBackgroundResource(getSocketDrawONOFFPic(thisSmardo.s2PlugSW()));
            socket3Img.setBackgroundResource(getSocketDrawONOFFPic(thisSmardo.s3PlugSW()));
            socket4Img.setBackgroundResource(getSocketDrawONOFFPic(thisSmardo.s4PlugSW()));
        } else {
            socket2Img.setBackgroundResource(R.drawable.btn_slave_off);
            socket3Img.setBackgroundResource(R.drawable.btn_slave_off);
            socket4Img.setBackgroundResource(R.drawable.btn_slave_off);
        }
        for(int i=2;i<=4;i++)
            ShowSubSocketNameStatus(i);
    }

    void updateThisViewInfo() {
        // Skipped until connected and a first current reading exists, so a refresh before the
        // first meter reply leaves the screen as it is.
        if (TUTKConnecting && thisSmardo.CurrI != null) {
            ConnectStatus.setVisibility(View.VISIBLE);
            devname.setText(thisSmardo.DevName);
            showSubSocket();
            if (thisSmardo.HaveNewVer.equals("YES")) {
                rightbtn.setBackgroundResource(R.drawable.btn_update);
            } else {
                rightbtn.setBackgroundResource(R.drawable.btn_device);
            }
            UpdateTickView();
            showDevClk();
            showLockstatus();
            showIsinWAN();
            showOnlineClient();
            // CheckHazard runs after the device name is set, so a hazard message replaces the name
            // on every refresh while the hazard lasts.
            CheckHazard();
            UpdatePowerFacter();

            // The first complete refresh switches the timer from repeated meter requests to its
            // four-step rotation.
            if (!FinishupdateThisViewInfo) {
                FinishupdateThisViewInfo = true;
            }
        }
    }

    void UpdatePowerFacter() {
        // The text is set before the clamp, so a value of 100 still reads "100". The marker
        // position is capped at 99 pixels: a value of 85 shows "85" and puts the marker at x = 85.
        int NowPF = thisSmardo.toCurrPFInt();
        String pfVal = String.format("%02d", NowPF);
        PFText.setText(pfVal);
        if(NowPF>99)NowPF = 99;
        if (Build.VERSION.SDK_INT >= 11) {
            CurrPFindex.setX(NowPF);
        } else {
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(32, 32);
            parms.setMargins(NowPF, 0, 0, 0);
            CurrPFindex.setLayoutParams(parms);
        }

    }

    void CheckHazard() {
        String showHazrdtxt;
        // A hazard locks configuration at once and turns the title bar and name row red. Types 1
        // to 3 get their own text, and any other type shows "other..".
        if (thisSmardo.isHazard) {
            m_commApis.LockNow();
            switch (thisSmardo.Hazardtype) {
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
                    break;
            }
            titlelinear.setBackgroundResource(R.color.ios_red_light);
            title.setText("Hazard !"+"Pleas check your Apower Plug !" );
            devnameTabRow.setBackgroundResource(R.color.ios_red_light);
            devname.setText(showHazrdtxt);
        }
    }

    void showOnlineClient() {
        // The client icon appears only when more than one client is online.
        if (thisSmardo.OnlineClient > 1) {
            status_client.setVisibility(View.VISIBLE);
        } else {
            status_client.setVisibility(View.INVISIBLE);
        }
    }

    void showIsinWAN() {
        if (thisSmardo.inWAN.equals("YES")) {
            inWANLabel.setVisibility(View.VISIBLE);
        } else {
            inWANLabel.setVisibility(View.INVISIBLE);
        }
    }

    void showLockstatus() {
        LockLabel.setVisibility(View.VISIBLE);
        // The lock image shows the current configuration authorisation; the Lock tap in onClick
        // locks it again.
        if (!m_commApis.GetcfgAuthRst()) {
            LockLabel.setImageResource(R.drawable.ic_lock_locked);
        } else {
            LockLabel.setImageResource(R.drawable.ic_lock_unlock);
        }
    }

    void showDevClk() {
        int drawID = 0;
        String newClock = "Updating...";
        // Connected: the device time, when known, with an alarm icon if a timer is running, or a
        // bell if only a schedule is. Not connected: "Connecting.." before the first connection
        // result and "OFF Line" after it.
        if (TUTKConnecting) {
            if (thisSmardo.SPM285systemTime != null)
                newClock = Constant.TranslateDateTime(thisSmardo.SPM285systemTime, "MM/dd  HH:mm");
            if (thisSmardo.isSchEN != null && thisSmardo.isSchEN.equals("YES")) {
                drawID = R.drawable.status_bell;
            }
            if (thisSmardo.TimerRunning != null && thisSmardo.TimerRunning.equals("YES")) {
                drawID = R.drawable.alarm;
            }
        } else if (!AfterConnectSetOK) {
            newClock = "Connecting..";
        } else {
            newClock = "OFF Line";
            drawID = R.drawable.status_warning;
        }

        float gettemp = thisSmardo.toCurrTempFloat();
        float getHumidity = thisSmardo.toCurrHumidityFloat();
        float ssd = (float) thisSmardo.calPlugssdFloat();
        String Humisym ="";
        String Tempsym ="";
        String THShow = newClock;
        int THdrawID = drawID;
        // -404 marks a missing sensor reading
        if ((gettemp != 0 || getHumidity != 0) && gettemp != -404) {
            Tempsym = String.format("%2.1f℃", gettemp);
            if (getHumidity != -404) {
                Humisym = String.format("%2.0f%%", getHumidity);
                THShow = String.format("%s%s%s", Tempsym, " ", Humisym);
                if (ssd >= 80) {
                    THdrawID = R.drawable.ssd_hot;
                }
                if (ssd >= 75 && ssd <= 80) {
                    THdrawID = R.drawable.ssd_halfhot;
                }
                if (ssd >= 59 && ssd < 75) {
                    THdrawID = R.drawable.ssd_smile;
                }
                if (ssd >= 39 && ssd < 59) {
                    THdrawID = R.drawable.ssd_halfcool;
                }
                if (ssd < 39) {
                    THdrawID = R.drawable.ssd_snow;
                }
            }
        }

        // ShowTH, which the timer flips, picks between the sensor text and the clock; either way
        // the waiting spinner is hidden.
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

    /**
     * The password reply comes back through detailhandler as message type 1, which also redraws
     * the lock state.
     */
    void RequestPWDAuth(String inputStr) {
        StringBuilder PacketID = m_commApis.RequestPWDAuth(thisSmardo, inputStr);
        m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo, 1);
    }

    /**
     * Runs only while connected and with no dialog already open. The run flag is cleared when the
     * dialog opens and set again on submit, so taps in onClick do not reopen it while a request
     * runs.
     */
    public void ShowCFGPWDInputDigam() {
        if (TUTKConnecting && !Passdialog) {
            m_commApis.setRunPWDAuth(false);
            View promptsView = thisinflater.inflate(R.layout.authpwd, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisinflater.getContext());
            // set authpwd.xml to alertdialog builder
            alertDialogBuilder.setView(promptsView);
            final EditText userInput = (EditText) promptsView.findViewById(R.id.user_input);
            // set dialog message
            alertDialogBuilder.setTitle(getResources().getString(R.string.sdv_pwd))
                    .setCancelable(false).setNegativeButton(getResources().getString(R.string.sdv_start),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String inpPWD = userInput.getText().toString();
                                    if (inpPWD.length() < 4) {
                                        inpPWD = "NULL";
                                    }
                                    m_commApis.setRunPWDAuth(true);
                                    RequestPWDAuth(inpPWD);
                                    Passdialog = false;
                                }
                            }).setPositiveButton("Cancel",
                    new DialogInterface.OnClickListener() {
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            beforbackbtn();
            return true; // the confirm dialog decides; Yes runs back()
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the Timer thread. Until the first full refresh, every tick asks for meter data.
     * After that GetIndex cycles 1, 2, 3, 4→0: meter data, then the alert log, then an idle tick,
     * then the next database record. ShowTH flips once per cycle of four ticks.
     */
    class TimeUpdateIVW extends TimerTask {
        @Override
        public void run() {
            if (!FinishupdateThisViewInfo) { //not update yet
                StringBuilder PacketID = m_commApis.GetMeterData(thisSmardo);
                m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo, 1);
            } else {
                GetIndex = GetIndex + 1;
                if (GetIndex > 3) {
                    ShowTH = !ShowTH;
                    GetIndex = 0;
                }
                // Phase 3 sends nothing; the meter and record phases honour UpdatePause, and the
                // alert-log phase honours GetELPause.
                switch (GetIndex) {
                    case 0:
                        if (!UpdatePause) {
                            StringBuilder PacketID = m_commApis.CMD_NextMTDBRec(thisSmardo);
                            m_commApis.AfterGetNextMTDBRec(detailhandler, PacketID, thisSmardo, 1);
                        }
                        break;
                    case 1:
                        if (!UpdatePause) {
                            StringBuilder PacketID = m_commApis.GetMeterData(thisSmardo);
                            m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo, 1);
                        }
                        break;
                    case 2:
                        if (!GetELPause) {
                            StringBuilder PacketID = m_commApis.GetELProcess(thisSmardo);
                            m_commApis.AfterGetELData(detailhandler, PacketID, thisSmardo, 1);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Made in onCreate on the main thread, so its messages are handled there. strMsg stays "", so
     * the null check always passes. Type 1 redraws the screen, type 5 checks the alert count, and
     * other types are ignored.
     */
    public class DetailHandler extends Handler {
        private String strMsg = "";

        @Override
        public void handleMessage(Message msg) {
            DetailupdateMsg(strMsg, msg.what);
            super.handleMessage(msg);
        }

        void DetailupdateMsg(String strMsg, int nMsgType) {
            if (strMsg != null) {
                switch (nMsgType) {
                    case 1:
                        updateThisViewInfo();
                        break;
                    case 5:

                        int g = m_commApis.GetUnReadEL();
                        // The notification fires on any change in the unread count, whether it
                        // goes up or down, and the new count is kept for the next comparison.
                        if (UnReadEL != g) {
                            String showStr = String.format("You have %d alert messages", g);
                            generateNotification(sps288DetailVC.this, showStr);
                            UnReadEL = g;
                        }
                        break;
                }
            }
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Only queues a meter request when connected and returns nothing; offline the pull just
         * ends.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            if (TUTKConnecting) {
                StringBuilder PacketID = m_commApis.GetMeterData(thisSmardo);
                m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo, 1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshScrollView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }
}
