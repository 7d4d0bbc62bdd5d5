package com.gartevik.ve.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Round avatar: a VEImageView drawn inside a circle, with an optional ring around it.
 */
public class RDImageView extends VEImageView {

	private final Path clipPath = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float borderWidth = 0;

	public RDImageView(Context context) {
		super(context);
		init();
	}

	public RDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RDImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * Sets the ring drawn around the photo.
	 * 
	 * @param color
	 *            ring colour
	 * @param width
	 *            ring width in px; 0 draws no ring
	 * @param isDash
	 *            true draws the ring dashed
	 */
	public void setBorder(int color, float width, boolean isDash) {
		borderWidth = width;
		borderPaint.setColor(color);
		borderPaint.setStrokeWidth(width);
		borderPaint.setPathEffect(isDash ? new DashPathEffect(new float[] { width * 2, width }, 0) : null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// The ring lies inside the circle, so it is not cut by the view's bounds.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2, borderPaint);
		}
	}
}
