package com.gartevik.ve.module.common.photo;

/**
 * Callbacks for touch, position and scale changes on the image view.
 */
public interface GestureImageViewListener {
	/**
	 * 触摸事件
	 * @param x
	 * @param y
	 */
    void onTouch(float x, float y);

    /**
     * 刷新界面
     * @param x
     * @param y
     */
    void onPosition(float x, float y);

    /**
     * 刷新比例
     * @param scale
     */
    void onScale(float scale);
}
