/*
 * Grid adapter that puts three platform cells in each row.
 */
package com.gartevik.ve.common.util.share;

import java.util.ArrayList;

/**
 * 竖版分享平台列表: three platforms in a row.
 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> platforms) {
		super(page, platforms);
	}

	@Override
	protected int getColumns() {
		return 3;
	}
}
