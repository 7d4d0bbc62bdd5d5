/*
 * Stand-in for ShareSDK's adapter of its authorisation page, which an app subclasses to dress
 * that page. Authorising fails at once here (no platform is installed), so no such page is ever
 * shown and nothing creates an adapter: the page's activity and title bar stay unset.
 */
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

	private Activity activity;
	private TitleLayout titleLayout;

	public void onCreate() {
	}

	public Activity getActivity() {
		return activity;
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}

	/**
	 * The stand-in page has no logo to hide.
	 */
	public void hideShareSDKLogo() {
	}
}
