/*
 * Records a touch stroke into a Path and paints it as a thin, anti-aliased line in the inherited
 * color field. Point-based onTouchDown/Move/Up reset the path for each stroke, while float-based
 * touch_start/move/up append to it. Both sets share the last point in mX/mY, and onTouchUp or
 * touch_up joins that point with a final line, since the curves end at midpoints.
 */
package com.gartevik.ve.common.view.tuya;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.util.Utils;

/**
 * 涂鸦  画画  画涂鸦
 *
 */
public class DrawScrawl extends DrawBS {

    private float mX;
    private float mY;

    public DrawScrawl(int penMode) {
        init();
    }

    public DrawScrawl() {
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is 1.5 dip, converted by Utils.dip2Dimension with the application
        // instance.
        float strock = Utils.dip2Dimension(1.5f,VEApplication.getInstance());
        paint.setStrokeWidth(strock);
        paint.setColor(color);
        paint.setAntiAlias(true);
        path = new Path();
    }

    public void onTouchDown(Point position) {
        path.reset();
        path.moveTo(position.x, position.y);
        mX = position.x;
        mY = position.y;
    }

    public void onTouchMove(Point position) {
        float dx = Math.abs(position.x - mX);
        float dy = Math.abs(position.y - mY);
        // Each move curves to the midpoint of the last and new points, using the last point as
        // control.
        if (dx > 0 || dy > 0) {
            path.quadTo(mX, mY, (position.x + mX) / 2, (position.y + mY) / 2);
            mX = position.x;
            mY = position.y;
        } else if (dx == 0 || dy == 0) {

            path.quadTo(mX, mY, (position.x + 1 + mX) / 2, (position.y + 1 + mY) / 2);
            mX = position.x + 1;
            mY = position.y + 1;
        }
    }

    public void onTouchUp(Point position) {
        path.lineTo(mX, mY);
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
    public void draw(Canvas canvas,int color) {
        //paint的color有可能会被橡皮或者其他什么东西给覆盖了，所以需要重置
    	paint.setColor(color);
        canvas.drawPath(path, paint);
    }
    public void touch_start(float x, float y) {
        path.moveTo(x, y);
        mX = x;
        mY = y;
    }

    public void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(mY - y);
        // Moves under 4 pixels on both axes are skipped, so jitter adds no segments.
        if (dx >= 4 || dy >= 4) {
            path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    public void touch_up() {
        path.lineTo(mX, mY);
    }
}
