/*
 * Shows the privacy screen, with its title taken from the regprivacy string. The back button
 * finishes the activity, returning to whatever started it. The right-hand button is made blank.
 */
package spm285.apower;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import stt.spm285.apower.R;

public class privacy extends Activity {
	Button rightbtn,backbtn;
	TextView thisTilte;
	/**
	 * Closes only this screen. Nothing is passed back to the caller.
	 */
	View.OnClickListener backbtnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	@Override 
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.privacy);	
		rightbtn = (Button) findViewById(R.id.Rightbtn);	
		backbtn = (Button) findViewById(R.id.Backbtn);	
		backbtn.setOnClickListener(backbtnOnClick);	
		thisTilte=(TextView)findViewById(R.id.Title);
		thisTilte.setText(getResources().getString(R.string.regprivacy));
		// The button takes up space without being visible.
		rightbtn.setBackgroundColor(Color.TRANSPARENT);
		rightbtn.setText("");
	}
}
