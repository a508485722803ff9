/*
 * Lists the scanned WiFi networks and the current uplink network of the device in
 * DetailVC.thisSmardo, fetched through the shared DetailVC.m_commApis. onCreate shows a progress
 * dialog and requests the list, handing the handler h, CurrWiFiapcli and WiFiLists to
 * AfterGetWiFList. WANTabVCHandler then refreshes the views by message type. Tapping the current
 * network or a list row opens WANDetailTabVC for result. A confirmed edit sends a modify command,
 * stores the new SSID in thisSmardo and finishes with a "Reset" result.
 */
package spm285.apower.smardodetail.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import spm285.apower.smardodetail.DetailVC;

import stt.spm285.apower.R;

/* wan main*/
public class WANTabVC extends Activity
{
	/**
	 * CurrWiFiapcli and WiFiLists are the objects the list request is given, and the adapter and
	 * the current-SSID views read them after message 1.
	 */
	WiFi_apcli CurrWiFiapcli=new WiFi_apcli();
	ArrayList<WiFi_apcli> WiFiLists=new ArrayList<WiFi_apcli>();
	
	/**
	 * Holds the record last picked for editing; it is sent to WANDetailTabVC and replaced by the
	 * edited record on return.
	 */
	WiFi_apcli thisWifi=new WiFi_apcli();
	/**
	 * Static, so it stays set across instances of this screen; in this class only the Refresh
	 * handler sets it.
	 */
	public static boolean flesh_flag=false;
	
