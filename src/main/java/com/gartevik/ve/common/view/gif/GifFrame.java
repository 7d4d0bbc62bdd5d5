package com.gartevik.ve.common.view.gif;

import android.graphics.Bitmap;

/**
 * Frames can be chained through nextFrame, which stays null until set.
 */
public class GifFrame {
	// 当前帧图片
	public Bitmap image;

	// 当前帧的延续时间
	public int delay;

	// 下一帧
	public GifFrame nextFrame = null;

	/**
	 * 图片的循环帧
	 * @param im
	 * Bitmap 对象
	 * @param del
	 * 延迟时间
	 */
	public GifFrame(Bitmap im, int del) {
		this.image = im;
		this.delay = del;
	}
}
