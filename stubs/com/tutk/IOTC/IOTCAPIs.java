/*
 * Stand-in for the TUTK IOTC API (the native SDK cannot be had). The P2P servers are not
 * reached: a UID connects when a StandInDevice answers to it on this machine, and the LAN search
 * lists those devices.
 */
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.List;

public class IOTCAPIs {
	public static final int IOTC_ER_NoERROR = 0;
	public static final int IOTC_ER_TIMEOUT = -13;
	public static final int IOTC_ER_NOT_INITIALIZED = -12;
	public static final int IOTC_ER_UNLICENSE = -10;

	static boolean initialized;
	static final List<StandInDevice> sessions = new ArrayList<StandInDevice>();

	static synchronized StandInDevice device(int sid) {
		return sid >= 0 && sid < sessions.size() ? sessions.get(sid) : null;
	}

	public static int IOTC_Initialize(int udpPort, String master1, String master2, String master3, String master4) {
		initialized = true;
		return IOTC_ER_NoERROR;
	}

	public static int IOTC_DeInitialize() {
		initialized = false;
		return IOTC_ER_NoERROR;
	}

	public static synchronized int IOTC_Connect_ByUID(String uid) {
		if (!initialized)
			return IOTC_ER_NOT_INITIALIZED;
		StandInDevice d = StandInDevice.byUid(uid);
		if (d == null)
			return IOTC_ER_UNLICENSE;
		sessions.add(d);
		return sessions.size() - 1;
	}

	public static int IOTC_Get_Nat_Type() {
		return 0;
	}

	public static void IOTC_Connect_Stop() {
	}

	/**
	 * This does nothing, unlike the SDK, which frees the session; here the SID keeps reaching its
	 * device.
	 */
	public static void IOTC_Session_Close(int sid) {
	}

	/** No raw session traffic comes from the stand-in: the read times out at once. */
	public static int IOTC_Session_Read(int sid, byte[] buf, int max, int timeoutMs, int channel) {
		return IOTC_ER_TIMEOUT;
	}

	public static int IOTC_Session_Write(int sid, byte[] buf, int len, int channel) {
		return len;
	}

	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] num, int timeoutMs) {
		List<StandInDevice> all = StandInDevice.all();
		st_LanSearchInfo[] found = new st_LanSearchInfo[all.size()];
		for (int i = 0; i < found.length; i++) {
			found[i] = new st_LanSearchInfo();
			found[i].UID = all.get(i).uid.getBytes();
			found[i].IP = "127.0.0.1".getBytes();
			found[i].port = 10000 + i;
		}
		num[0] = found.length;
		return found;
	}
}
