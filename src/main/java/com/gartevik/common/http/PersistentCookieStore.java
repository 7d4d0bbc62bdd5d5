package com.gartevik.common.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Cookie store kept in SharedPreferences, so the session cookies of the business server outlive a
 * restart of the app. Every change is written back at once.
 */
public class PersistentCookieStore implements CookieStore {

	private static final String COOKIE_PREFS = "CookiePrefsFile";
	private static final String KEY_COOKIES = "cookies";

	private final SharedPreferences cookiePrefs;
	/**
	 * Keyed by name, domain and path, the triple that identifies a cookie, so a newer cookie
	 * replaces the older one of the same identity.
	 */
	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	public PersistentCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		load();
	}

	/**
	 * An expired cookie removes the stored cookie of the same identity instead of being added.
	 */
	@Override
	public synchronized void addCookie(Cookie cookie) {
		if (cookie == null) {
			return;
		}
		String key = keyOf(cookie);
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
		} else {
			cookies.put(key, cookie);
		}
		save();
	}

	/**
	 * Returns a copy, so callers may add cookies to this store while they walk the list.
	 */
	@Override
	public synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = false;
		Iterator<Cookie> it = cookies.values().iterator();
		while (it.hasNext()) {
			if (it.next().isExpired(date)) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			save();
		}
		return removed;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		cookiePrefs.edit().clear().commit();
	}

	private static String keyOf(Cookie cookie) {
		return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
	}

	private void save() {
		JSONArray array = new JSONArray();
		for (Cookie cookie : cookies.values()) {
			JSONObject obj = new JSONObject();
			obj.put("name", cookie.getName());
			obj.put("value", cookie.getValue());
			obj.put("domain", cookie.getDomain());
			obj.put("path", cookie.getPath());
			obj.put("secure", cookie.isSecure());
			obj.put("version", cookie.getVersion());
			if (cookie.getExpiryDate() != null) {
				obj.put("expiry", cookie.getExpiryDate().getTime());
			}
			array.add(obj);
		}
		cookiePrefs.edit().putString(KEY_COOKIES, array.toJSONString()).commit();
	}

	/**
	 * Cookies that expired while the app was not running are dropped.
	 */
	private void load() {
		String stored = cookiePrefs.getString(KEY_COOKIES, null);
		if (stored == null) {
			return;
		}
		try {
			JSONArray array = JSON.parseArray(stored);
			Date now = new Date();
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				BasicClientCookie cookie = new BasicClientCookie(obj.getString("name"), obj.getString("value"));
				cookie.setDomain(obj.getString("domain"));
				cookie.setPath(obj.getString("path"));
				cookie.setSecure(obj.getBooleanValue("secure"));
				cookie.setVersion(obj.getIntValue("version"));
				if (obj.containsKey("expiry")) {
					cookie.setExpiryDate(new Date(obj.getLongValue("expiry")));
				}
				if (!cookie.isExpired(now)) {
					cookies.put(keyOf(cookie), cookie);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
