package com.gartevik.ve.common.persistence.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one private SharedPreferences file. Every write is committed synchronously, so
 * a read right after it sees the new value.
 */
public class PreferenceOpenHelper {

	private final SharedPreferences preferences;

	public PreferenceOpenHelper(Context context, String prefName) {
		preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