	Typeface font;
	WANTabVCHandler h;
	ProgressDialog psDialog;
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// The list may still be loading: its dialog goes with the screen.
		if(psDialog!=null)
			psDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.wan_main);
		
		GetViewItemID();
		SetViewItemAdapter();
		SetViewItemListener();
		
		h = new WANTabVCHandler();
		// Dismissed by updateThisViewInfo, by message 4 or in onDestroy.
		psDialog = ProgressDialog.show(this,"Information", "Data loading, please waiting...");
		
		StringBuilder PacketID = 
				DetailVC.m_commApis.GetWiFilist(DetailVC.thisSmardo);
		DetailVC.m_commApis.AfterGetWiFList(h,PacketID,
				CurrWiFiapcli,WiFiLists,1);
	}
	
	LinearLayout CurrLayout;
	TextView CurrSSID;
	TextView CurrSSIDInfo;
	ListView thislist;
	ProgressBar wifipro;
	
	private Button backbtn;
	private Button rightbtn;
	private TextView thisTilte;
	
	void GetViewItemID()
	{	
		font = Typeface.createFromAsset(getAssets(),
				"fonts/SanFranciscoText-Medium.otf");
		
		rightbtn=(Button)findViewById(R.id.Rightbtn);
		backbtn=(Button)findViewById(R.id.Backbtn);
		thisTilte=(TextView)findViewById(R.id.Title);
		thisTilte.setText(getResources().getString(R.string.wan_title));
		rightbtn.setBackgroundColor(0xf0f0f0);
		rightbtn.setText("Refresh");
		
		CurrLayout=(LinearLayout)findViewById(R.id.CurrLayout);
		CurrSSID=(TextView)findViewById(R.id.CurrSSID);
		CurrSSIDInfo=(TextView)findViewById(R.id.CurrSSIDInfo);
		thislist=(ListView)findViewById(R.id.WiFiList);
		wifipro=(ProgressBar)findViewById(R.id.wifiprob);
		
		thisTilte.setTypeface(font);
		rightbtn.setTypeface(font);
		CurrSSID.setTypeface(font);
		CurrSSIDInfo.setTypeface(font);
		
		backbtn.setBackgroundResource(R.drawable.btn_back);
		backbtn.setText("");
	}
	WANTabVCAdapter thisAdapter;
	
	void SetViewItemAdapter()
	{
		// The adapter is built over WiFiLists, so later changes to that list show after
		// notifyDataSetChanged in updateThisViewInfo.
		thisAdapter = new WANTabVCAdapter(this,WiFiLists) ;    
	    thislist.setAdapter(thisAdapter); 
	}
	void SetViewItemListener()
	{
		thislist.setOnItemClickListener(listOnclick);
		CurrLayout.setOnClickListener(CurrSSIDONClk);
		backbtn.setOnClickListener(backbtnOnClick);
		rightbtn.setOnClickListener(refleshbtnOnClick);
	}
	
	View.OnClickListener CurrSSIDONClk=new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			// Assigns the reference rather than copying, so the edit screen starts from the same
			// fields shown at the top.
			thisWifi=CurrWiFiapcli;
			WANDetailTabVC();
		}
	};
	View.OnClickListener backbtnOnClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			finish();
		}
	};
	View.OnClickListener refleshbtnOnClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Starts a device-side update, and after 5000 ms message 7 re-requests the list. The
			// small progress bar stays visible until message 1, 4 or 8 hides it.
			wifipro.setVisibility(View.VISIBLE);
			DetailVC.m_commApis.UpdateWiFilist(DetailVC.thisSmardo);
			flesh_flag=true;
			
			new WANTabVCHandler().sendEmptyMessageDelayed(7, 5000);
		}
	};
	
	AdapterView.OnItemClickListener listOnclick=new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			System.out.println("Get pos= "+position);
			thisWifi=WiFiLists.get(position);
			WANDetailTabVC();
		}	
	};
	
	void updateThisViewInfo()
	{
		CurrSSID.setText(CurrWiFiapcli.ssid);
		// Example: authmode WPA2PSK, encrytype AES, channel 6 and signal 80 give "WPA2PSK/AES CH.6
		// Signal=80%". The %% prints one percent sign, and a null field prints as "null".
		String ShowInfoStr=String.format("%s/%s CH.%s Signal=%s%%",
				CurrWiFiapcli.authmode,
				CurrWiFiapcli.encrytype,
				CurrWiFiapcli.channel,
				CurrWiFiapcli.signal);
		// Any line breaks carried in the field values are removed from the whole line.
		CurrSSIDInfo.setText(ShowInfoStr.replace("\n",""));
		thisAdapter.notifyDataSetChanged();
	
		if(psDialog!=null)
			psDialog.dismiss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any request code is accepted; this screen starts only one kind of child, with code 0.
		if(resultCode==Activity.RESULT_OK)
		{
			thisWifi = (WiFi_apcli) data.getSerializableExtra("thisWiFi");
			//modify WiFi now
			DetailVC.m_commApis.MakeModifyCurrWifiJSCMD(thisWifi);
			
	        try {
				// Blocks the UI thread for one second between sending the command and finishing.
				Thread.sleep(1000);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			// Stores the new SSID on the shared device record, then returns "Reset"="YES" to the
			// caller with RESULT_OK.
			DetailVC.thisSmardo.WANRouterName=thisWifi.ssid;
			Intent i = new Intent(this,DetailVC.class) ;
			i.putExtra("Reset", "YES");
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}
	
    void WANDetailTabVC()
    {
    	Intent intent = new Intent();
    	intent.setClass(getApplicationContext(), WANDetailTabVC.class);
    	intent.putExtra("thisWiFi", thisWifi);
    	// Uses request code 0, and the result arrives in onActivityResult.
    	startActivityForResult(intent, 0);
    }
	
    /**
     * Being an inner, non-static class, it reads and replaces the activity's fields directly. It
     * runs on the thread whose Looper was current when it was created, here the UI thread in
     * onCreate or in the click handler.
     */
    public class WANTabVCHandler extends Handler
	{	
		private String strMsg="";
		
		@Override
		public void handleMessage(Message msg)
		{
			// Dispatches on msg.what only; the message's arg and obj fields are not read.
			DetailupdateMsg(strMsg,msg.what);
			super.handleMessage(msg);
		}
		
		void DetailupdateMsg(String strMsg,int nMsgType)
		{
			if(strMsg==null) 
				return;
			switch(nMsgType)
			{
			case 1://get wan.
				// Message 1 treats CurrWiFiapcli and WiFiLists as filled: it copies the SSID to
				// the device record, redraws, and hides both the dialog and the bar.
				DetailVC.thisSmardo.WANRouterName=CurrWiFiapcli.ssid;
				updateThisViewInfo();
				
				wifipro.setVisibility(View.GONE);
				break;
			// Message 4 hides both the dialog and the bar without redrawing.
			case 4:
				if(psDialog!=null)
					psDialog.dismiss();
				wifipro.setVisibility(View.GONE);
				break;
			case 7:
				// A fresh object for the refreshed list, which the current-SSID view then shows.
				CurrWiFiapcli=new WiFi_apcli();
				// Passes the activity's handler h rather than the instance that received message
				// 7, so the reply is handled like the first load.
				StringBuilder PacketID2 = 
						DetailVC.m_commApis.GetWiFilist(DetailVC.thisSmardo);
				DetailVC.m_commApis.AfterGetWiFList(h,PacketID2,
						CurrWiFiapcli,WiFiLists,1);
				break;
			// Message 8 hides only the small progress bar.
			case 8:
				wifipro.setVisibility(View.GONE);
				break;
			}
		}
	}
}
