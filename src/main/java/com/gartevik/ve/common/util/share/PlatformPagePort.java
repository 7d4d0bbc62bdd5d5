/*
 * Portrait share-platform picker: it forces portrait orientation before the base page is created
 * and supplies the portrait adapter for the platform grid.
 */
package com.gartevik.ve.common.util.share;

import java.util.ArrayList;

/**
 * 分享平台的选择页（竖版）
 */
public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}
	
	public void onCreate() {
		requestPortraitOrientation(); // 修改默认的屏幕方向到竖向
		super.onCreate();
	}
	
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterPort(this, platformList);
	}
	
}
