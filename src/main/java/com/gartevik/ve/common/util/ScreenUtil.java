package com.gartevik.ve.common.util;

import android.content.Context;

/**
 * Screen size; the same as ViewUtil.getScreenWidth.
 */
public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return ViewUtil.getScreenWidth(context);
	}
}
