package com.gartevik.vecommon;

public final class R {
	public static final class raw
    {
		public static final int ringtone_sound=0x7f060002;
    }
	public static final class drawable {
		public static final int ic_launcher=0x7f020197; 
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f0b0003;
		public static final int AppTheme=0x7f0b007b;
	}
	 
}
