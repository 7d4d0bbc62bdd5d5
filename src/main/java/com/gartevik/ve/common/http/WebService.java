/*
 * Runs one server call at a time and routes its outcome to a WebServiceListener. startRequest
 * registers this object as the request's event listener and starts it asynchronously. When a
 * request succeeds, the result is parsed into a Response and tagged with the endpoint path. A
 * successful login or registration also stores the user's sys_id in the default shared
 * preferences. The request's cookies are then merged into the application-wide cookie store before
 * the listener is called. A parsed but unsuccessful response takes the requestDidError path, and a
 * result that cannot be parsed takes the requestDidFailed path.
 */
package com.gartevik.ve.common.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.http.PersistentCookieStore;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.po.LoginResult;
import com.gartevik.ve.common.po.User;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Resolve request / return / error response for network requests and delegation ; Internal servicehelper request / return / error response for network requests and delegation ;
 */
public class WebService implements HttpRequest.HttpEventListener {

	/**
	 * Receives every forwarded callback; while it is null, events are dropped without notice
	 * because each forwarding method checks for null first.
	 */
	private WebServiceListener webServiceListener;
	private Context context;

	public WebService(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Holds the request that was started last; reLoadrequest reruns this same object rather than
	 * building a new one.
	 */
	public HttpRequest httpRequest;

	/** Access network request */
	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	public void setHttpRequest(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public WebServiceListener getWebServiceListener() {
		return webServiceListener;
	}

	public void setWebServiceListener(WebServiceListener webServiceListener) {
		this.webServiceListener = webServiceListener;
	}

	public void startRequest(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
		if (this.httpRequest != null) {
			// The listener is set before asyncStart so that no callback from the new request
			// misses this object; a null request is ignored.
			this.httpRequest.setHttpEventListener(this);
			this.httpRequest.asyncStart();  
		}
	}


	@Override
	public void reLoadrequest() {
		// Does nothing if no request has been started or set yet.
		if (httpRequest != null) {
			httpRequest.setHttpEventListener(this);
			httpRequest.asyncStart();
		}
	}

	/* ****** HttpEventListener ****** */
	@Override
	public void requestDidSuccess(HttpRequest httpRequest, String result) {
		// If the result parses to null, it is reported to the listener as a failed request.
		Response response = Response.parseResult(result);
		if (response != null) {
			// The endpoint path is copied from the request so that match() below and
			// requestDidError can tell which API responded.
			response.setFunction(httpRequest.getFuncation());
			if (response.isSuccessful()) {
				// Remember the sys_id of the last logged-in user.
				if (response.match(WebAPI.LOGIN)
						|| response.match(WebAPI.REGISTER) || response.match(WebAPI.REGISTERNEW) || response.match(WebAPI.THIRDPARTY)) {

					SharedPreferences mainPreference = PreferenceManager.getDefaultSharedPreferences(context);
					// This parse assumes login-type results carry a user object; the sys_id goes
					// under "LastUserID", and commit() writes it synchronously.
					LoginResult loginResult = JSON.parseObject(response.getResultStr(), LoginResult.class);
					User user = loginResult.getUser();
					SharedPreferences.Editor settingEditor = mainPreference
							.edit();
					settingEditor.putString("LastUserID",
							user.getVe_sys_id());
					settingEditor.commit();
				}
				// Runs after every successful response, not only logins, so any session cookie the
				// server sets is kept for later requests.
				List<Cookie> cookies = httpRequest.getHttpClient().getCookieStore().getCookies();
				PersistentCookieStore cookieStore = VEApplication.getInstance().getGlobalConstant().getCookieStore();
				for(Cookie cookie : cookies)
				{
					cookieStore.addCookie(cookie);
				}
				// Cache session
				HttpConfig.setCookieStore(cookieStore);
				if (webServiceListener != null) {
					webServiceListener.requestResponse(response);
				}
			} else {
				//Operation failed
				HTTPError error = new HTTPError(response);
				// A failure the server reported in a parsed body goes through requestDidError, so
				// the listener gets both the error and the full response.
				this.requestDidError(error, response);
			}
		} else {
			this.requestDidFailed(httpRequest, result);
		}

	}

	public void requestDidError(HTTPError error, Response response) {
		
		// Login and registration endpoints skip the session handling below; String.matches
		// compares the whole path as a regular expression.
		if (!response.getFunction().matches(WebAPI.LOGIN) && !response.getFunction().matches(WebAPI.REGISTER) && 
				!response.getFunction().matches(WebAPI.REGISTERNEW) && !response.getFunction().matches(WebAPI.THIRDPARTY))
		{
			if (response.getError_code()!=null) {
				// On any other endpoint, error code "1001" (any letter case) logs the SIP manager
				// out, but only when a context was supplied.
				if (response.getError_code().equalsIgnoreCase("1001")) {
					if (context != null) {
						VEApplication.getInstance().getSipManager().logout(context);
					}
				} 
			}
		}

		if (webServiceListener != null) {
			webServiceListener.requestDidError(error, response);
		}
		// The error is shown after the listener is notified, and it is shown whether or not a
		// listener is set.
		HttpErrorUtil.getInstance().showError(error);
	}

	@Override
	public void requestDidStart(HttpRequest httpRequest) {
		if (webServiceListener != null) {
			webServiceListener.requestDidStart(httpRequest);
		}
	}

	@Override
	public void requestDidFailed(HttpRequest httpRequest, String errorString) {
		// The raw error string is passed through unchanged.
		if (webServiceListener != null) {
			webServiceListener.requestDidFailed(httpRequest, errorString);
		}
	}

	/* ****** WebServiceListener ****** */

	public interface WebServiceListener {
		public void requestDidStart(HttpRequest httpRequest);

		/**
		 * The web request is successful callback
		 * @param response
		 */
		public void requestResponse(Response response);

		public void requestDidFailed(HttpRequest httpRequest, String errorString);

		/**
		 * Request Failed
		 * @param error
		 * @param response
		 */
		public void requestDidError(HTTPError error, Response response);
	}

}
