package com.tutk.P2PCam264;

import android.app.Activity;
import android.os.Bundle;

import stt.spm285.apower.R;

/**
 * The camera list screen that the add-device menu opens for cameras.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_main);
	}
}
