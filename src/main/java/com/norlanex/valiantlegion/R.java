package com.norlanex.valiantlegion;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static int ic_stat_gcm = 0x7f020000;

	}

	public static final class string {
		public static int app_name = 0x7f030000;
		public static int gcm_registered = 0x7f030001;
		public static int gcm_unregistered = 0x7f030002;
		public static int gcm_message = 0x7f030003;
		public static int gcm_error = 0x7f030004;
		public static int gcm_recoverable_error = 0x7f030005;
		public static int gcm_deleted = 0x7f030006;
	}
}
