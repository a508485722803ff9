/* Stand-in for the TUTK AV SDK's media channel: one AV channel of a camera session, its frame queues and decode state. */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public class MediaChannel {
	public final AVFrameQueue VideoFrameQueue = new AVFrameQueue();
	public final AVFrameQueue audioQueue = new AVFrameQueue();
	public final int index;
	public int decoderIndex = -1;
	public int decodedCount;
	public Bitmap lastBitmap;
	private final int sessionId;

	MediaChannel(int sessionId, int index) {
		this.sessionId = sessionId;
		this.index = index;
	}

	public int getSessionId() {
		return sessionId;
	}
}
