/* Stand-in for the TUTK AV SDK's frame queue (the native SDK cannot be had). */
package com.tutk.IOTC;

import java.util.LinkedList;

public class AVFrameQueue {
	private final LinkedList<AVFrame> frames = new LinkedList<AVFrame>();

	public synchronized int getCount() {
		return frames.size();
	}

	public synchronized AVFrame pop() {
		return frames.poll();
	}

	public synchronized void addLast(AVFrame frame) {
		frames.addLast(frame);
	}
}
