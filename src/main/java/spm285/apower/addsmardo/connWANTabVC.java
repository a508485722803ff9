/*
 * Lists the Wi-Fi networks the device reports and the one it is currently joined to, and lets the
 * user pick one to join. onCreate shows a progress dialog and asks m_commApis for the list,
 * passing CurrWiFiapcli and WiFiLists so the results land in the objects this screen reads;
 * WANTabVCHandler's type 1 message then records the current SSID and redraws. Tapping the current
 * row or a list entry opens WANDetailTabVC with that network. Its RESULT_OK reply is sent to the
 * device before this screen closes with Reset=YES.
 */
package spm285.apower.addsmardo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import spm285.apower.smardodetail.network.WANDetailTabVC;
import spm285.apower.smardodetail.network.WANTabVCAdapter;
import spm285.apower.smardodetail.network.WiFi_apcli;

import stt.spm285.apower.R;

public class connWANTabVC extends Activity {
	
	LinearLayout						CurrLayout;
	ListView							thislist;
	private Button						rightbtn;
	private Button						backbtn;
	private TextView					thisTilte;
	TextView							CurrSSID;
	TextView							CurrSSIDInfo;
	WANTabVCAdapter						thisAdapter;	
	
	WiFi_apcli							thisWifi = new WiFi_apcli();
	WiFi_apcli							CurrWiFiapcli = new WiFi_apcli();
	/**
	 * The adapter is built over this same list, so filling it and calling notifyDataSetChanged is
	 * enough to redraw.
	 */
	ArrayList<WiFi_apcli>				WiFiLists = new ArrayList<WiFi_apcli>(); 

    WANTabVCHandler						h;
	ProgressDialog						psDialog;
	
	
	@Override
	protected void onResume(){
		super.onResume();	
	}
		
	@Override
	protected void onDestroy() {
		// The list may still be loading: its dialog goes with the screen.
		if(psDialog != null)
			psDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wan_main);
	    GetViewItemID();
	    SetViewItemAdapter();
	    SetViewItemListener();
	    
	    h = new WANTabVCHandler();
		psDialog = ProgressDialog.show(connWANTabVC.this, "Information", "Data loading, please waiting...");
		StringBuilder PacketID = connDetailVC.m_commApis.GetWiFilist(connDetailVC.thisSmardo);
		// Runs once per activity creation; onResume does not reload.
		connDetailVC.m_commApis.AfterGetWiFList(h, PacketID, CurrWiFiapcli, WiFiLists, 1);
	}
	
	void GetViewItemID() {
		rightbtn = (Button) findViewById(R.id.Rightbtn);
		backbtn = (Button) findViewById(R.id.Backbtn);
		thisTilte = (TextView) findViewById(R.id.Title);
		thisTilte.setText("WAN Setting");
		rightbtn.setBackgroundColor(0xF0F0F0);
		rightbtn.setText("");
		CurrLayout = (LinearLayout) findViewById(R.id.CurrLayout);
		CurrSSID = (TextView) findViewById(R.id.CurrSSID);
		CurrSSIDInfo = (TextView) findViewById(R.id.CurrSSIDInfo);
	    thislist = (ListView) findViewById(R.id.WiFiList);
	}
	
	void SetViewItemAdapter(){
		thisAdapter = new WANTabVCAdapter(this, WiFiLists);
        thislist.setAdapter(thisAdapter);
     }
	
	void SetViewItemListener() {
		thislist.setOnItemClickListener( listOnclick );
		CurrLayout.setOnClickListener( CurrSSIDONClk );
		backbtn.setOnClickListener(backbtnOnClick);
	}
	
	void updateThisViewInfo(){
		CurrSSID.setText(CurrWiFiapcli.ssid);
        // With authmode WPA2PSK, encrytype AES, channel 6 and signal 80 this gives "WPA2PSK/AES
        // CH.6 Signal=80%"; %% prints the percent sign.
        String ShowInfoStr=String.format("%s/%s CH.%s Signal=%s%%",CurrWiFiapcli.authmode, CurrWiFiapcli.encrytype, CurrWiFiapcli.channel, CurrWiFiapcli.signal);
        CurrSSIDInfo.setText(ShowInfoStr);
        thisAdapter.notifyDataSetChanged();
		if(psDialog != null){
			psDialog.dismiss();
		}
	}
	
	//Event Function
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);	 
        // Only the result code is checked; requestCode is not used.
        switch (resultCode) {
            case RESULT_OK:
           	 	// The detail screen returns the edited network under the same key it was given.
           	 	thisWifi = (WiFi_apcli)data.getSerializableExtra("thisWiFi");
                connDetailVC.m_commApis.MakeModifyCurrWifiJSCMD(thisWifi);
                // Blocks the UI thread for one second between sending the command and closing.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Records the chosen SSID as the router name on the shared device object before
                // returning.
                connDetailVC.thisSmardo.WANRouterName = thisWifi.ssid;
                Intent intent = new Intent(connWANTabVC.this, connDetailVC.class);
                intent.putExtra("Reset", "YES");
                setResult(RESULT_OK, intent);
                finish();
            default:
            	break;
        }
    }
    	
	View.OnClickListener backbtnOnClick = new View.OnClickListener(){
 		public void onClick(View v) { 			
 			finish();
 		}
	};
	
   	View.OnClickListener CurrSSIDONClk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Refers to the same object as CurrWiFiapcli; the detail screen gets it through the
            // Intent extra.
            thisWifi = CurrWiFiapcli;
        	WANDetailTabVC();
        }
	};
	
    AdapterView.OnItemClickListener listOnclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			System.out.println("Get pos= "+ position);
			// position indexes WiFiLists directly, the list the adapter shows.
			thisWifi = WiFiLists.get(position);
			WANDetailTabVC();
		}
	};
	
	void WANDetailTabVC(){		
		Intent intent = new Intent();
	    intent.setClass(getApplicationContext(), WANDetailTabVC.class); 
	    intent.putExtra("thisWiFi", thisWifi);      
	    // Request code 0; the reply is handled in onActivityResult.
	    startActivityForResult(intent , 0);
	}
	
	public class WANTabVCHandler extends Handler {
        private String strMsg = "";
        @Override
        public void handleMessage(Message msg) {
            DetailupdateMsg(strMsg, msg.what);
            super.handleMessage(msg);
        }
        void DetailupdateMsg(String strMsg, int nMsgType){
            if(strMsg == null) return;
            
            switch(nMsgType){
                case 1:
                	// Keeps the shared router name in step with what the device reports before the
                	// view is refreshed.
                	connDetailVC.thisSmardo.WANRouterName = CurrWiFiapcli.ssid;
                	updateThisViewInfo();
                    break;
            }
        }
    }
}
