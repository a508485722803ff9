/* Stand-in for the native G.726/G.711 audio decoders, which cannot be had: they decode nothing. */
package com.decoder.util;

public class DecG726 {
	public static int g726_decode(byte[] in, int size, byte[] out, long[] outSize) {
		outSize[0] = 0;
		return 0;
	}

	public static int g711_decode(byte[] out, byte[] in, int size, int law) {
		return 0;
	}
}
