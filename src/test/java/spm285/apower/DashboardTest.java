/*
 * Stores one device shown on the dashboard and one hidden, plus three meter readings for the shown
 * one, then builds Dashboard and reads its single row once the progress dialog is gone. The
 * readings come through DeviceScreens.record, where D3 is watts in 0.01 W and D5 is energy in Wh,
 * so the expected totals can be worked out by hand. The tests check the day and wider-range
 * totals, the chart series, the tap that opens DetailVC, and a purifier row that shows PM2.5
 * instead.
 */
package spm285.apower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import spm285.apower.apower.MeterDBOperate;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.apower.SmardoTypeField;
import spm285.apower.smardodetail.DetailVC;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	static final String DATA = "/data/data/stt.spm285.apower/";
	static final String SHOWN = "DASHBOARDSHOWN000001", HIDDEN = "DASHBOARDHIDDEN00001", PURIFIER = "DASHBOARDPURIFIER001";

	@Before
	public void devices() {
		new File(DATA).mkdirs();
		SmardoTypeDB.LoadSmardoTypeDB();
		SmardoTypeDB.InsertSmardoTypesDB(device(SHOWN, "Kitchen", "YES"));
		SmardoTypeDB.InsertSmardoTypesDB(device(HIDDEN, "Garage", "NO"));
		MeterDBOperate.LoadMeterDB(SHOWN);
		// Readings 1 and 2 hours old fall in the day range; the 72-hour reading only enters the
		// wider range picked later.
		DeviceScreens.record(SHOWN, 1, "0", "10000", "500");
		DeviceScreens.record(SHOWN, 2, "0", "20000", "1500");
		DeviceScreens.record(SHOWN, 72, "0", "30000", "1000");
	}

	@After
	public void removeFiles() {
		for (String f : new String[] { "SmardoTypesDB", SHOWN, PURIFIER })
			new File(DATA + f).delete();
	}

	static SmardoTypeField device(String uid, String name, String shown) {
		SmardoTypeField d = new SmardoTypeField();
		d.SmardoTypeField(uid, "127.0.0.1", "0");
		d.DevName = name;
		d.SmardoType = "0";
		d.ShowInCtrlboard = shown;
		return d;
	}

	static View loadedRow(Dashboard board) throws InterruptedException {
		// Waits up to 100 rounds of 50 ms sleep plus 50 ms of looper time for psDialog to clear,
		// then requires exactly one row, which means the hidden device must be left out.
		for (int i = 0; i < 100 && board.psDialog != null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		ListView list = (ListView) board.findViewById(R.id.DHBLView);
		assertEquals(1, list.getAdapter().getCount());
		// Builds the row view fresh, with no recycled view, so its text matches the current data.
		return list.getAdapter().getView(0, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsShownDevicesWithTheirTotalsAndReloadsOnRangeChange() throws Exception {
		Dashboard board = Robolectric.buildActivity(Dashboard.class).setup().get();
		View day = loadedRow(board);
		assertEquals("Kitchen", text(day, R.id.leftxt));
		// Day: 500 + 1500 Wh = 2.000 kWh; watts of 10000 and 20000 in 0.01 W are 100 and 200 W,
		// averaging 150.00 W.
		assertEquals("2.000(kWh)", text(day, R.id.rightxt));
		assertTrue(text(day, R.id.rightxt2), text(day, R.id.rightxt2).endsWith("150.00(W)"));
		// The line starts at the origin and then runs through the readings, newest first.
		XYSeries line = (XYSeries) board.adapter.ChartParameter.get(0).get("XYSeries");
		assertEquals(3, line.getItemCount());
		assertEquals(0, line.getY(0), 0);
		assertEquals(100, line.getY(1), 0.01);
		assertEquals(200, line.getY(2), 0.01);

		// The second segment reloads with the 72-hour reading included: 3000 Wh = 3.000 kWh, and
		// (100 + 200 + 300) / 3 = 200.00 W.
		board.findViewById(R.id.seg4_two).performClick();
		View week = loadedRow(board);
		assertEquals("3.000(kWh)", text(week, R.id.rightxt));
		assertTrue(text(week, R.id.rightxt2).endsWith("200.00(W)"));
	}

	@Test
	public void tappingARowOpensItsDevice() throws Exception {
		Dashboard board = Robolectric.buildActivity(Dashboard.class).setup().get();
		loadedRow(board);
		ListView list = (ListView) board.findViewById(R.id.DHBLView);
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(board).getNextStartedActivity();
		assertEquals(DetailVC.class.getName(), open.getComponent().getClassName());
		assertEquals(SHOWN, ((SmardoTypeField) open.getSerializableExtra("Asmardo")).UUID);
	}

	@Test
	public void purifierRowShowsItsPm25MaxAndAverage() throws Exception {
		// Hiding the plug leaves the purifier as the only row; its D1 values of 35 and 55 give a
		// max of 55.0 and an average of (35 + 55) / 2 = 45.00.
		SmardoTypeDB.UpdateSmardoTypesDB(device(SHOWN, "Kitchen", "NO"));
		SmardoTypeField purifier = device(PURIFIER, "Bedroom", "YES");
		purifier.SmardoType = "2";
		SmardoTypeDB.InsertSmardoTypesDB(purifier);
		MeterDBOperate.LoadMeterDB(PURIFIER);
		DeviceScreens.record(PURIFIER, 1, "35", "6000", "0");
		DeviceScreens.record(PURIFIER, 2, "55", "7000", "0");
		View row = loadedRow(Robolectric.buildActivity(Dashboard.class).setup().get());
		assertEquals("Max:55.0(\u00b5g/m\u00b3)", text(row, R.id.rightxt));
		assertEquals("Avg:45.00(\u00b5g/m\u00b3)", text(row, R.id.rightxt2));
	}
}
