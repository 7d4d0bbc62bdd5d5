/*
 * Stand-in for ShareSDK's VK platform. VK is not installed here, so, like every platform of
 * the stand-in, it is never valid and its actions end in an error.
 */
package cn.sharesdk.vkontakte;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class VKontakte extends Platform {

	public static final String NAME = "VKontakte";

	public VKontakte(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
