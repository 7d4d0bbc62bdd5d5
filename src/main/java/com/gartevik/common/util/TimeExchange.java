package com.gartevik.common.util;

import java.util.Date;

/**
 * Converts dates to Unix timestamps in seconds, the form the servers use.
 */
public class TimeExchange {

	/**
	 * Seconds since 1970-01-01 UTC as text, e.g. "1500000000".
	 */
	public static String DateToTimestamp(Date date) {
		return String.valueOf(date.getTime() / 1000);
	}

	public static int DateToTimestampInt(Date date) {
		return (int) (date.getTime() / 1000);
	}
}
