/*
 * Checks three start-ups of the app through the Launcher, which starts it and then waits for a
 * given screen. On a first run the guide is shown, and it leads to the splash screen with enter
 * and register. A saved login logs in again and opens the user main screen. A saved login that
 * cannot reach the backend ends on the login screen. savedLogin and freePort come from AppTest.
 */
package com.gartevik.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.UpdateAPKProcessor;
import com.gartevik.ve.module.login.LoginActivity;
import com.gartevik.ve.module.login.UserGuideNewActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;

import org.junit.Test;

/** A1: the app starts. */
public class StartTest extends AppTest {

	@Test
	public void a1FirstRunShowsGuideThenEnterAndRegister() {
		Launcher launcher = new Launcher(System.out);
		UserGuideNewActivity guide = (UserGuideNewActivity) launcher.start();
		String version = UpdateAPKProcessor.getVersionCodeString(guide);
		// The flag is read with a default of true, so false shows the guide has already stored it
		// for this version code by the time start returns.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("isNewUser" + version, true));

		guide.findViewById(R.id.tv_skip).performClick();
		SplashActivity splash = launcher.waitFor(SplashActivity.class);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tvEnter).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tvRegiste).getVisibility());
	}

	@Test
	public void a1SavedLoginLogsInAgainAndOpensMainScreen() {
		savedLogin("10001", "alice", "alice123");

		Launcher launcher = new Launcher(System.out);
		launcher.start();
		launcher.waitFor(UserMainActivity.class);
		User user = UserManager.getInstance().getUser();
		// A non-empty token that differs from that placeholder shows the token came from a new
		// login.
		assertTrue(user.getToken().length() > 0 && !user.getToken().equals("from-an-earlier-run"));
		assertTrue(VEApplication.getInstance().getGlobalConstant().isLogined());
	}

	@Test
	public void a1SavedLoginWithTheBackendOutOfReachOpensTheLoginScreen() throws Exception {
		savedLogin("10001", "alice", "alice123");
		// The HTTP host is set to a local port from freePort, so the login request is expected to
		// find no backend.
		HttpConfig.setHttpHost("http://127.0.0.1:" + freePort());

		Launcher launcher = new Launcher(System.out);
		launcher.start();
		launcher.waitFor(LoginActivity.class);
		assertFalse(VEApplication.getInstance().getGlobalConstant().isLogined());
	}
}
