/* Stand-in for the native Speex audio decoder, which cannot be had: it yields silence. */
package com.decoder.util;

public class DecSpeex {
	public static int Decode(byte[] in, int size, short[] out) {
		java.util.Arrays.fill(out, (short) 0);
		return out.length;
	}
}
