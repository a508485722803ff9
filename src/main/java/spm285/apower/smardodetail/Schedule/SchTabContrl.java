/*
 * Opens the device schedule tabs. tab attaches a click listener to each tab button that starts
 * this package's ScheduleVC or TimerVC, whichever that button is given.
 */
package spm285.apower.smardodetail.Schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import stt.spm285.apower.R;

/**
 * The device's schedule and timer: two tabs, each opening its screen.
 */
public class SchTabContrl extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sch_tabs);
		tab(R.id.tab_schedule, ScheduleVC.class);
		tab(R.id.tab_timer, TimerVC.class);
	}

	void tab(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SchTabContrl.this, screen));
			}
		});
	}
}
