/*
 * Landscape share-platform picker: it forces landscape orientation before the base page is created
 * and supplies the landscape adapter for the platform grid.
 */
package com.gartevik.ve.common.util.share;

import java.util.ArrayList;

/**
 * 分享平台的选择页（横版）
 */
public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}
	
	public void onCreate() {
		requestLandscapeOrientation(); // 修改默认的屏幕方向到横向
		super.onCreate();
	}
	
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterLand(this, platformList);
	}
	
}
