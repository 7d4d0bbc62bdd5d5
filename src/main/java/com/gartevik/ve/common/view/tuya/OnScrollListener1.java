package com.gartevik.ve.common.view.tuya;

//监听view 的滚动
public interface OnScrollListener1 {
	 
	     //中间位置停止
	     void onScroll(); 
	     //左滚动(向对面滚)
	     void onLeft();  
	     //右滚动
	     void onRight();  

}
