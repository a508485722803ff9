/*
 * Holds a small scratch buffer for two native methods and names the key-selection values 1 to 29.
 * Both native methods take that buffer, a char array, an int and a mode, and return a char array.
 */
package com.zallania.tonyapi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ApowerNum {

	public ApowerNum() {
		// A direct buffer lets JNI code address its 8 bytes in place, and native byte order lays
		// out multi-byte values the way the native side reads them.
		mInfo = ByteBuffer.allocateDirect(Info_Size).order(ByteOrder.nativeOrder());
	}

	public native char[] ApowerNum00(ByteBuffer buf, char[] chs, int val, int mode);
	public native char[] ApowerNum01(ByteBuffer buf, char[] chs, int val, int mode);
	
	public final int keySel_Key1 = 1;
	public final int keySel_Key2 = 2;
	public final int keySel_Key3 = 3;
	public final int keySel_Key4 = 4;
	public final int keySel_Key5 = 5;
	public final int keySel_Key6 = 6;
	public final int keySel_Key7 = 7;
	public final int keySel_Key8 = 8;
	public final int keySel_Key9 = 9;
	public final int keySel_Key10 = 10;
	public final int keySel_Key11 = 11;
	public final int keySel_Key12 = 12;
	public final int keySel_Key13 = 13;
	public final int keySel_Key14 = 14;
	public final int keySel_Key15 = 15;
	public final int keySel_Key16 = 16;
	public final int keySel_Key17 = 17;
	public final int keySel_Key18 = 18;
	public final int keySel_Key19 = 19;
	public final int keySel_Key20 = 20;
	public final int keySel_Key21 = 21;
	public final int keySel_Key22 = 22;
	public final int keySel_Key23 = 23;
	public final int keySel_Key24 = 24;
	public final int keySel_Key25 = 25;
	public final int keySel_Key26 = 26;
	public final int keySel_Key27 = 27;
	public final int keySel_Key28 = 28;
	public final int keySel_Key29 = 29;
	
	public ByteBuffer mInfo;
	public static final int Info_Size = 8;

}
