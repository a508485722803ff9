/*
 * Adds a LAN sensor through the full chain of screens, then checks what its detail screen shows.
 * addAndOpen walks sensor_list, smardlistVC, searchTUTKdev and DetailVC, building each activity
 * from the intent the one before started. The class DetailVC starts decides which detail screen a
 * test receives. The StandInDevice created in setup supplies the status that the assertions read
 * back, scaled. close ends the session and clears the device and the stored database.
 */
package spm285.apower.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spm285.apower.DeviceScreens.until;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.StandInDevice;
import com.tutk.api.CommApis;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import spm285.apower.DeviceScreens;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {
	static final String UID = "STANDINSENSOR0000001";
	static final String SENSOR_DATA = "/data/data/aione.aione/";
	StandInDevice sensor;
	Activity screen;
	ActivityController<? extends Activity> controller;
	smardlistVC devices;

	@Before
	public void device() throws Exception {
		new File(SENSOR_DATA).mkdirs();
		new File(DeviceScreens.DATA).mkdirs();
		sensor = new StandInDevice(UID);
		// The readings are scaled on screen. TEMP 2500 shows as 25.0 and RH 5000 as 50%. On the
		// hub, I 41500 shows as CO2 415, V 3500 as PM2.5 350, and W 12000 as VOC 12000.
		sensor.status.put("SmardoType", 1).put("DevName", "Bedroom").put("TEMP", "2500").put("RH", "5000")
				.put("I", "41500").put("V", "3500").put("W", "12000");
	}

	@After
	public void close() {
		// Leave the screen as Back does: it stops the session and the polling timer.
		if (screen instanceof spmDetailVC)
			((spmDetailVC) screen).back();
		else if (screen instanceof sensorhub_spmDetailVC)
			((sensorhub_spmDetailVC) screen).back();
		// The session is stopped only when DetailVC still holds m_commApis.
		if (DetailVC.m_commApis != null)
			DetailVC.m_commApis.stopSess();
		// Removing the stored sensor lets the next test's search add exactly one row.
		new File(SENSOR_DATA + "SmardoTypesDB").delete();
		DeviceScreens.release(UID);
		StandInDevice.removeAll();
	}

	/** sensor_list row -> device list -> LAN search -> the chosen sensor opens through sensor.DetailVC. */
	Activity addAndOpen(int row) throws Exception {
		sensor_list kinds = Robolectric.buildActivity(sensor_list.class).setup().get();
		shadowOf((ListView) kinds.findViewById(R.id.sensor_list)).performItemClick(row);
		Intent listIntent = shadowOf(kinds).getNextStartedActivity();
		smardlistVC list = Robolectric.buildActivity(smardlistVC.class, listIntent).setup().get();
		// Kept so a test can long-press the stored row after the detail screen is gone.
		devices = list;
		list.findViewById(R.id.Rightbtn).performClick();
		// Rightbtn starts the search for a result. Its intent is reused below so the result
		// answers that request.
		Intent searchIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		searchTUTKdev search = Robolectric.buildActivity(searchTUTKdev.class, searchIntent).setup().get();
		search.findViewById(R.id.srchbyNetbtn).performClick();
		ListView found = (ListView) search.findViewById(R.id.srchtutksmardoLView);
		// The LAN search fills its list later, and exactly one sensor, the one created in setup,
		// has to be found.
		until(() -> found.getAdapter().getCount() == 1);
		shadowOf(found).performItemClick(0);
		// Choosing the found sensor stores it at once, before the list receives the result.
		assertEquals(1, SmardoTypeDB.getAllSmardoTypesDatabySQLstr("SELECT * FROM SmardoTypesDB").size());
		shadowOf(list).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
		DetailVC router = Robolectric.buildActivity(DetailVC.class, detail).setup().get();
		Intent open = shadowOf(router).getNextStartedActivityForResult().intent;
		// The class the router started is loaded by name. Row 0 gives spmDetailVC and row 1 gives
		// sensorhub_spmDetailVC, as the tests assert.
		controller = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
		return controller.get();
	}

	@Test
	public void addedSensorShowsTemperatureHumidityAndItsWeatherPicture() throws Exception {
		screen = addAndOpen(0);
		assertTrue(screen instanceof spmDetailVC);
		TextView th = (TextView) screen.findViewById(R.id.TempHumidityTxt);
		until(() -> th.getText().toString().startsWith("25.0"));
		assertTrue(th.getText().toString().endsWith("50%"));
		// Comfort index about 70: the cloud.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.weatherimg3).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.weatherimg1).getVisibility());
		closedByTheSystem();

		// A long press on the stored sensor asks to delete it and is consumed, so it does not open it too.
		ListView rows = (ListView) devices.findViewById(R.id.addsmardoLView);
		// Returning true marks the long press as consumed.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0));
	}

	/** Closed by the system rather than by Back, the screen ends its session. */
	void closedByTheSystem() {
		controller.destroy();
		assertEquals(-1, CommApis.m_nSID);
	}

	@Test
	public void hubShowsItsFiveReadingsAndLogsThem() throws Exception {
		screen = addAndOpen(1);
		assertTrue(screen instanceof sensorhub_spmDetailVC);
		TextView co2 = (TextView) screen.findViewById(R.id.co2_txt);
		until(() -> "415".equals(co2.getText().toString()));
		assertEquals("350", ((TextView) screen.findViewById(R.id.pm25_txt)).getText().toString());
		assertEquals("12000", ((TextView) screen.findViewById(R.id.voc_txt)).getText().toString());
		until(() -> ((TextView) screen.findViewById(R.id.temp_txt)).getText().toString().contains("25"));
		assertTrue(((TextView) screen.findViewById(R.id.humi_txt)).getText().toString().contains("50"));
		File internal = new File(screen.getFilesDir(), "SensorHub.txt");
		File external = new File(android.os.Environment.getExternalStorageDirectory(), "SensorHub/SensorHub.txt");
		// The log may be written to internal or external storage, so a non-empty file in either
		// place passes.
		until(() -> (internal.exists() && internal.length() > 0) || (external.exists() && external.length() > 0));
		closedByTheSystem();
	}
}
