package com.gartevik.ve;

import android.app.Activity;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.ve.common.po.User;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Base of the app's tests: runs them against the backend stand-in (AppRunner) and, after each test,
 * ends the services and looper threads the app left running and drops the singletons that captured
 * the finished test's application, so that the next test's application builds its own.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {

	private static final String[][] SINGLETONS = {
			{"com.gartevik.ve.UserManager", "instance"},
			{"com.gartevik.ve.GlobalConstant", "instance"},
			{"com.gartevik.ve.SipManager", "instance"},
			{"com.gartevik.ve.core.VoiceCore", "m_instance"},
			{"com.gartevik.ve.common.util.ConfigUtil", "instance"},
			{"com.gartevik.ve.common.util.ActivityContainer", "instance"},
			{"com.gartevik.ve.common.util.NetworkUtil", "netWorkOK"},
			{"com.gartevik.ve.common.util.NotificationUtil", "notificationUtil"},
			{"com.gartevik.ve.common.util.NotificationUtil", "context"},
			{"com.gartevik.ve.common.util.NotificationUtil", "notificationManager"},
			{"com.gartevik.ve.common.util.ToastUtil", "toast"},
			{"com.gartevik.ve.common.debug.CrashHandler", "instance"},
			{"com.gartevik.ve.common.persistence.preference.DefaultPref", "mDefaultPref"},
			{"com.gartevik.ve.common.http.HttpErrorUtil", "m_httpErrorUtil"},
			{"com.gartevik.ve.common.http.HttpConfig", "cookieStore"},
			{"com.gartevik.ve.common.view.dialog.YPToast", "m_instance"},
			{"com.gartevik.ve.common.db.DatabaseHelper", "instance"},
			{"com.gartevik.ve.service.MediaManager", "m_instance"},
			{"com.gartevik.common.util.CacheManager", "_instance"},
			{"com.gartevik.common.util.DeviceInfo", "instance"},
			{"com.gartevik.android.logic.FilePostService", "instance"},
			{"com.gartevik.ve.service.SIPService", "executorThread"},
	};

	/** The app's own looper threads, which would end with its process. */
	private static final Set<String> THREADS = Set.of("SipThread", "RecThread", "SipService.Executor", "updataContactThread",
			"heartbeatThread");

	/** A login kept from an earlier run: the saved user, which the next start logs in again. */
	static User savedLogin(String sysId, String loginId, String password) {
		User saved = new User();
		saved.setVe_sys_id(sysId);
		saved.setVe_login_id(loginId);
		saved.setPassword(password);
		saved.setToken("from-an-earlier-run");
		UserManager.SaveUser(saved);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LastUserID", sysId).commit();
		return saved;
	}

	/** A loopback port that nothing listens on. */
	static int freePort() throws java.io.IOException {
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The text of the latest toast, the app's own (YPToast) or a plain one; null when none showed. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View message = t.getView() == null ? null : t.getView().findViewById(R.id.tvMessage);
		return message != null ? ((TextView) message).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@After
	public void dropSingletons() throws Exception {
		Launcher.endProcess();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof HandlerThread && THREADS.contains(t.getName())) {
				((HandlerThread) t).quit();
			}
		}
		for (String[] s : SINGLETONS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
