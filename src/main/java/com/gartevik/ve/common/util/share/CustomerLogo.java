package com.gartevik.ve.common.util.share;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义分享平台菜单
 */
public class CustomerLogo {
	
	/** 名称 */
	public String label;
	
	/** 图标 */
	public Bitmap logo;
	
	/** 列表项点击事件 */
    public View.OnClickListener listener;

}
