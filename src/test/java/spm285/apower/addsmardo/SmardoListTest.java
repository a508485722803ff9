/*
 * Covers the device list screen smardlistVC and the DetailVC router. It adds a Bluetooth device
 * found by an LE scan, removes a stored device by long press, and checks which detail screen
 * DetailVC starts for each device type depending on whether a location provider is on. Scan
 * results are fed straight into the LE callbacks the search screen registered on the shadow
 * adapter, and results between screens are passed by hand with receiveResult.
 */
package spm285.apower.addsmardo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.apower.SmardoTypeField;
import spm285.apower.smardodetail.DetailVC;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class SmardoListTest {
	static final String DATA = "/data/data/stt.spm285.apower/";
	static final String MAC = "00:11:22:33:44:55";

	@Before
	public void setUp() {
		new File(DATA).mkdirs();
		// Granted up front so the search screen's Bluetooth calls are permitted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
	}

	@After
	public void removeFiles() {
		// Besides the shared databases, the per-device files named after the UIDs these tests
		// store are removed.
		for (String f : new String[] { "SmardoTypesDB", "ELDB", MAC, "ROUTEPLUG00000000001" })
			new File(DATA + f).delete();
	}

	/**
	 * The device later added from this list is expected to carry SmardoType "1", matching the type
	 * passed here.
	 */
	static Intent list(int type) {
		return new Intent().putExtra("smardotype", type).putExtra("title", "Bluetooth");
	}

	static BluetoothDevice device(String mac, String name) {
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(d).setName(name);
		return d;
	}

	@Test
	public void bleScanAddsTheChosenDeviceAndOpensIt() {
		smardlistVC list = Robolectric.buildActivity(smardlistVC.class, list(1)).setup().get();
		list.findViewById(R.id.Rightbtn).performClick();
		Intent search = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(spm285.apower.ble.searchTUTKdev.class.getName(), search.getComponent().getClassName());

		Activity scan = Robolectric.buildActivity(spm285.apower.ble.searchTUTKdev.class, search).setup().get();
		BluetoothAdapter radio = ((BluetoothManager) scan.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Every registered callback gets the same three results: one MAC twice with different
		// signal strengths, and a device named Headset.
		for (BluetoothAdapter.LeScanCallback cb : shadowOf(radio).getLeScanCallbacks()) {
			cb.onLeScan(device(MAC, "APB-01"), -40, new byte[0]);
			cb.onLeScan(device(MAC, "APB-01"), -41, new byte[0]);
			cb.onLeScan(device("66:77:88:99:AA:BB", "Headset"), -50, new byte[0]);
		}
		// Four seconds of looper time let the screen publish its results; the list must then hold
		// a single row, so the repeated MAC appears once and Headset does not appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		ListView found = (ListView) scan.findViewById(R.id.srchtutksmardoLView);
		assertEquals(1, found.getAdapter().getCount());
		shadowOf(found).performItemClick(0);
		Intent chosen = shadowOf(scan).getResultIntent();
		assertEquals(MAC, chosen.getStringExtra("SrchBLE MAC"));

		// The scan result is delivered to the list against its own request; the list must store
		// the device and open DetailVC with it.
		shadowOf(list).receiveResult(search, Activity.RESULT_OK, chosen);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailVC.class.getName(), open.getComponent().getClassName());
		SmardoTypeField added = (SmardoTypeField) open.getSerializableExtra("Asmardo");
		assertEquals(MAC, added.UUID);
		assertEquals("APB-01", added.DevName);
		assertEquals("1", added.SmardoType);
	}

	@Test
	public void longPressRemovesAStoredDevice() {
		SmardoTypeDB.LoadSmardoTypeDB();
		SmardoTypeField d = new SmardoTypeField();
		d.SmardoTypeField(MAC, "APB-01", "XX");
		SmardoTypeDB.InsertSmardoTypesDB(d);
		smardlistVC list = Robolectric.buildActivity(smardlistVC.class, list(1)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.addsmardoLView);
		assertEquals(1, lv.getAdapter().getCount());
		// The long-press listener is called directly with a null view; confirming its dialog must
		// empty both the list and SmardoTypesDB.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work posted by the confirm button before the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, SmardoTypeDB.getAllSmardoTypesDatabySQLstr("SELECT * FROM SmardoTypesDB").size());
	}

	static String routed(String type) {
		SmardoTypeField d = new SmardoTypeField();
		d.SmardoTypeField("ROUTEPLUG00000000001", "127.0.0.1", "0");
		d.SmardoType = type;
		DetailVC router = Robolectric.buildActivity(DetailVC.class, new Intent().putExtra("Asmardo", d)).setup().get();
		Intent next = shadowOf(router).getNextStartedActivity();
		// Returns null when DetailVC starts nothing, otherwise the started screen's class name;
		// each call builds a fresh router with its own device.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void detailRoutesByTypeOnceLocationIsOn() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, a type 0 device is not routed while a type 1 device still is;
		// turning GPS on lets types 0, 2, 3 and 6 reach their screens.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEquals(null, routed("0"));
		assertEquals(spm285.apower.ble.spmDetailVC.class.getName(), routed("1"));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals(spm285.apower.smardoPlug.spmDetailVC.class.getName(), routed("0"));
		assertEquals(spm285.apower.smardoAirfilter.airfilterDetailVC.class.getName(), routed("2"));
		assertEquals(spm285.apower.smardoPowerStrick.sps288DetailVC.class.getName(), routed("3"));
		assertEquals(spm285.apower.curtain.curtain.class.getName(), routed("6"));
	}
}
