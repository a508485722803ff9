package com.tutk.P2PCam264;

import com.tutk.IOTC.Camera;

/**
 * A camera of the camera list: its name, UID and viewer account, and a UUID that names it in the
 * app.
 */
public class MyCamera extends Camera {
	public int LastAudioMode;
	public final String mName, mUID, mAcc, mPwd;
	/**
	 * A fresh random UUID per instance; it is not saved, so it changes on every construction.
	 */
	private final String mUUID = java.util.UUID.randomUUID().toString();

	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
		mAcc = acc;
		mPwd = pwd;
	}

	public String getUUID() {
		return mUUID;
	}
}
