package com.gartevik.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.gartevik.ve.common.view.VEFormInputView;
import com.gartevik.ve.common.view.YPContactFormMobileInputView;
import com.gartevik.ve.common.view.YPFormMobileInputView;
import com.gartevik.ve.common.view.dialog.PhotoSelectDialog;
import com.gartevik.ve.module.common.activity.CountrySortedListViewActivity;
import com.gartevik.ve.module.common.po.CountrySortItem;
import com.gartevik.ve.module.login.FindPassByEmailActivity;
import com.gartevik.ve.module.login.FindPassByMobileActivity;
import com.gartevik.ve.module.login.FindPasswordVerifyCodeActivity;
import com.gartevik.ve.module.login.LoginActivity;
import com.gartevik.ve.module.login.LoginOtherActivity;
import com.gartevik.ve.module.login.LoginStep1Activity;
import com.gartevik.ve.module.login.LoginStep2Activity;
import com.gartevik.ve.module.login.RegisterStep1Activity;
import com.gartevik.ve.module.login.RegisterStep2Activity;
import com.gartevik.ve.module.login.RegisterStep3Activity;
import com.gartevik.ve.module.login.RegisterStep4Activity;
import com.gartevik.ve.module.login.SetNewPasswordActivity;
import com.gartevik.ve.module.login.UserGuideNewActivity;
import com.gartevik.ve.module.user.SettingActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;
import com.gartevik.ve.service.SIPService;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** B1 to B8: the account jobs, from the app's start. */
public class AccountTest extends AppTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own launcher and
	 * starts the app afresh through splash().
	 */
	private final Launcher launcher = new Launcher(System.out);

	@Test
	public void b1RegistersByMobileThenLogsInWithTheNewAccount() {
		splash().findViewById(R.id.tvRegiste).performClick();
		RegisterStep1Activity step1 = launcher.waitFor(RegisterStep1Activity.class);
		step1.findViewById(R.id.llCountryCode).performClick();
		pickCountry("RU");
		((YPContactFormMobileInputView) step1.findViewById(R.id.yp_reg_mobile_input_view)).getNumEditText().setText("9160000777");
		step1.getTvDone().performClick();

		RegisterStep2Activity step2 = launcher.reach(RegisterStep2Activity.class);
		// The first code is read before the resend so that newCode can tell the resent one apart
		// from it.
		String first = AppRunner.backend.lastCode("+7 9160000777");
		// the code is sent again once the countdown is over; only the new one counts
		endCountdown(step2);
		step2.findViewById(R.id.tv_resend_bt).performClick();
		// Polls until the backend holds a code for this number that differs from the first one;
		// typing the old code here would test the wrong thing.
		String code = newCode("+7 9160000777", first);
		((EditText) step2.findViewById(R.id.etVerifyCode)).setText(code);
		step2.getTvDone().performClick();

		RegisterStep3Activity step3 = launcher.reach(RegisterStep3Activity.class);
		((EditText) step3.findViewById(R.id.et_new_password)).setText("olga2024");
		((EditText) step3.findViewById(R.id.et_confirm_password)).setText("olga2024");
		step3.getTvDone().performClick();

		RegisterStep4Activity step4 = launcher.waitFor(RegisterStep4Activity.class);
		((EditText) step4.findViewById(R.id.etPromoteCode)).setText("WELCOME5");
		step4.getTvDone().performClick();
		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		// The number is stored without the +7 country code that the picker added.
		assertEquals("9160000777", UserManager.getInstance().getUser().getMobile_num());

		// the new account logs in by phone (B2), and its empty profile is to be completed (B5)
		main.startActivity(new Intent(main, LoginActivity.class));
		LoginActivity login = launcher.waitFor(LoginActivity.class);
		loginByPhone(login, "RU", "9160000777", "olga2024");
		// The new account has no name yet, so logging in lands on the first profile step, not on
		// the main screen.
		LoginStep1Activity profile = launcher.waitFor(LoginStep1Activity.class);

		// the process was restored onto this screen, so the login's steps are gone: the names still lead on
		VEApplication.getInstance().getGlobalConstant().setLoginAction(null);
		((VEFormInputView) profile.findViewById(R.id.ve_reg_first_name_input_view)).setText("Olga");
		((VEFormInputView) profile.findViewById(R.id.ve_reg_last_name_input_view)).setText("Sokolova");
		profile.findViewById(R.id.next_btn).performClick();
		launcher.waitFor(UserMainActivity.class);
	}

	@Test
	public void b2LogsInWithCountryPhoneAndPassword() {
		LoginActivity login = openLogin();
		loginByPhone(login, "CN", "13800000001", "alice123");
		// The picker's choice of CN shows up as the country name on the login screen.
		assertEquals("China", text(login, R.id.tvCountryName));

		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		assertEquals("10001", UserManager.getInstance().getUser().getVe_sys_id());
		// The main screen's texts, gathered from the whole view tree, include the seeded account's
		// full name, so the profile loaded after login.
		assertTrue(Launcher.texts(main.getWindow().getDecorView()).contains("Alice Chen"));
	}

	@Test
	public void b3LogsInWithEmailOrVeId() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.btnOtherLogin).performClick();
		LoginOtherActivity other = launcher.waitFor(LoginOtherActivity.class);
		((VEFormInputView) other.findViewById(R.id.etEmailOrVeID)).setText("boris@example.com");
		((VEFormInputView) other.findViewById(R.id.etPassword)).setText("boris123");
		other.findViewById(R.id.btnLogin).performClick();

		launcher.waitFor(UserMainActivity.class);
		assertEquals("10002", UserManager.getInstance().getUser().getVe_sys_id());
	}

	@Test
	public void b4ThirdPartyLoginFailsWithoutTokenAndSignsInWithOne() {
		SplashActivity splash = splash();
		// WeChat: the ShareSDK stand-in authorises nothing, so the splash stays with its buttons
		splash.findViewById(R.id.iv_login_wechat).performClick();
		// The screen is unchanged after the tap because no token came back; settle's result is
		// compared with the splash itself.
		assertEquals(splash, launcher.settle());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tvEnter).getVisibility());
		// VK: its sign-in page is closed without signing in
		splash.findViewById(R.id.iv_login_vk).performClick();
		launcher.settle();
		// Dismissing the sign-in dialog plays a user who closes the page without signing in.
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(splash, launcher.settle());
		// VK again: this time its page hands back a token, as VK's server redirects after a sign-in
		splash.findViewById(R.id.iv_login_vk).performClick();
		launcher.settle();
		// The sign-in page is the WebView found anywhere in the latest dialog's view tree.
		WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		// The app's own WebViewClient is handed the redirect URL with the token in its fragment,
		// as if the page had loaded it.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"https://oauth.vk.com/blank.html#access_token=vk-token-alice&expires_in=0&user_id=7001");

		launcher.waitFor(UserMainActivity.class);
		// The token in the redirect maps to account 10001, the same account the phone login in b2
		// reaches.
		assertEquals("10001", UserManager.getInstance().getUser().getVe_sys_id());
	}

	@Test
	public void b5CompletesTheProfileAfterTheFirstLogin() throws Exception {
		// dana's account has no name yet: the login reply says profile steps remain
		loginByPhone(openLogin(), "GB", "7700900123", "dana123");
		LoginStep1Activity step1 = launcher.waitFor(LoginStep1Activity.class);

		// the photo: taken with the camera (played here), cropped, uploaded
		step1.findViewById(R.id.rlPhotoEdit).performClick();
		((PhotoSelectDialog) ShadowDialog.getLatestDialog()).tvTakePhote.performClick();
		// The camera is never run; the intent is only taken so its output URI can be read.
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A blank 640 by 480 JPEG is written to the URI the app asked the camera to fill, so the
		// crop screen has a real image to open.
		try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
			ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		// Delivers RESULT_OK to the profile screen as if the camera had returned, which leads on
		// to the crop screen.
		shadowOf(step1).receiveResult(camera, Activity.RESULT_OK, null);
		CropImage crop = launcher.waitFor(CropImage.class);
		// The crop screen is confirmed by finding the button that shows the platform's OK text.
		button(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok)).performClick();
		launcher.waitFor(LoginStep1Activity.class);
		assertTrue(UserManager.getInstance().getUser().getLarge_photo().startsWith(AppRunner.backend.url() + "/media/"));

		// both names are asked for
		step1.findViewById(R.id.next_btn).performClick();
		assertEquals(step1.getString(R.string.reg_login_first_name_null), toast());
		((VEFormInputView) step1.findViewById(R.id.ve_reg_first_name_input_view)).setText("Olga");
		step1.findViewById(R.id.next_btn).performClick();
		assertEquals(step1.getString(R.string.reg_login_last_name_null), toast());
		((VEFormInputView) step1.findViewById(R.id.ve_reg_last_name_input_view)).setText("Petrova");
		step1.findViewById(R.id.next_btn).performClick();
		LoginStep2Activity step2 = launcher.waitFor(LoginStep2Activity.class);
		((EditText) step2.findViewById(R.id.etPromoteCode)).setText("CREDIT10");
		// The promotion code is submitted with the last step, after which the main screen shows
		// the names just typed.
		step2.findViewById(R.id.btnSubmit).performClick();

		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		assertTrue(Launcher.texts(main.getWindow().getDecorView()).contains("Olga Petrova"));
	}

	@Test
	public void b6RecoversThePasswordByEmail() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.tvForget).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_find_by_email).performClick();
		FindPassByEmailActivity byEmail = launcher.waitFor(FindPassByEmailActivity.class);
		((EditText) byEmail.findViewById(R.id.etEmail)).setText("alice@example.com");
		byEmail.getTvDone().performClick();
		// Lets the request finish before checking what the backend recorded and what dialog
		// opened.
		launcher.settle();

		// the backend mailed a code to that address, and the screen says where it went
		assertTrue(AppRunner.backend.lastCode("alice@example.com") != null);
		Dialog sent = ShadowDialog.getLatestDialog();
		assertTrue(Launcher.texts(sent.getWindow().getDecorView()).contains("alice@example.com"));
		// Cancelling the sent-code dialog goes back to the same login activity, not a new one.
		sent.findViewById(R.id.btnCancel).performClick();
		assertEquals(login, launcher.waitFor(LoginActivity.class));
	}

	@Test
	public void b7RecoversThePasswordByMobileThenLogsInWithTheNewOne() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.tvForget).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_find_by_mobile).performClick();
		FindPassByMobileActivity byMobile = launcher.waitFor(FindPassByMobileActivity.class);
		byMobile.findViewById(R.id.llCountryCode).performClick();
		pickCountry("US");
		((YPContactFormMobileInputView) byMobile.findViewById(R.id.yp_reg_mobile_input_view)).getNumEditText().setText("2025550104");
		byMobile.getTvDone().performClick();
		// The latest dialog is the one that asks to confirm sending the code; its done button
		// sends it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();

		FindPasswordVerifyCodeActivity verify = launcher.reach(FindPasswordVerifyCodeActivity.class);
		((EditText) verify.findViewById(R.id.etVerifyCode)).setText(newCode("+1 2025550104", null));
		verify.getTvDone().performClick();
		SetNewPasswordActivity setNew = launcher.reach(SetNewPasswordActivity.class);
		((EditText) setNew.findViewById(R.id.et_new_password)).setText("erik456");
		((EditText) setNew.findViewById(R.id.et_confirm_password)).setText("erik456");
		setNew.getTvDone().performClick();
		launcher.settle();
		// The first tap moves the screen to its second part; the second tap below finishes the
		// reset and returns to login.
		assertEquals(View.VISIBLE, setNew.findViewById(R.id.llstep2).getVisibility());
		setNew.getTvDone().performClick();

		// the old password is refused, the new one logs in
		login = launcher.waitFor(LoginActivity.class);
		// The old password is tried first; the login screen stays and the backend's refusal
		// appears as a toast.
		loginByPhone(login, "US", "2025550104", "erik123");
		assertEquals(login, launcher.settle());
		assertEquals("Wrong password", toast());
		((VEFormInputView) login.findViewById(R.id.etPassword)).setText("erik456");
		login.findViewById(R.id.btnLogin).performClick();
		launcher.waitFor(UserMainActivity.class);
	}

	@Test
	public void b8LogsOutFromSettings() {
		loginByPhone(openLogin(), "CN", "13800000001", "alice123");
		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		SipManager sip = VEApplication.getInstance().getSipManager();
		// The SIP manager is online after a login; the later checks show that logging out takes it
		// offline.
		assertTrue(sip.isOnline());
		main.findViewById(R.id.setting_layout).performClick();
		SettingActivity settings = launcher.waitFor(SettingActivity.class);
		settings.findViewById(R.id.logout_layout).performClick();

		SplashActivity splash = launcher.waitFor(SplashActivity.class);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tvEnter).getVisibility());
		assertFalse(sip.isOnline());
		assertFalse(VEApplication.getInstance().getGlobalConstant().isLogined());
		// After logout the stored token of account 10001 is the empty string, not just the
		// in-memory user cleared.
		assertEquals("", UserManager.findUser("10001").getToken());
	}

	@Test
	public void b8SignedInElsewhereLogsOut() {
		loginByPhone(openLogin(), "CN", "13800000001", "alice123");
		launcher.waitFor(UserMainActivity.class);
		assertTrue(VEApplication.getInstance().getSipManager().isOnline());

		// the command server reports that the account signed in on another device
		launcher.service(SIPService.class).getYpCallBackImpl().reSignInCB(UserManager.getInstance().getUser().getCaller_id());

		SplashActivity splash = launcher.waitFor(SplashActivity.class);
		// The app goes back to the splash screen and shows the signed-in-elsewhere hint as a
		// toast.
		assertEquals(splash.getString(R.string.user_sign_in_another_facility_hint), toast());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tvEnter).getVisibility());
		assertFalse(VEApplication.getInstance().getGlobalConstant().isLogined());
	}

	@Test
	public void loginMistakesShowTheirMessages() {
		LoginActivity login = openLogin();
		YPFormMobileInputView mobile = login.findViewById(R.id.yp_reg_mobile_input_view);
		VEFormInputView password = login.findViewById(R.id.etPassword);
		// Every field is empty, so the phone number is checked first; each later tap fills one
		// more field and hits the next check in turn.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.user_verify_input_phonenum), toast());
		mobile.getNumEditText().setText("13800009999");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.user_verify_input_password), toast());
		password.setText("alice123");
		login.findViewById(R.id.btnLogin).performClick();
		// Number and password are set but no country code has been picked, which gives the
		// select-a-code message.
		assertEquals(login.getString(R.string.regbymobile_code_select), toast());
		// Typing a code straight into the code field skips the picker; +999 matches no known
		// country, so a different message is shown.
		mobile.getCodeEditText().setText("+999");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.regbymoile_country_code_null), toast());
		// a known country, but no account has that number
		mobile.getCodeEditText().setText("+86");
		login.findViewById(R.id.btnLogin).performClick();
		// With +86 every local check passes, the request reaches the backend, and the screen stays
		// with the backend's message.
		assertEquals(login, launcher.settle());
		assertEquals("Account not found", toast());

		login.findViewById(R.id.btnOtherLogin).performClick();
		LoginOtherActivity other = launcher.waitFor(LoginOtherActivity.class);
		other.findViewById(R.id.btnLogin).performClick();
		assertEquals(other.getString(R.string.user_verify_input_name), toast());
		((VEFormInputView) other.findViewById(R.id.etEmailOrVeID)).setText("alice");
		other.findViewById(R.id.btnLogin).performClick();
		assertEquals(other.getString(R.string.user_verify_input_password), toast());
	}

	@Test
	public void registerMistakesShowTheirMessages() {
		splash().findViewById(R.id.tvRegiste).performClick();
		RegisterStep1Activity step1 = launcher.waitFor(RegisterStep1Activity.class);
		YPContactFormMobileInputView mobile = step1.findViewById(R.id.yp_reg_mobile_input_view);
		step1.getTvDone().performClick();
		assertEquals(step1.getString(R.string.regbymobile_code_select), toast());
		// The code is typed in directly, so the next check is the empty number.
		mobile.getCodeEditText().setText("+7");
		step1.getTvDone().performClick();
		assertEquals(step1.getString(R.string.ve_mobile_input_hint), toast());
		// boris already has this number
		mobile.getNumEditText().setText("9160000002");
		step1.getTvDone().performClick();
		assertEquals(step1, launcher.settle());
		assertEquals("This number is already registered", toast());

		mobile.getNumEditText().setText("9160000888");
		step1.getTvDone().performClick();
		RegisterStep2Activity step2 = launcher.reach(RegisterStep2Activity.class);
		// The code is read before the countdown ends so that the wrong-code case below can be
		// built from it.
		String code = newCode("+7 9160000888", null);
		// The countdown is ended before the first tap so that its timer does not get in the way of
		// the checks that follow.
		endCountdown(step2);
		step2.getTvDone().performClick();
		assertEquals(step2.getString(R.string.user_verify_input_code), toast());
		((EditText) step2.findViewById(R.id.etVerifyCode)).setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		step2.getTvDone().performClick();
		assertEquals(step2, launcher.settle());
		assertEquals("Wrong or expired verification code", toast());

		((EditText) step2.findViewById(R.id.etVerifyCode)).setText(code);
		step2.getTvDone().performClick();
		RegisterStep3Activity step3 = launcher.waitFor(RegisterStep3Activity.class);
		// The empty password is checked before any comparison of the two fields.
		step3.getTvDone().performClick();
		assertEquals(step3.getString(R.string.fetch_password_newpassword_notnull), toast());
		((EditText) step3.findViewById(R.id.et_new_password)).setText("ivan2024");
		((EditText) step3.findViewById(R.id.et_confirm_password)).setText("ivan2025");
		step3.getTvDone().performClick();
		assertEquals(step3.getString(R.string.fetch_password_newpassword_notconfirm), toast());

		((EditText) step3.findViewById(R.id.et_confirm_password)).setText("ivan2024");
		step3.getTvDone().performClick();
		RegisterStep4Activity step4 = launcher.waitFor(RegisterStep4Activity.class);
		((EditText) step4.findViewById(R.id.etPromoteCode)).setText("NOSUCHCODE");
		// Every earlier step passed, so the only refusal left is the backend's answer to an
		// unknown promotion code.
		step4.getTvDone().performClick();
		assertEquals(step4, launcher.settle());
		assertEquals("Invalid promotion code", toast());
	}

	@Test
	public void recoveryMistakesShowTheirMessages() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.tvForget).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_find_by_email).performClick();
		FindPassByEmailActivity byEmail = launcher.waitFor(FindPassByEmailActivity.class);
		byEmail.getTvDone().performClick();
		assertEquals(byEmail.getString(R.string.findpassword_lable_modify_email_null_hint), toast());
		((EditText) byEmail.findViewById(R.id.etEmail)).setText("nobody@example.com");
		byEmail.getTvDone().performClick();
		assertEquals(byEmail, launcher.settle());
		assertEquals("Account not found", toast());
		// Closing this screen returns to the login screen, from which the mobile recovery is
		// opened afresh.
		byEmail.finish();

		launcher.waitFor(LoginActivity.class).findViewById(R.id.tvForget).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_find_by_mobile).performClick();
		FindPassByMobileActivity byMobile = launcher.waitFor(FindPassByMobileActivity.class);
		YPContactFormMobileInputView mobile = byMobile.findViewById(R.id.yp_reg_mobile_input_view);
		mobile.getCodeEditText().setText("+1");
		byMobile.getTvDone().performClick();
		assertEquals(byMobile.getString(R.string.user_verify_input_phonenum), toast());
		// A one-digit number is not empty, so it passes the first check and fails as an invalid
		// number.
		mobile.getNumEditText().setText("5");
		byMobile.getTvDone().performClick();
		assertEquals(byMobile.getString(R.string.user_verify_invalid_phonenum), toast());
	}

	// ---------------------------------------------------------------- helpers

	private SplashActivity splash() {
		// The app's first screen is the user guide; skipping it leads to the splash screen with
		// the register and enter buttons.
		UserGuideNewActivity guide = (UserGuideNewActivity) launcher.start();
		guide.findViewById(R.id.tv_skip).performClick();
		return launcher.waitFor(SplashActivity.class);
	}

	private LoginActivity openLogin() {
		splash().findViewById(R.id.tvEnter).performClick();
		return launcher.waitFor(LoginActivity.class);
	}

	private void loginByPhone(LoginActivity login, String country, String number, String password) {
		login.findViewById(R.id.llCountryCode).performClick();
		pickCountry(country);
		((YPFormMobileInputView) login.findViewById(R.id.yp_reg_mobile_input_view)).getNumEditText().setText(number);
		((VEFormInputView) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** Ends the resend countdown of a verification code screen, as the passing of its minute would. */
	private void endCountdown(Activity screen) {
		// Sets the screen's private time field to 0 by reflection, then lets the app run until the
		// resend button turns on; the loop ends only once that button is enabled.
		ReflectionHelpers.setField(screen, "time", 0);
		while (!screen.findViewById(R.id.tv_resend_bt).isEnabled()) {
			launcher.settle();
		}
	}

	/** The code the backend sends to an address after the given one, once it is sent. */
	private static String newCode(String address, String before) {
		// Gives the backend ten seconds to send a code, checking every 20 ms; with before null,
		// any code it holds counts as new.
		long deadline = System.currentTimeMillis() + 10000;
		String code;
		while ((code = AppRunner.backend.lastCode(address)) == null || code.equals(before)) {
			// Fails the test with the address in the message once the deadline passes with no new
			// code.
			assertTrue("no new code for " + address, System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt while waiting is turned into a test failure instead of being
				// swallowed.
				throw new AssertionError(e);
			}
		}
		return code;
	}

	/** Taps the country of that short name in the picker. */
	private void pickCountry(String shortName) {
		// Expects the picker to be open already, after the tap on the country code field.
		CountrySortedListViewActivity picker = launcher.waitFor(CountrySortedListViewActivity.class);
		ListView list = picker.findViewById(R.id.lv_sortlist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CountrySortItem item = (CountrySortItem) list.getAdapter().getItem(i);
			// Only rows whose type is 2 are compared by short name; other rows are skipped.
			if (item.getType() == 2 && shortName.equals(item.getShortname())) {
				// Clicks row i with the same value as its id, then lets the picker close and hand
				// the country back before returning.
				list.performItemClick(null, i, i);
				launcher.settle();
				return;
			}
		}
		// Reached only when no row of that type has the short name.
		throw new AssertionError("no " + shortName + " in the picker");
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The button under v that shows that text. */
	private static Button button(View v, String text) {
		// contentEquals compares the text as a sequence of characters, so the button's text can be
		// any CharSequence, styled or not.
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button found = button(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
