package com.gartevik.ve.common.view.ring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Horizontal progress bar: the view's background is the track, filled from the left in the fill
 * colour up to the percent (0 to 1). Animated through its "percent" property.
 */
public class MagicProgressBar extends View implements ISmoothTarget {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float percent;
	private ObjectAnimator smoothAnimator;

	public MagicProgressBar(Context context) {
		super(context);
		fillPaint.setColor(Color.BLUE);
	}

	public MagicProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setColor(Color.BLUE);
	}

	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	@Override
	public float getPercent() {
		return percent;
	}

	@Override
	public void setPercent(float percent) {
		this.percent = Math.max(0, Math.min(percent, 1));
		invalidate();
	}

	@Override
	public void setSmoothPercent(float percent) {
		// A whole bar takes 1 s, so a move from 0.2 to 0.7 takes 500 ms.
		setSmoothPercent(percent, (long) (Math.abs(percent - this.percent) * 1000));
	}

	@Override
	public void setSmoothPercent(float percent, long duration) {
		if (smoothAnimator != null) {
			smoothAnimator.cancel();
		}
		smoothAnimator = ObjectAnimator.ofFloat(this, "percent", this.percent, percent);
		smoothAnimator.setDuration(duration);
		smoothAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth() * percent, getHeight(), fillPaint);
	}
}
