/*
 * Lists the locally stored meter records of DetailVC.thisSmardo for a chosen date range and drives
 * a background download of further records. The range segment fills the From and End buttons and
 * sets a top-N count, and the mode segment picks time order or top-N order. Each such change ends
 * in getData, which queries the database and refreshes the adapter. The download button starts a
 * thread that requests the next record every 1.5 s until at most one remains or the user cancels.
 * VCHandler turns replies into badge and progress updates, and onDestroy waits for that thread to
 * stop.
 */
package spm285.apower.smardodetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.viewbadger.BadgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import spm285.apower.Constant;
import spm285.apower.apower.MeterDB;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.ui.segmented.SegmentedRadioGroup;

import stt.spm285.apower.R;

public class DetailRawDataTabVC extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Static, so the last chosen range index outlives this activity and is seen by the next
     * instance.
     */
    static int SelDate =0;
    SegmentedRadioGroup segment4, segment2;
    private  Button backbtn;
    private TextView thisTilte ,totxt;
    VCHandler h;
    Typeface font;
    ListView thislist;
    RadioButton _week, _month, _year;
    Button FromBtn, EndBtn ,DelAll ,Download;
    BadgeView badge;

    /**
     * Row limit for the top-N query; onCheckedChanged sets it to 25, 50, 75 or 100 according to
     * the range.
     */
    int 	GetWattTopNumer = 25;
    /**
     * When true, getData orders by D3 descending with the limit above instead of listing by time.
     */
    boolean WattTop10DispEn =false;
    /**
     * Replaced as a whole by each getData call; the new list reaches the adapter through update.
     */
    List<MeterDB> currMTDBs = new ArrayList<MeterDB>();
    DetailRawDataAdapter thisAdapter;

    MeterDBOperate SmardoDBCtrl ;
    ProgressDialog psDialog;
    ProgressDialog pd2;
    /**
     * Counts type-4 messages received while a download runs. showProgress resets it, and the
     * progress text shows it.
     */
    int errCnt;

    @Override
    protected void onDestroy() {
        // Asks the download thread to stop, then blocks until it clears DownloadMTDBRec_Running.
        // The thread sees the flag only after its current 1.5 s sleep. With no download started
        // the flag is already false, so this returns at once.
        CancelDownload = true;
        while(DownloadMTDBRec_Running ) ;
        super.onDestroy();
    }

    // volatile: onDestroy waits on the UI thread for the download thread to clear the flag.
    volatile boolean DownloadMTDBRec_Running = false;
    volatile boolean CancelDownload = false;
    /**
     * nanoTime at download start, used for the elapsed time shown by UIRefresh.
     */
    long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smardodetail_rawdata);

        SmardoDBCtrl = new MeterDBOperate() ;
        // Loads the current device's records before any query runs.
        SmardoDBCtrl.LoadMeterDB(DetailVC.thisSmardo.UUID);

        // Created on the UI thread, so its messages are handled there and may update views.
        h = new VCHandler();
        GetViewItemID();
        SetViewItemListener();
        SetViewItemAdapter();

        // Fills both date buttons and runs the first query before any user input. It needs the
        // views, listeners and adapter set up by the three calls above.
        onCheckedChanged(segment4,SelDate);
        // Requests one record at once only while the device link is up; otherwise the download
        // button gets an offline badge.
        if (DetailVC.thisSmardo.TUTKConnecting)
            GetNextMTDBRec();
        else ShowBadge(getResources().getString(R.string.sdv_offline));
    }


    /**
     * Creates the badge lazily, pinned to the download button's top-right corner; later calls only
     * change its text.
     */
    void ShowBadge(String badgeStr) {
        if (badge == null) {
            View target = findViewById(R.id.Download);
            badge = new BadgeView(this, target);
            badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badge.setText(badgeStr);
            badge.show();
        } else {
            badge.setText(badgeStr);
        }
    }

    void SetViewItemAdapter() {
        thisAdapter = new DetailRawDataAdapter(this, currMTDBs);
        thislist.setAdapter(thisAdapter);
    }

    /**
     * Dates are zero-padded yyyy-MM-dd strings, so string order matches date order. The swap makes
     * today the later bound and lastdate the earlier one, whichever button holds which.
     */
    void getData() {
        String querySQL, today, lastdate;

        today = FromBtn.getText().toString();
        lastdate = EndBtn.getText().toString();
        if(today.compareTo(lastdate)<0) {
            String tmp=today;
            today =lastdate;
            lastdate =tmp;
        }

        // Widens the range to whole days at hour precision: the later day up to hour 23 and the
        // earlier day from hour 00, both inclusive.
        today =String.format("%s-23",today);
        lastdate =String.format("%s-00",lastdate);
        // Both bounds use the same yyyy-MM-dd-HH pattern as substr(RecTime,1,13), the first 13
        // characters of a yyyy-MM-dd-HH:mm time. The SQL therefore compares strings of equal
        // length.
        today = Constant.TranslateLocalToUTCdatetime2(today,"yyyy-MM-dd-HH");
        lastdate = Constant.TranslateLocalToUTCdatetime2(lastdate,"yyyy-MM-dd-HH");

        if (!WattTop10DispEn) {
            // Time mode returns every matching record, oldest first. Top mode returns at most
            // GetWattTopNumer records with the largest D3.
            querySQL = String.format("SELECT * FROM MeterDB WHERE UUID='%s' AND substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime ASC ", DetailVC.thisSmardo.UUID, today, lastdate);
        } else {
            querySQL = String.format("SELECT * FROM MeterDB WHERE UUID='%s' AND substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY D3 DESC LIMIT %d", DetailVC.thisSmardo.UUID, today, lastdate, GetWattTopNumer);
        }
        System.out.printf("DetailRawDataTabVC :  sqlstr as %s \n", querySQL);

        currMTDBs = SmardoDBCtrl.getAllMeterDatabySQLStr(querySQL);
        thisAdapter.update(currMTDBs);
        thisAdapter.notifyDataSetChanged();
        // The title shows the row count; for example, 42 rows gives the title string followed by
        // [42].
        thisTilte.setText(String.format(getResources().getString(R.string.rawdata_title)+"[%d]", currMTDBs.size()));
    }

    void GetViewItemID() {
        font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Semibold.otf");

        backbtn =(Button)findViewById(R.id.Backbtn);
        thisTilte =(TextView)findViewById(R.id.Title);
        // This text lasts until the first getData call sets the counted title.
        thisTilte.setText("Data Raw");
        segment4= (SegmentedRadioGroup)findViewById(R.id.segment_4);

        segment2= (SegmentedRadioGroup)findViewById(R.id.segment_2);
        FromBtn = (Button)findViewById(R.id.FromBtn);
        EndBtn = (Button)findViewById(R.id.EndBtn);
        DelAll = (Button)findViewById(R.id.DelAll);
        Download = (Button)findViewById(R.id.Download);

        thislist= (ListView)findViewById(R.id.LView);
        _week = (RadioButton)findViewById(R.id.seg4_two);
        _month = (RadioButton)findViewById(R.id.seg4_three);
        _year= (RadioButton)findViewById(R.id.seg4_four);

        _week.setTypeface(font);
        _month.setTypeface(font);
        _year.setTypeface(font);

        thisTilte.setTypeface(font);
        FromBtn.setTypeface(font);
        EndBtn.setTypeface(font);

        totxt = (TextView)findViewById(R.id.totxt);
        totxt.setTypeface(font);

    }

    void SetViewItemListener() {
        backbtn.setOnClickListener(this);
        FromBtn.setOnClickListener(this);
        EndBtn.setOnClickListener(this);
        DelAll.setOnClickListener(this);
        Download.setOnClickListener(this);

        segment4.setOnCheckedChangeListener(this);
        segment2.setOnCheckedChangeListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Backbtn:
                finish();
                break;
            case R.id.FromBtn:
                DatePickerView(R.id.FromBtn);
                break;
            case R.id.EndBtn:
                DatePickerView(R.id.EndBtn);
                break;
            // Download opens the progress thread only while DetailVC reports a live link;
            // otherwise it shows the offline badge again.
            case R.id.Download:
                if (DetailVC.thisSmardo.TUTKConnecting)
                    showProgress();
                else ShowBadge(getResources().getString(R.string.sdv_offline));
                break;
            case R.id.DelAll:
                clearAllRecs();
                break;
            default:
                break;
        }
    }

    /**
     * Once the user acknowledges the message, the next record is requested.
     */
    void ShowDownloadResult(String str) {
        new AlertDialog.Builder(this).setInverseBackgroundForced(true)
                .setIcon(R.drawable.info32x32)
                .setTitle("Result")
                .setMessage(str)
                .setPositiveButton(getResources().getString(R.string.btn01), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        GetNextMTDBRec();
                    }
                })
                .create().show();
    }

    /**
     * Builds the next-record command for the current device and passes its packet ID, handler h
     * and the value 1 to AfterGetNextMTDBRec. It is called from both the UI thread and the
     * download thread.
     */
    void GetNextMTDBRec(){
        StringBuilder PacketID = DetailVC.m_commApis.CMD_NextMTDBRec(DetailVC.thisSmardo);
        DetailVC.m_commApis.AfterGetNextMTDBRec(h, PacketID, DetailVC.thisSmardo , 1);
    }

    public void showProgress() {
        pd2 = new ProgressDialog(this);
        // The bar runs from 0 to the total record count and starts at the current index, so a
        // resumed download shows the progress already made.
        pd2.setMax(DetailVC.MTDBJS_TotalRec);
        pd2.setTitle(getResources().getString(R.string.rawdata_downloading));
        pd2.setMessage("");
        pd2.setCancelable(true);
        pd2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd2.setIndeterminate(false);
        // Cancelling the dialog only sets the flag. The thread notices it after its sleep, then
        // dismisses the dialog.
        pd2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CancelDownload = true;
            }
        });

        pd2.show();
        pd2.setProgress(DetailVC.MTDBJS_CurrRec);

        // Both flags are set before the thread starts, so onDestroy sees a running download from
        // the start.
        CancelDownload = false;
        DownloadMTDBRec_Running = true;
        errCnt=0;
        startTime = System.nanoTime();

        // Create a progress thread
        new Thread() {
            public void run() {
                // Keeps going while more than one record remains: with a total of 100 it runs at
                // current 98 and stops at 99. It relies on DetailVC.MTDBJS_CurrRec advancing
                // elsewhere, since the loop itself never changes it.
                while ((DetailVC.MTDBJS_TotalRec - DetailVC.MTDBJS_CurrRec) > 1) {
                    GetNextMTDBRec();
                    try {
                        // Paces requests at one per 1.5 s; an interrupt only cuts that wait short.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                    }
                    if (CancelDownload) {
                        DownloadMTDBRec_Running = false;
                        break;
                    }
                }

                // Reached on cancel and on normal end alike, so the flag is cleared either way
                // before the dialog closes.
                DownloadMTDBRec_Running = false;
                if (pd2 != null) pd2.dismiss();
            }
        }.start();
    }

    void clearAllRecs() {
        new AlertDialog.Builder(this).setInverseBackgroundForced(true)
                .setIcon(R.drawable.info32x32)
                .setTitle(getResources().getString(R.string.tips_warning))
                .setMessage(getResources().getString(R.string.rawdata_delmsg))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Runs only on Yes. It deletes all meter records of the device, stores the
                        // changed PrmKey_GotJSFile through SmardoTypeDB, then re-queries so the
                        // list shows the now-empty range.
                        SmardoDBCtrl.DelAllMeterDB(DetailVC.thisSmardo);
                        DetailVC.thisSmardo.PrmKey_GotJSFile = "123";
                        SmardoTypeDB lSmardoDBCtrl;
                        lSmardoDBCtrl = new SmardoTypeDB();
                        lSmardoDBCtrl.LoadSmardoTypeDB();
                        lSmardoDBCtrl.UpdateSmardoTypesDB(DetailVC.thisSmardo);
                        getData();
                    }
                })

                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
    }

    /**
     * Shows a date picker dialog and writes the chosen date to the given button.
     * @param thisInid ID of the button to update
     */
    public void DatePickerView(final int thisInid ) {
        TableLayout loginForm = (TableLayout) getLayoutInflater().inflate(R.layout.datepicker, null);
        final DatePicker thisdate = (DatePicker) loginForm.findViewById(R.id.datePicker);
        thisdate.setCalendarViewShown(false);

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(getResources().getString(R.string.rawdata_select))
                .setView(loginForm)

                .setPositiveButton(getResources().getString(R.string.btn01), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // DatePicker months start at 0, hence the +1. Zero padding keeps the
                        // yyyy-MM-dd string order that getData depends on.
                        String GetDate = String.format("%04d-%02d-%02d", thisdate.getYear(), thisdate.getMonth() + 1, thisdate.getDayOfMonth());
                        switch (thisInid) {
                            case R.id.FromBtn:
                                FromBtn.setText(GetDate);
                                break;
                            case R.id.EndBtn:
                                EndBtn.setText(GetDate);
                                break;
                        }
                        // Each confirmed date re-queries at once; Cancel leaves the buttons and
                        // list unchanged.
                        getData();
                    }
                })

                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // today is formatted before c is moved back. EndBtn therefore gets today, and FromBtn gets
        // a start 1 day, 6 days, 1 month or 1 year earlier.
        if (group == segment4) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            String today = df.format(c.getTime());

            switch (checkedId) {
                case R.id.seg4_one:
                    SelDate = 0;
                    c.add(Calendar.DATE, -1);
                    GetWattTopNumer = 25;
                    break;
                case R.id.seg4_two:
                    SelDate = 1;
                    c.add(Calendar.DATE, -6);
                    GetWattTopNumer = 50;
                    break;
                case R.id.seg4_three:
                    SelDate = 2;
                    c.add(Calendar.MONTH, -1);
                    GetWattTopNumer = 75;
                    break;
                case R.id.seg4_four:
                    SelDate = 3;
                    c.add(Calendar.YEAR, -1);
                    GetWattTopNumer = 100;
                    break;
                // Any other id falls back to the one-day range.
                default:
                    SelDate = 0;
                    c.add(Calendar.DATE, -1);
                    GetWattTopNumer = 25;
                    break;
            }
            String lastdate = df.format(c.getTime());
            FromBtn.setText(lastdate);
            EndBtn.setText(today);
        }
        // Picks time order or top-N order; any other id means time order.
        if (group == segment2) {
            switch (checkedId) {
                case R.id.seg2_one:
                    WattTop10DispEn = false;
                    break;
                case R.id.seg2_two:
                    WattTop10DispEn = true;
                    break;
                default:
                    WattTop10DispEn = false;
                    break;
            }
        }
        // Runs for any group, so every segment change re-queries with the new bounds or mode.
        getData();
    }

    /**
     * strMsg stays empty, so UpdateMsg acts on msg.what alone. A value of 1 refreshes the badge
     * and progress, 4 counts an error while downloading, and other values do nothing but the
     * dismiss step.
     */
    public class VCHandler extends Handler {
        private String strMsg = "";

        public VCHandler() {}
        @Override
        public void handleMessage(Message msg) {
            UpdateMsg(strMsg, msg.what);
            super.handleMessage(msg);
        }

        void UpdateMsg(String strMsg, int nMsgType) {
            if (strMsg == null)return;
            switch (nMsgType) {
                case 1:
                    UIRefresh();
                    break;

                case 4:
                    if (DownloadMTDBRec_Running) errCnt++;
                    break;

            }
            // Runs for every message type, after the switch.
            if (psDialog!=null) psDialog.dismiss();
        }
    }

    void UIRefresh() {
        // The badge shows the records still to fetch; for example, total 100 and current 40 gives
        // 60. It updates even when no download is running.
        ShowBadge(String.format("%d", DetailVC.MTDBJS_TotalRec - DetailVC.MTDBJS_CurrRec));
        if (pd2 == null || (!DownloadMTDBRec_Running)) return;
        // Dividing the nanoTime difference by 1000 gives microseconds, and the division below
        // gives seconds. For example, 2,500,000,000 ns becomes 2,500,000 µs, shown as "  2.500
        // Sec[e:0]" when there are no errors.
        long estimatedTime = (System.nanoTime() - startTime)/1000; // microseconds
        pd2.setMessage(String.format("%7.3f Sec[e:%d]", estimatedTime/1000000f,errCnt));
        pd2.setProgress(DetailVC.MTDBJS_CurrRec);
    }
}
