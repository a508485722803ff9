/*
 * Stand-in for a P2P IP camera (a device): it answers to one UID and viewer account, and streams
 * MJPEG video (a frame counter drawn on a plain picture) and 8 kHz 16-bit PCM audio (a tone).
 * A run or a test makes it; Camera takes its frames.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInCamera {
	static final int FPS = 10;
	private static final Map<String, StandInCamera> cameras = new LinkedHashMap<String, StandInCamera>();
	public final String uid, account, password;
	/** Frames sent so far. */
	public volatile int frames;
	private long start = System.currentTimeMillis();

	public StandInCamera(String uid, String account, String password) {
		this.uid = uid;
		this.account = account;
		this.password = password;
		synchronized (cameras) {
			cameras.put(uid, this);
		}
	}

	static StandInCamera byUid(String uid) {
		synchronized (cameras) {
			return cameras.get(uid);
		}
	}

	public static void removeAll() {
		synchronized (cameras) {
			cameras.clear();
		}
	}

	boolean accept(String viewAccount, String viewPassword) {
		return account.equals(viewAccount) && password.equals(viewPassword);
	}

	/** The answer to an IO control: the request's own bytes. */
	byte[] ioctrl(int type, byte[] data) {
		// A real camera answers with the reply's own layout. Here the request's bytes come back
		// unchanged, such as the 8 reserved bytes.
		return data;
	}

	/** One video frame and one tenth of a second of sound. */
	void nextFrames(AVFrameQueue video, AVFrameQueue audio) {
		long now = System.currentTimeMillis() - start;
		Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(picture);
		c.drawColor(Color.rgb(30, 90, 160));
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(28);
		c.drawText(String.valueOf(frames), 20, 70, p);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		// Each MJPEG frame is a whole picture, so each is a key frame.
		video.addLast(new AVFrame(AVFrame.MEDIA_CODEC_VIDEO_MJPEG, jpeg.toByteArray(), true, now, (byte) 0));
		byte[] pcm = new byte[1600];
		for (int i = 0; i < pcm.length / 2; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		audio.addLast(new AVFrame(AVFrame.MEDIA_CODEC_AUDIO_PCM, pcm, false, now, (byte) 0x02));
		frames++;
	}
}
