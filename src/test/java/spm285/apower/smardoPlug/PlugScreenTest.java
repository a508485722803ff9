/*
 * Tests the LAN plug detail screen against a StandInDevice chosen as type "0" with config password
 * "1234". Setup waits until the screen is connecting and shows the device name "Desk", so every
 * test starts after the first status has arrived. Checks compare what the user sees, such as
 * ticker digits, dialogs and chart rows, or what the device's status holds after a tap. until
 * polls because replies arrive later. After each test the polling timer is cancelled and the
 * device released.
 */
package spm285.apower.smardoPlug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spm285.apower.DeviceScreens.until;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.IOTC.StandInDevice;
import com.tutk.api.CommApis;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import spm285.apower.DeviceScreens;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.smardodetail.DetailVC;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class PlugScreenTest {
	static final String UID = "STANDINPLUG000000002";
	StandInDevice plug;
	ActivityController<spmDetailVC> c;
	spmDetailVC screen;

	@Before
	public void open() throws Exception {
		plug = DeviceScreens.choose(UID, "0");
		// The tests use "9999" as the wrong password and this "1234" as the right one.
		plug.cfgPwd = "1234";
		c = Robolectric.buildActivity(spmDetailVC.class).setup();
		screen = c.get();
		until(() -> screen.TUTKConnecting && "Desk".equals(((TextView) screen.findViewById(R.id.devname)).getText().toString()));
	}

	@After
	public void close() {
		// The timer is cancelled before release so no poll runs against a released device.
		if (screen.detailVCTimer != null)
			screen.detailVCTimer.cancel();
		DeviceScreens.release(UID);
	}

	/**
	 * Each ticker row holds one cell per digit, and the cell's first child is the TextView. The
	 * first n are read and joined; for example, six energy cells give "001234".
	 */
	static String digits(ViewGroup row, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++)
			s.append(((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0)).getText());
		return s.toString();
	}

	/**
	 * Opens the unlock dialog from LockLabel, types pwd, submits it with the negative button and
	 * idles.
	 */
	void password(String pwd) {
		screen.findViewById(R.id.LockLabel).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.user_input)).setText(pwd);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsReadingsUnlocksSwitchesAndResets() throws Exception {
		assertEquals("001234", digits((ViewGroup) screen.findViewById(R.id.TabRowE), 6));
		assertEquals("22050", digits((ViewGroup) screen.findViewById(R.id.TabRowV), 5));

		password("9999");
		// Once the auth run ends, its result is false, and a switch tap leaves PlugSW at 48.
		until(() -> !DetailVC.m_commApis.GetRunPWDAuth());
		assertFalse(DetailVC.m_commApis.GetcfgAuthRst());
		screen.findViewById(R.id.plugSWbtn).performClick();
		assertEquals(48, plug.status.getInt("PlugSW"));

		plug.silent = true; // the reply to this password request is lost
		password("1234");
		Thread.sleep(4000); // past its wait
		plug.silent = false;
		until(() -> DetailVC.m_commApis.GetcfgAuthRst()); // sent again
		screen.findViewById(R.id.plugSWbtn).performClick();
		// Once unlocked, the same tap switches PlugSW to 49.
		until(() -> plug.status.getInt("PlugSW") == 49);
		// Replies to polls sent before the switch may still arrive: let the screen settle on "on".
		for (int i = 0; i < 2; i++) {
			until(() -> "49".equals(DetailVC.thisSmardo.PlugSW));
			Thread.sleep(2000);
		}
		screen.findViewById(R.id.plugSWbtn).performClick();
		until(() -> plug.status.getInt("PlugSW") == 48);

		// Confirming the counter reset clears E on the device.
		screen.findViewById(R.id.RSTCntEdisp).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		until(() -> plug.status.getInt("E") == 0);
	}

	@Test
	public void energyAndCostBarChartsAreDrawn() throws Exception {
		// 12 kWh two hours back: one hourly bar, whose figures a German phone writes with a comma
		MeterDBOperate.LoadMeterDB(UID);
		DeviceScreens.record(UID, 2, "500", "10000", "12000");
		Locale phone = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// Segments four and five each show a loading dialog while their chart is built. The
			// first chart row then has to hold an achartengine GraphicalView.
			for (int segment : new int[] { R.id.four, R.id.five }) {
				screen.findViewById(segment).performClick();
				android.app.Dialog loading = ShadowDialog.getLatestDialog();
				android.widget.ListView chart = (android.widget.ListView) screen.findViewById(R.id.LView);
				until(() -> !loading.isShowing());
				ViewGroup row = (ViewGroup) chart.getAdapter().getView(0, null, chart);
				assertTrue(((ViewGroup) row.findViewById(R.id.chart)).getChildAt(0) instanceof org.achartengine.GraphicalView);
			}
			// Switches back to segment four so ECRawdataArray holds the hourly values when they
			// are summed.
			screen.findViewById(R.id.four).performClick();
			android.app.Dialog loading = ShadowDialog.getLatestDialog();
			until(() -> !loading.isShowing());
		} finally {
			Locale.setDefault(phone);
		}
		// Long.parseLong would throw if any entry had been written with a comma.
		assertEquals(12000, screen.ECRawdataArray.stream().mapToLong(Long::parseLong).sum()); // counted in one bar

		// A range chosen stays chosen when the screen comes back from another one.
		screen.findViewById(R.id.seg4_two).performClick();
		// pause and resume stand for coming back from another screen, and the static SelDate keeps
		// 1 for seg4_two.
		c.pause().resume();
		assertEquals(1, spmDetailVC.SelDate);
	}

	@Test
	public void dashboardChoiceIsSavedOnBack() throws Exception {
		// The Back key asks first, as the Back button does.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Toggling ShowInDBSW and then confirming Backbtn saves ShowInCtrlboard as "NO".
		screen.findViewById(R.id.ShowInDBSW).performClick();
		screen.findViewById(R.id.Backbtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals("NO", SmardoTypeDB.getAllSmardoTypesDatabySQLstr("SELECT * FROM SmardoTypesDB").get(0).ShowInCtrlboard);
	}

	@Test
	public void closedByTheSystemItStopsPollingAndTheSession() {
		c.destroy();
		assertEquals(-1, CommApis.m_nSID);
	}
}
