/*
 * Robolectric tests of the camera dashboard flow. @Before registers two cameras and two devices,
 * adds both cameras through the camera screen's form, and opens dashboard_test from the intent
 * that the dashboard button starts. One test follows the camera tile into LiveViewActivity and
 * checks the frames it gets. The other checks the plug and sensor tiles and that destroying the
 * dashboard ends the session, and @After backs out and empties the device and camera registries
 * and the static lists.
 */
package com.tutk.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spm285.apower.DeviceScreens.until;

import java.io.File;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.tutk.IOTC.StandInCamera;
import com.tutk.IOTC.StandInDevice;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.api.CommApis;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import spm285.apower.DeviceScreens;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class CameraDashboardTest {
	/**
	 * PLUG is the same id that the camera screen's dashboard button puts in its record.
	 */
	static final String PLUG = "CU4NH1MYUGA6HH9WS8ZJ", SENSOR = "EUJ5L9X6LSUPGH9WW8N1", CAMERA = "STANDINCAMERA0000001";
	StandInCamera camera;
	ActivityController<dashboard_test> boardScreen;
	dashboard_test board;

	@Before
	public void devices() throws Exception {
		// DeviceScreens.DATA is created first, so it exists before any screen is built.
		new File(DeviceScreens.DATA).mkdirs();
		camera = new StandInCamera(CAMERA, "admin", "888888");
		new StandInCamera("STANDINCAMERA0000002", "admin", "123456");
		// These status values are the ones the tile checks below expect to see as 110 and 25.0℃.
		new StandInDevice(PLUG).status.put("SmardoType", 0).put("V", "110500").put("I", "100").put("W", "100").put("E", "1");
		new StandInDevice(SENSOR).status.put("SmardoType", 2).put("D2", "2500").put("D3", "5000").put("D1", "10");
		// The camera screen as the add-device menu opens it: two cameras added through its form.
		MainActivity cameras = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("smardotype", 5)).setup().get();
		add(cameras, "Door", CAMERA, "888888");
		add(cameras, "Yard", "STANDINCAMERA0000002", "123456");
		ListView list = (ListView) cameras.findViewById(R.id.camera_list);
		// Each add reloads the list, so two adds give two rows in _id order, with the first camera
		// first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Door  " + CAMERA, list.getAdapter().getItem(0));
		cameras.findViewById(R.id.camera_dashboard).performClick();
		// The dashboard is built from the exact intent the button started, so it carries the
		// "Asmardo" record.
		boardScreen = Robolectric.buildActivity(dashboard_test.class, shadowOf(cameras).getNextStartedActivity()).setup();
		board = boardScreen.get();
	}

	static void add(MainActivity cameras, String name, String uid, String pwd) {
		((EditText) cameras.findViewById(R.id.camera_name)).setText(name);
		((EditText) cameras.findViewById(R.id.camera_uid)).setText(uid);
		((EditText) cameras.findViewById(R.id.camera_pwd)).setText(pwd);
		cameras.findViewById(R.id.camera_add).performClick();
	}

	@After
	public void close() {
		// The dashboard gets the back key first, while its devices are still registered.
		board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StandInDevice.removeAll();
		StandInCamera.removeAll();
		// The lists are static, so they keep their cameras across tests unless emptied here.
		MainActivity.DeviceList.clear();
		MainActivity.CameraList.clear();
		DeviceScreens.release(PLUG);
	}

	@Test
	public void cameraTileOpensTheLiveViewWhichShowsDecodedFrames() throws Exception {
		board.findViewById(R.id.img).performClick();
		// The tile starts the live view for a result, and its intent names the first camera added.
		Intent live = shadowOf(board).getNextStartedActivityForResult().intent;
		assertEquals(CAMERA, live.getStringExtra("dev_uid"));
		ActivityController<LiveViewActivity> c = Robolectric.buildActivity(LiveViewActivity.class, live).setup();
		// Every frame the camera's listeners get is a whole picture, key frames included.
		List<Boolean> frames = new CopyOnWriteArrayList<Boolean>();
		// Frames are recorded in a CopyOnWriteArrayList, so callbacks can add to it while the
		// waits below read it.
		c.get().mCamera.registerIOTCListener(new IRegisterIOTCListener() {
			public void receiveFrameData(Camera cam, int avChannel, Bitmap bmp) {
				frames.add(bmp != null && !bmp.isRecycled());
			}
			public void receiveFrameDataForMediaCodec(Camera cam, int avChannel, byte[] buf, int length, int frameType, byte[] info, boolean isIFrame, int codecId) {
			}
			public void receiveFrameInfo(Camera cam, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
			}
			public void receiveSessionInfo(Camera cam, int resultCode) {
			}
			public void receiveChannelInfo(Camera cam, int avChannel, int resultCode) {
			}
			public void receiveIOCtrlData(Camera cam, int avChannel, int avIOCtrlMsgType, byte[] data) {
			}
		});
		ImageView monitor = (ImageView) c.get().findViewById(R.id.monitor);
		// The monitor must hold a real bitmap, and the camera must have sent more than two frames,
		// before the recorded frames are counted.
		until(() -> monitor.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) monitor.getDrawable()).getBitmap() != null
				&& camera.frames > 2);
		until(() -> frames.size() > 3);
		// A single null or recycled bitmap among the recorded frames fails the test.
		assertFalse(frames.contains(false));
		// Destroying runs onDestroy, which unregisters the live view and stops its channel.
		c.destroy();
	}

	@Test
	public void plugTileShowsTheVoltageAndSensorTileTheTemperature() throws Exception {
		// Offline, a tap sets up no connection, and the tile waits.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) board.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The current network is saved so it can be restored after the offline tap.
		NetworkInfo online = ((ConnectivityManager) board.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		board.findViewById(R.id.twolay).performClick();
		network.setActiveNetworkInfo(online);
		board.findViewById(R.id.twolay).performClick();
		ArcProgress arc = (ArcProgress) board.findViewById(R.id.arc_progress);
		// The arc is awaited because its value arrives only after the tile polls the plug.
		until(() -> arc.getProgress() == 110);
		board.findViewById(R.id.threelay).performClick();
		TextView temp = (TextView) board.findViewById(R.id.temptxt);
		until(() -> temp.getText().toString().startsWith("25.0\u2103"));
		// The sensor's weather picture must be visible once the temperature shows.
		assertTrue(board.findViewById(R.id.weatherimg3).getVisibility() == View.VISIBLE);
		boardScreen.destroy(); // closed by the system while the tile polls: its session ends
		// m_nSID is -1 once the session has ended.
		assertEquals(-1, CommApis.m_nSID);
	}
}
