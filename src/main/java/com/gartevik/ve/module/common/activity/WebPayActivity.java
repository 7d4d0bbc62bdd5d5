package com.gartevik.ve.module.common.activity;

import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The site's payment page opened to spend a coupon: a WebActivity whose url carries the coupon id.
 */
public class WebPayActivity extends WebActivity {

	public static Intent getIntent(Context from, String url, String title, String couponId) {
		Intent intent = new Intent(from, WebPayActivity.class);
		try {
			intent.putExtra("url", url + (url.contains("?") ? "&" : "?") + "coupon_id="
					+ URLEncoder.encode(couponId == null ? "" : couponId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		intent.putExtra("title", title);
		return intent;
	}
}
