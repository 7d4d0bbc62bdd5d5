package com.gartevik.ve.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gartevik.common.util.Log;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.service.GartevikService;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Network state. isNetworkConnected asks the system; isNetWorkOK is the app's own flag of whether
 * the network is usable, which the services and screens set as they learn it and announce with
 * onNetworkchange.
 */
public class NetworkUtil {

	private static final String TAG = "NetworkUtil";
	private static final int PING_TIMEOUT = 5000;

	/**
	 * Null until first set; until then the flag follows the system's connectivity.
	 */
	private static Boolean netWorkOK = null;

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static synchronized boolean isNetWorkOK(Context context) {
		if (netWorkOK == null) {
			return isNetworkConnected(context);
		}
		return netWorkOK;
	}

	public static synchronized void setNetWorkOK(boolean ok) {
		netWorkOK = ok;
	}

	/**
	 * Tells GartevikService and the open screens that the network state changed; they read
	 * isNetWorkOK themselves.
	 */
	public static void onNetworkchange(Context context) {
		context.sendBroadcast(new Intent(GartevikService.ACTION_NETWORKCHANGE));
	}

	/**
	 * Tries a TCP connection to the business server and sets the flag from the result. Blocks up
	 * to a few seconds, so call it off the UI thread.
	 */
	public static boolean isPingNetworkOK() {
		boolean ok = false;
		Socket socket = new Socket();
		try {
			URL url = new URL(HttpConfig.httpHost());
			int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
			socket.connect(new InetSocketAddress(url.getHost(), port), PING_TIMEOUT);
			ok = true;
		} catch (Exception e) {
			Log.i(TAG, "ping " + HttpConfig.httpHost() + " failed: " + e);
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setNetWorkOK(ok);
		return ok;
	}
}
