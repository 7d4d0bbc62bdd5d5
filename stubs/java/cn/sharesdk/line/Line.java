/*
 * Stand-in for ShareSDK's LINE platform. LINE is not installed here, so, like every platform of
 * the stand-in, it is never valid and its actions end in an error.
 */
package cn.sharesdk.line;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Line extends Platform {

	public static final String NAME = "Line";

	public Line(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
