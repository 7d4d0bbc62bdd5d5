package com.gartevik.ve.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pattern checks for phone numbers and SMS codes.
 */
public class RegularUtil {

	/**
	 * A number in international form: "+", the country code and number, 7 to 15 digits in all.
	 */
	public static boolean matchPhone(String phone) {
		return phone != null && phone.matches("\\+[0-9]{7,15}");
	}

	/**
	 * The verification code in an SMS text: the first run of 4 to 6 digits standing alone, or ""
	 * when there is none.
	 */
	public static String getDynamicPassword(String text) {
		if (text == null) {
			return "";
		}
		Matcher matcher = Pattern.compile("(?<![0-9])[0-9]{4,6}(?![0-9])").matcher(text);
		return matcher.find() ? matcher.group() : "";
	}
}
