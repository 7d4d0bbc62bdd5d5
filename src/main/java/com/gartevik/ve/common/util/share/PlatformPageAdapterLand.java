/*
 * Grid adapter that puts six platform cells in each row.
 */
package com.gartevik.ve.common.util.share;

import java.util.ArrayList;

/**
 * 横版分享平台列表: six platforms in a row.
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platforms) {
		super(page, platforms);
	}

	@Override
	protected int getColumns() {
		return 6;
	}
}
