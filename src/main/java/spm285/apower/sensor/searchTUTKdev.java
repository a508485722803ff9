/*
 * Lets the user pick a device found either by a LAN search or by a QR scan, saves the pick to the
 * device database and returns its UUID to the caller. Both sources fill the shared list shown by
 * searchTUTKdevAdapter. The QR path adds a record in onActivityResult, while the LAN path runs in
 * runTUTKLanSrchThx off the UI thread and posts its results back to it. Choosing a row stores it
 * in the static r and searchpos, inserts it with SmardoTypeDB, and finishes with RESULT_OK and a
 * "SrchUUID" extra.
 */
package spm285.apower.sensor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.api.CommApis;
import com.tutk.api.TimerRefresh;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import spm285.apower.SttConnHandler;

import stt.spm285.apower.R;

public class searchTUTKdev extends Activity implements SttConnHandler.AfterRun {

    private LayoutInflater inflater;


    private Button btnQrCode;
    private Button btnRefresh;
    private Button btnLan;
    private Button backbtn;
    private TextView thisTilte;
    private ListView lstSearchResult;
    private searchTUTKdevAdapter Srchadapter;
     private SttConnHandler connHandler;
     /**
      * These static fields keep the last chosen record and its row position beyond this instance.
      */
     public static SmardoTypeField r;
     public static int searchpos;
    /**
     * Set in onCreate to the application context, not the activity.
     */
    public static Context unknowcon;
    protected CommApis m_commApis = null;
    /**
     * Started only when a LAN search had to initialize P2P first; onDestroy stops it.
     */
    protected TimerRefresh timerRefresh = new TimerRefresh();
    // The refresh timer that the LAN search starts stops with the screen.
    @Override
    protected void onDestroy() {
        timerRefresh.stopTimer();
        super.onDestroy();
    }
    /**
     * This is the adapter's backing list, changed on the UI thread and followed by
     * notifyDataSetChanged.
     */
    private List<SmardoTypeField> list = new ArrayList<SmardoTypeField>();
    AlertDialog tempDialog;
    @Override
    public void onAfterRunit() {
        if(list.size()==0)
        {
        }
        Srchadapter.notifyDataSetChanged();
        btnQrCode.setEnabled(true);
    }

