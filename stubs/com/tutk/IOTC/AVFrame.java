/* Stand-in for the TUTK AV SDK's media frame (the native SDK cannot be had). */
package com.tutk.IOTC;

public class AVFrame {
	public static final short MEDIA_CODEC_VIDEO_MPEG4 = 76;
	public static final short MEDIA_CODEC_VIDEO_H264 = 78;
	public static final short MEDIA_CODEC_VIDEO_MJPEG = 79;
	public static final short MEDIA_CODEC_AUDIO_ADPCM = 139;
	public static final short MEDIA_CODEC_AUDIO_PCM = 140;
	public static final short MEDIA_CODEC_AUDIO_SPEEX = 141;
	public static final short MEDIA_CODEC_AUDIO_MP3 = 142;
	public static final short MEDIA_CODEC_AUDIO_G726 = 143;
	public static final short MEDIA_CODEC_AUDIO_G711U = 137;
	public static final short MEDIA_CODEC_AUDIO_G711A = 138;

	public byte[] frmData;
	private final short codecId;
	private final boolean iFrame;
	private final long timeStamp;
	private final byte flags;
	private static final int[] RATES = { 8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000 };

	/** flags: bit 0 stereo, bit 1 16-bit samples, bits 2-5 the sample rate's index. */
	public AVFrame(short codecId, byte[] data, boolean iFrame, long timeStamp, byte flags) {
		// Fields are taken as given; the SDK's frame parses codec, flags and timestamp from a
		// received frame header.
		this.codecId = codecId;
		this.frmData = data;
		this.iFrame = iFrame;
		this.timeStamp = timeStamp;
		this.flags = flags;
	}

	public short getCodecId() {
		return codecId;
	}

	public boolean isIFrame() {
		return iFrame;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getFrmSize() {
		return frmData == null ? 0 : frmData.length;
	}

	public byte getFlags() {
		return flags;
	}

	public int getSamplerate(byte flags) {
		return RATES[Math.min((flags >> 2) & 0x0f, RATES.length - 1)];
	}
}
