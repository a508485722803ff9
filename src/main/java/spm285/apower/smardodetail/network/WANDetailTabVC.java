/*
 * Edits one uplink WiFi record received in the launching Intent under the key "thisWiFi". SSID,
 * password and channel go in text fields, and the authentication and encryption modes go in two
 * spinners backed by SecMode and EncryMode. onCreate reads the record first because view binding
 * and showUI both read it, and the spinner adapters must be set before showUI selects positions in
 * them. Save asks for confirmation, then writes the edits into the same record and returns it to
 * the caller with RESULT_OK. Back finishes without a result, so the caller sees RESULT_CANCELED.
 */
package spm285.apower.smardodetail.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import stt.spm285.apower.R;

/* wan detail */

public class WANDetailTabVC extends Activity
{
	Typeface font;
	Typeface font2;
	WiFi_apcli thisWiFi;
	
	/**
	 * Both counts must equal the lengths of the arrays below, because the lookup loops use them as
	 * bounds and as the "not found" marker.
	 */
	final int SecModeNum=4;
	/**
	 * Spinner position and array index are the same, so the Save handler turns a selected position
	 * back into its string by indexing these arrays.
	 */
	String [] SecMode=new String[] {"OPEN","SHARED","WPA2PSK","WPAPSK"};
	final int EncryModeNum=4;
	String [] EncryMode=new String[] {"None","AES","TKIP","WEP"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		Intent intent = getIntent();
		thisWiFi = (WiFi_apcli) intent.getSerializableExtra("thisWiFi");
		
		setContentView(R.layout.wan_detail);
		
		GetViewItemID();
		SetViewItemAdapter();
		SetViewItemListener();
		showUI();
	}
	
	/*
	 OPEN
	 SHARED
	 WPA2PSK
	 WPAPSK*/
	void showUI()
	{
		ssid.setText(thisWiFi.ssid);
		passwd.setText(thisWiFi.passwd);
		channel.setText(thisWiFi.channel);
		
		// A null security string picks the exact-match lookup on authmode and encrytype, and any
		// other value picks the substring search in security. GetViewItemID chooses the title by
		// the same test.
		if(thisWiFi.security==null)//modify
		{
			ModifyMode();
		}
		else//setup
		{
			SetupMode();
		}
	}
	/**
	 * Looks up authmode and encrytype with equals in the two arrays. A null or unlisted value
	 * leaves the loop at the count, which falls back to position 0 (OPEN, None).
	 */
	void ModifyMode()//modify
	{
		int i;
		for(i=0;i<SecModeNum;i++)
			if(SecMode[i].equals(thisWiFi.authmode))
				break;
		authmode.setSelection(((i==SecModeNum) ? 0 : i) );
		
		for(i=0;i<EncryModeNum;i++)
			if(EncryMode[i].equals(thisWiFi.encrytype))
				break;
		encryptype.setSelection(((i==EncryModeNum) ? 0 : i) );
	}
	/**
	 * Takes the first array entry contained anywhere in security, searching in array order.
	 * Example: "WPA2PSK/AES" fails OPEN and SHARED and matches WPA2PSK at 2, then fails None and
	 * matches AES at 1. No match selects position 0.
	 */
	void SetupMode()//setup
	{
		int i;
		for(i=0;i<SecModeNum;i++)
			if(thisWiFi.security.contains(SecMode[i]))
				break;
		authmode.setSelection(((i==SecModeNum) ? 0 : i) );
		
		for(i=0;i<EncryModeNum;i++)
			if(thisWiFi.security.contains(EncryMode[i]))
				break;
		encryptype.setSelection(((i==EncryModeNum) ? 0 : i) );
	}
	
	private Button backbtn;
	private Button rightbtn;
	private TextView thisTilte;
	
	private TextView ssid;
	private TextView passwd;
	private TextView channel;
	private Spinner authmode;
	private Spinner encryptype;
	
	private TextView ssidtitle;
	private TextView pwdtitle;
	private TextView chtitle;
	private TextView sectitle;
	
