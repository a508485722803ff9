package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import stt.spm285.apower.R;

/**
 * The camera screen that the add-device menu opens: it holds the camera list (from the camera DB)
 * and opens the camera dashboard.
 */
public class MainActivity extends Activity {
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_main);
		findViewById(R.id.camera_dashboard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, dashboard_test.class));
			}
		});
	}
}
