/*
 * Lists nearby BLE devices so the user can pick one, and returns the picked device's address and
 * name to the calling activity. initble gets the adapter, turns Bluetooth on when needed and calls
 * scanLeDevice, which scans for SCAN_PERIOD milliseconds. Each result goes through
 * mLeScanCallback, which keeps only names containing APB or AMB, drops addresses already listed
 * and takes a stored name from smardlistVC.AllSmardos. The list view stays disabled until
 * onAfterRunit, the SttConnHandler.AfterRun callback, refreshes and enables it. A tap stores the
 * choice in static fields and finishes with RESULT_OK.
 */
package spm285.apower.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.api.CommApis;
import com.tutk.api.TimerRefresh;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import spm285.apower.SttConnHandler;
import spm285.apower.addsmardo.searchTUTKdevAdapter;
import spm285.apower.addsmardo.smardlistVC;
import spm285.apower.apower.SmardoTypeField;

import stt.spm285.apower.R;

public class searchTUTKdev extends Activity implements SttConnHandler.AfterRun {

	protected CommApis	m_commApis = null;
	private LayoutInflater inflater;
	
	private SttConnHandler	connHandler;

	private ListView     lstSearchResult;
	private Button		 btnRefresh;
	private Button		 btnLan;
	private Button		 btnQrCode;


	/**
	 * Started with 1000 after a successful LAN-search initialization, and stopped in onDestroy.
	 */
	protected TimerRefresh   timerRefresh = new TimerRefresh();


	// The refresh timer that the LAN search starts stops with the screen.


	@Override


	protected void onDestroy() {


		timerRefresh.stopTimer();


		super.onDestroy();


	}

	/**
	 * Backing data of Srchadapter; cleared at each refresh and filled by the scan callback on the
	 * UI thread, by a QR result or by the LAN search thread.
	 */
	private List<SmardoTypeField> list = new ArrayList<SmardoTypeField>();
	
	private searchTUTKdevAdapter Srchadapter ;
	public static int searchpos;
	private TextView thisTilte;
	Typeface font;
	/**
	 * Static, so the choice can still be read after this activity finishes; set together with
	 * searchpos on each tap.
	 */
	static SmardoTypeField selectedDevice;
	String m_strStatus;

