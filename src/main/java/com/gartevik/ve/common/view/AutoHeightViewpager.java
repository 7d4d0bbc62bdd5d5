package com.gartevik.ve.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that wraps its height around the tallest page, so it can sit in a wrap_content layout.
 */
public class AutoHeightViewpager extends ViewPager {

	public AutoHeightViewpager(Context context) {
		super(context);
	}

	public AutoHeightViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Before the adapter has added any page the pager keeps the height it is given.
		if (height > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
