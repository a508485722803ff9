package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spm285.apower.DeviceScreens.until;

import android.content.ContentValues;
import java.io.File;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.tutk.IOTC.StandInCamera;
import com.tutk.IOTC.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import spm285.apower.DeviceScreens;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class CameraDashboardTest {
	static final String PLUG = "CU4NH1MYUGA6HH9WS8ZJ", SENSOR = "EUJ5L9X6LSUPGH9WW8N1", CAMERA = "STANDINCAMERA0000001";
	StandInCamera camera;
	dashboard_test board;

	@Before
	public void devices() throws Exception {
		new File(DeviceScreens.DATA).mkdirs();
		camera = new StandInCamera(CAMERA, "admin", "888888");
		SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("dev_nickname", "Door");
		row.put("dev_uid", CAMERA);
		row.put("view_acc", "admin");
		row.put("view_pwd", "888888");
		row.put("camera_channel", 0);
		db.insert("device", null, row);
		db.close();
		new StandInDevice(PLUG).status.put("SmardoType", 0).put("V", "25000").put("I", "100").put("W", "100").put("E", "1");
		new StandInDevice(SENSOR).status.put("SmardoType", 2).put("D2", "2500").put("D3", "5000").put("D1", "10");
		spm285.apower.sensor.SmardoTypeField record = new spm285.apower.sensor.SmardoTypeField();
		record.SmardoTypeField(PLUG, "127.0.0.1", "0");
		board = Robolectric.buildActivity(dashboard_test.class, new Intent().putExtra("Asmardo", record)).setup().get();
	}

	@After
	public void close() {
		board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StandInDevice.removeAll();
		StandInCamera.removeAll();
		MainActivity.DeviceList.clear();
		MainActivity.CameraList.clear();
		DeviceScreens.release(PLUG);
	}

	@Test
	public void cameraTileOpensTheLiveViewWhichShowsDecodedFrames() throws Exception {
		board.findViewById(R.id.img).performClick();
		Intent live = shadowOf(board).getNextStartedActivityForResult().intent;
		assertEquals(CAMERA, live.getStringExtra("dev_uid"));
		ActivityController<LiveViewActivity> c = Robolectric.buildActivity(LiveViewActivity.class, live).setup();
		ImageView monitor = (ImageView) c.get().findViewById(R.id.monitor);
		until(() -> monitor.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) monitor.getDrawable()).getBitmap() != null
				&& camera.frames > 2);
		c.destroy();
	}

	@Test
	public void plugTileShowsTheVoltageAndSensorTileTheTemperature() throws Exception {
		board.findViewById(R.id.twolay).performClick();
		ArcProgress arc = (ArcProgress) board.findViewById(R.id.arc_progress);
		until(() -> arc.getProgress() == 25);
		board.findViewById(R.id.threelay).performClick();
		TextView temp = (TextView) board.findViewById(R.id.temptxt);
		until(() -> temp.getText().toString().startsWith("25.0"));
		assertTrue(board.findViewById(R.id.weatherimg3).getVisibility() == View.VISIBLE);
	}
}
