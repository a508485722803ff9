/*
 * Finds devices to add, either by a local-network search through CommApis or by scanning a QR code
 * with CaptureActivity, and shows them through searchTUTKdevAdapter over list. The LAN search runs
 * on runTUTKLanSrchThx, which posts status messages to SttConnHandler and swaps its results into
 * list on the UI thread. Tapping an entry stores it in the static r and searchpos, saves it to
 * SmardoTypeDB and returns its UUID as SrchUUID with RESULT_OK.
 */
package spm285.apower.addsmardo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.apower.SmardoTypeField;

import stt.spm285.apower.R;

@SuppressWarnings("deprecation")
public class searchTUTKdev extends Activity implements SttConnHandler.AfterRun {
	protected CommApis m_commApis = null;
    protected TimerRefresh timerRefresh = new TimerRefresh();
    // The refresh timer that the LAN search starts stops with the screen.
    @Override
    protected void onDestroy() {
    	timerRefresh.stopTimer();
    	super.onDestroy();
    }
	/**
	 * Static: the last picked entry stays readable after this screen has finished, as does
	 * searchpos.
	 */
	public static SmardoTypeField r;
    private List<SmardoTypeField> list = new ArrayList<SmardoTypeField>();
    /**
     * Set to the application context in onCreate and cleared by the back button.
     */
    public static Context unknowcon;
	private searchTUTKdevAdapter	Srchadapter;
	public static int searchpos;
	private Button backbtn;
	private Button btnRefresh;
	private ListView lstSearchResult;
	private Button btnQrCode;
	private Button btnLan;
	String m_strStatus;
	private TextView thisTilte;
	
	AlertDialog dlgtmp;
	
	private SttConnHandler h;
	Typeface font ;

	
	@Override
    public void onAfterRunit(){
		if( list.size()==0 ) { }
		Srchadapter.notifyDataSetChanged();
		btnQrCode.setEnabled(true);
    }

	private LayoutInflater inflater;
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.addsmardo_searchtutkdev);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		unknowcon=getApplicationContext();
	    GetViewItemID();
	    SetViewItemAdapter();
	    SetViewItemListener();
		h=new SttConnHandler(this);
		h.SttConnHandlerSetting(lstSearchResult, inflater);
		initTUTK();
	}
	
	// For view item and Set Adapter 
	void GetViewItemID() {
		font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Semibold.otf");
		btnRefresh = (Button)findViewById(R.id.Rightbtn);
		backbtn=(Button)findViewById(R.id.Backbtn);
		thisTilte=(TextView)findViewById(R.id.Title);
		thisTilte.setTypeface(font);
		lstSearchResult = (ListView)findViewById(R.id.srchtutksmardoLView);
	    btnQrCode=(Button)findViewById(R.id.srchbyQRcodebtn);
	    btnLan=(Button)findViewById(R.id.srchbyNetbtn);
	}
	
	void SetViewItemAdapter() {

		Srchadapter = new searchTUTKdevAdapter(this, list);
  		lstSearchResult.setAdapter(Srchadapter);
      	lstSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes list, the same list the adapter shows.
				r=list.get(pos);
				searchpos=pos;
				BeforeReturn();
			}
		});
	}
	
	void BeforeReturn(){
		Log.d("Srch Result","UID as "+ r.UUID);
		SmardoTypeDB SmardoDBs=new SmardoTypeDB();
		// The type table is loaded before r is inserted into it, both through static calls.
		SmardoTypeDB.LoadSmardoTypeDB();
		SmardoTypeDB.InsertSmardoTypesDB(r);
		Intent intent = new Intent();
		// The caller gets only the UID; the full entry stays in r.
		intent.putExtra("SrchUUID", r.UUID);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	void SetViewItemListener() {
    	backbtn.setOnClickListener(righbtnOnClick);
    	btnQrCode.setOnClickListener(btnQrCodeListener);
    	btnLan.setOnClickListener(btnLanSearchListener);
 		thisTilte.setText(getResources().getString(R.string.search_title));
		// Transparent, so the right-hand button shows nothing.
		btnRefresh.setBackgroundColor(Color.parseColor("#00000000"));
		backbtn.setBackgroundResource(R.drawable.btn_back);
		backbtn.setText("");
	}
	
	private View.OnClickListener btnLanSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Stays disabled until onAfterRunit runs.
		    btnQrCode.setEnabled(false);
			// The search thread hands its results to the UI thread, which fills list.
			list.clear();
			Srchadapter.notifyDataSetChanged();
			runTUTKLanSrchThx runLanSrch=new runTUTKLanSrchThx();
			runLanSrch.start();
		}
	};
	
	private View.OnClickListener btnQrCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg) {
			// Earlier results are dropped; the scan adds one entry when it returns.
			list.clear();
			Intent openCameraIntent = new Intent(arg.getContext(),CaptureActivity.class);  
			startActivityForResult(openCameraIntent, 0); 
		}
	};

	private void initTUTK() {
		// Created once; a later call keeps the existing instance.
		if(m_commApis == null){
	        m_commApis = new CommApis();
		}
	}
	
	class runTUTKLanSrchThx extends Thread {
		@Override
		public void run(){

			// Messages 1 and 8 bracket the search, each posted with a 100 ms delay; message 5
			// reports an init failure.
			h.sendEmptyMessageDelayed(1, 100);
			runTUTKLanSrch();
			h.sendEmptyMessageDelayed(8, 100);
		}


	    void runTUTKLanSrch(){
	        final List<SmardoTypeField> found = new ArrayList<SmardoTypeField>();
	        // Init is tried only while ms_nIOTCInit is non-zero; if it is still non-zero
	        // afterwards, the search stops with no results and m_strStatus holds the code.
	        if (CommApis.ms_nIOTCInit != 0) {
	        	m_commApis.p2pInit();
		        
		        if (CommApis.ms_nIOTCInit != 0) {
		        	m_strStatus = "Failed to Initialize(" + CommApis.ms_nIOTCInit + ")";
					h.sendEmptyMessageDelayed(5, 100);
		            return;
				}
				// The refresh timer starts only after a successful init here, and onDestroy stops
				// it.
				timerRefresh.startTimer(1000);
			}
			
	
	    	st_LanSearchInfo[] arrResp = CommApis.SearchLAN();

			if (arrResp != null && arrResp.length > 0 ){
	            for (st_LanSearchInfo resp : arrResp) {					
	            	// The port becomes decimal text: 8080 gives "8080".
	            	String PortStr = String.format("%d", resp.port);
	            	SmardoTypeField g=new SmardoTypeField();
	            	// The UID and IP byte arrays become strings in the default charset, trimmed of
	            	// surrounding spaces.
	            	g.SmardoTypeField((new String(resp.UID)).trim(), (new String(resp.IP)).trim(), PortStr);
    				found.add(g);
				}
	            
	        }
	        // The adapter's list changes only on the UI thread, with its notice.
	        runOnUiThread(new Runnable() {
	        	public void run() {
	        		list.clear();
	        		list.addAll(found);
	        		Srchadapter.notifyDataSetChanged();
	        	}
	        });
	    }
	}
	
	View.OnClickListener righbtnOnClick = new View.OnClickListener(){
 		public void onClick(View v) { 
 			unknowcon=null;
 			finish();
 		}
	};
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK:
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
            	SmardoTypeField QRget=new SmardoTypeField();
            	// The scanned text becomes the UID; the IP and port fields get fixed texts.
            	QRget.SmardoTypeField(scanResult,  "By QRCODE", "XX");

				list.add(QRget);
				Srchadapter.notifyDataSetChanged();
	        default:
	        	break;
		}
	}
}
