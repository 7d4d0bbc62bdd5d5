/*
 * Stand-in for ShareSDK's entry point (a sign-in and share service that no registry serves).
 * It hands out the three platforms the app names; none of them is installed or valid here, so
 * authorising and sharing through them report an error to their listener.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.line.Line;
import cn.sharesdk.vkontakte.VKontakte;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}

	public static void stopSDK() {
		context = null;
	}

	/**
	 * @return the platform of that name, or null for a name this stand-in does not know
	 */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (VKontakte.NAME.equals(name)) {
			return new VKontakte(context);
		} else if (Line.NAME.equals(name)) {
			return new Line(context);
		}
		return null;
	}
}
