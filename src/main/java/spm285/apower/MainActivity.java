/*
 * Builds the main menu. tab wires each tab button to start its screen with a plain Intent, and the
 * help button opens a dialog listing the help topics, whose chosen index is passed on to helpimg.
 */
package spm285.apower;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import spm285.apower.addsmardo.addSmardoVC;
import spm285.apower.alertmsg.alertMsg;
import spm285.apower.help.helpimg;
import stt.spm285.apower.R;

/**
 * The hub that Welcome and register2 open: one tab button for each main screen.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tab(R.id.tab_dashboard, Dashboard.class);
		tab(R.id.tab_add, addSmardoVC.class);
		tab(R.id.tab_alert, alertMsg.class);
		tab(R.id.tab_register, register.class);
		tab(R.id.tab_privacy, privacy.class);
		tab(R.id.tab_terms, termofuse.class);
		findViewById(R.id.tab_help).setOnClickListener(help_event);
	}

	/**
	 * screen is final so the click listener can capture it, and each call sets one listener on the
	 * view with that id.
	 */
	void tab(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
			}
		});
	}

	// helpimg shows one of six pictures, chosen by the "position" extra.
	View.OnClickListener help_event = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(MainActivity.this).setTitle(R.string.about)
					.setItems(R.array.help_topics, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the zero-based index of the tapped item in
							// R.array.help_topics, so the first topic sends position 0.
							startActivity(new Intent(MainActivity.this, helpimg.class).putExtra("position", which));
						}
					}).show();
		}
	};
}
