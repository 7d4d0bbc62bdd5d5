/*
 * Builds requests for the app's API on top of the shared HttpRequest class. initRequest, reached
 * through initPostRequest or initGetRequest, points the request at the host from HttpConfig. It
 * adds the signed app headers and, for a logged-in user, Basic credentials, then adds the common
 * device and locale fields, the log flag and the shared cookie store when one exists.
 */
package com.gartevik.ve.common.http;

import android.os.Build;
import android.util.Base64;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.DeviceInfo;
import com.gartevik.common.util.TimeExchange;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.common.util.MD5Util;
import com.gartevik.ve.common.util.UpdateAPKProcessor;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VEHttpRequest extends HttpRequest {
	private static final long serialVersionUID = -5526348261374086910L;

	public static final String APPID = "YOUR_APP_ID";
	public static final String APPKEY = "YOUR_APP_KEY";
	
	/**
	 * Only stored and returned here; initRequest does not set it.
	 */
	private boolean isDevMode; //是否是 开发模式下调用接口
	
	public boolean isDevMode() {
		return isDevMode;
	}

	public void setDevMode(boolean isDevMode) {
		this.isDevMode = isDevMode;
	}

	public VEHttpRequest(String method, String url, String function) {
		super(method, url, function);
		
	}

	public static VEHttpRequest initPostRequest(String api) {
		return initRequest("post", api);
	}

	public static VEHttpRequest initGetRequest(String api) {
		return initRequest("get", api);
	}
	
	public static VEHttpRequest initRequest(String method,String api) {
		String domain = HttpConfig.httpHost();

		// timeFlag is taken once and used both in the digest input and after the dot in the secret
		// header, so the two always carry the same value.
		String timeFlag = TimeExchange.DateToTimestamp(new Date());

		String lang = LocalUtil.getPostLang(VEApplication
				.getInstance());
		String android_id = DeviceInfo.getInstance(
				VEApplication.getInstance()).getAndroidId();
		VEHttpRequest request = new VEHttpRequest(method, domain,api);
		
		request.addHeader("X-GarteVik-AppId", APPID);
		// If SHA-1 is unavailable the exception is swallowed and the request is sent without
		// X-GarteVik-AppSecret.
		try {
			request.addHeader("X-GarteVik-AppSecret", MD5Util.sha1(APPID + APPKEY
					+ timeFlag) + "." + timeFlag);
		} catch (NoSuchAlgorithmException e2) {		
			e2.printStackTrace();
		}
		request.addHeader("X-GarteVik-AppClient", "user");
		request.addHeader("X-GarteVik-AppVer", "v2");
		
		// The Authorization header is added only for a user with a non-empty token, as Basic plus
		// the Base64 of ve_sys_id, a colon and the token.
		if (UserManager.getInstance().getUser()!=null
				&& UserManager.getInstance().getUser().getToken() != null
				&& UserManager.getInstance().getUser().getToken().length() > 0) {
			String credentials = UserManager.getInstance()
					.getUser().getVe_sys_id()
					+ ":"
					+ UserManager.getInstance().getUser().getToken();
			String base64EncodedCredentials = Base64.encodeToString(
					credentials.getBytes(), Base64.NO_WRAP);
			request.addHeader("Authorization", "Basic "
					+ base64EncodedCredentials);
		}
		
		//Post中都要传的参数
				request.addPostValue("lang", lang);
				// Together with lang above, these fields are added whether the method is get or
				// post.
				request.addPostValue("system_lang", Locale.getDefault().toString());
				// A missing Android id is sent as an empty value rather than left out.
				if (android_id == null)
					android_id = "";
				request.addPostValue("device_id", android_id);
				request.addPostValue("device_model", DeviceInfo.getInstance(
						VEApplication.getInstance()).getModel());
				request.addPostValue("timezone", TimeZone.getDefault().getID());
				request.addPostValue("vernum",
						UpdateAPKProcessor.getVersionCodeString(VEApplication.getInstance()));
				request.addPostValue("channel",
						"android " + Build.VERSION.RELEASE);
		
		
		request.setShowLog(HttpConfig.isShowLog);
		// Every request's client gets the same cookie store object from HttpConfig when one is
		// set, so cookies are shared across requests.
		if (HttpConfig.getCookieStore() != null) {
			request.getHttpClient().setCookieStore(
					HttpConfig.getCookieStore());
		}
		return request;
	}
}
