/*
 * Shows a server error's message as a short toast, through one lazily created instance bound to
 * the application context.
 */
package com.gartevik.ve.common.http;

import android.content.Context;
import android.widget.Toast;

import com.gartevik.ve.VEApplication;

/**
 * 处理系统通用错误
 * 
 */
public class HttpErrorUtil {

	private static HttpErrorUtil m_httpErrorUtil = null;
	private Toast toast = null;
	private Context ctx = null;

	public static synchronized HttpErrorUtil getInstance() {
		if (m_httpErrorUtil == null) {
			m_httpErrorUtil = new HttpErrorUtil(VEApplication.getInstance());
		}
		return m_httpErrorUtil;
	}

	private HttpErrorUtil(Context context) {
		this.ctx = context;
	}

	/**
	 * 显示错误信息
	 * 
	 * @param error
	 */
	public void showError(HTTPError error) {
		if (error.getError_msg() == null || error.getError_msg().equalsIgnoreCase("")) {
			return;
		}
		try {
			Integer.parseInt(error.getError_code());
		} catch (Exception e) {
		}
		// One toast is created and then reused, so each new error replaces its text rather than
		// making a second toast.
		if (toast == null) {
			toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
		}
		if (error.getError_msg() != null && error.getError_msg().length() > 0) {
			toast.setText(error.getError_msg());
			toast.show();
		}
	}

}
