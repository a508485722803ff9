package spm285.apower.addsmardo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spm285.apower.DeviceScreens.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.StandInDevice;
import com.tutk.api.CommApis;
import com.zxing.activity.CameraStandIn;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import spm285.apower.DeviceScreens;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.apower.SmardoTypeField;
import spm285.apower.smardodetail.network.WiFi_apcli;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class P2pAddAndConnTest {
	static final String UID1 = "STANDINLANPLUG000001", UID2 = "STANDINLANPLUG000002";

	connDetailVC conn;

	@After
	public void close() {
		// Back and destroy both end the session, so the direct stopSess is needed only when no
		// screen was kept.
		if (conn != null)
			conn.back(); // stops its polling timer and its session, as Back does
		else if (connDetailVC.m_commApis != null)
			connDetailVC.m_commApis.stopSess();
		DeviceScreens.release(UID1);
		StandInDevice.removeAll();
	}

	@Test
	public void lanSearchListsTheDevicesAndStoresTheChosenOne() throws Exception {
		DeviceScreens.choose(UID1, "0");
		new StandInDevice(UID2);
		searchTUTKdev search = Robolectric.buildActivity(searchTUTKdev.class).setup().get();
		search.findViewById(R.id.srchbyNetbtn).performClick();
		ListView found = (ListView) search.findViewById(R.id.srchtutksmardoLView);
		until(() -> found.getAdapter().getCount() == 2);
		shadowOf(found).performItemClick(1);
		assertEquals(UID2, shadowOf(search).getResultIntent().getStringExtra("SrchUUID"));
		assertEquals(UID2, SmardoTypeDB.getAllSmardoTypesDatabySQLstr("SELECT * FROM SmardoTypesDB WHERE UUID='" + UID2 + "'").get(0).UUID);
	}

	@Test
	public void qrCodeOfAUidAddsIt() throws Exception {
		// UID2 is encoded as a QR code and painted pixel by pixel, black for set modules, into the
		// picture CameraStandIn hands to CaptureActivity.
		BitMatrix m = new QRCodeWriter().encode(UID2, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				picture.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		CameraStandIn.picture = picture;
		searchTUTKdev search = Robolectric.buildActivity(searchTUTKdev.class).setup().get();
		search.findViewById(R.id.srchbyQRcodebtn).performClick();
		Intent scan = shadowOf(search).getNextStartedActivityForResult().intent;
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// The scanner's result is delivered against the same request intent, as the system would
		// do when CaptureActivity finishes.
		shadowOf(search).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		ListView found = (ListView) search.findViewById(R.id.srchtutksmardoLView);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals(UID2, ((SmardoTypeField) found.getAdapter().getItem(0)).UUID);
	}

	@Test
	public void connectedScreenShowsSwitchesAndItsNameAndWifiScreensChangeTheDevice() throws Exception {
		StandInDevice dev = DeviceScreens.choose(UID1, "0");
		// These are the config and AP passwords the screens must read back; the current network
		// and one scan result feed the Wi-Fi screen.
		dev.cfgPwd = "1234";
		dev.apPwd = "wifipass1";
		dev.currentWifi.put("ssid", "Home").put("signal", "80").put("authmode", "WPA2PSK").put("encryptype", "AES").put("channel", "6").put("passwd", "x");
		dev.wifiList.put(new JSONObject().put("ssid", "Office").put("security", "WPA2").put("signal", "40").put("channel", "11"));
		ActivityController<connDetailVC> screen = Robolectric.buildActivity(connDetailVC.class, new Intent().putExtra("Asmardo", spm285.apower.smardodetail.DetailVC.thisSmardo)).setup();
		conn = screen.get();
		until(() -> "220.500(V)".equals(((TextView) conn.findViewById(R.id.CurrV)).getText().toString()));
		AlertDialog pwd = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.user_input)).setText("1234");
		// The password is submitted through the dialog's negative button; idle runs the work that
		// click posts before the test waits for the auth result.
		pwd.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		until(() -> connDetailVC.m_commApis.GetcfgAuthRst());

		conn.findViewById(R.id.PlugSW).performClick();
		// choose set PlugSW to 48, so reading 49 proves the click reached the device.
		until(() -> dev.status.optInt("PlugSW") == 49);

		conn.findViewById(R.id.NameSettingBtn).performClick();
		Intent names = shadowOf(conn).getNextStartedActivityForResult().intent;
		// The extra pause and resume give the screen a second load, and both loads must finish
		// with no progress dialog left.
		connNameSettingVC n = Robolectric.buildActivity(connNameSettingVC.class, names).setup().pause().resume().get();
		until(() -> "wifipass1".equals(((EditText) n.findViewById(R.id.appwd)).getText().toString()));
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(DeviceScreens.loading()); // the first resume's dialog too
		((EditText) n.findViewById(R.id.devname)).setText("Hall");
		n.findViewById(R.id.Rightbtn).performClick();
		until(() -> "Hall".equals(dev.status.optString("DevName")));

		conn.findViewById(R.id.WANSetBtn).performClick();
		Intent wifi = shadowOf(conn).getNextStartedActivityForResult().intent;
		// Destroyed right after setup, before its network list loads; no loading dialog may
		// outlive it.
		Robolectric.buildActivity(connWANTabVC.class, wifi).setup().destroy(); // closed while its list loads
		assertFalse(DeviceScreens.loading());
		connWANTabVC w = Robolectric.buildActivity(connWANTabVC.class, wifi).setup().get();
		ListView nets = (ListView) w.findViewById(R.id.WiFiList);
		until(() -> nets.getAdapter().getCount() == 1);
		shadowOf(nets).performItemClick(0);
		Intent detail = shadowOf(w).getNextStartedActivityForResult().intent;
		WiFi_apcli office = (WiFi_apcli) detail.getSerializableExtra("thisWiFi");
		office.passwd = "officepass";
		// The chosen network comes back with a password, as its detail screen would return it; the
		// screen must send it to the device and then finish.
		shadowOf(w).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("thisWiFi", office));
		until(() -> "Office".equals(dev.currentWifi.optString("ssid")));
		assertTrue(w.isFinishing());

		screen.destroy(); // closed by the system, not by Back: the session ends with it
		// m_nSID back at -1 shows that destroy ended the session.
		assertEquals(-1, CommApis.m_nSID);
	}

	@Test
	public void offlineDeviceShowsItsChartAndKeepsTheDashboardChoiceOnBack() throws Exception {
		DeviceScreens.choose(UID1, "0");
		// Nothing answers now, yet the chart list must still reach one row and its loading dialog
		// must close.
		StandInDevice.removeAll(); // the device does not answer
		spm285.apower.smardodetail.DetailVC.thisSmardo.DevName = "Desk 50%";
		conn = Robolectric.buildActivity(connDetailVC.class, new Intent().putExtra("Asmardo", spm285.apower.smardodetail.DetailVC.thisSmardo)).setup().get();
		ListView chart = (ListView) conn.findViewById(R.id.LView);
		until(() -> chart.getAdapter().getCount() == 1 && !DeviceScreens.loading());
		// Toggling the dashboard switch and then pressing Back must leave the stored
		// ShowInCtrlboard at "NO".
		conn.findViewById(R.id.ShowInDBSW).performClick();
		conn.findViewById(R.id.Backbtn).performClick();
		assertTrue(conn.isFinishing());
		assertEquals("NO", SmardoTypeDB.getAllSmardoTypesDatabySQLstr("SELECT * FROM SmardoTypesDB").get(0).ShowInCtrlboard);
		// Back has already run, so close stops the session directly instead of calling back again.
		conn = null;
	}
}
