/*
 * Shows short messages through one shared Toast built on the application context, so each new
 * message replaces the text of the current toast rather than queueing another. The public isShow
 * flag turns every call into a no-op when false.
 */
package com.gartevik.ve.common.util;

import android.view.Gravity;
import android.widget.Toast;

import com.gartevik.ve.VEApplication;

/**
 * 描述:客户端提示框公用类
 */
public class ToastUtil {
	
	public static boolean isShow = true;
	public static Toast toast = null;
	public static final int center = 0;    //居中显示
	public static final int bottom = 1;//底部显示

	public static void showToast(String text, int position){
		if(isShow==false){
			return;
		}
		if(toast == null){
			toast = Toast.makeText(VEApplication.getInstance().getApplicationContext(), text, Toast.LENGTH_SHORT);
		}else{
			toast.setText(text);
		}
		// Positions other than center and bottom keep whatever gravity the shared toast last had.
		switch(position){
		case center: 
			toast.setGravity(Gravity.CENTER, 0, 0);
			break;
		case bottom: 
			toast.setGravity(Gravity.BOTTOM, 0, 250);
			break;
		}
		toast.show();
	}
	
	public static void showToast(String text, int position,int duration){
		if(isShow==false){
			return;
		}
		if(toast == null){
			// duration takes effect only when the toast is first created; later calls reuse it
			// with its original duration.
			toast = Toast.makeText(VEApplication.getInstance().getApplicationContext(), text, duration);
		}else{
			toast.setText(text);
		}
		switch(position){
		case center: 
			toast.setGravity(Gravity.CENTER, 0, 0);
			break;
		case bottom: 
			toast.setGravity(Gravity.BOTTOM, 0, 250);
			break;
		}
		toast.show();
	}
	
	public static void showToast(String text){
		if(isShow==false){
			return;
		}
		if(toast == null){
			toast = Toast.makeText(VEApplication.getInstance().getApplicationContext(), text, Toast.LENGTH_SHORT);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
}
