package com.gartevik.ve.common.util.share;

import cn.sharesdk.framework.Platform;

/**
 * 分享内容设置回调，主要用于为不同平台设置不同的分享内容
 */
public interface ShareContentCustomizeCallback {
	
	/** 分享动作回调
	 * @param paramsToShare 需要设置值的参数
	 */
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
	
}
