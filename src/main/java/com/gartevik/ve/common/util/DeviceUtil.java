package com.gartevik.ve.common.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Device facts that need a Context.
 */
public class DeviceUtil {

	/**
	 * The user agent of the system WebView; the system's http agent when no WebView is installed.
	 */
	public static String getWebViewUserAgent(Context context) {
		try {
			return WebSettings.getDefaultUserAgent(context);
		} catch (Exception e) {
			return System.getProperty("http.agent");
		}
	}
}
