package com.gartevik.ve.common.view.ring;

/**
 * A progress view that can jump to a percent or animate toward it.
 */
public interface ISmoothTarget {

	float getPercent();

	/**
	 * immediately set percent
	 */
	void setPercent(float percent);

	/**
	 * set progress percentage smoothly
	 * 
	 * @param percent
	 */
	void setSmoothPercent(float percent);
	/**
	 * set progress percentage smoothly
	 *
	 * @param percent
	 * @param duration
	 */
	void setSmoothPercent(float percent, final long duration);
	
}
