/*
 * Stand-in for ShareSDK's title bar of its own pages: a back button (child 0), a divider
 * (child 1) and the title (child 2).
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {

	private final TextView tvTitle;

	public TitleLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		addView(new ImageView(context));
		addView(new ImageView(context));
		tvTitle = new TextView(context);
		addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public TextView getTvTitle() {
		return tvTitle;
	}
}
