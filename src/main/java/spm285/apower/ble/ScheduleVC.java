/*
 * Turns the seven schedule byte arrays held in stt_service into Sch entries and list rows.
 * LoadSchLists rebuilds both on create and again whenever the detail screen returns, and a tapped
 * row passes its index to ScheduleDetailTabVC. set_time writes the phone clock to the time
 * characteristic; while stt_service is reading, it only sets syncflag.
 */
package spm285.apower.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import spm285.apower.smardodetail.Schedule.Sch;
import stt.spm285.apower.R;

/**
 * The Bluetooth plug's seven schedules, as stt_service read them (6 bytes each: enable, start hour
 * and minute, stop hour and minute, repeat days); a row opens ScheduleDetailTabVC.
 */
public class ScheduleVC extends Activity {
	/**
	 * Static, and each load rebuilds it in place, so after a load index i matches
	 * sch(i+1)_tempdata and the row at position i.
	 */
	public static ArrayList<Sch> SchLists = new ArrayList<Sch>();
	/** True while the clock sync waits for its write; stt_service clears it. */
	public static boolean syncflag = false;
	ListView schlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blesch_schlist);
		schlist = (ListView) findViewById(R.id.schLView);
		schlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivityForResult(new Intent(ScheduleVC.this, ScheduleDetailTabVC.class).putExtra("thisSchIndex", position), 1);
			}
		});
		LoadSchLists();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on any result code, a cancel included, so the rows follow whatever stt_service's
		// arrays hold now.
		LoadSchLists();
	}

	void LoadSchLists() {
		byte[][] all = { stt_service.sch1_tempdata, stt_service.sch2_tempdata, stt_service.sch3_tempdata, stt_service.sch4_tempdata,
				stt_service.sch5_tempdata, stt_service.sch6_tempdata, stt_service.sch7_tempdata };
		SchLists.clear();
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < all.length; i++) {
			// A missing or short array is shown as a fallback entry with enable byte 48 and zero
			// times, which the row marks OFF.
			byte[] d = all[i] != null && all[i].length >= 6 ? all[i] : new byte[] { 48, 0, 0, 0, 0, 0 };
			Sch s = new Sch();
			s.ID = String.valueOf(i);
			s.Label = String.valueOf(i + 1);
			s.Enable = String.valueOf(d[0]);
			s.StartHr = String.valueOf(d[1]);
			s.StartMin = String.valueOf(d[2]);
			s.StopHr = String.valueOf(d[3]);
			s.StopMin = String.valueOf(d[4]);
			// Only the low seven bits are kept, so 0x85, for example, becomes 5.
			s.Repeat = String.valueOf(d[5] & 0x7f);
			SchLists.add(s);
			// For d = {49, 7, 5, 18, 30, ...} at index 0, the row reads "1  07:05 - 18:30  ON";
			// any enable byte other than 49 reads OFF.
			rows.add(String.format("%s  %02d:%02d - %02d:%02d  %s", s.Label, d[1], d[2], d[3], d[4], d[0] == 49 ? "ON" : "OFF"));
		}
		schlist.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	/** Writes the phone's clock to the plug: year (two digits), month, day, hour, minute, second. */
	public static void set_time() {
		Calendar c = Calendar.getInstance();
		// MONTH is zero-based, hence the +1, and the year keeps only its last two digits, so all
		// six values fit in a byte.
		byte[] now = { (byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
				(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) };
		stt_service.time_characteristic.setValue(now);
		if (stt_service.read_flag)
			syncflag = true;
		else
			stt_service.gattDevice.writeCharacteristic(stt_service.time_characteristic);
	}
}
