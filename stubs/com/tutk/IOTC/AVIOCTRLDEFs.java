/* Stand-in for the TUTK camera SDK's IO-control definitions: the requests the app sends. */
package com.tutk.IOTC;

import java.util.TimeZone;

public class AVIOCTRLDEFs {
	/** The requests for the camera's streams, device info and audio format carry a reserved 8-byte body. */
	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	/** The phone's time zone: its offset from GMT in minutes, little endian. */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			int minutes = TimeZone.getDefault().getRawOffset() / 60000;
			return new byte[] { (byte) minutes, (byte) (minutes >> 8), (byte) (minutes >> 16), (byte) (minutes >> 24) };
		}
	}
}
