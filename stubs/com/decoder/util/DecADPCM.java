/* Stand-in for the native ADPCM audio decoder, which cannot be had: it yields silence. */
package com.decoder.util;

public class DecADPCM {
	public static int Decode(byte[] in, int size, byte[] out) {
		java.util.Arrays.fill(out, (byte) 0);
		return out.length;
	}
}
