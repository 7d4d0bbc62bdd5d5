package com.gartevik.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.ve.common.base.BaseFragmentActivity;
import com.gartevik.ve.common.localphoto.SelectPhotoActivity;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.view.YPContactFormMobileInputView;
import com.gartevik.ve.common.view.dialog.PhotoSelectDialog;
import com.gartevik.ve.module.common.activity.CountrySortedListViewActivity;
import com.gartevik.ve.module.common.activity.LanguageSortedListViewActivity;
import com.gartevik.ve.module.common.activity.PromotionCodeActivity;
import com.gartevik.ve.module.common.activity.WebPayActivity;
import com.gartevik.ve.module.common.po.CountrySortItem;
import com.gartevik.ve.module.common.po.LanSortItem;
import com.gartevik.ve.module.user.AccountSettingActivity;
import com.gartevik.ve.module.user.SettingActivity;
import com.gartevik.ve.module.user.UserEditEmailActivity;
import com.gartevik.ve.module.user.UserEditGenderNameActivity;
import com.gartevik.ve.module.user.UserEditNameActivity;
import com.gartevik.ve.module.user.UserEditPasswordActivity;
import com.gartevik.ve.module.user.UserEditVEIDActivity;
import com.gartevik.ve.module.user.UserEmailActivity;
import com.gartevik.ve.module.user.UserProfileActivity;
import com.gartevik.ve.module.user.UserVerifyNumberStep1Activity;
import com.gartevik.ve.module.user.UserVerifyNumberStep2Activity;
import com.gartevik.ve.module.user.UserVerifyNumberStep3Activity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserSupplementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Random;

/** C1-C5, C11, C12: the profile and the account settings, from the logged-in main screen. */
public class ProfileTest extends AppTest {

