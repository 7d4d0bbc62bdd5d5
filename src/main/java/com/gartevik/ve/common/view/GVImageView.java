/*
 * Square chat image that starts with an upload placeholder on a black background and opens a
 * full-size viewer when tapped.
 */
package com.gartevik.ve.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gartevik.ve.R;
import com.gartevik.ve.module.user.UserGesturePhotoActivity;

/**
 * 聊天记录显示图片
 */
public class GVImageView extends VEImageView {
	
	public GVImageView(Context context) {
		super(context);
		initView();
	}

	public GVImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public GVImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		setImageResource(R.drawable.chat_upload_pic);
		setBackgroundColor(getResources().getColor(R.color.black));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// bigUrl and url are fields inherited from VEImageView; when there is no large
				// image URL, the normal one is opened instead.
				if (bigUrl == null) {
					bigUrl = url;
				}
				UserGesturePhotoActivity.open(context, bigUrl);
			}
		});
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to equal the measured width: a 300 px wide slot gets an EXACTLY 300
		// spec for both sides, which is then passed to the parent measure.
		setMeasuredDimension(
				getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				childWidthSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void loadFailed() {
		super.loadFailed();
		// Restores the placeholder after the parent's failure handling has run.
		setImageResource(R.drawable.chat_upload_pic);
	}
}
