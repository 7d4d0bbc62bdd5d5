package com.gartevik.ve.module.common.photo;

/**
 * Zooms the image to a target scale over a set time, about a fixed point.
 */
public class ZoomAnimation implements Animation {

	private float zoom;
	private float touchX;
	private float touchY;
	private long animationLengthMS = 200;
	private long totalTime;
	private float startScale;
	private boolean firstFrame = true;
	private ZoomAnimationListener listener;

	/**
	 * 更新换Image对象 {@link Animation#update(GestureImageView, long)}
	 */
	public boolean update(GestureImageView image, long elapsedMillis) {
		if (firstFrame) {
			firstFrame = false;
			startScale = image.getScale();
		}
		totalTime += elapsedMillis;
		float ratio = Math.min(1f, (float) totalTime / animationLengthMS);
		float scale = startScale + (zoom - startScale) * ratio;
		if (listener != null) {
			listener.onZoom(scale, touchX, touchY);
			if (ratio >= 1f) {
				listener.onComplete();
			}
		}
		return ratio < 1f;
	}

	/**
	 * Makes the animation ready to run again from the image's scale at that time.
	 */
	public void reset() {
		firstFrame = true;
		totalTime = 0;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setTouchX(float touchX) {
		this.touchX = touchX;
	}

	public void setTouchY(float touchY) {
		this.touchY = touchY;
	}

	public void setListener(ZoomAnimationListener listener) {
		this.listener = listener;
	}
}
