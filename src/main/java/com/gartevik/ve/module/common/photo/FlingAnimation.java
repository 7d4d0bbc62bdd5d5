/*
 * Moves an image with a fling that slows down over time. Each update turns the elapsed
 * milliseconds into seconds and reports velocity times seconds to the listener as a translation.
 * It then multiplies both velocity components by factor. Set the velocities, factor and listener
 * before updates begin.
 */
package com.gartevik.ve.module.common.photo;

public class FlingAnimation implements Animation {

    private float velocityX, velocityY;
    private float factor = 0.95f;
    private float threshold = 10;
    private FlingAnimationListener listener;

    public FlingAnimation() {
    }

    /**
     * 更新换Image对象 {@link Animation#update(GestureImageView, long)}
     */
    public boolean update(GestureImageView image, long elapsedMillis) {
        float offsetSecs = ((float) elapsedMillis) / 1000f;

        float transX = velocityX * offsetSecs;
        float transY = velocityY * offsetSecs;

        velocityX = velocityX * factor;
        velocityY = velocityY * factor;

        // The fling continues only while both components stay above threshold. With factor 0.95, a
        // velocityX of 10.5 becomes 9.975 and ends the fling even if velocityY is still large.
        boolean out = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
        if (listener != null) {
            listener.onMove(transX, transY);
            if (!out) {
                listener.onComplete();
            }
        }
        return out;
    }

    public void setVelocityX(float x) {
        this.velocityX = x;
    }

    public void setVelocityY(float y) {
        this.velocityY = y;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
