/*
 * Robolectric tests that open the plug's detail sub-screens and check what reaches the
 * StandInDevice or the local database: downloaded meter records, the cost per kWh, the name and
 * two passwords, and the chosen Wi-Fi network. Before each test the device is chosen and connected
 * by UID, so fields a test sets on plug before building a screen are what that screen loads.
 * Screens answer asynchronously, so each check first polls with until() for the reply it needs.
 */
package spm285.apower.smardodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spm285.apower.DeviceScreens.until;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.IOTC.StandInDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import spm285.apower.DeviceScreens;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.smardodetail.calcost.CalCostDB;
import spm285.apower.smardodetail.calcost.CalCostTabVC;
import spm285.apower.smardodetail.namesetting.NameSettingVC;
import spm285.apower.smardodetail.network.WANTabVC;
import spm285.apower.smardodetail.network.WiFi_apcli;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class PlugSubScreensTest {
	static final String UID = "STANDINPLUG000000003";
	StandInDevice plug;

	@Before
	public void connect() throws Exception {
		// choose returns the StandInDevice that each test seeds before opening a screen and
		// inspects after a save.
		plug = DeviceScreens.choose(UID, "0");
		DeviceScreens.connect(UID);
	}

	@After
	public void close() {
		DeviceScreens.release(UID);
	}

	@Test
	public void rawDataDownloadsTheDeviceRecords() throws Exception {
		// Seeds four records, h = 1 to 4: keys 20261212080001 to 20261212080004, each with one
		// reading at hour 01 to 04.
		for (int h = 1; h <= 4; h++)
			plug.meterRecords.add(new JSONObject().put("Key", "2026121208000" + h).put("params", new JSONArray().put(new JSONObject()
					.put("SW", "49").put("I", "500").put("V", "220000").put("W", "10000").put("Time", "2026-12-12-0" + h + ":00").put("E", "100"))));
		DetailRawDataTabVC raw = Robolectric.buildActivity(DetailRawDataTabVC.class).setup().get();
		// Waits for the screen to read the device's count, 4, and to point at record 1 before the
		// download starts.
		until(() -> DetailVC.MTDBJS_TotalRec == 4 && DetailVC.MTDBJS_CurrRec == 1);
		raw.findViewById(R.id.Download).performClick();
		// The download stops with one record left, as its loop says.
		until(() -> DetailVC.MTDBJS_CurrRec == 3);
		// The local MeterDB table then holds 3 rows, one per downloaded record.
		assertEquals(3, MeterDBOperate.getAllMeterDatabySQLStr("SELECT * FROM MeterDB").size());
		raw.finish();
	}

	@Test
	public void costPerKwhIsSaved() {
		CalCostTabVC cost = Robolectric.buildActivity(CalCostTabVC.class).setup().get();
		EditText yuan = (EditText) cost.findViewById(R.id.yuan1);
		assertEquals("3.0", yuan.getText().toString());
		yuan.setText("5.5");
		cost.findViewById(R.id.Rightbtn).performClick();
		// No wait is needed: once the click returns, the value is in the local cost table, keyed
		// by DetailVC.thisSmardo.
		assertEquals("5.5", CalCostDB.getCalCostDataFromDB(DetailVC.thisSmardo).Yuan1);
	}

	@Test
	public void nameAndPasswordsAreCheckedThenReachTheDevice() throws Exception {
		plug.apPwd = "wifipass1";
		plug.cfgPwd = "1234";
		// paused and resumed before the first reply: both loads' dialogs close
		NameSettingVC names = Robolectric.buildActivity(NameSettingVC.class).setup().pause().resume().get();
		EditText name = (EditText) names.findViewById(R.id.devname), cfg = (EditText) names.findViewById(R.id.cfgpwd),
				ap = (EditText) names.findViewById(R.id.appwd);
		// Both loads must finish: the AP password field shows the seeded value and no loading
		// dialog is left.
		until(() -> "wifipass1".equals(ap.getText().toString()) && !DeviceScreens.loading());
		for (ShadowLog.LogItem line : ShadowLog.getLogs()) // the reply carrying the passwords is not logged
			assertFalse(line.msg, line.msg.contains("wifipass1"));
		int sent = plug.received.size();
		// Each row differs from the accepted "Desk", "1234", "wifipass1" in one field: an empty
		// name, a 3-character config password, a 7-character AP password, a 17-character config
		// password.
		String[][] refused = { { "", "1234", "wifipass1" }, { "Desk", "123", "wifipass1" }, { "Desk", "1234", "short77" },
				{ "Desk", "12345678901234567", "wifipass1" } };
		for (String[] r : refused) {
			name.setText(r[0]);
			cfg.setText(r[1]);
			ap.setText(r[2]);
			names.findViewById(R.id.Rightbtn).performClick();
			assertFalse(names.isFinishing());
		}
		assertEquals(sent, plug.received.size());
		name.setText("Lamp");
		cfg.setText("4321");
		ap.setText("newwifipass");
		names.findViewById(R.id.Rightbtn).performClick();
		// A valid save closes the screen and puts the new name in the device status.
		until(() -> names.isFinishing() && "Lamp".equals(plug.status.getString("DevName")));
		assertEquals("4321", plug.cfgPwd);
		assertEquals("newwifipass", plug.apPwd);
		// 1 is Activity.RESULT_FIRST_USER, not RESULT_OK, which is -1.
		assertEquals(1, shadowOf(names).getResultCode());
	}

	@Test
	public void wifiChoiceReachesTheDevice() throws Exception {
		// The network in use, with its password, as the device reports it.
		plug.currentWifi.put("ssid", "Home").put("signal", "80").put("authmode", "WPA2PSK").put("encryptype", "AES").put("channel", "6").put("passwd", "x");
		plug.wifiList.put(new JSONObject().put("ssid", "Home").put("security", "WPA2").put("signal", "80").put("channel", "6"))
				.put(new JSONObject().put("ssid", "Office").put("security", "WPA2").put("signal", "40").put("channel", "11"));
		WANTabVC wan = Robolectric.buildActivity(WANTabVC.class).setup().get();
		until(() -> "Home".equals(((TextView) wan.findViewById(R.id.CurrSSID)).getText().toString()));
		wan.findViewById(R.id.CurrLayout).performClick(); // the network in use opens too
		// Tapping the current network passes it to the detail screen as a WiFi_apcli under
		// "thisWiFi".
		assertEquals("Home", ((WiFi_apcli) shadowOf(wan).getNextStartedActivityForResult().intent.getSerializableExtra("thisWiFi")).ssid);
		assertEquals(2, ((android.widget.ListView) wan.findViewById(R.id.WiFiList)).getAdapter().getCount());
		assertEquals("Office", ((TextView) ((android.widget.ListView) wan.findViewById(R.id.WiFiList)).getAdapter().getView(1, null, null).findViewById(R.id.ssid)).getText().toString());
		// The Office entry with the password the WAN screen should send, handed back below as the
		// detail screen's result.
		WiFi_apcli office = new WiFi_apcli();
		office.ssid = "Office";
		office.passwd = "officepass";
		office.channel = "11";
		office.authmode = "WPA2PSK";
		office.encrytype = "AES";
		android.widget.ListView list = (android.widget.ListView) wan.findViewById(R.id.WiFiList);
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(wan).getNextStartedActivityForResult().intent;
		// Delivers the Office choice as RESULT_OK, which makes the WAN screen send it to the
		// device and finish.
		shadowOf(wan).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("thisWiFi", office));
		until(() -> "Office".equals(plug.currentWifi.optString("ssid")));
		assertEquals("officepass", plug.currentWifi.getString("passwd"));
		assertTrue(wan.isFinishing());
	}
}
