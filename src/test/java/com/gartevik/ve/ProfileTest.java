package com.gartevik.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.localphoto.SelectPhotoActivity;
import com.gartevik.ve.common.view.dialog.PhotoSelectDialog;
import com.gartevik.ve.module.common.activity.CountrySortedListViewActivity;
import com.gartevik.ve.module.common.activity.LanguageSortedListViewActivity;
import com.gartevik.ve.module.common.po.CountrySortItem;
import com.gartevik.ve.module.common.po.LanSortItem;
import com.gartevik.ve.module.user.UserEditGenderNameActivity;
import com.gartevik.ve.module.user.UserEditNameActivity;
import com.gartevik.ve.module.user.UserEditVEIDActivity;
import com.gartevik.ve.module.user.UserProfileActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

/** C1-C5, C11, C12: the profile and the account settings, from the logged-in main screen. */
public class ProfileTest extends AppTest {

	@Test
	public void c1ProfileChangesPhotoNameGenderVeIdCountryAndLanguages() throws Exception {
		JSONObject u = newAccount("Carol", "Diaz");
		Launcher launcher = startLoggedIn(u);
		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		main.findViewById(R.id.iv_head).performClick();
		main.findViewById(R.id.user_info_layout).performClick();
		UserProfileActivity profile = launcher.waitFor(UserProfileActivity.class);

		// photo: the dialog, the camera or the device's images, the crop screen, the upload
		profile.findViewById(R.id.user_photo_layout).performClick();
		((PhotoSelectDialog) ShadowDialog.getLatestDialog()).tvTakePhote.performClick();
		CropImage shot = launcher.waitFor(CropImage.class);
		click(shot, shot.getString(android.R.string.ok));
		launcher.waitFor(UserProfileActivity.class);
		String first = serverUser().getString("small_photo");
		assertEquals(first, UserManager.getInstance().getUser().getSmall_photo());

		devicePicture();
		profile.findViewById(R.id.user_photo_layout).performClick();
		((PhotoSelectDialog) ShadowDialog.getLatestDialog()).tvSelectPhote.performClick();
		SelectPhotoActivity gallery = launcher.waitFor(SelectPhotoActivity.class);
		GridView grid = (GridView) gallery.findViewById(R.id.gv_photos);
		grid.performItemClick(null, 0, 0);
		CropImage crop = launcher.waitFor(CropImage.class);
		click(crop, crop.getString(android.R.string.ok));
		launcher.waitFor(UserProfileActivity.class);
		String second = serverUser().getString("small_photo");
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
		assertEquals("This VE ID is taken", ShadowToast.getTextOfLatestToast().toString());
		String free = "carla" + u.getString("ve_sys_id");
		((EditText) veid.findViewById(R.id.etVeid)).setText(free);
		veid.getBtnDone().performClick();
		launcher.waitFor(UserProfileActivity.class);
		assertEquals(free, serverUser().getString("ve_login_id"));
		assertEquals(free, text(profile, R.id.tv_veid));

		// country, native and second language, picked from their lists
		profile.findViewById(R.id.nation_layout).performClick();
		pick(launcher.waitFor(CountrySortedListViewActivity.class), "RU");
		launcher.waitFor(UserProfileActivity.class);
		assertEquals("RU", serverUser().getString("country"));
		assertEquals("Russia", text(profile, R.id.tv_nation));

		profile.findViewById(R.id.language_layout).performClick();
		pick(launcher.waitFor(LanguageSortedListViewActivity.class), "RU");
		launcher.waitFor(UserProfileActivity.class);
		profile.findViewById(R.id.language_layout_second).performClick();
		pick(launcher.waitFor(LanguageSortedListViewActivity.class), "EN");
		launcher.waitFor(UserProfileActivity.class);
		assertEquals("RU", serverUser().getString("native_language"));
		assertEquals("EN", serverUser().getString("first_language"));
		assertEquals("Russian", text(profile, R.id.tv_lan));
		assertEquals("English", text(profile, R.id.tv_lan_second));
	}

	// ---------------------------------------------------------------- helpers

	/** Registers a new account through the backend's own paths and names it; returns its user and password. */
	static JSONObject newAccount(String first, String last) {
		String phone = "137" + (10000000 + new Random().nextInt(89999999));
		String base = System.getProperty("ve.http.host");
		post(base, "/welcome/sendsms", null, "mobile_country", "CN", "mobile_num", phone);
		String code = AppRunner.backend.lastCode("+86 " + phone);
		post(base, "/welcome/checkRegSms", null, "mobile_country", "CN", "mobile_num", phone, "verify_code", code);
		JSONObject user = post(base, "/welcome/regNew", null, "mobile_country", "CN", "mobile_num", phone,
				"password_1", "secret1", "password_2", "secret1").getJSONObject("user");
		String auth = user.getString("ve_sys_id") + ":" + user.getString("token");
		post(base, "/user/edituserinfo", auth, "edit_first_name", first, "edit_last_name", last);
		user.put("password", "secret1");
		user.put("first_name", first);
		user.put("last_name", last);
		return user;
	}

	static JSONObject post(String base, String path, String auth, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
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
			try (InputStream in = c.getInputStream()) {
				in.transferTo(b);
			}
			JSONObject reply = JSON.parseObject(b.toString("UTF-8"));
			assertEquals(path + ": " + reply.getString("error_msg"), "0", reply.getString("error_code"));
			return reply.getJSONObject("result");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The signed-in user as the backend stand-in holds it. */
	static JSONObject serverUser() {
		User user = UserManager.getInstance().getUser();
		return post(System.getProperty("ve.http.host"), "/user/getuserinfo", user.getVe_sys_id() + ":" + user.getToken());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the visible button with this text. */
	static void click(Activity a, String label) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		assertTrue("no button " + label, !found.isEmpty());
		found.get(0).performClick();
	}

	/** Taps the row of this short name in a country or language list. */
	static void pick(Activity list, String shortName) {
		ListView lv = (ListView) list.findViewById(R.id.lv_sortlist);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			String name = item instanceof CountrySortItem ? ((CountrySortItem) item).getShortname() : ((LanSortItem) item).getShortname();
			int type = item instanceof CountrySortItem ? ((CountrySortItem) item).getType() : ((LanSortItem) item).getType();
			if (type == 2 && shortName.equals(name)) {
				lv.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + shortName);
	}

	/** A picture on the device, listed by its media store as the device's images are. */
	static void devicePicture() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		dir.mkdirs();
		File f = new File(dir, "holiday.png");
		Bitmap b = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		DeviceImages.paths = new String[] { f.getAbsolutePath() };
		Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
	}

	/** The device's media store: the images it lists. */
	public static class DeviceImages extends ContentProvider {
		static String[] paths = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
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

	/** A saved login, as a earlier run leaves it; the app starts and logs in again. */
	static Launcher startLoggedIn(JSONObject u) {
		User saved = new User();
		saved.setVe_sys_id(u.getString("ve_sys_id"));
		saved.setVe_login_id(u.getString("ve_login_id"));
		saved.setPassword(u.getString("password"));
		saved.setToken("from-an-earlier-run");
		UserManager.SaveUser(saved);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LastUserID", saved.getVe_sys_id()).commit();
		Launcher launcher = new Launcher(System.out);
		launcher.start();
		return launcher;
	}
}
