/*
 * Shows one camera's live picture. onCreate finds the MyCamera in MainActivity.CameraList whose
 * UUID matches the "dev_uuid" extra, registers itself as that camera's listener and starts the
 * channel given in the extras. Each decoded Bitmap then replaces the monitor image, and onDestroy
 * unregisters and stops that same channel.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import stt.spm285.apower.R;

/**
 * The live view of one camera of the camera list (the extras name it): its decoded frames.
 */
public class LiveViewActivity extends Activity implements IRegisterIOTCListener {
	MyCamera mCamera;
	ImageView monitor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_view);
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.Title)).setText(extras.getString("dev_nickname"));
		monitor = (ImageView) findViewById(R.id.monitor);
		// If several cameras share the UUID, the last match wins, because the loop does not stop
		// early.
		for (MyCamera c : MainActivity.CameraList)
			if (c.getUUID().equals(extras.getString("dev_uuid")))
				mCamera = c;
		// Registering before start lets frames that arrive as soon as the channel opens reach this
		// listener.
		mCamera.registerIOTCListener(this);
		mCamera.start(extras.getInt("camera_channel"), extras.getString("view_acc"), extras.getString("view_pwd"));
	}

	@Override
	protected void onDestroy() {
		mCamera.unregisterIOTCListener(this);
		mCamera.stop(getIntent().getExtras().getInt("camera_channel"));
		super.onDestroy();
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, final Bitmap bmp) {
		// Frames arrive through the camera's callback, so runOnUiThread moves the view update onto
		// the UI thread; it runs at once when already there.
		runOnUiThread(new Runnable() {
			public void run() {
				monitor.setImageBitmap(bmp);
			}
		});
	}

	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameType, byte[] info, boolean isIFrame, int codecId) {
	}

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
