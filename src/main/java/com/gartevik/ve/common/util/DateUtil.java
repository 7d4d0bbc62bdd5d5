package com.gartevik.ve.common.util;

/**
 * Date display of server times. Formatting is DateUtils'; this class only names the two forms the
 * lists use.
 */
public class DateUtil {

	/**
	 * A server time in Unix seconds (e.g. "1500000000") as local "yyyy-MM-dd HH:mm".
	 */
	public static String formatGMTUnixTime(String seconds) {
		return DateUtils.unixTimeToFormatedString(seconds, null);
	}

	/**
	 * A time in milliseconds as local "yyyy-MM-dd HH:mm".
	 */
	public static String formatUnixTime(long millis) {
		return DateUtils.unixTimeToFormatedString(String.valueOf(millis / 1000), null);
	}
}
