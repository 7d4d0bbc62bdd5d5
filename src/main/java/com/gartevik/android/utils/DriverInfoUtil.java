/*
 * Reports whether external storage is mounted by comparing its state with MEDIA_MOUNTED.
 */
package com.gartevik.android.utils;

import android.os.Environment;

public class DriverInfoUtil {	
	/**
	 * 判断sd卡是否存在
	 */
	public static boolean existSDcard()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
}
