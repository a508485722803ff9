package com.example.avioctrldefine;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7F0200F3;
	}

	public static final class string {
		public string() {
		}

		public static final int app_name = 0x7F0A003C;
	}

	public static final class style {
		public style() {
		}

		public static final int AppBaseTheme = 0x7F090039;
		/**
		 * Application theme.
		 */
		public static final int AppTheme = 0x7F09003A;
	}
}
