/*
 * Stand-in for the native FFmpeg H.264/MPEG-4 decoder, which cannot be had: no decoder can be
 * made, so the camera's H.264 and MPEG-4 frames are not decoded (MJPEG frames still are).
 */
package com.android.codec.avc;

import java.nio.ByteBuffer;

public class FFmpegDecoder {
	public static final int CODEC_ID_H264 = 28;
	public static final int CODEC_ID_MPEG4 = 13;

	public static long create2(int maxWidth, int maxHeight, int bitsPerPixel, int threads, int codecId) {
		return -1;
	}

	public static int decodeToBuffer(long decoder, ByteBuffer in, int offset, int length, ByteBuffer out, int[] width, int[] height) {
		width[0] = height[0] = 0;
		return -1;
	}

	public static void destroy(long decoder) {
	}
}
