package com.gartevik.ve.common.util.share;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * 一键分享: collects what to share, then show() opens the page of platforms; the platform picked
 * there shares it and reports to the callback.
 */
public class OnekeyShare {

	private final OnekeyShareThemeImpl impl = new OnekeyShareThemeImpl();

	/** Share at once after a platform is picked, without an editing page. */
	public void setSilent(boolean silent) {
		impl.silent = silent;
	}

	public void setTitle(String title) {
		impl.title = title;
	}

	public void setText(String text) {
		impl.text = text;
	}

	public void setUrl(String url) {
		impl.url = url;
	}

	/** Authorise through the platform's web page rather than its installed app. */
	public void disableSSOWhenAuthorize() {
		impl.disableSSO = true;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		impl.customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		impl.callback = callback;
	}

	public void show(Context context) {
		impl.show(context);
	}
}