	@Test
	public void c1ProfileChangesPhotoNameGenderVeIdCountryAndLanguages() throws Exception {
		// A fresh account keeps these edits away from the shared seeded account 10001. Its
		// password is "secret1".
		JSONObject u = newAccount("Carol", "Diaz");
		Launcher launcher = startLoggedIn(u);
		UserProfileActivity profile = openProfile(launcher);

		// photo: the dialog, the camera or the device's images, the crop screen, the upload
		profile.findViewById(R.id.user_photo_layout).performClick();
		((PhotoSelectDialog) ShadowDialog.getLatestDialog()).tvTakePhote.performClick();
		// Choosing the camera leads straight to the crop screen here, and confirming it uploads
		// the photo.
		CropImage shot = launcher.waitFor(CropImage.class);
		click(shot, shot.getString(android.R.string.ok));
		launcher.waitFor(UserProfileActivity.class);
		// The server's photo URL must equal the one the app holds, which shows the app stored the
		// upload's answer.
		String first = serverUser().getString("small_photo");
		assertEquals(first, UserManager.getInstance().getUser().getSmall_photo());

		// This has to run before the gallery opens, so that the registered media provider lists
		// the picture when the gallery queries it.
		devicePicture();
		profile.findViewById(R.id.user_photo_layout).performClick();
		((PhotoSelectDialog) ShadowDialog.getLatestDialog()).tvSelectPhote.performClick();
		SelectPhotoActivity gallery = launcher.waitFor(SelectPhotoActivity.class);
		GridView grid = (GridView) gallery.findViewById(R.id.gv_photos);
		// Position 0 is the only picture devicePicture listed.
		grid.performItemClick(null, 0, 0);
		CropImage crop = launcher.waitFor(CropImage.class);
		click(crop, crop.getString(android.R.string.ok));
		launcher.waitFor(UserProfileActivity.class);
		String second = serverUser().getString("small_photo");
		// A second upload must give a new URL under the host's /media/ path.
		assertTrue(second.startsWith(System.getProperty("ve.http.host") + "/media/") && !second.equals(first));
		assertEquals(second, UserManager.getInstance().getUser().getSmall_photo());

		// name
		profile.findViewById(R.id.name_layout).performClick();
		UserEditNameActivity name = launcher.waitFor(UserEditNameActivity.class);
		((EditText) name.findViewById(R.id.etName1)).setText("Carla");
		((EditText) name.findViewById(R.id.etName2)).setText("Moreno");
		name.getBtnDone().performClick();
		launcher.waitFor(UserProfileActivity.class);
		assertEquals("Carla Moreno", serverUser().getString("first_name") + " " + serverUser().getString("last_name"));
		assertEquals("Carla Moreno", text(profile, R.id.tv_name));

		// gender
		profile.findViewById(R.id.sex_layout).performClick();
		UserEditGenderNameActivity gender = launcher.waitFor(UserEditGenderNameActivity.class);
		((RadioButton) gender.findViewById(R.id.rb_man)).setChecked(true);
		gender.getBtnDone().performClick();
		launcher.waitFor(UserProfileActivity.class);
		assertEquals("M", serverUser().getString("gender"));
		assertEquals(profile.getString(R.string.myprofile_lable_male), text(profile, R.id.tv_sex));

		// VE ID: one another account holds is refused with the code's message, a free one is kept
		profile.findViewById(R.id.veid_layout).performClick();
		UserEditVEIDActivity veid = launcher.waitFor(UserEditVEIDActivity.class);
		((EditText) veid.findViewById(R.id.etVeid)).setText("alice");
		veid.getBtnDone().performClick();
		launcher.settle();
		assertEquals("This VE ID is taken", toast());
		// Built from the account's unique system id, so no other account holds it, e.g. id 10042
		// gives "carla10042".
		String free = "carla" + u.getString("ve_sys_id");
		((EditText) veid.findViewById(R.id.etVeid)).setText(free);
		veid.getBtnDone().performClick();
		launcher.waitFor(UserProfileActivity.class);
		assertEquals(free, serverUser().getString("ve_login_id"));
		assertEquals(free, text(profile, R.id.tv_veid));

		// country, native and second language, picked from their lists
		profile.findViewById(R.id.nation_layout).performClick();
		// pick taps only entry rows whose short name matches, here RU, shown as "Russia".
		pick(launcher.waitFor(CountrySortedListViewActivity.class), "RU");
		launcher.waitFor(UserProfileActivity.class);
		assertEquals("RU", serverUser().getString("country"));
		assertEquals("Russia", text(profile, R.id.tv_nation));

		profile.findViewById(R.id.language_layout).performClick();
		pick(launcher.waitFor(LanguageSortedListViewActivity.class), "RU");
		launcher.waitFor(UserProfileActivity.class);
		// The second-language row opens the same picker, and its choice is stored as
		// first_language.
		profile.findViewById(R.id.language_layout_second).performClick();
		pick(launcher.waitFor(LanguageSortedListViewActivity.class), "EN");
		launcher.waitFor(UserProfileActivity.class);
		assertEquals("RU", serverUser().getString("native_language"));
		assertEquals("EN", serverUser().getString("first_language"));
		assertEquals("Russian", text(profile, R.id.tv_lan));
		assertEquals("English", text(profile, R.id.tv_lan_second));
	}

