/*
 * Stand-in for the TUTK RDT API (the native SDK cannot be had): a channel on a session is the
 * stand-in device that the session reached, so what is written is answered by that device.
 */
package com.tutk.IOTC;

public class RDTAPIs {
	public static final int RDT_ER_TIMEOUT = -10007;
	public static final int RDT_ER_INVALID_RDT_ID = -10008;

	public static int RDT_Initialize() {
		return 0;
	}

	public static int RDT_DeInitialize() {
		return 0;
	}

	public static int RDT_Create(int sid, int timeoutMs, int channel) {
		return IOTCAPIs.device(sid) == null ? RDT_ER_INVALID_RDT_ID : sid;
	}

	public static int RDT_Destroy(int rdt) {
		return 0;
	}

	public static int RDT_Write(int rdt, byte[] buf, int len) {
		StandInDevice d = IOTCAPIs.device(rdt);
		if (d == null)
			return RDT_ER_INVALID_RDT_ID;
		d.receive(buf, len);
		return len;
	}

	/** Waits up to timeoutMs for the device's next reply; a negative number on time-out. */
	public static int RDT_Read(int rdt, byte[] buf, int max, int timeoutMs) {
		StandInDevice d = IOTCAPIs.device(rdt);
		if (d == null)
			return RDT_ER_INVALID_RDT_ID;
		byte[] reply = d.nextReply(timeoutMs);
		if (reply == null)
			return RDT_ER_TIMEOUT;
		int n = Math.min(reply.length, max);
		System.arraycopy(reply, 0, buf, 0, n);
		return n;
	}
}
