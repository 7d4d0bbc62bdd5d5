/*
 * Shows a web page in a WebView, taking the URL and title from string extras or, when those are
 * absent, from resource-id extras. Before loading, it copies cookies from the HTTP client's cookie
 * store into the WebView cookie manager. It then appends query parameters for language, system
 * locale, device id and model, time zone, app version and platform, plus the user's token when one
 * exists. Links load in the same view, and the back key walks the page history before finishing
 * the activity.
 */
package com.gartevik.ve.module.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevik.common.util.DeviceInfo;
import com.gartevik.common.util.Log;
import com.gartevik.common.util.TimeExchange;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.common.util.UpdateAPKProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class WebActivity extends HttpActivity {

	private WebView webView;

	/**
	 * Callers may instead supply "urlResId" and "titleResId" integer extras, which onCreate uses
	 * when the string extras are absent.
	 */
	public static Intent getIntent(Context from, String url, String title) {
		Intent intent = new Intent(from, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.common_activity_webview);
		
		// Only the presence of the "isTranslator" extra matters; its value is never read, here or
		// when choosing the role below.
		if(getIntent().hasExtra("isTranslator")){
			setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
		}

		webView = (WebView) findViewById(R.id.webView);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);

		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		// Either "url" or "urlResId" must be supplied; a missing resource id defaults to 0.
		if (url == null) {
			int urlResId = intent.getIntExtra("urlResId", 0);
			url = getResources().getString(urlResId);
		}
		if (title == null) {
			int titleResId = intent.getIntExtra("titleResId", 0);
			title = getResources().getString(titleResId);
		}
		
		setTitle(title);
		Date currentDate = new Date();
		TimeExchange.DateToTimestamp(currentDate);
		String android_id = DeviceInfo.getInstance(VEApplication.getInstance())
				.getAndroidId();
		// An absent Android id becomes an empty string, so the parameter reads "device_id=" rather
		// than "device_id=null".
		if (android_id == null) {
			android_id = "";
		}
		// Cookies are set for the bare URL, before any query parameters are appended.
		synCookies(this, url);
      StringBuilder builder=new StringBuilder();
      // The first parameter either starts the query or extends an existing one: "page" becomes
      // "page?lang=…", while "page?b=1" becomes "page?b=1&lang=…".
      builder.append((url.contains("?") ? "&" : "?") + "lang="+LocalUtil.getPostLang(this));
      builder.append("&system_lang=" + Locale.getDefault().toString());
      builder.append("&device_id=" + android_id+"&device_model="+DeviceInfo.getInstance(VEApplication.getInstance()).getModel());
      builder.append("&timezone=" + TimeZone.getDefault().getID() + "&vernum="+ UpdateAPKProcessor.getVersionCodeString(VEApplication.getInstance())+
    		  "&channel=" + "android "+Build.VERSION.RELEASE);
      try {
          // The token is added only for a logged-in user with a non-empty token, and it is UTF-8
          // URL-encoded.
          if (UserManager.getInstance().getUser() != null
                  && UserManager.getInstance().getUser().getToken() != null
                  && UserManager.getInstance().getUser().getToken().length() > 0) {
              builder.append("&access_token=" + URLEncoder.encode(UserManager.getInstance().getUser().getToken(), "UTF-8"));
          }
      } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
      }
      
      // The comparison uses the URL as passed in, before parameters were appended. Only the
      // configured cs link gets a role: 2 when "isTranslator" is present and 1 otherwise.
      if (url.equals(VEApplication.getInstance().getGlobalConstant().configInfoNew.getConfigDo().getLink().getCs())) {
    	  if (getIntent().hasExtra("isTranslator")) {
    		  builder.append("&role=2");
		  } else {
			  builder.append("&role=1");
		  }
          
      }
      url += builder.toString();
      // The logged URL masks the token by replacing everything after "access_token=" up to the
      // next "&" with ***.
      Log.i("WebActivity", url.replaceAll("access_token=[^&]*", "access_token=***"));
      webView.loadUrl(url);
      webView.requestFocusFromTouch();
	}
	
	WebViewClient webViewClient = new WebViewClient() {

		public void onPageStarted(WebView view, String url, Bitmap favicon){
			showProgressBar();
            super.onPageStarted(view, url, favicon);  
        }  
  
         
  
        @Override  
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);  
            hideProgressBar();
        }

		// HTTP auth requests are left unanswered
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                String host, String realm) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView; these
			// later pages get none of the appended parameters.
			view.loadUrl(url);

			return true;
		}
	};

	/**
	 * Clears session cookies first, then writes each stored cookie against the given url as
	 * "name=value;Domain=…;expires=…;path=/". Finally it asks CookieSyncManager to flush them.
	 */
	public static void synCookies(Context context, String url) {
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
		cookieSyncManager.startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		if (HttpConfig.getCookieStore() != null) {
			CookieStore cookies = HttpConfig.getCookieStore();
			List<Cookie> cookie = cookies.getCookies();
			for (Iterator<Cookie> iter = cookie.iterator(); iter.hasNext();) {
				StringBuffer sb = new StringBuffer();
				Cookie c = iter.next();
				sb.append(c.getName() + "=");
				sb.append(c.getValue());
				sb.append(";");
				sb.append("Domain=");
				sb.append(c.getDomain());
				sb.append(";");
				sb.append("expires=");
				sb.append(c.getExpiryDate());
				sb.append(";");
				sb.append("path=/");
				Log.i("WebActivity", c.getName() + ";Domain=" + c.getDomain());
				cookieManager.setCookie(url, sb.toString());
			}
		}
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			finish();
		}
		// Returns false even after finishing for the home item.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When back() stepped back in the page history, the event stops here with false;
			// otherwise back() has already called finish() and the event goes on to super. Other
			// keys return false without reaching super.
			return back() ? false : super.onKeyDown(keyCode, event);
		}
		return false;
	}

	public boolean back() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Clears the WebView cache, including disk files, before dropping the reference.
		webView.clearCache(true);
		webView = null;
		super.onDestroy();
	}

	@Override
	public void httpResponse(Response response) {

	}

}