	private Button backbtn;
	public static Context unknowcon;
	AlertDialog dlgtmp;
	String getbledata;
	String getblemac;
	String getdbname;
	int add_repeat;
	private boolean addrepeat;
	private boolean addrepeatname;
	List<String> addnamelist = new ArrayList<String>();
	boolean addflag = true;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.bleaddsmardo_searchtutkdev);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		GetViewItemID();
		SetViewItemAdapter();
		SetViewItemListener();

		// connHandler must exist before initble, because both the start thread and the delayed
		// scan stop send messages to it.
		connHandler = new SttConnHandler(this);
		connHandler.SttConnHandlerSetting(lstSearchResult,inflater);
		
		initble();

		// The simulated refresh press runs initble a second time; if a scan has already started,
		// mScanning is true and that call changes nothing.
		btnRefresh.callOnClick();

	}

	void GetViewItemID() {

		font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Semibold.otf");

		btnRefresh = (Button) findViewById(R.id.Rightbtn);
		backbtn = (Button) findViewById(R.id.Backbtn);
		thisTilte = (TextView)findViewById(R.id.Title);

		lstSearchResult= (ListView) findViewById(R.id.srchtutksmardoLView);

		thisTilte.setTypeface(font);
		backbtn.setTypeface(font);

		// Disabled until onAfterRunit enables it, so no entry can be tapped before then.
		lstSearchResult.setEnabled(false);

	}

	void SetViewItemAdapter() {

		Srchadapter = new searchTUTKdevAdapter(this, list);
		lstSearchResult.setAdapter(Srchadapter);
		lstSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchTUTKdev.selectedDevice = list.get(position);
				searchTUTKdev.searchpos = position;
				BeforeReturn();
			}
		});

	}

	void BeforeReturn() {
		// BLE entries carry the address in UUID, which the scan callback compares against device
		// addresses, and the name in IP.
		Log.d("Srch Result", "BLE name as " + selectedDevice.IP);
		Intent intent = new Intent();
		// The caller must read these exact extra keys, spaces included.
		intent.putExtra("SrchBLE MAC", selectedDevice.UUID);
		intent.putExtra("SrchBLE Name", selectedDevice.IP);
		setResult(RESULT_OK, intent);
		finish();

	}

	void SetViewItemListener()
	{
		btnRefresh.setOnClickListener(btnLanSearchListener);
		backbtn.setOnClickListener(righbtnOnClick);
		thisTilte.setText(getResources().getString(R.string.list));

		btnRefresh.setBackgroundColor(0x00000000);
		btnRefresh.setText("Reflesh");
		backbtn.setBackgroundResource(R.drawable.btn_back);
		backbtn.setText("");

	}

	private void initTUTK()
	{
		if(m_commApis == null)
			m_commApis = new CommApis();
	}

	private View.OnClickListener btnLanSearchListener = new View.OnClickListener() {
		public void onClick(View v) {
			initble();
		}
	};

	private View.OnClickListener btnQrCodeListener = new View.OnClickListener() {
		public void onClick(View v) {
			list.clear();
			Intent openCameraIntent = new Intent(v.getContext(), CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
		}
	};
	
	View.OnClickListener righbtnOnClick=new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			SmardoTypeField QRget = new SmardoTypeField();
			// A QR entry keeps the scanned text in the first field and marks its source in the
			// second.
			QRget.SmardoTypeField(scanResult, "By QRCODE", "XX");
			list.add(QRget);
			Srchadapter.notifyDataSetChanged();
		}
	}



	class runTUTKLanSrchThx extends Thread
	{
		public void run()
		{
			// Sends message 1 before the search and 8 after it, the same codes the BLE path sends
			// at scan start and scan stop.
			connHandler.sendEmptyMessageDelayed(1, 100);
			runTUTKLanSrch();
			connHandler.sendEmptyMessageDelayed(8, 100);
		}

		void runTUTKLanSrch()
		{
			list.clear();

			// Any nonzero ms_nIOTCInit triggers one p2pInit attempt. If the code is still nonzero,
			// it is kept in m_strStatus, message 5 is sent and the search is skipped.
			if (CommApis.ms_nIOTCInit != 0) {
				m_commApis.p2pInit();
				if (CommApis.ms_nIOTCInit != 0) {
					m_strStatus = "Failed to Initialize(" + CommApis.ms_nIOTCInit + ")";
					connHandler.sendEmptyMessageDelayed(5, 100);
					return;
				} else {
					timerRefresh.startTimer(1000);
				}
			}

			// Each answer becomes an entry built from its trimmed UID, its trimmed IP and its port
			// formatted as text.
			st_LanSearchInfo[] arrResp = CommApis.SearchLAN();
			if(arrResp != null && arrResp.length > 0)
				for(st_LanSearchInfo resp : arrResp) {
					String PortStr = String.format("%d", resp.port);
					SmardoTypeField g = new SmardoTypeField();
					g.SmardoTypeField(new String(resp.UID).trim(), new String(resp.IP).trim(), PortStr);
					list.add(g);
				}
		}

	}


	public void onAfterRunit() { //實作connHandler的interface
		if(list.size() == 0) {
		}
		Srchadapter.notifyDataSetChanged();
		// Enables the taps that GetViewItemID blocked.
		lstSearchResult.setEnabled(true);
	}


	public void initble() {
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			// API 18 and later take the adapter from BluetoothManager; older systems use the
			// default adapter.
			if( Build.VERSION.SDK_INT >= 18)
				mBluetoothAdapter = mBluetoothManager.getAdapter();
			else
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBluetoothAdapter != null) {
				//尋找裝置，開啟藍芽
				if ( !mBluetoothAdapter.isEnabled() )   //檢查藍芽是否開啟
				{
					// enable() is asynchronous, so the scan waits until the adapter is actually on.
					mBluetoothAdapter.enable();
					if (!mScanning)
					{
						list.clear();
						addnamelist.clear();
						Srchadapter.notifyDataSetChanged();
						scanble = new searchthdstart();
						scanble.start();
						// Checks every 100 ms on processHandler until the adapter reports enabled,
						// then starts the scan.
						processHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mBluetoothAdapter.isEnabled())
									scanLeDevice(true);
								else
									processHandler.postDelayed(this, 100);
							}
						});
					}
				} else if (!mScanning) {
					list.clear();
					addnamelist.clear();
					Srchadapter.notifyDataSetChanged();
					searchthdstart scanble= new searchthdstart();
					scanble.start();
					scanLeDevice(true);
				}
			}else {
				Toast blemsg = Toast.makeText(this, "this device not support bluetooth", Toast.LENGTH_LONG);
				blemsg.show();
			}


	}


	searchthdstart  scanble;

	 /**
	  * Only sends message 1 to connHandler after 100 ms; the scan itself is started from initble.
	  */
	 class searchthdstart extends Thread {
		public void run() {
			connHandler.sendEmptyMessageDelayed(1,100);
				}

	}

	BluetoothAdapter mBluetoothAdapter;
	BluetoothManager mBluetoothManager;
	private boolean mScanning;

	/**
	 * Its handleMessage does nothing with the code; it serves only to post the enable check and
	 * the scan stop on the main thread.
	 */
	Handler processHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	private boolean scanrepeat;  //掃描到的裝置是否已在列表中
	private static final long SCAN_PERIOD = 3000;
	int searchIndex;
	private boolean addnamelistreaept;

	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

					// LE scan callbacks are delivered off the UI thread, so list and adapter
					// changes are moved onto it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if(device.getName() != null )
							{
								// Names containing APB or AMB pass; unnamed devices and all others
								// are dropped.
								if(device.getName().contains("APB") || device.getName().contains("AMB") ) {
									getbledata = device.getName(); //取得發現裝置的名稱。使用getName()。
									getblemac = device.getAddress();//取得裝置的位址。使用getAddress()方法
									SmardoTypeField g = new SmardoTypeField();
									g.SmardoTypeField(device.getAddress().trim(), device.getName().trim(), "0");

									// Linear search by address. scanrepeat is reset after use, so
									// the next result starts unmarked.
									for (int i = 0; i <= list.size() - 1; i++) {

										if (device.getAddress().equals(list.get(i).UUID)) {
											scanrepeat = true;
											System.out.println("比較current mac: " + device.getAddress() + "list mac: " + list.get(i).UUID);
										}
									}
									if (scanrepeat) {
										scanrepeat = false;
										System.out.println("list重複:" + device.getAddress());
									} else {
										searchIndex = 0;
										// Uses the name stored for the same address in
										// smardlistVC.AllSmardos. With several matches the last
										// one wins; with none, DevName stays as built.
										for(;searchIndex <= smardlistVC.AllSmardos.size() -1 ; searchIndex++)
										{
											if (device.getAddress().equals(smardlistVC.AllSmardos.get(searchIndex).UUID))
											{
												System.out.println("compare: " + searchIndex + " mac: "+smardlistVC.AllSmardos.get(searchIndex).UUID);
												g.DevName = smardlistVC.AllSmardos.get(searchIndex).DevName;
											}
										}
										list.add(g);
										Srchadapter.notifyDataSetChanged();

										System.out.println("list不為0" + device.getAddress());
									}
								}
							}

						}

					});

				}
			};
	private void scanLeDevice(final boolean enable) {

		if (enable)
		{
			// 停止尋找设备
			processHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					connHandler.sendEmptyMessageDelayed(8,100);
				}
			}, SCAN_PERIOD);

			//開始尋找藍芽結果會因onLeScan回傳
			mScanning = true;
			// Results arrive in mLeScanCallback until the posted stop runs.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}

	}

}
