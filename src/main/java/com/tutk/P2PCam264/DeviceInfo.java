package com.tutk.P2PCam264;

import android.graphics.Bitmap;

/**
 * One camera of the camera DB, as the camera screens show and connect it.
 */
public class DeviceInfo {
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public int ChannelIndex;
	public boolean ShowTipsForFormatSDCard;

	/**
	 * Plain holder: the public fields are set once here from the arguments as given, with no null
	 * or empty checks.
	 */
	public DeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAccount, String viewPassword, String status,
			int eventNotification, int channelIndex, Bitmap snapshot) {
		UUID = uuid;
		NickName = nickName;
		UID = uid;
		View_Account = viewAccount;
		View_Password = viewPassword;
		Status = status;
		ChannelIndex = channelIndex;
	}
}
