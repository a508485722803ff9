package spm285.apower;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.tutk.IOTC.StandInDevice;
import com.tutk.api.CommApis;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.time.Duration;
import java.util.concurrent.Callable;

import spm285.apower.apower.MeterDB;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.apower.SmardoTypeField;
import spm285.apower.smardodetail.DetailVC;

/** Test helper: a stand-in device chosen in DetailVC, as the router leaves it for the detail screens. */
public class DeviceScreens {
	/**
	 * The app's data folder under Robolectric; each test creates it and deletes the files it
	 * leaves there.
	 */
	public static final String DATA = "/data/data/stt.spm285.apower/";

	public static StandInDevice choose(String uid, String type) throws Exception {
		new File(DATA).mkdirs();
		StandInDevice dev = new StandInDevice(uid);
		dev.status.put("SmardoType", Integer.parseInt(type)).put("DevName", "Desk").put("PlugSW", 48)
				.put("V", "220500").put("I", "560").put("W", "1234").put("E", "2500").put("PF", "-95");
		SmardoTypeField d = new SmardoTypeField();
		d.SmardoTypeField(uid, "127.0.0.1", "0");
		d.SmardoType = type;
		d.DevName = "Desk";
		d.latitude = d.longitude = 0.0; // as DetailVC leaves them with no location fix
		SmardoTypeDB.LoadSmardoTypeDB();
		SmardoTypeDB.InsertSmardoTypesDB(d);
		DetailVC.thisSmardo = d;
		DetailVC.m_commApis = new CommApis();
		DetailVC.m_commApis.initSmardoData(d);
		return dev;
	}

	/** Connects the chosen device's session, as its detail screen does before opening a sub-screen. */
	public static void connect(String uid) throws Exception {
		// Reset first, so the wait below sees this connection's status and not one left by an
		// earlier test.
		CommApis.ConnectStatus = 0;
		DetailVC.m_commApis.TUTKConn(new SttMsgHandler() {
			@Override
			public void handleMessage(android.os.Message msg) {
			}
		}, uid);
		// Blocks until the session reports the value 3, or fails after about 20 s.
		until(() -> CommApis.ConnectStatus == 3);
		DetailVC.thisSmardo.TUTKConnecting = true;
	}

	public static void release(String uid) {
		if (DetailVC.m_commApis != null)
			DetailVC.m_commApis.stopSess();
		// Posted replies run while the device's files still exist; deleting the files first would
		// leave those replies writing to missing files.
		shadowOf(Looper.getMainLooper()).idle(); // replies already posted, before their files go
		for (String f : new String[] { uid, "SmardoTypesDB", "ELDB", "CalCostDB" })
			new File(DATA + f).delete();
	}

	/** A stored reading hoursAgo hours back: a plug's watts in 0.01 W (D3) and energy in Wh, a purifier's PM2.5 (D1) and humidity. */
	public static void record(String uid, int hoursAgo, String d1, String d3, String d5) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
		// The stored time is formatted in UTC whatever zone the test machine uses.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		MeterDB m = new MeterDB();
		// The long literal keeps the product long; as int it would overflow past about 596 hours
		// (2^31 ms). For example, 24 hours gives 86,400,000 ms.
		m.RecTime = df.format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
		m.UUID = uid;
		m.SmardoType = "0";
		m.D1 = d1;
		m.D2 = "220000";
		m.D3 = d3;
		m.SW = "49";
		m.D5 = d5;
		MeterDBOperate.insertMeterDB(m);
	}

	/** Whether a screen still shows a loading (progress) dialog. */
	public static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	/** Runs the main looper and waits until the condition holds (at most 20 s). */
	public static void until(Callable<Boolean> condition) throws Exception {
		// Each round advances the main looper 100 ms and then sleeps 100 ms so background threads
		// can answer; 200 rounds make about 20 s.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call())
				return;
			Thread.sleep(100);
		}
		// One last check after the final sleep, so a condition met during it still passes.
		assertTrue("timed out", condition.call());
	}
}
