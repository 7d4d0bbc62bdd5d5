package com.gartevik.ve.common.view.gif;

/**
 * Receives the result of parsing a GIF; frameIndex is the parsed frame.
 */
public interface GifAction {
	/**
	 * 解析完毕
	 * @param parseStatus
	 * @param frameIndex
	 * 解析图片的索引
	 */
	public void parseOk(boolean parseStatus, int frameIndex);
}
