/*
 * Restyles the ShareSDK authorization page when it is created: it hides the SDK logo, sets a
 * centered GarteVik title on the app's navigation color, and adjusts two title-bar children.
 */
package com.gartevik.ve.common.util.share;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.gartevik.ve.R;

/**
 * SDK登陆授权页面的功能适配器，用于在页面内提供一些“特权”功能<br>
 * 外部应用如果需要实现替换ShareSDK Logo，或提供登陆授权向导则需要在该类中实现
 */
public class SharePageAdapter extends AuthorizeAdapter {
	
	public void onCreate() {
		// 隐藏ShareSDK的Logo
        hideShareSDKLogo();
        
        TitleLayout llTitle = getTitleLayout();
        llTitle.getTvTitle().setText("GarteVik");
        llTitle.getTvTitle().setGravity(Gravity.CENTER);
        llTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.common_navi_bg));
        // Child 1 is hidden and child 0 is cast to ImageView as the back arrow; this depends on
        // the title layout keeping that child order.
        View left = llTitle.getChildAt(1);
        left.setVisibility(View.INVISIBLE);
        ImageView back = (ImageView)llTitle.getChildAt(0);
        back.setImageResource(R.drawable.white_navi_back);
	}
}
