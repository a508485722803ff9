/*
 * Robolectric tests of the schedule list and editor, the power strip socket name, the timer, and
 * the rule and e-mail screens, each checked against what a StandInDevice ends up holding. Each
 * test chooses and connects the device by UID first, releases it after, and seeds plug fields
 * before building a screen. Where one screen opens another for a result, the test builds the
 * second from the started intent and feeds its result back with receiveResult. entry builds the
 * device's schedule rows, and yes confirms the latest dialog.
 */
package spm285.apower.smardodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spm285.apower.DeviceScreens.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tutk.IOTC.StandInDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import spm285.apower.DeviceScreens;
import spm285.apower.smardodetail.Schedule.ScheduleDetailTabVC;
import spm285.apower.smardodetail.Schedule.ScheduleVC;
import spm285.apower.smardodetail.Schedule.TimerVC;
import spm285.apower.smardodetail.rule.emailrecSetupVC;
import spm285.apower.smardodetail.rule.ruledatailTabVC;
import spm285.apower.smardodetail.rule.rulelistTabVC;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTimerRuleTest {
	static final String UID = "STANDINPLUG000000004";
	StandInDevice plug;

	@Before
	public void connect() throws Exception {
		plug = DeviceScreens.choose(UID, "0");
		DeviceScreens.connect(UID);
	}

	@After
	public void close() {
		DeviceScreens.release(UID);
	}

	/**
	 * One schedule row in the device's form, every value a string: the given ID, label and EN, UTC
	 * "0", REP "127", start 7:00 and stop 8:30.
	 */
	static JSONObject entry(int id, String label, int en) throws Exception {
		return new JSONObject().put("ID", String.valueOf(id)).put("EN", String.valueOf(en)).put("UTC", "0").put("Label", label)
				.put("REP", "127").put("STHr", "7").put("STMin", "0").put("SPHr", "8").put("SPMin", "30");
	}

	static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the button's handler runs before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scheduleListEditAndClockSyncReachTheDevice() throws Exception {
		// Device time in year-month-day-hour:minute form, read when the list loads.
		plug.systemTime = "2026-01-02-03:04";
		plug.schedules = new JSONArray().put(entry(0, "Morning", 49)).put(entry(1, "Night", 48));
		// paused and resumed before the first reply: both loads' dialogs close
		ScheduleVC list = Robolectric.buildActivity(ScheduleVC.class).setup().pause().resume().get();
		ListView rows = (ListView) list.findViewById(R.id.SchList);
		until(() -> rows.getAdapter().getCount() == 2 && !DeviceScreens.loading());
		// The list shows the device time reformatted: "2026-01-02-03:04" becomes "2026/01/02 03:04
		// ", trailing space included.
		assertEquals("2026/01/02 03:04 ", ((TextView) list.findViewById(R.id.CurrTime)).getText().toString());

		// Row 1 is the "Night" entry, so the editor below works on schedule 1.
		shadowOf(rows).performItemClick(1);
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		// Built from the started intent, the editor gets the same extras the list sent.
		ScheduleDetailTabVC detail = Robolectric.buildActivity(ScheduleDetailTabVC.class, edit).setup().get();
		((EditText) detail.findViewById(R.id.dtitle)).setText("Evening");
		((TimePicker) detail.findViewById(R.id.startPicker)).setCurrentHour(18);
		((TimePicker) detail.findViewById(R.id.stopPicker)).setCurrentHour(22);
		detail.findViewById(R.id.Rightbtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Hands the editor's result back to the list, which sends the changed row to the device.
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		until(() -> "Evening".equals(plug.schedules.getJSONObject(1).getString("Label")));
		assertEquals(18, plug.schedules.getJSONObject(1).getInt("STHr"));
		assertEquals(22, plug.schedules.getJSONObject(1).getInt("SPHr"));
		assertEquals("Morning", plug.schedules.getJSONObject(0).getString("Label"));
		// The save carries the current time, not the device time read with the list.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertTrue(plug.systemTime, plug.systemTime.startsWith(utc.format(new Date())));

		// Sets the old time again so the sync below has something to change.
		plug.systemTime = "2026-01-02-03:04";
		list.findViewById(R.id.syncTime).performClick();
		yes();
		until(() -> !plug.systemTime.startsWith("2026-01-02"));
	}

	@Test
	public void powerStripSocketNameIsSaved() throws Exception {
		// Set on the shared DetailVC.thisSmardo before the screen is built; with SmardoType "3"
		// the socket name row gets a nonzero height.
		DetailVC.thisSmardo.SmardoType = "3";
		ScheduleVC list = Robolectric.buildActivity(ScheduleVC.class).setup().get();
		View input = list.findViewById(R.id.InputView);
		assertTrue(input.getLayoutParams().height > 0);
		((EditText) list.findViewById(R.id.thisSocketName)).setText("Heater");
		list.findViewById(R.id.ModifyBtn).performClick();
		until(() -> "Heater".equals(plug.socketName));
	}

	@Test
	public void timerStartsCountsAndStopsOnTheDevice() throws Exception {
		TimerVC timer = Robolectric.buildActivity(TimerVC.class).setup().get();
		// Waits for the screen's first command to reach the device and its loading dialog to
		// close.
		until(() -> plug.received.size() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		TimePicker picker = (TimePicker) timer.findViewById(R.id.timePicker);
		picker.setCurrentHour(0);
		picker.setCurrentMinute(0);
		timer.findViewById(R.id.startbtn).performClick(); // 00:00 ends at once: no countdown
		assertEquals(View.VISIBLE, picker.getVisibility());
		picker.setCurrentMinute(2);
		timer.findViewById(R.id.startbtn).performClick();
		TextView left = (TextView) timer.findViewById(R.id.TimerTxt);
		// Two minutes shows as 00:02:00 at once, and the device gets 2 × 60 = 120 seconds.
		assertEquals("00:02:00", left.getText().toString());
		until(() -> plug.timerRun && plug.timerSec == 120);
		// While the timer runs, the same button stops it.
		timer.findViewById(R.id.startbtn).performClick();
		until(() -> !plug.timerRun);
		timer.findViewById(R.id.Backbtn).performClick();
	}

	@Test
	public void runningTimerIsRestoredAndCancelStopsIt() throws Exception {
		// A timer of 300 seconds already running on the device when the screen opens.
		plug.timerSec = 300;
		plug.timerRun = true;
		TimerVC timer = Robolectric.buildActivity(TimerVC.class).setup().get();
		// The screen reads the running timer and shows the countdown text.
		until(() -> timer.findViewById(R.id.TimerTxt).getVisibility() == View.VISIBLE);
		int sent = plug.received.size();
		// On a restored timer the start button cancels it.
		timer.findViewById(R.id.startbtn).performClick();
		until(() -> plug.received.size() > sent);
		// Gives any late command time to arrive before checking that none of those sent after the
		// cancel has type 11.
		Thread.sleep(1500);
		assertFalse(plug.timerRun);
		for (Object[] cmd : plug.received.subList(sent, plug.received.size()))
			assertTrue("no second start", (Integer) cmd[0] != 11);
		timer.findViewById(R.id.Backbtn).performClick();
	}

	@Test
	public void ruleLevelNotifyAndEmailAreSavedAndReadBack() throws Exception {
		JSONArray rules = new JSONArray();
		for (int i = 0; i < 11; i++)
			rules.put(new JSONObject().put("name", "Rule " + i).put("descrp", "d" + i).put("con1", "a" + i + "@example.com")
					.put("con2", "NULL").put("key", i).put("level", 0).put("notifyEN", 0).put("emailEN", 0));
		plug.rules = rules;
		rulelistTabVC list = Robolectric.buildActivity(rulelistTabVC.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.RuleList);
		until(() -> rows.getAdapter().getCount() == 11);

		shadowOf(rows).performItemClick(1);
		Intent overload = shadowOf(list).getNextStartedActivityForResult().intent;
		// List positions do not map straight onto rule indexes: row 1 opens rule 3, while row 0
		// opens rule 0 below.
		assertEquals(3, overload.getIntExtra("thisRuleIndex", -1));
		ruledatailTabVC rule = Robolectric.buildActivity(ruledatailTabVC.class, overload).setup().get();
		EditText name = (EditText) rule.findViewById(R.id.RuleNamedisp);
		until(() -> "Rule 3".equals(name.getText().toString()));
		// The third level segment gives level 2, and the notify switch turns notifyEN from 0 to 1.
		rule.findViewById(R.id.seg3_three).performClick();
		rule.findViewById(R.id.NotifySW).performClick();
		rule.findViewById(R.id.Rightbtn).performClick();
		until(() -> plug.rules.getJSONObject(3).getInt("level") == 2);
		assertEquals(1, plug.rules.getJSONObject(3).getInt("notifyEN"));

		// Opened again, the rule shows its level: a save of a new name keeps it.
		ruledatailTabVC again = Robolectric.buildActivity(ruledatailTabVC.class, overload).setup().get();
		EditText name2 = (EditText) again.findViewById(R.id.RuleNamedisp);
		until(() -> "Rule 3".equals(name2.getText().toString()));
		name2.setText("Overload");
		again.findViewById(R.id.Rightbtn).performClick();
		until(() -> "Overload".equals(plug.rules.getJSONObject(3).getString("name")));
		assertEquals(2, plug.rules.getJSONObject(3).getInt("level"));

		// The e-mail row (position 0) loads rule 0, not the rule opened before it.
		shadowOf(rows).performItemClick(0);
		Intent email = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(0, email.getIntExtra("thisRuleIndex", -1));
		emailrecSetupVC mail = Robolectric.buildActivity(emailrecSetupVC.class, email).setup().get();
		EditText first = (EditText) mail.findViewById(R.id.email1text), second = (EditText) mail.findViewById(R.id.email2text);
		until(() -> "a0@example.com".equals(first.getText().toString()));
		// The second address stays empty over two saves: it is sent as "NULL" and still shows empty.
		mail.findViewById(R.id.Rightbtn).performClick();
		until(() -> !DeviceScreens.loading());
		assertEquals("", second.getText().toString());
		first.setText("b0@example.com");
		mail.findViewById(R.id.Rightbtn).performClick();
		until(() -> "b0@example.com".equals(plug.rules.getJSONObject(0).getString("con1")));
		// The device keeps "NULL" for the second address while the first changes.
		assertEquals("NULL", plug.rules.getJSONObject(0).getString("con2"));
	}
}
