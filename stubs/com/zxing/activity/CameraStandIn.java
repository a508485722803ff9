/* Stand-in for the phone's camera (a device): a run or a test sets the picture it takes. */
package com.zxing.activity;

import android.graphics.Bitmap;

public class CameraStandIn {
	public static Bitmap picture;

	static Bitmap takePicture() {
		return picture;
	}
}
