/*
 * Lets the user rename a device's access point and restart it over HTTP, using the address handed
 * over by the search screen. onCreate wires up the SSID and password fields, a channel spinner and
 * two buttons, shows a setup tip and reads the address into getscandata. Each button starts a
 * worker thread that builds a request from that address and the current field values. The thread
 * does not show its result itself: it posts a what=1 message, and processHandler shows the text as
 * a toast on the main thread. chstrString is shared: the spinner listener writes it and the save
 * thread reads it.
 */
package com.network.g750;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

import stt.spm285.apower.R;

public class MainActivity extends TabActivity {

	TabHost tabHost;
	ImageView tabimg5, tabimg6, tabimg7;// tab 設定
	Timer autoexe;

	private Button getbtn;
	private EditText getssid;
	private EditText getssidpwd;
	private Button getreboot;

	private PopupWindow mPopupWindow;
	private Button gettip;
	View popupView;

	/**
	 * Host or IP of the device, taken from the "scanip" extra; every URL is built from it, and it
	 * holds null when the starting intent lacks that extra.
	 */
	String getscandata;
	/**
	 * Channel sent as AP_PRIMARY_CH; it starts as "1", the first spinner entry, and follows each
	 * selection.
	 */
	String chstrString = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g750_main);
		// Keeps the soft keyboard closed when the screen opens, even though it has EditText
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		getbtn = (Button) findViewById(R.id.setbtn);
		getbtn.setOnClickListener(ssidsetListener);
		getssid = (EditText) findViewById(R.id.ssidedit);
		getreboot = (Button) findViewById(R.id.rebootbtn);
		getreboot.setOnClickListener(rebootListener);
		getssidpwd = (EditText) findViewById(R.id.pwdedit);
		Spinner spinner = (Spinner) findViewById(R.id.chselect);

		// The channel choices are the strings "1" to "12"; the selected string is sent as it is,
		// never parsed to a number.
		String[] profileArray = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };// 設定選擇List
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, profileArray);// 設定選擇器
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Item事件
		spinner.setOnItemSelectedListener(this.channelevent);
		// The tip dialog appears each time onCreate runs, before the address is read.
		initpopup();
		getscandata();// get selected ip
	}

	private View.OnClickListener ssidsetListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// Network calls run on this worker thread because Android forbids them on the main
			// thread; results come back through processHandler.
			Thread ssidthread = new Thread() {
				@Override
				public void run() {
					String ntpURL = "http://" + getscandata + "/cgi-bin/VAPcfg?INDEX=1";
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(ntpURL);
					// Caps each wait for response data at 10 000 ms; when that expires, the
					// SocketTimeoutException branch reports "Timeout".
					HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);//10秒http連線逾時
					try {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

						// Pairs are sent in this order and duplicate names are kept, so the body
						// carries COMMIT twice, first "Done" and later "Save". Example: SSID "Lab"
						// and channel "6" give a body with AP_SSID=Lab&AP_PRIMARY_CH=6 between
						// those two COMMIT fields.
						nameValuePairs.add(new BasicNameValuePair("INDEX", ""));
						nameValuePairs.add(new BasicNameValuePair("AP_STARTMODE", "standard"));
						nameValuePairs.add(new BasicNameValuePair("COMMIT", "Done"));

						// The field text is taken when this line runs on the worker thread, not
						// when the button was pressed.
						nameValuePairs.add(new BasicNameValuePair("AP_SSID", getssid.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("AP_PRIMARY_CH", chstrString));
						nameValuePairs.add(new BasicNameValuePair("AP_WEP_MODE", "2"));
						nameValuePairs.add(new BasicNameValuePair("WEPKEY_1", "0000000000"));
						nameValuePairs.add(new BasicNameValuePair("AP_PRIMARY_KEY", "1"));
						nameValuePairs.add(new BasicNameValuePair("AP_SECMODE", "WPA"));
						nameValuePairs.add(new BasicNameValuePair("AP_WPA", "2"));
						nameValuePairs.add(new BasicNameValuePair("AP_CYPHER", "CCMP"));
						nameValuePairs.add(new BasicNameValuePair("AP_SECFILE", "PSK"));
						nameValuePairs.add(new BasicNameValuePair("PSK_KEY", getssidpwd.getText().toString()));

						nameValuePairs.add(new BasicNameValuePair("COMMIT", "Save"));

						// URL-encodes the pairs as an application/x-www-form-urlencoded body; this
						// constructor is where UnsupportedEncodingException can come from.
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						HttpResponse response = httpclient.execute(httppost);

						// Only status 200 counts as success; any other code, such as 404 or 500,
						// is reported as "Failed".
						if (response.getStatusLine().getStatusCode() == 200) {

							processHandler.sendMessage(processHandler.obtainMessage(1, "Successfully,please reconnect your AP"));

						} else {
							processHandler.sendMessage(processHandler.obtainMessage(1, "Failed"));

						}
					} catch (UnsupportedEncodingException e) {
						// Encoding and protocol errors are only logged, so the user sees no toast
						// for them.
						Log.d("WesllyDebug", "UnsupportedEncodingException");

						e.printStackTrace();
					} catch (ClientProtocolException e) {
						Log.d("WesllyDebug", "ClientProtocolException");
						e.printStackTrace();
					} catch (SocketTimeoutException e) {
						// Java rejects a subclass catch placed after its superclass, so this
						// branch must stay above the IOException one.
						processHandler.sendMessage(processHandler.obtainMessage(1, "Timeout"));
						e.printStackTrace();
					} catch (IOException e) {
						Log.d("WesllyDebug", "IOException");
						e.printStackTrace();
						processHandler.sendMessage(processHandler.obtainMessage(1, "Failed")); // unreachable or refused
					}
				}
			};
			ssidthread.start();
		}
	};

	private View.OnClickListener rebootListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Thread rebootthread = new Thread() {
				@Override
				public void run() {
					// Same thread pattern as the save button, but a plain GET of this page with no
					// form body; success again means status 200.
					String ntpURL = "http://" + getscandata + "/wait-reboot.html";
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(ntpURL);
					HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000); //10秒http連線逾時
					try {
						
						HttpResponse response = httpclient.execute(httpget);
						if (response.getStatusLine().getStatusCode() == 200) {

							processHandler.sendMessage(processHandler.obtainMessage(1, "Successfully"));
						} else {
							processHandler.sendMessage(processHandler.obtainMessage(1, "Failed"));

						}
					} catch (UnsupportedEncodingException e) {
						Log.d("WesllyDebug", "UnsupportedEncodingException");

						e.printStackTrace();
					} catch (ClientProtocolException e) {
						Log.d("WesllyDebug", "ClientProtocolException");
						e.printStackTrace();
					} catch (SocketTimeoutException e) {
						processHandler.sendMessage(processHandler.obtainMessage(1, "Timeout"));
						e.printStackTrace();
					} catch (IOException e) {
						Log.d("WesllyDebug", "IOException");
						e.printStackTrace();
						processHandler.sendMessage(processHandler.obtainMessage(1, "Failed")); // unreachable or refused
					}
				}
			};
			rebootthread.start();
		}
	};

	/**
	 * Built together with the activity on the main thread, so handleMessage runs there and can
	 * show toasts; what=1 carries the text to show, and other codes are ignored.
	 */
	private Handler processHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 顯示於前端
				String getres = msg.obj.toString();
				 Toast httpmsg = Toast.makeText(MainActivity.this,getres, Toast.LENGTH_LONG);
				 httpmsg.show();
				break;
			}
		}
	};

	/**
	 * Adds no items; returning true still lets the options menu be shown, empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Sets each tab title to 16sp single-line text that scrolls as a marquee instead of wrapping;
	 * it reads tabHost, so it may run only after that field is set.
	 */
	public void inittabstyle() {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); // Unselected Tabs
			tv.setTextSize(16);
			tv.setSingleLine(true); // 限制單行
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		}
	}

	@SuppressLint("InflateParams")
	public void initpopup() {
		AlertDialog.Builder popup = new AlertDialog.Builder(MainActivity.this);
		popup.setTitle("How to setup our hotspot");
		popup.setMessage("G750 SSID setting tip\n\n" + "1.Enter SSID name what you want.\n\n" + "2.Press change button.\n\n" + "3.Press reboot button and device will reset");
		popup.setPositiveButton("I know", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		popup.show();

	}

	/**
	 * Copies the "scanip" extra from the starting intent; g750scan puts the tapped list entry
	 * there.
	 */
	public void getscandata() {
		getscandata = this.getIntent().getStringExtra("scanip");
	}

	/**
	 * Moves auto_event's signal onto the main thread: on what=1 it clicks gettip, so the click and
	 * the popup it opens happen on the UI thread.
	 */
	Handler popHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				gettip.performClick();// 主動觸發event
				break;
			}
		}
	};

	/**
	 * Runs on the Timer's own thread, so it only sends a message and touches no views.
	 */
	private TimerTask auto_event = new TimerTask() {

		@Override
		public void run() {
			popHandler.sendEmptyMessage(1);

		}
	};

	private View.OnClickListener tip_event = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Posting to gettip runs showAtLocation on the UI thread after pending layout work,
			// centred in the window that holds gettip.
			gettip.post(new Runnable() {
				public void run() {
					mPopupWindow.showAtLocation(gettip, Gravity.CENTER, 0, 0);
				}
			});

		}
	};

	private View.OnClickListener view_touch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
		}
	};

	/**
	 * Runs on the main thread; Spinner also reports its initial selection, so chstrString matches
	 * the item on screen.
	 */
	AdapterView.OnItemSelectedListener channelevent = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// Stores the item's text, not its position: position 5 gives "6".
			chstrString = parent.getSelectedItem().toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Only the home (up) button does anything, and it closes this screen; every item is reported
	 * as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
		}

		return true;
	}
}
