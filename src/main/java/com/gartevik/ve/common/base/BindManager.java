/*
 * Returns true only when the current user's mobile number is neither null nor empty; the Activity
 * argument is not read.
 */
package com.gartevik.ve.common.base;

import android.app.Activity;

import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.po.User;

public class BindManager {

	public static boolean checkBind(Activity act){
		UserManager um = UserManager.getInstance();
		User user = um.getUser();
		if(user.getMobile_num() == null || user.getMobile_num().equals("")){
			return false;
		}else{
			return true;
		}
	}
}