	@Test
	public void c2ChangesTheBoundEmail() {
		JSONObject u = newAccount("Dora", "Berg");
		// an email bound earlier: set, and its mailed link opened
		String base = System.getProperty("ve.http.host"), id = u.getString("ve_sys_id");
		post(base, "/user/edituserinfo", id + ":" + u.getString("token"), "edit_email", "dora@example.com");
		post(base, "/welcome/userinfoverify", null, "type", "1", "ve_sys_id", id, "vcode", AppRunner.backend.lastCode("dora@example.com"));

		Launcher launcher = startLoggedIn(u);
		AccountSettingActivity account = openAccountSettings(launcher);
		assertEquals("dora@example.com", text(account, R.id.tv_mail));
		account.findViewById(R.id.mail_layout).performClick();
		UserEmailActivity bound = launcher.waitFor(UserEmailActivity.class);
		assertTrue(text(bound, R.id.tvEmailVerify).contains("dora@example.com"));
		bound.findViewById(R.id.btnChange).performClick();
		UserEditEmailActivity edit = launcher.waitFor(UserEditEmailActivity.class);
		EditText email = (EditText) edit.findViewById(R.id.etEmail);
		assertEquals("dora@example.com", email.getText().toString());
		email.setText("dora.berg@example.com");
		edit.findViewById(R.id.btnSubmit).performClick();
		launcher.settle();
		Dialog sent = ShadowDialog.getLatestDialog();
		assertTrue(Launcher.texts(sent.getWindow().getDecorView()).contains("dora.berg@example.com"));
		// A changed address is held with email_verify "N" until its link is opened.
		assertEquals("dora.berg@example.com N", serverUser().getString("email") + " " + serverUser().getString("email_verify"));
		click(sent, edit.getString(R.string.myprofile_lable_modify_email_Ok));
		launcher.waitFor(AccountSettingActivity.class);
		// For an unverified address, the settings row shows the not-bound label instead of the
		// address.
		assertEquals(account.getString(R.string.myprofile_lable_no_banding), text(account, R.id.tv_mail));
	}

	@Test
	public void c3ChangesThePasswordNewOneLogsInOldOneRefused() {
		JSONObject u = newAccount("Emil", "Stone");
		Launcher launcher = startLoggedIn(u);
		AccountSettingActivity account = openAccountSettings(launcher);
		account.findViewById(R.id.password_layout).performClick();
		UserEditPasswordActivity edit = launcher.waitFor(UserEditPasswordActivity.class);
		((EditText) edit.findViewById(R.id.etPasswordOld)).setText("secret1");
		((EditText) edit.findViewById(R.id.etPasswordNew1)).setText("fresh22 ");
		((EditText) edit.findViewById(R.id.etPasswordNew2)).setText("fresh22 ");
		edit.getBtnDone().performClick();
		launcher.waitFor(AccountSettingActivity.class);
		assertEquals(edit.getString(R.string.myprofile_lable_modify_password_success), toast());

		// the password sent, trimmed, is the one kept for the next start's login
		assertEquals("fresh22", UserManager.findUser(u.getString("ve_sys_id")).getPassword());
		String base = System.getProperty("ve.http.host");
		// The login helper returns only the error code: "0" for the new password, "1004" for the
		// old one.
		assertEquals("0", login(base, u.getString("ve_login_id"), "fresh22"));
		assertEquals("1004", login(base, u.getString("ve_login_id"), "secret1"));
	}

	@Test
	public void c4ChangesTheMobileNumberWithTheCodeSent() {
		JSONObject u = newAccount("Fay", "Lund");
		Launcher launcher = startLoggedIn(u);
		AccountSettingActivity account = openAccountSettings(launcher);
		// The number is shown with its dial prefix, "+86 " for the CN country used at
		// registration.
		assertEquals("+86 " + u.getString("mobile_num"), text(account, R.id.tv_mobile));
		account.findViewById(R.id.mobile_layout).performClick();
		UserVerifyNumberStep1Activity step1 = launcher.waitFor(UserVerifyNumberStep1Activity.class);
		assertTrue(text(step1, R.id.tvNumber).contains("+86 " + u.getString("mobile_num")));
		step1.findViewById(R.id.btnChange).performClick();
		UserVerifyNumberStep2Activity step2 = launcher.waitFor(UserVerifyNumberStep2Activity.class);
		// Keeps the random suffix and swaps the "137" prefix, e.g. 13712345678 becomes
		// 13612345678, so the number stays distinct.
		String number = "136" + u.getString("mobile_num").substring(3);
		YPContactFormMobileInputView input = (YPContactFormMobileInputView) step2.findViewById(R.id.yp_reg_mobile_input_view);
		input.getNumEditText().setText(number);
		step2.getBtnDone().performClick();
		UserVerifyNumberStep3Activity step3 = launcher.waitFor(UserVerifyNumberStep3Activity.class);
		((EditText) step3.findViewById(R.id.etVerifyCode)).setText(AppRunner.backend.lastCode("+86 " + number));
		step3.getTvDone().performClick();
		launcher.waitFor(UserMainActivity.class);
		assertEquals(step3.getString(R.string.myprofile_lable_modify_moble_success), toast());
		assertEquals(number, serverUser().getString("mobile_num"));
		account = openAccountSettings(launcher);
		assertEquals("+86 " + number, text(account, R.id.tv_mobile));
	}

