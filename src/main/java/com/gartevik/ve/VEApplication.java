/*
 * Sets up process-wide services when the app starts in its main process. These are the SIP, user
 * and constant managers, cookie store, user agent, HTTP config, device info, locale, log file,
 * crash handler, config and the VK SDK. The application publishes itself and its context through
 * static fields that other code reads, as UserManager does through getInstance. It also offers a
 * way to end the process, a close-side broadcast and a shared DisplayMetrics.
 */
package com.gartevik.ve;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.vk.sdk.VKSdk;
import com.gartevik.common.util.DeviceInfo;
import com.gartevik.common.util.Log;
import com.gartevik.ve.common.debug.CrashHandler;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.util.ConfigUtil;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.util.LocalUtil;

import java.lang.ref.WeakReference;

/**
 * GARTEVIK Application
 * 一些全局变量的初始化工作
 */
public class VEApplication extends Application {
	private static final String TAG = VEApplication.class.getSimpleName();

	/**
	 * Action of the broadcast sent by sendCloseSideBroadcast; receivers must register for this
	 * same string.
	 */
	public static final String ACTION_CLOSE_SIDE = "action_close_side";

	/**
	 * One shared instance handed out by getDisplayMetrics, so every caller gets the same object.
	 */
	private static DisplayMetrics dm = new DisplayMetrics();

	/**
	 * Set only in the main process by onCreate; stays null in any other process.
	 */
	public static Context gAppContext = null;

	/**
	 * Set to this in onCreate for the main process. If getInstance reads it earlier, it is filled
	 * with a bare instance that onCreate later replaces.
	 */
	public static VEApplication application;

	/**
	 * These three are filled only in the main process, so their getters return null in any other
	 * process.
	 */
	private SipManager sipManager;
	private UserManager userManager;
	private GlobalConstant globalConstant;

	/**
	 * 获取全局唯一的SIP单例对象
	 */
	public SipManager getSipManager() {
		return this.sipManager;
	}

	public UserManager getUserManager() {
		return this.userManager;
	}

	public GlobalConstant getGlobalConstant() {
		return this.globalConstant;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// onCreate runs in every process the app starts, so the process name below decides whether
		// this one gets the full setup.
		int pid = android.os.Process.myPid();
		String processName = ContextUtil.getCurProcessName(this);
		Log.i(TAG, "VEApplication======onCreate pid=" + pid + " processName=" + processName);

		// Full setup runs only in the main "com.gartevik.ve" process. In other processes gAppContext,
		// application and the managers stay null.
		if ("com.gartevik.ve".equals(processName)) {
			Log.i(TAG, "processName=" + processName + "-----work");

			gAppContext = getApplicationContext();
			application = this;
			sipManager = SipManager.getInstance();
			// Every start begins with the SIP manager marked offline.
			sipManager.setOnline(false);

			userManager = UserManager.getInstance();
			globalConstant = GlobalConstant.getInstance();

			globalConstant.initCookieStore(); //初始化 CookieStore

			globalConstant.initUserAgent(this);//初始化  userAgent

			HttpConfig.initIsDeveloper(false, true, "1.0");

			DeviceInfo.getInstance(this);

			LocalUtil.initLocale(this); //初始化当前语言

			Log.initLogFile(); //初始化日志存储

			//崩溃日志收集
			CrashHandler.getInstance().init(getApplicationContext());

			ConfigUtil.getInstance().initConfig();

			VKSdk.initialize(getApplicationContext());
			CrashHandler.postCrashFileToServerInBackground(getApplicationContext());
		} else {
			// Other processes only log; the message matches the main branch, so the processName in
			// it tells them apart.
			Log.i(TAG, "processName=" + processName + "-----work");
		}

	}

	/**
	 * Returns the instance set in onCreate. Before that, or in a process other than
	 * "com.gartevik.ve", it builds a bare VEApplication with no base context, which cannot reach
	 * resources or preferences.
	 */
	public static VEApplication getInstance() {
		if (application == null) {
			application = new VEApplication();
		}
		return application;
	}

	@Override
	public void onTerminate() {
		Log.d("Tracer", "======onTerminate");
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		Log.d("Tracer", "======onLowMemory");
		super.onLowMemory();
	}

	/**
	 * 彻底退出应用程序
	 */
	public void onExit() {
		Log.d("Tracer", "======onExit");
		// Ends the current process by its pid; no activity is finished and no state is saved
		// first.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public void sendCloseSideBroadcast() {
		// Sent as an implicit broadcast with no extras; only the action string identifies it.
		Intent intent = new Intent(ACTION_CLOSE_SIDE);
		sendBroadcast(intent);
	}

	/**
	 * Holds the application only through a WeakReference and defines no message handling of its
	 * own, so callers subclass it or post Runnables.
	 */
	public static class MyHandler extends Handler {
		private final WeakReference<VEApplication> mActivityReference;

		public MyHandler(VEApplication cApplication, Looper looper) {
			super(looper);
			mActivityReference = new WeakReference<VEApplication>(cApplication);
		}

		public WeakReference<VEApplication> getActivityReference() {
			return mActivityReference;
		}
	}

	/**
	 * 获取全局的 DisplayMetrics 对象
	 */
	public static DisplayMetrics getDisplayMetrics() {
		return dm;
	}

}
