package com.gartevik.vehttpcommon;

public final class R {
	public static final class drawable {
		public static final int tip_bg=0x7f020247; 
		public static final int ic_launcher=0x7f020197; 
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f0b0003;
		public static final int AppTheme=0x7f0b007b;
	}
	public static final class string {
	    public static final int app_name=0x7f07001e; 
	}
}
