package com.gartevik.ve.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Assorted helpers for display values.
 */
public class Utils {

	/**
	 * Same as ToastUtil.showToast(String).
	 */
	public static void showToast(String text) {
		ToastUtil.showToast(text);
	}

	/**
	 * Null when the bytes are not an image.
	 */
	public static Bitmap Bytes2Bimap(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * dip to pixels, unrounded.
	 */
	public static float dip2Dimension(float dip, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * Milliseconds since 1970 as "yyyy-MM-dd HH:mm" in the local time zone.
	 */
	public static String getData(long time) {
		return getData("yyyy-MM-dd HH:mm", time);
	}

	public static String getData(String format, long time) {
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * An amount with thousands separators and two decimals, e.g. 1234.5 gives "1,234.50".
	 */
	public static String partitionKilobit(Double amount) {
		return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US)).format(amount);
	}

	/**
	 * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05"; same as DateUtils.getTime.
	 */
	public static String secToTime(int seconds) {
		return DateUtils.getTime(seconds);
	}

	/**
	 * Drops every character of a name that is not a letter, digit or space, in any script.
	 */
	public static String stringFilter(String text) {
		return text.replaceAll("[^\\p{L}\\p{M}\\p{N} ]", "");
	}
}