	@Test
	public void c5AccountSettingsShowsEmailAndMobileAndOpensEachRow() {
		Launcher launcher = startLoggedIn(alice());
		AccountSettingActivity account = openAccountSettings(launcher);
		assertEquals("alice@example.com", text(account, R.id.tv_mail));
		assertEquals("+86 13800000001", text(account, R.id.tv_mobile));
		// Each pair is a row id and the screen it must open. Every opened screen's back button has
		// to return to account settings before the next row is tapped.
		Object[][] rows = { { R.id.profile_layout, UserProfileActivity.class }, { R.id.mail_layout, UserEmailActivity.class },
				{ R.id.mobile_layout, UserVerifyNumberStep1Activity.class }, { R.id.password_layout, UserEditPasswordActivity.class } };
		for (Object[] row : rows) {
			account.findViewById((Integer) row[0]).performClick();
			@SuppressWarnings("unchecked")
			BaseFragmentActivity opened = launcher.waitFor((Class<? extends BaseFragmentActivity>) row[1]);
			opened.getBtnBack().performClick();
			launcher.waitFor(AccountSettingActivity.class);
		}
	}

	@Test
	public void c11PromotionCodeAddsACouponAndOpensItsPayPage() {
		Launcher launcher = startLoggedIn(alice());
		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		main.startActivity(new Intent(main, PromotionCodeActivity.class));
		PromotionCodeActivity promotion = launcher.waitFor(PromotionCodeActivity.class);
		ListView list = (ListView) promotion.findViewById(R.id.lvPromotion);
		// The seeded account starts with at least two coupons, one being the spring coupon checked
		// next.
		int before = list.getAdapter().getCount();
		assertTrue(before >= 2);
		assertTrue(Launcher.texts(list).contains("2 USD spring coupon"));

		((EditText) promotion.findViewById(R.id.etPromoteCode)).setText("CREDIT10");
		promotion.findViewById(R.id.btnSubmit).performClick();
		launcher.settle();
		Dialog added = ShadowDialog.getLatestDialog();
		assertTrue(Launcher.texts(added.getWindow().getDecorView()).contains("USD10"));
		// Confirming the dialog opens the coupon's web pay page. Finishing that page returns to
		// the list, which by then holds one more row.
		click(added, promotion.getString(R.string.my_promotion_btn_yes));
		WebPayActivity pay = launcher.waitFor(WebPayActivity.class);
		String url = pay.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(System.getProperty("ve.http.host") + "/web/payment?coupon_id="));
		pay.finish();
		launcher.waitFor(PromotionCodeActivity.class);
		assertEquals(before + 1, list.getAdapter().getCount());
		assertTrue(Launcher.texts(list).contains("10 credit points"));
	}

	@Test
	public void c12SupplementInfoIsSavedAndShownAgain() {
		JSONObject u = newAccount("Gil", "Ames");
		Launcher launcher = startLoggedIn(u);
		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		// For this new account the button leads to the supplement form, which is already prefilled
		// with the first name set at registration.
		main.findViewById(R.id.btnCallTranslator).performClick();
		UserSupplementActivity supplement = launcher.waitFor(UserSupplementActivity.class);
		assertEquals("Gil", ((EditText) supplement.findViewById(R.id.et_firstname)).getText().toString());
		supplement.findViewById(R.id.iv_Photo).performClick();
		((PhotoSelectDialog) ShadowDialog.getLatestDialog()).tvTakePhote.performClick();
		CropImage shot = launcher.waitFor(CropImage.class);
		click(shot, shot.getString(android.R.string.ok));
		launcher.waitFor(UserSupplementActivity.class);
		((RadioButton) supplement.findViewById(R.id.rb_woman)).setChecked(true);
		supplement.findViewById(R.id.nation_layout).performClick();
		pick(launcher.waitFor(CountrySortedListViewActivity.class), "GB");
		launcher.waitFor(UserSupplementActivity.class);
		supplement.findViewById(R.id.language_layout).performClick();
		pick(launcher.waitFor(LanguageSortedListViewActivity.class), "EN");
		launcher.waitFor(UserSupplementActivity.class);
		supplement.findViewById(R.id.language_layout_second).performClick();
		pick(launcher.waitFor(LanguageSortedListViewActivity.class), "ZH");
		launcher.waitFor(UserSupplementActivity.class);
		supplement.findViewById(R.id.btn_submit).performClick();
		launcher.waitFor(UserMainActivity.class);
		JSONObject held = serverUser();
		// The woman radio is stored as "F". Country and both languages are the short names picked
		// above.
		assertEquals("F GB EN ZH", held.getString("gender") + " " + held.getString("country") + " "
				+ held.getString("native_language") + " " + held.getString("first_language"));
		assertTrue(held.getString("small_photo").startsWith(System.getProperty("ve.http.host") + "/media/"));
		assertEquals(held.getString("small_photo"), UserManager.getInstance().getUser().getSmall_photo());

		main.findViewById(R.id.user_info_layout).performClick();
		UserProfileActivity profile = launcher.waitFor(UserProfileActivity.class);
		assertEquals(profile.getString(R.string.myprofile_lable_female), text(profile, R.id.tv_sex));
		assertEquals("United Kingdom", text(profile, R.id.tv_nation));
		assertEquals("English", text(profile, R.id.tv_lan));
		assertEquals("Chinese", text(profile, R.id.tv_lan_second));
	}

	@Test
	public void c1c2c11EditsRefuseEmptyOrWrongInputWithTheCodesMessages() {
		JSONObject u = newAccount("Hana", "Kim");
		Launcher launcher = startLoggedIn(u);
		UserProfileActivity profile = openProfile(launcher);

		profile.findViewById(R.id.name_layout).performClick();
		UserEditNameActivity name = launcher.waitFor(UserEditNameActivity.class);
		((EditText) name.findViewById(R.id.etName1)).setText(" ");
		name.getBtnDone().performClick();
		assertEquals(name.getString(R.string.reg_login_first_name_null), toast());
		((EditText) name.findViewById(R.id.etName1)).setText("Hana");
		((EditText) name.findViewById(R.id.etName2)).setText("");
		name.getBtnDone().performClick();
		assertEquals(name.getString(R.string.reg_login_last_name_null), toast());
		name.getBtnBack().performClick();
		launcher.waitFor(UserProfileActivity.class);

		profile.findViewById(R.id.sex_layout).performClick();
		UserEditGenderNameActivity gender = launcher.waitFor(UserEditGenderNameActivity.class);
		// Pressing done with no gender chosen is refused locally.
		gender.getBtnDone().performClick();
		assertEquals(gender.getString(R.string.myprofile_lable_sex_null), toast());
		gender.getBtnBack().performClick();
		launcher.waitFor(UserProfileActivity.class);
		// Going back to the main screen lets openAccountSettings find its side panel.
		profile.getBtnBack().performClick();

		AccountSettingActivity account = openAccountSettings(launcher);
		account.findViewById(R.id.mail_layout).performClick();
		UserEditEmailActivity email = launcher.waitFor(UserEditEmailActivity.class);
		// An empty email is refused at once. The malformed address below reaches the backend,
		// whose message needs the settle.
		email.findViewById(R.id.btnSubmit).performClick();
		assertEquals(email.getString(R.string.myprofile_lable_modify_email_null_hint), toast());
		((EditText) email.findViewById(R.id.etEmail)).setText("hana.example.com");
		email.findViewById(R.id.btnSubmit).performClick();
		launcher.settle();
		assertEquals("Invalid email", toast());
		// The refused address never reached the user, so the email stays empty.
		assertEquals("", serverUser().getString("email"));

		email.startActivity(new Intent(email, PromotionCodeActivity.class));
		PromotionCodeActivity promotion = launcher.waitFor(PromotionCodeActivity.class);
		((EditText) promotion.findViewById(R.id.etPromoteCode)).setText("NOSUCHCODE");
		promotion.findViewById(R.id.btnSubmit).performClick();
		launcher.settle();
		assertEquals("Invalid promotion code", toast());
		// A new account has no coupons, and a refused code adds none.
		assertEquals(0, ((ListView) promotion.findViewById(R.id.lvPromotion)).getAdapter().getCount());
	}

	@Test
	public void c3c4PasswordAndNumberRefuseMistakesWithTheCodesMessages() {
		JSONObject u = newAccount("Ivo", "Marsh");
		Launcher launcher = startLoggedIn(u);
		AccountSettingActivity account = openAccountSettings(launcher);

		account.findViewById(R.id.password_layout).performClick();
		UserEditPasswordActivity password = launcher.waitFor(UserEditPasswordActivity.class);
		// Each case lists the old password, the new one, its repeat and the expected toast. The
		// cases follow the order of the checks: missing old, missing new, missing repeat,
		// mismatch, and finally a wrong old password refused by the server.
		String[][] cases = { { "", "", "", password.getString(R.string.user_verify_input_old_password) },
				{ "secret1", "", "", password.getString(R.string.user_verify_input_new_password1) },
				{ "secret1", "fresh22", "", password.getString(R.string.user_verify_input_new_password2) },
				{ "secret1", "fresh22", "fresh23", password.getString(R.string.user_verify_input_not_equal_password) },
				{ "secret9", "fresh22", "fresh22", "The current password is wrong" } };
		for (String[] c : cases) {
			((EditText) password.findViewById(R.id.etPasswordOld)).setText(c[0]);
			((EditText) password.findViewById(R.id.etPasswordNew1)).setText(c[1]);
			((EditText) password.findViewById(R.id.etPasswordNew2)).setText(c[2]);
			password.getBtnDone().performClick();
			launcher.settle();
			assertEquals(c[3], toast());
		}
		password.getBtnBack().performClick();
		launcher.waitFor(AccountSettingActivity.class);

		account.findViewById(R.id.mobile_layout).performClick();
		launcher.waitFor(UserVerifyNumberStep1Activity.class).findViewById(R.id.btnChange).performClick();
		UserVerifyNumberStep2Activity step2 = launcher.waitFor(UserVerifyNumberStep2Activity.class);
		YPContactFormMobileInputView input = (YPContactFormMobileInputView) step2.findViewById(R.id.yp_reg_mobile_input_view);
		// Cases are empty, too short, the account's own number, and the seeded account's number,
		// which the server refuses.
		String[][] numbers = { { "", step2.getString(R.string.user_verify_input_phonenum) },
				{ "123", step2.getString(R.string.user_verify_invalid_phonenum) },
				{ u.getString("mobile_num"), step2.getString(R.string.user_verify_same_phonenum) },
				{ "13800000001", "This number is already registered" } };
		for (String[] n : numbers) {
			input.getNumEditText().setText(n[0]);
			step2.getBtnDone().performClick();
			launcher.settle();
			assertEquals(n[1], toast());
		}
		// An unknown dial code is refused locally before anything is sent.
		input.getCodeEditText().setText("+999");
		step2.getBtnDone().performClick();
		assertEquals(step2.getString(R.string.regbymoile_country_code_null), toast());

		input.getCodeEditText().setText("+86");
		String number = "135" + u.getString("mobile_num").substring(3);
		input.getNumEditText().setText(number);
		step2.getBtnDone().performClick();
		UserVerifyNumberStep3Activity step3 = launcher.waitFor(UserVerifyNumberStep3Activity.class);
		step3.getTvDone().performClick();
		assertEquals(step3.getString(R.string.user_verify_input_code), toast());
		String code = AppRunner.backend.lastCode("+86 " + number);
		((EditText) step3.findViewById(R.id.etVerifyCode)).setText(code.equals("000000") ? "111111" : "000000");
		step3.getTvDone().performClick();
		launcher.settle();
		assertEquals("Wrong or expired verification code", toast());
		// The refused code leaves the number on the server unchanged.
		assertEquals(u.getString("mobile_num"), serverUser().getString("mobile_num"));
		// (a login from elsewhere ends this session, so it comes last)
		assertEquals("0", login(System.getProperty("ve.http.host"), u.getString("ve_login_id"), "secret1"));
	}

	// ---------------------------------------------------------------- helpers

	/** Registers a new account through the backend's own paths and names it; returns its user and password. */
	static JSONObject newAccount(String first, String last) {
		// nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998.
		// That is always eight digits, making an 11-digit number such as 13712345678.
		String phone = "137" + (10000000 + new Random().nextInt(89999999));
		String base = System.getProperty("ve.http.host");
		// Registration takes three steps in order: request an SMS, check its code, then register.
		// post fails the test at any step that is refused.
		post(base, "/welcome/sendsms", null, "mobile_country", "CN", "mobile_num", phone);
		String code = AppRunner.backend.lastCode("+86 " + phone);
		post(base, "/welcome/checkRegSms", null, "mobile_country", "CN", "mobile_num", phone, "verify_code", code);
		JSONObject user = post(base, "/welcome/regNew", null, "mobile_country", "CN", "mobile_num", phone,
				"password_1", "secret1", "password_2", "secret1").getJSONObject("user");
		// The same "ve_sys_id:token" pair that serverUser builds. call sends it Base64-encoded as
		// Basic auth.
		String auth = user.getString("ve_sys_id") + ":" + user.getString("token");
		post(base, "/user/edituserinfo", auth, "edit_first_name", first, "edit_last_name", last);
		// Password and names are added to the returned user so startLoggedIn and the assertions
		// can read them from one object.
		user.put("password", "secret1");
		user.put("first_name", first);
		user.put("last_name", last);
		return user;
	}

	static JSONObject post(String base, String path, String auth, String... kv) {
		JSONObject reply = call(base, path, auth, kv);
		// On failure, the message carries the path and the server's error_msg.
		assertEquals(path + ": " + reply.getString("error_msg"), "0", reply.getString("error_code"));
		return reply.getJSONObject("result");
	}

	/**
	 * Does no error-code check, so callers such as login can read refusal codes.
	 */
	static JSONObject call(String base, String path, String auth, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				// Pairs are read two at a time and only values are URL-encoded, e.g. ("a", "x y")
				// becomes "a=x+y". An odd count throws at kv[i + 1].
				body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			if (auth != null) {
				c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// HttpURLConnection throws IOException here for HTTP error statuses, and that is
			// rethrown as IllegalStateException.
			try (InputStream in = c.getInputStream()) {
				in.transferTo(b);
			}
			return JSON.parseObject(b.toString("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The seeded account's credentials without a token. startLoggedIn reads only these three
	 * fields.
	 */
	static JSONObject alice() {
		JSONObject u = new JSONObject();
		u.put("ve_sys_id", "10001");
		u.put("ve_login_id", "alice");
		u.put("password", "alice123");
		return u;
	}

	/** The main screen's side panel, then its profile row. */
	static UserProfileActivity openProfile(Launcher launcher) {
		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		// Tapping the head icon opens the side panel, whose rows the next tap uses.
		main.findViewById(R.id.iv_head).performClick();
		main.findViewById(R.id.user_info_layout).performClick();
		return launcher.waitFor(UserProfileActivity.class);
	}

	/** The main screen's side panel, its Settings row, then the Account row. */
	static AccountSettingActivity openAccountSettings(Launcher launcher) {
		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		main.findViewById(R.id.iv_head).performClick();
		main.findViewById(R.id.setting_layout).performClick();
		SettingActivity settings = launcher.waitFor(SettingActivity.class);
		settings.findViewById(R.id.account_layout).performClick();
		return launcher.waitFor(AccountSettingActivity.class);
	}

	/** The error code another device gets when it logs in with this password. */
	static String login(String base, String loginId, String password) {
		// Uses call, not post, so a refused login returns its code instead of failing the test.
		return call(base, "/welcome/login", null, "login_id", loginId, "password", password).getString("error_code");
	}

	/** The signed-in user as the backend stand-in holds it. */
	static JSONObject serverUser() {
		User user = UserManager.getInstance().getUser();
		// No key/value pairs means an empty request body. The auth pair comes from the user the
		// app holds.
		return post(System.getProperty("ve.http.host"), "/user/getuserinfo", user.getVe_sys_id() + ":" + user.getToken());
	}

	/** Taps the visible button with this text. */
	static void click(Activity a, String label) {
		click(a.getWindow().getDecorView(), label);
	}

	static void click(Dialog d, String label) {
		click(d.getWindow().getDecorView(), label);
	}

	static void click(View root, String label) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the label, ignoring case, and the
		// first match in tree order is tapped.
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		assertTrue("no button " + label, !found.isEmpty());
		found.get(0).performClick();
	}

	/** Taps the row of this short name in a country or language list. */
	static void pick(Activity list, String shortName) {
		ListView lv = (ListView) list.findViewById(R.id.lv_sortlist);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			// Items are either CountrySortItem or LanSortItem, depending on the list.
			String name = item instanceof CountrySortItem ? ((CountrySortItem) item).getShortname() : ((LanSortItem) item).getShortname();
			int type = item instanceof CountrySortItem ? ((CountrySortItem) item).getType() : ((LanSortItem) item).getType();
			// Rows of any type other than 2 are passed over even when their short name matches.
			if (type == 2 && shortName.equals(name)) {
				lv.performItemClick(null, i, 0);
				return;
			}
		}
		// Reaching the end means no entry row had that short name.
		throw new AssertionError("no row " + shortName);
	}

	/** A picture on the device, listed by its media store as the device's images are. */
	static void devicePicture() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		dir.mkdirs();
		File f = new File(dir, "holiday.png");
		// A 600 by 450 PNG filled with a single colour is written under the app's external files
		// directory.
		Bitmap b = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The path is set before registering, so the provider answers with it from its first
		// query.
		DeviceImages.paths = new String[] { f.getAbsolutePath() };
		Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
	}

	/** The device's media store: the images it lists. */
	public static class DeviceImages extends ContentProvider {
		/**
		 * Static, so devicePicture can fill it before the provider instance exists.
		 */
		static String[] paths = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the projection, selection and order, and returns a single DATA column
			// holding one row per listed path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// insert, delete and update below change nothing: insert returns null and the others
			// return 0.
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A saved login, as an earlier run leaves it; the app starts and logs in again. */
	static Launcher startLoggedIn(JSONObject u) {
		// The saved login has to exist before start. Callers wait for the screen they need, since
		// the launcher returns without waiting.
		savedLogin(u.getString("ve_sys_id"), u.getString("ve_login_id"), u.getString("password"));
		Launcher launcher = new Launcher(System.out);
		launcher.start();
		return launcher;
	}
}
