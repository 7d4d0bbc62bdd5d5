/*
 * Stand-in for ShareSDK's WeChat platform. WeChat is not installed here, so, like every platform of
 * the stand-in, it is never valid and its actions end in an error.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
