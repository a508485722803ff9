/*
 * Seeds three alerts into the alert database before each test, then checks the alert list screen
 * and the alert detail screen against them; the ELDB file is deleted afterwards. The rows are
 * inserted out of date order, so the tests also show that both screens sort by Datetime, newest
 * first. The list's position 0 is the newest alert, and the detail screen is opened at that same
 * position through the "pos" extra.
 */
package spm285.apower.alertmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class AlertMsgTest {
	static final String DATA = "/data/data/stt.spm285.apower/";

	@Before
	public void alerts() {
		// The ELDB file deleted after each test lives in this directory, which has to exist before
		// LoadAlertmsgDB opens the database.
		new File(DATA).mkdirs();
		alertmsgDB.LoadAlertmsgDB();
		alert("20261201080000", "2", "0", "Over load");
		alert("20261203080000", "0", "1", "Power on");
		alert("20261202080000", "1", "0", "Voltage lost");
	}

	@After
	public void removeFiles() {
		new File(DATA + "ELDB").delete();
	}

	/**
	 * Every alert belongs to one device. Only the date, level, read flag and rule change, and
	 * Descrp is built from the rule name.
	 */
	static void alert(String date, String level, String read, String rule) {
		alertmsgFld m = new alertmsgFld();
		m.Datetime = date;
		m.UUID = "ALERTPLUG00000000001";
		m.Smardotype = "0";
		m.DevName = "Kitchen";
		m.ELNum = "3";
		m.Level = level;
		m.Descrp = rule + " happened";
		m.Note1 = "";
		m.Read = read;
		m.RuleName = rule;
		alertmsgDB.insertalertmsgToDB(m);
	}

	/**
	 * Reads the rows back in the newest-first order the screens use, so index 1 here is the alert
	 * shown at position 1.
	 */
	static List<alertmsgFld> stored() {
		return alertmsgDB.getAllalertmsgbySQLStr("SELECT * FROM EventLog ORDER BY Datetime DESC");
	}

	@Test
	public void listShowsNewestFirstWithLevelAndUnreadMarks() {
		alertMsg list = Robolectric.buildActivity(alertMsg.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.alertLView);
		assertEquals(3, lv.getAdapter().getCount());
		// Position 2 is the oldest alert, level "2" and unread, so both its level image and its
		// unread image get a background.
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("Over load", ((TextView) row.findViewById(R.id.rulename)).getText().toString());
		assertNotNull(row.findViewById(R.id.LevelImg).getBackground());
		assertNotNull(row.findViewById(R.id.UnreadImg).getBackground());
		// The same cell, recycled for the newest alert (read, level 0), loses both marks.
		row = lv.getAdapter().getView(0, row, lv);
		assertEquals("Power on", ((TextView) row.findViewById(R.id.rulename)).getText().toString());
		assertNull(row.findViewById(R.id.LevelImg).getBackground());
		assertNull(row.findViewById(R.id.UnreadImg).getBackground());

		// Clicking row 1 has to start the detail screen with pos 1, the index it uses to pick that
		// same alert.
		shadowOf(lv).performItemClick(1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(alertMsgDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("pos", -1));
	}

	@Test
	public void detailMarksReadWalksWithWrapAndDeletes() {
		alertMsgDetail detail = Robolectric.buildActivity(alertMsgDetail.class, new Intent().putExtra("pos", 1)).setup().get();
		TextView rule = (TextView) detail.findViewById(R.id.rulename);
		assertEquals("Voltage lost", rule.getText().toString());
		// Opening an alert marks it read in the database, so Read is now "1".
		assertEquals("1", stored().get(1).Read);
		// Next moves toward older alerts and wraps from the oldest to the newest. Previous moves
		// back the other way.
		detail.findViewById(R.id.next).performClick();
		assertEquals("Over load", rule.getText().toString());
		detail.findViewById(R.id.next).performClick();
		assertEquals("Power on", rule.getText().toString());
		assertNull(detail.findViewById(R.id.Levelimg).getBackground());
		detail.findViewById(R.id.previous).performClick();
		assertEquals("Over load", rule.getText().toString());
		assertNotNull(detail.findViewById(R.id.Levelimg).getBackground());

		// Deleting the shown alert, the oldest, leaves two rows and moves the screen to Power on,
		// the newest.
		detail.findViewById(R.id.del).performClick();
		assertEquals(2, stored().size());
		assertEquals("Power on", rule.getText().toString());
	}
}
