/*
 * Shows a full-screen MySurfaceView with no title bar, after recording the display size in static
 * fields. gotomain replaces this activity with MainActivity.
 */
package spm285.apower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class Welcome extends Activity {
	/**
	 * Display width and height in pixels. They stay 0 until onCreate has run.
	 */
	public static int currentX = 0;
	public static int currentY = 0;

	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		currentX=dm.widthPixels;
		currentY=dm.heightPixels;

		MySurfaceView mview = new MySurfaceView(this);

		// full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(mview);
	}

	void gotomain()
	{
		final Intent mainIntent = new Intent(this,MainActivity.class);
		startActivity(mainIntent);
		// Finishing removes this screen from the back stack, so Back does not return to it.
		this.finish();
	}
}
