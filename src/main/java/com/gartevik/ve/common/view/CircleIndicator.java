package com.gartevik.ve.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartevik.ve.R;

/**
 * Row of dots under a ViewPager, one per page; the dot of the page shown is the focused one.
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	public CircleIndicator(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Builds one dot per page of the pager's adapter, so the adapter must be set first. The
	 * indicator becomes the pager's page change listener.
	 */
	public void setViewPager(ViewPager viewPager) {
		removeAllViews();
		int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = i == 0 ? 0 : size;
			addView(new ImageView(getContext()), lp);
		}
		viewPager.setOnPageChangeListener(this);
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundResource(i == position
					? R.drawable.page_indicator_focused : R.drawable.page_indicator);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
