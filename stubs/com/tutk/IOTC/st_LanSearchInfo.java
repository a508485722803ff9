/* Stand-in for the TUTK IOTC SDK's LAN search result (the native SDK cannot be had). */
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID;
	public byte[] IP;
	public int port;
}
