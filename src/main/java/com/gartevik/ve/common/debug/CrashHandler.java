package com.gartevik.ve.common.debug;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.gartevik.android.logic.FilePostService;
import com.gartevik.android.utils.http.ResultObject;
import com.gartevik.common.util.DeviceInfo;
import com.gartevik.common.util.Log;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.UpdateAPKProcessor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught exception to a crash file under /GarteVik/Log/ and then hands it on to the
 * handler that was installed before, which ends the process as usual. The next start uploads the
 * crash files (/welcome/uploadlog) and moves each uploaded one to /GarteVik/LogDel/.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static final String CRASH_PATH = "/GarteVik/Log/";
	private static final String CRASH_DEL_PATH = "/GarteVik/LogDel/";
	private static final String CRASH_FILE_PREFIX = "GarteVikCrash";
	private static final String CRASH_FILE_EXTENSION = ".txt";

	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler as the default one, remembering the previous default. Calling it again
	 * keeps the first previous handler, so the chain never points back at this handler.
	 */
	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveCrashFile(thread, ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashFile(Thread thread, Throwable ex) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory().toString() + CRASH_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		File file = new File(dir, CRASH_FILE_PREFIX + time + CRASH_FILE_EXTENSION);
		PrintWriter writer = new PrintWriter(new FileWriter(file));
		try {
			writer.println("time: " + time);
			if (context != null) {
				writer.println("version: " + UpdateAPKProcessor.getVersionName(context) + " ("
						+ UpdateAPKProcessor.getVersionCodeString(context) + ")");
			}
			writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL);
			writer.println("android: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
			writer.println("thread: " + thread.getName());
			writer.println();
			ex.printStackTrace(writer);
		} finally {
			writer.close();
		}
		Log.e(TAG, "crash written to " + file.getAbsolutePath());
	}

	/**
	 * On a worker thread, posts every crash file to the server and moves each one the server
	 * accepted to /GarteVik/LogDel/, so it is sent only once. Files that fail stay for the next
	 * start.
	 */
	public static void postCrashFileToServerInBackground(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				postCrashFiles(context);
			}
		}, TAG).start();
	}

	private static void postCrashFiles(Context context) {
		File[] files = new File(Environment.getExternalStorageDirectory().toString() + CRASH_PATH).listFiles();
		if (files == null) {
			return;
		}
		File delDir = new File(Environment.getExternalStorageDirectory().toString() + CRASH_DEL_PATH);
		User user = UserManager.getInstance().getUser();
		String veSysId = (user != null && user.getVe_sys_id() != null) ? user.getVe_sys_id() : "";
		String deviceId = DeviceInfo.getInstance(context).getAndroidId();
		String version = UpdateAPKProcessor.getVersionCodeString(context);
		String system = "android " + Build.VERSION.RELEASE;
		for (File file : files) {
			if (!file.isFile() || !file.getName().startsWith(CRASH_FILE_PREFIX)) {
				continue;
			}
			ResultObject<String> result = FilePostService.getInstance().postLogFile(veSysId,
					file.getAbsolutePath(), deviceId == null ? "" : deviceId, version, system);
			Response response = result.exp ? null : Response.parseResult(result.result);
			if (response != null && response.isSuccessful()) {
				if (!delDir.exists()) {
					delDir.mkdirs();
				}
				if (!file.renameTo(new File(delDir, file.getName()))) {
					file.delete();
				}
			} else {
				Log.i(TAG, "crash upload failed: " + file.getName() + " " + result.message);
			}
		}
	}
}