    /**
     * Holds the initialization failure text that is set before message 5 goes to connHandler.
     */
    String m_strStatus;
    private View.OnClickListener btnLanSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // QR scanning stays disabled while the search runs. Old rows are cleared and redrawn
            // before any results arrive.
            btnQrCode.setEnabled(false);
            list.clear();
            Srchadapter.notifyDataSetChanged();
            runTUTKLanSrchThx runLanSrch = new runTUTKLanSrchThx();
            runLanSrch.start();
        }
    };

    private View.OnClickListener btnQrCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Prior results are dropped, so the scanned device lands in an empty list. Request
            // code 0 comes back through onActivityResult.
            list.clear();
        Intent openCameraIntent = new Intent(v.getContext(),CaptureActivity.class);
        startActivityForResult(openCameraIntent, 0);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {//initial create
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addsmardo_searchtutkdev);
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        unknowcon= getApplicationContext();

        GetViewItemID();
        SetViewItemAdapter();
        SetViewItemListener();
        // connHandler gets the list view and inflater before any search sends it messages.
        // initTUTK then creates the CommApis used by the search.
        connHandler = new SttConnHandler(this);
        connHandler.SttConnHandlerSetting(lstSearchResult,  inflater);
        initTUTK();

    }


    void GetViewItemID()
    {
        btnRefresh=(Button)findViewById(R.id.Rightbtn);
        backbtn=(Button)findViewById(R.id.Backbtn);
        thisTilte=(TextView)findViewById(R.id.Title);
        lstSearchResult=(ListView)findViewById(R.id.srchtutksmardoLView);
        btnQrCode = (Button) findViewById(R.id.srchbyQRcodebtn);
        btnLan =(Button)findViewById(R.id.srchbyNetbtn);

    }
    void SetViewItemAdapter()
    {

        Srchadapter = new searchTUTKdevAdapter(this, list);

        lstSearchResult.setAdapter(Srchadapter);
        lstSearchResult.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The tapped record and position go into the static fields before BeforeReturn
                // reads r.
                r=list.get(position);
                searchpos=position;
                BeforeReturn();
            }
        });
    }
    /**
     * Loads the device database before inserting r, then returns RESULT_OK with r.UUID as
     * "SrchUUID", which smardlistVC.onActivityResult reads.
     */
    void BeforeReturn( )
    {
        Log.d("Srch Result", "UID as "+r.UUID);
        new SmardoTypeDB();
        SmardoTypeDB.LoadSmardoTypeDB();
        SmardoTypeDB.InsertSmardoTypesDB(r);
        Intent intent=new Intent();
        intent.putExtra("SrchUUID", r.UUID);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Bound to the back button. Finishing without setResult leaves the caller with
     * RESULT_CANCELED.
     */
    View.OnClickListener righbtnOnClick=new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    void SetViewItemListener() {
        backbtn.setOnClickListener(righbtnOnClick);
        btnQrCode.setOnClickListener(btnQrCodeListener);
        btnLan.setOnClickListener(btnLanSearchListener);
        thisTilte.setText(getResources().getString(R.string.search_title));
        // "#00000000" has zero alpha, so the right button's background is transparent.
        btnRefresh.setBackgroundColor(Color.parseColor("#00000000"));

    }

    /**
     * Creates CommApis at most once, so later calls reuse the same instance.
     */
    private void initTUTK() {
        if(null == m_commApis){
            m_commApis = new CommApis();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            SmardoTypeField QRget=new SmardoTypeField();
            QRget.SmardoTypeField(scanResult,"By QRCODE","XX");

            list.add(QRget);
            Srchadapter.notifyDataSetChanged();
        }
    }













    class runTUTKLanSrchThx extends Thread {
        @Override
        public void run() {
        // Posts message 1 before and message 8 after the blocking search, each delayed by 100 ms.
        connHandler.sendEmptyMessageDelayed(1,100);
        runTUTKLanSrch();
        connHandler.sendEmptyMessageDelayed(8,100);
        }
        void runTUTKLanSrch() {
            st_LanSearchInfo[] arrResp;
            final List<SmardoTypeField> found = new ArrayList<SmardoTypeField>();
            // A nonzero ms_nIOTCInit triggers one p2pInit attempt. If the code is still nonzero,
            // the status text is set, message 5 is sent and the search stops. After a successful
            // init, the refresh timer starts with 1000.
            if((0 != m_commApis.ms_nIOTCInit))
            {
                m_commApis.p2pInit();
                if((0 != m_commApis.ms_nIOTCInit))
                {
                    m_strStatus = "Failed to Initialize("+m_commApis.ms_nIOTCInit+")";
                    connHandler.sendEmptyMessageDelayed(5,100);
                    return;
                }
                timerRefresh.startTimer(1000);
            }
            arrResp = m_commApis.SearchLAN();
            // A null or empty reply returns with the list still empty, because the click listener
            // already cleared it.
            if((null == arrResp) || arrResp.length <= 0){//NO LAN DEV
                return;
            }
            for(st_LanSearchInfo resp : arrResp)
            {
                // The port becomes decimal text. trim strips spaces, NULs and other control
                // characters from both ends of UID and IP.
                String PortStr=String.format("%d",resp.port);
                SmardoTypeField g=new SmardoTypeField();
                g.SmardoTypeField(new String(resp.UID).trim(), new String(resp.IP).trim(), PortStr);

                //show on ListView: the adapter's list changes only on the UI thread, with its notice
                found.add(g);
            }
            // The list is cleared and refilled in one UI-thread run, so the adapter never sees a
            // partial list.
            runOnUiThread(new Runnable() {
                public void run() {
                    list.clear();
                    list.addAll(found);
                    Srchadapter.notifyDataSetChanged();
                }
            });
            return;
        }
    }

}
