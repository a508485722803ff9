/*
 * Runs a power strip (type "3"), a purifier ("2") and a curtain ("6") through their detail
 * screens, each against a StandInDevice under one UID. open builds a screen, waits for the device
 * name and unlocks it. It also stores the activity and controller that backKeyAsksFirst,
 * closedByTheSystem and close rely on, so each test calls open first. tap clicks a control, waits
 * for the device status to change, then pauses so late replies to earlier polls do not mislead the
 * next check. close leaves through Backbtn and its confirm dialog, then releases the device.
 */
package spm285.apower.smardoPowerStrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spm285.apower.DeviceScreens.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.IOTC.StandInDevice;
import com.tutk.api.CommApis;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import spm285.apower.DeviceScreens;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.curtain.curtain;
import spm285.apower.smardoAirfilter.airfilterDetailVC;
import spm285.apower.smardodetail.DetailVC;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class StripPurifierCurtainTest {
	static final String UID = "STANDINDEVICE0000005";
	/**
	 * Each test sets this through DeviceScreens.choose before open, since open writes cfgPwd to
	 * it.
	 */
	StandInDevice dev;

	Activity screen;
	ActivityController<? extends Activity> controller;

	@After
	public void close() {
		// Leave as the user does: Back, then confirm, which stops the screen's polling.
		screen.findViewById(R.id.Backbtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DeviceScreens.release(UID);
	}

	/** Opens the screen, waits for the device's status and unlocks it with the config password. */
	<T extends Activity> T open(Class<T> type) throws Exception {
		// Set before the screen is built so the unlock below with "1234" succeeds.
		dev.cfgPwd = "1234";
		ActivityController<T> c = Robolectric.buildActivity(type).setup();
		T a = c.get();
		controller = c;
		screen = a;
		until(() -> "Desk".equals(((TextView) a.findViewById(R.id.devname)).getText().toString()));
		a.findViewById(R.id.LockLabel).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.user_input)).setText("1234");
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Controls are tested only after the device has accepted the password.
		until(() -> DetailVC.m_commApis.GetcfgAuthRst());
		return a;
	}

	/** The Back key asks first, as the Back button does; Cancel stays. */
	void backKeyAsksFirst() {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closed by the system rather than by Back, the screen ends its session. */
	void closedByTheSystem() {
		controller.destroy();
		assertEquals(-1, CommApis.m_nSID);
	}

	static void tap(Activity a, int id, Callable<Boolean> reached) throws Exception {
		a.findViewById(id).performClick();
		until(reached);
		Thread.sleep(1500); // let replies to earlier polls pass
	}

	/**
	 * Joins the digit cells in order, for example into "002890".
	 */
	static String ticker(TextView[] digits) {
		StringBuilder s = new StringBuilder();
		for (TextView d : digits)
			s.append(d.getText());
		return s.toString();
	}

	@Test
	public void stripSocketsSwitchOnTheirOwnAndTheMasterCutsThemAll() throws Exception {
		dev = DeviceScreens.choose(UID, "3");
		dev.status.put("PlugSW", 0x35).put("W", "2890").put("V", "231400"); // master and socket 3 on; 28.90 W, 231.40 V
		MeterDBOperate.LoadMeterDB(UID); // an hour of the strip's history
		// This record's 29 shows up as TotD5, and its 2890 as the chart caption's maximum of 28.90
		// W.
		DeviceScreens.record(UID, 1, "1300", "2890", "29");
		sps288DetailVC strip = open(sps288DetailVC.class);
		// W "2890" shows as six digits, "002890", and V "231400" as five, "23140".
		until(() -> ticker(strip._WTickers).equals("002890") && ticker(strip._VTickers).equals("23140"));
		// The day's line chart: the strip's watts with their caption, and its energy total.
		ListView chart = (ListView) strip.findViewById(R.id.LView);
		// Waits for the single chart row and for loading to end before reading the caption.
		until(() -> chart.getAdapter().getCount() == 1 && !DeviceScreens.loading());
		TextView max = (TextView) chart.getAdapter().getView(0, null, chart).findViewById(R.id.leftxt);
		assertTrue(max.getText().toString(), max.getText().toString().startsWith("Max:28"));
		assertEquals(29, DetailVC.thisSmardo.TotD5);
		// Socket 3's bit is set in 0x35, so its image is btn_slave_on.
		assertEquals(R.drawable.btn_slave_on, shadowOf(strip.findViewById(R.id.socket3Img).getBackground()).getCreatedFromResId());
		// Each tap flips one bit of PlugSW. Socket 2 flips 0x02, taking 0x35 to 0x37. Socket 4
		// flips 0x08, giving 0x3F. Socket 2 again gives 0x3D, and the master flips 0x01, giving
		// 0x3C.
		tap(strip, R.id.socket2Img, () -> dev.status.optInt("PlugSW") == 0x37);
		tap(strip, R.id.socket4Img, () -> dev.status.optInt("PlugSW") == 0x3F);
		tap(strip, R.id.socket2Img, () -> dev.status.optInt("PlugSW") == 0x3D);
		tap(strip, R.id.plugSWbtn, () -> dev.status.optInt("PlugSW") == 0x3C);
		// With the master off, socket 4 shows off even though its bit is still set, and tapping it
		// leaves PlugSW at 0x3C.
		assertEquals(R.drawable.btn_slave_off, shadowOf(strip.findViewById(R.id.socket4Img).getBackground()).getCreatedFromResId());
		strip.findViewById(R.id.socket4Img).performClick();
		Thread.sleep(1500);
		assertEquals(0x3C, dev.status.optInt("PlugSW"));
		strip.findViewById(R.id.schTimerItem).performClick();
		assertEquals(spm285.apower.smardodetail.Schedule.SchTabContrl.class.getName(),
				shadowOf(strip).getNextStartedActivity().getComponent().getClassName());
		backKeyAsksFirst();
		closedByTheSystem();
	}

	@Test
	public void purifierControlsReachTheDeviceAndItsReadingsShow() throws Exception {
		dev = DeviceScreens.choose(UID, "2");
		dev.status.put("PM25", 35).put("FTtime", 24000).put("Mode", 0).put("Speed", 0).put("Timer", 0).put("Func", 0);
		airfilterDetailVC purifier = open(airfilterDetailVC.class);
		// The filter gauge reaches 50 from the FTtime set above, and PM25 35 is copied into
		// Air_PM25.
		until(() -> ((SeekBar) purifier.findViewById(R.id.FilterBarGauge)).getProgress() == 50);
		assertEquals(35, DetailVC.thisSmardo.Air_PM25);
		// Each control moves its own status key from 0 to 1, and power sets PlugSW to 49.
		tap(purifier, R.id.powerBtnView, () -> dev.status.optInt("PlugSW") == 49);
		tap(purifier, R.id.modeBtnView, () -> dev.status.optInt("Mode") == 1);
		tap(purifier, R.id.speedBtnView, () -> dev.status.optInt("Speed") == 1);
		tap(purifier, R.id.timerBtnView, () -> dev.status.optInt("Timer") == 1);
		backKeyAsksFirst();
		closedByTheSystem();
	}

	@Test
	public void curtainOpensClosesStopsAndShowsItsOpenRate() throws Exception {
		dev = DeviceScreens.choose(UID, "6");
		dev.status.put("CurtainType", "0200").put("OpenRate", 48);
		curtain c = open(curtain.class);
		until(() -> DetailVC.thisSmardo.Air_OpenRate == 48);
		tap(c, R.id.funcBtnView, () -> dev.status.optInt("Func") == 1); // closes for a while
		tap(c, R.id.modeBtnView, () -> dev.status.optInt("Mode") == 1); // stops
		// Stopping part-way through closing leaves OpenRate strictly between 0 and 48, and the
		// screen then has to show that value.
		int closed = dev.status.optInt("OpenRate");
		assertTrue(closed > 0 && closed < 48);
		until(() -> DetailVC.thisSmardo.Air_OpenRate == closed);
		tap(c, R.id.timerBtnView, () -> dev.status.optInt("Timer") == 1); // opens for a while
		tap(c, R.id.modeBtnView, () -> dev.status.optInt("Mode") == 1);
		// Opening and then stopping has to end above the closed value.
		int opened = dev.status.optInt("OpenRate");
		assertTrue(opened > closed);
		until(() -> DetailVC.thisSmardo.Air_OpenRate == opened);
		closedByTheSystem();
	}
}
