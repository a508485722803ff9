/*
 * Serializable value holder for one WiFi network, passed between the list and detail screens as an
 * Intent extra.
 */
package spm285.apower.smardodetail.network;

import java.io.Serializable;

public class WiFi_apcli implements Serializable
{
	public String ssid;
	public String security;
	public String authmode;
	public String encrytype;
	public String channel;
	public String signal;
	public String passwd;
	
	/**
	 * Copies all seven fields by reference.
	 */
	public void copy(WiFi_apcli src)
	{
		ssid=src.ssid;
		security=src.security;
		authmode=src.authmode;
		encrytype=src.encrytype;
		channel=src.channel;
		signal=src.signal;
		passwd=src.passwd;
	}
}
