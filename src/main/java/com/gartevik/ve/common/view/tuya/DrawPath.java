/*
 * Records a touch stroke into a Path and draws it with a paint whose CLEAR transfer mode erases
 * the canvas pixels under the stroke instead of painting a colour. Two input sets share mX/mY:
 * onTouchDown/Move/Up take Point positions and reset the path for each stroke, while
 * touch_start/move/up take floats and append to the same path.
 */
package com.gartevik.ve.common.view.tuya;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class DrawPath extends DrawBS {

    private float mX;
    private float mY;

    public DrawPath(int penMode) {
        init();
    }

    public DrawPath() {
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(30);
        // Because of CLEAR the blue colour has no visible effect, and covered pixels become
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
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
        if (dx > 0 || dy > 0) {
            // Curves to the midpoint with the last point as control, so a move from (10,20) to
            // (30,40) ends at (20,30) and corners are smoothed.
            path.quadTo(mX, mY, (position.x + mX) / 2, (position.y + mY) / 2);
            mX = position.x;
            mY = position.y;
        } else if (dx == 0 || dy == 0) {

            // This branch is reached only when dx and dy are both 0, and the +1 nudge still
            // extends a stationary touch.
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
        // Moves under 4 pixels on both axes are dropped.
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
