/*
 * Stand-in for the TUTK camera SDK's Camera (the native SDK cannot be had). A session reaches the
 * StandInCamera that answers to the UID; start() opens an AV channel whose frames the camera feeds
 * to the project's own VideoDecodeThread and AudioDecodeThread, which hand bitmaps to the
 * listeners and samples to the audio track.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;

public class Camera {
	public interface SnapshotListener {
		void OnSnapshotComplete();
	}

	private static int nextSession;
	final Object decoderLock = new Object();
	final List<IRegisterIOTCListener> listeners = new ArrayList<IRegisterIOTCListener>();
	int decodedFrames, displayedFrames, nFlow_total_FPS_count, nFlow_total_FPS_count_noClear;
	boolean mEnableDither, snapshotPending, audioMuted;
	Bitmap snapshotBitmap;
	SnapshotListener snapshotListener;
	AudioTrack audioTrack;
	private StandInCamera device;
	private int sessionId = -1;
	private MediaChannel channel;
	private VideoDecodeThread video;
	private AudioDecodeThread audio;
	private Thread feeder;

	public static int init() {
		return 0;
	}

	public static int uninit() {
		return 0;
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** The session's result: 1 connecting, 2 connected, 8 failed (no camera answers to the UID). */
	public void connect(String uid) {
		device = StandInCamera.byUid(uid);
		sessionId = device == null ? -1 : nextSession++;
		// The listeners are called at once on the caller's thread; the SDK's Camera connects on
		// its own thread and reports later.
		int result = device == null ? 8 : 2;
		synchronized (listeners) {
			for (IRegisterIOTCListener l : listeners)
				l.receiveSessionInfo(this, result);
		}
	}

	/** Opens AV channel avChannel with the viewer account and starts decoding its frames. */
	public void start(int avChannel, String viewAccount, String viewPassword) {
		if (device == null || channel != null)
			return;
		final boolean allowed = device.accept(viewAccount, viewPassword);
		synchronized (listeners) {
			for (IRegisterIOTCListener l : listeners)
				l.receiveChannelInfo(this, avChannel, allowed ? 2 : 4);
		}
		if (!allowed)
			return;
		channel = new MediaChannel(sessionId, avChannel);
		video = new VideoDecodeThread(this, channel);
		audio = new AudioDecodeThread(this, channel);
		video.start();
		audio.start();
		final MediaChannel ch = channel;
		feeder = new Thread() {
			@Override
			public void run() {
				while (!isInterrupted()) {
					device.nextFrames(ch.VideoFrameQueue, ch.audioQueue);
					try {
						Thread.sleep(1000 / StandInCamera.FPS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		feeder.start();
	}

	public void stop(int avChannel) {
		if (channel == null)
			return;
		feeder.interrupt();
		video.stopDecoding();
		audio.stopDecoding();
		channel = null;
	}

	public void disconnect() {
		stop(0);
		device = null;
		sessionId = -1;
	}

	/** Sends an IO control; the camera answers with the reply type (the request type + 1). */
	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		if (device == null)
			return;
		byte[] reply = device.ioctrl(type, data);
		synchronized (listeners) {
			for (IRegisterIOTCListener l : listeners)
				l.receiveIOCtrlData(this, avChannel, type + 1, reply);
		}
	}

	boolean initAudioCodec(int sampleRate, int channel, int quality, short codecId) {
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				channel == 0 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
				quality == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,
				AudioTrack.getMinBufferSize(sampleRate, channel == 0 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
						quality == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT),
				AudioTrack.MODE_STREAM);
		audioTrack.play();
		return true;
	}

	void releaseAudioCodec(short codecId) {
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}

	boolean consumeSnapshot(Bitmap bmp) {
		return snapshotListener != null;
	}

	void resetSnapshot() {
		snapshotPending = false;
	}
}