	void GetViewItemID()
	{
		// The medium font goes to the title and buttons, and the regular font goes to the field
		// values and their labels.
		font = Typeface.createFromAsset(getAssets(),
				"fonts/SanFranciscoText-Medium.otf");
		font2 = Typeface.createFromAsset(getAssets(),
				"fonts/SanFranciscoText-Regular.otf");
		
		rightbtn=(Button)findViewById(R.id.Rightbtn);
		backbtn=(Button)findViewById(R.id.Backbtn);
		thisTilte=(TextView)findViewById(R.id.Title);
		rightbtn.setBackgroundColor(0xf0f0f0);
		rightbtn.setText("Save");
		
		ssid=(TextView)findViewById(R.id.ssid);
		passwd=(TextView)findViewById(R.id.passwd);
		channel=(TextView)findViewById(R.id.channel);
		authmode=(Spinner)findViewById(R.id.authmode);
		encryptype=(Spinner)findViewById(R.id.encryptype);
		
		if(thisWiFi.security==null)
			thisTilte.setText(getResources().getString(R.string.wandetail_title2));
		else
			thisTilte.setText(getResources().getString(R.string.wandetail_title));
			
		ssidtitle=(TextView)findViewById(R.id.ssidtitle);
		pwdtitle=(TextView)findViewById(R.id.pwdtitle);
		chtitle=(TextView)findViewById(R.id.chtitle);
		sectitle=(TextView)findViewById(R.id.sectitle);
		
		thisTilte.setTypeface(font);
		backbtn.setTypeface(font);
		rightbtn.setTypeface(font);
		ssid.setTypeface(font2);
		passwd.setTypeface(font2);
		channel.setTypeface(font2);
		ssidtitle.setTypeface(font2);
		pwdtitle.setTypeface(font2);
		chtitle.setTypeface(font2);
		sectitle.setTypeface(font2);
	}
	void SetViewItemAdapter()
	{
		// Both spinners use the same display and drop-down layouts, whose text view
		// R.id.txtvwSpinner receives each array string.
		ArrayAdapter<String> AuthmodeAdpater = new ArrayAdapter<String>(
				this,R.layout.wan_spinner_display_style,
				R.id.txtvwSpinner,
				SecMode);
		AuthmodeAdpater.setDropDownViewResource(R.layout.wan_spinner_dropdown_style);
		authmode.setAdapter(AuthmodeAdpater);
		
		ArrayAdapter<String> EncryTypeAdpater = new ArrayAdapter<String>(
				this,R.layout.wan_spinner_display_style,
				R.id.txtvwSpinner,
				EncryMode);
		EncryTypeAdpater.setDropDownViewResource(R.layout.wan_spinner_dropdown_style);
		encryptype.setAdapter(EncryTypeAdpater);
	}
	void SetViewItemListener()
	{
		backbtn.setOnClickListener(backbtnOnClick);
		rightbtn.setOnClickListener(rightbtnOnClick);
	}
	
	View.OnClickListener backbtnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			// Finishing without setResult returns RESULT_CANCELED, so the list screen sends no
			// modify command.
			finish();
		}
	};
	View.OnClickListener rightbtnOnClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
				// Nothing is written to thisWiFi until the positive button is pressed. Cancel only
				// closes the dialog and leaves the form open.
				new AlertDialog.Builder(v.getContext())
				
				.setInverseBackgroundForced(true)
				.setIcon(R.drawable.info32x32)
				.setTitle("Disconnect & Reboot Warning!")
				.setMessage(getResources().getString(R.string.name_updatemsg))
				.setPositiveButton(getResources().getString(R.string.btn01), 
						new DialogInterface.OnClickListener() 
				{ 
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{ 
						// Overwrites the record received from the Intent in place and sends it
						// back under the same "thisWiFi" key that the list screen reads in
						// onActivityResult.
						thisWiFi.ssid=ssid.getText().toString();
						thisWiFi.passwd=passwd.getText().toString();
						thisWiFi.channel=channel.getText().toString();
						thisWiFi.authmode=SecMode[authmode.getSelectedItemPosition()];
						thisWiFi.encrytype=EncryMode[encryptype.getSelectedItemPosition()];
						
						// The result goes to whichever activity started this one for result; the
						// class named here does not change that.
						Intent i = new Intent(WANDetailTabVC.this,WANTabVC.class) ;
						i.putExtra("thisWiFi", thisWiFi);
						setResult(Activity.RESULT_OK, i);
						finish();
					} 
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener()
				{ 
					@Override 
					public void onClick(DialogInterface dialog, int which) 
					{ 
					} 
				}) 
				.create()
				.show(); 
		}
	};
}
