package com.gartevik.ve.common.util.share;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.line.Line;
import cn.sharesdk.vkontakte.VKontakte;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * What OnekeyShare collected, and how it is shown and shared: the platform page in the screen's
 * orientation, then the share through the platform picked there.
 */
public class OnekeyShareThemeImpl {

	/** The platforms the app shares to. */
	private static final String[] PLATFORMS = { Wechat.NAME, VKontakte.NAME, Line.NAME };

	/** Every share here goes out at once: there is no editing page that silent could skip. */
	boolean silent;
	String title;
	String text;
	String url;
	boolean disableSSO;
	ShareContentCustomizeCallback customizeCallback;
	PlatformActionListener callback;

	void show(Context context) {
		ArrayList<Object> platforms = new ArrayList<Object>();
		for (String name : PLATFORMS) {
			Platform platform = ShareSDK.getPlatform(name);
			if (platform != null) {
				platforms.add(platform);
			}
		}
		PlatformPage page;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			page = new PlatformPageLand(this);
		} else {
			page = new PlatformPagePort(this);
		}
		page.show(context, platforms);
	}

	/**
	 * Shares through one platform: the collected content, changed for that platform by the
	 * customize callback, with the result going to the callback.
	 */
	void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		params.setUrl(url);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		platform.SSOSetting(disableSSO);
		platform.setPlatformActionListener(callback);
		platform.share(params);
	}
}
