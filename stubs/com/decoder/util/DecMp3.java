/* Stand-in for the native MP3 audio decoder, which cannot be had: it decodes nothing. */
package com.decoder.util;

public class DecMp3 {
	public static int Decode(byte[] in, int size, byte[] out) {
		return 0;
	}
}
