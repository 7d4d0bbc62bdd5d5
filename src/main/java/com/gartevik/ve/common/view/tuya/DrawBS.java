package com.gartevik.ve.common.view.tuya;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

/**
 * One stroke on the drawing board: the touch events build its path, draw paints it with its paint.
 * TuyaView keeps the strokes as DrawBS and tells the pen (DrawScrawl) from the eraser (DrawPath) by
 * their class.
 */
public abstract class DrawBS {

	protected Paint paint;
	protected Path path;

	/** Pen colour that new strokes take; TuyaView.setColorTool changes it. */
	public static int color = 0xFF000000;

	public abstract void onTouchDown(Point position);

	public abstract void onTouchMove(Point position);

	public abstract void onTouchUp(Point position);

	public abstract void draw(Canvas canvas);
}
