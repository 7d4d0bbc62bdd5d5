/*
 * Robolectric tests that drive the app through its client update offer, crash log writing and
 * upload, network tip page, settings screens, mode switch, web pages and photo viewers. Each test
 * starts a Launcher, taps views by id and checks screens, toasts, dialogs, preferences and intents
 * sent to other apps. The static helpers repeat launcher.settle() until a condition holds, so work
 * done later by the app can be awaited without sleeping. The backend's offered client version is
 * shared state: tests raise it, and noNewerClient puts it back to 1 "1.0" after each test.
 */
package com.gartevik.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevik.common.util.FileUtils;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.ClientInfo;
import com.gartevik.ve.common.po.LanguageDAO;
import com.gartevik.ve.common.util.ByteUtil;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.module.chat.activity.ChatGesturePhotoActivity;
import com.gartevik.ve.module.common.activity.GesturePhotoActivity;
import com.gartevik.ve.module.common.activity.NetworkTipActivity;
import com.gartevik.ve.module.common.activity.TemplateLanguageModify;
import com.gartevik.ve.module.common.activity.WebActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorMainActivity;
import com.gartevik.ve.module.user.AboutActivity;
import com.gartevik.ve.module.user.HelpActivity;
import com.gartevik.ve.module.user.SettingActivity;
import com.gartevik.ve.module.user.UserChooseModeActivity;
import com.gartevik.ve.module.user.UserGesturePhotoActivity;
import com.gartevik.ve.module.user.UserPhotoActivity;
import com.gartevik.ve.module.user.VoiceSettingActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserApplyTranslatoractivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;
import com.gartevik.ve.service.ApkUpdateService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A2, A3, A6, C6 to C10: update, crash log, network tip, settings, modes, web pages, photo viewers. */
public class SettingsTest extends AppTest {

	/**
	 * The Robolectric application, used for system services, the package manager and the disk temp
	 * dir, and whose onCreate is called again to stand for the next start.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs after every test, so a test that offered version 2 leaves later tests with the plain
	 * "1.0" client and no update dialog at start.
	 */
	@After
	public void noNewerClient() {
		AppRunner.backend.setClientVersion(1, "1.0", false);
	}

	/** Starts the app with a saved login of a seeded account and waits for the user's main screen. */
	static Launcher loggedIn(String sysId, String loginId, String password) {
		// The login is saved before start(), because start() is expected to lead straight to
		// UserMainActivity rather than to a login screen.
		savedLogin(sysId, loginId, password);
		Launcher launcher = new Launcher(System.out);
		launcher.start();
		launcher.waitFor(UserMainActivity.class);
		return launcher;
	}

	/** Follows the app until the condition holds (a slow machine may take a few rounds). */
	static void until(Launcher launcher, BooleanSupplier condition) {
		// The condition is checked before each round, so one that already holds costs no settle;
		// after at most ten rounds the final assert makes a condition that is still false fail the
		// test instead of waiting forever.
		for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
			launcher.settle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Follows the app until it sent count intents to other apps; returns the last. */
	static Intent toOtherApp(Launcher launcher, int count) {
		// Waits for at least count intents and then asserts exactly count, so an extra intent also
		// fails; count 2 returns the entry at index 1.
		until(launcher, () -> launcher.toOtherApps().size() >= count);
		assertEquals(count, launcher.toOtherApps().size());
		return launcher.toOtherApps().get(count - 1);
	}

	/** Follows the app until a dialog other than the given one shows; returns it. */
	static Dialog newDialog(Launcher launcher, Dialog old) {
		// A null old accepts the first showing dialog; a non-null old keeps a dialog that is still
		// the latest from being taken for the new one.
		until(launcher, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != old
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private File cachedApk(String versionName) {
		// Version "2.0" gives apk_temp/GarteVik2.0.apk under the disk temp dir, the path that the
		// installer intent's data is compared with.
		return new File(FileUtils.getDiskTempDir(app), "apk_temp/GarteVik" + versionName + ".apk");
	}

	private static ClientInfo offeredClient() {
		// The client record from the config the app loaded; its verify code is the MD5 that the
		// handed-over file must have.
		return VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getClientDo();
	}

	@Test
	public void a2NewerClientAtStartIsDownloadedCheckedAndHandedToTheInstaller() {
		// A non-mandatory version 2 makes the start show the update offer as the first dialog.
		AppRunner.backend.setClientVersion(2, "2.0", false);
		Launcher launcher = new Launcher(System.out);
		launcher.start();
		Dialog dialog = newDialog(launcher, null);
		assertEquals("You are using version 1.0. Version 2.0 is available. Update now?",
				((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());

		dialog.findViewById(R.id.btnDone).performClick();
		assertEquals("The update is downloading in the background.", toast());
		Intent install = toOtherApp(launcher, 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(cachedApk("2.0"), apk);
		// The file handed to the installer must hash to the offered verify code, so a partial or
		// wrong download fails here.
		assertEquals(offeredClient().getVerifycode(), ByteUtil.getFileMd5Result(apk.getPath()));
		// the download's notification ends as "downloaded", a tap on it installs the same file
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 6000 only counts as finished once FLAG_AUTO_CANCEL is set and
		// the app no longer reports an update in progress; only then is its content intent
		// checked.
		until(launcher, () -> !VEApplication.getInstance().getGlobalConstant().isUpdating()
				&& (shadowOf(notifications).getNotification(6000).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Notification done = shadowOf(notifications).getNotification(6000);
		assertEquals(Uri.fromFile(apk), shadowOf(done.contentIntent).getSavedIntent().getData());
	}

	@Test
	public void a2MandatoryUpdateRefusedClosesTheAppAcceptedWaitsForTheDownload() {
		// A mandatory offer: refusing it must leave no screen open and send nothing to the
		// installer.
		AppRunner.backend.setClientVersion(2, "2.0", true);
		Launcher launcher = new Launcher(System.out);
		launcher.start();
		Dialog offer = newDialog(launcher, null);
		offer.findViewById(R.id.btnCancel).performClick();
		launcher.settle();
		assertNull(launcher.top());
		assertTrue(launcher.toOtherApps().isEmpty());

		// A second start shows the offer again; passing the first offer makes newDialog skip it.
		launcher.start();
		newDialog(launcher, offer).findViewById(R.id.btnDone).performClick();
		// the progress dialog stays up; at 100 % its install button is enabled and hands the file over
		Dialog progress = ShadowDialog.getLatestDialog();
		until(launcher, () -> progress.findViewById(R.id.btn1).isEnabled());
		assertTrue(progress.isShowing());
		// While the mandatory download runs, the launcher reports no ApkUpdateService and nothing
		// reaches the installer until btn1 is tapped.
		assertNull(launcher.service(ApkUpdateService.class));
		assertTrue(launcher.toOtherApps().isEmpty());
		progress.findViewById(R.id.btn1).performClick();
		assertEquals(cachedApk("2.0").getPath(), toOtherApp(launcher, 1).getData().getPath());
	}

	@Test
	public void a2CachedApkIsInstalledOnlyWhenItsMd5Matches() throws IOException {
		// Logging in while version 1 is still offered keeps the start free of an update dialog;
		// the newer version is raised only after settings is open.
		Launcher launcher = loggedIn("10001", "alice", "alice123");
		launcher.top().findViewById(R.id.setting_layout).performClick();
		SettingActivity settings = launcher.waitFor(SettingActivity.class);
		AppRunner.backend.setClientVersion(2, "2.0", false);
		File apk = cachedApk("2.0");
		apk.getParentFile().mkdirs();
		// Text bytes whose MD5 cannot equal the offered verify code, placed at the exact path the
		// update uses.
		Files.write(apk.toPath(), "not the offered APK".getBytes(StandardCharsets.UTF_8));

		// a cached file that does not match is deleted and the APK downloaded again
		settings.findViewById(R.id.version_layout).performClick();
		Dialog offer = newDialog(launcher, null);
		offer.findViewById(R.id.btnDone).performClick();
		assertEquals("The update is downloading in the background.", toast());
		assertEquals(apk.getPath(), toOtherApp(launcher, 1).getData().getPath());
		// The same path now holds the offered MD5, so the wrong file was replaced by a fresh
		// download.
		assertEquals(offeredClient().getVerifycode(), ByteUtil.getFileMd5Result(apk.getPath()));

		// a cached file that matches goes to the installer at once, without a download
		until(launcher, () -> !VEApplication.getInstance().getGlobalConstant().isUpdating());
		settings.findViewById(R.id.version_layout).performClick();
		newDialog(launcher, offer).findViewById(R.id.btnDone).performClick();
		// No service was started for the second update; the file goes to the installer directly.
		assertNull(shadowOf(app).peekNextStartedService());
		assertEquals(apk.getPath(), toOtherApp(launcher, 2).getData().getPath());
	}

	@Test
	public void a3CrashIsWrittenAndUploadedByTheNextStart() throws Exception {
		new Launcher(System.out).start();
		// Thrown on a fresh thread, the exception is uncaught there and goes to the uncaught
		// exception handler rather than failing the test thread.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("A3 crash on purpose");
		});
		crashing.start();
		crashing.join();
		File dir = new File(Environment.getExternalStorageDirectory(), "GarteVik/Log");
		List<File> written = crashFiles(dir);
		assertFalse(written.isEmpty());
		assertTrue(new String(Files.readAllBytes(written.get(0).toPath()), StandardCharsets.UTF_8).contains("A3 crash on purpose"));
		// Uploads counted beforehand, so uploads left by earlier tests do not change the expected
		// total.
		int before = AppRunner.backend.uploadedLogs().size();

		// Up to 100 waits of 100 ms, about 10 seconds, for the crash files to be removed after the
		// upload.
		app.onCreate(); // the next start
		for (int i = 0; i < 100 && !crashFiles(dir).isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(crashFiles(dir).isEmpty());
		List<Path> uploaded = AppRunner.backend.uploadedLogs();
		// One upload is expected for each crash file that was written, and the last one must hold
		// the thrown message.
		assertEquals(before + written.size(), uploaded.size());
		assertTrue(new String(Files.readAllBytes(uploaded.get(uploaded.size() - 1)), StandardCharsets.UTF_8).contains("A3 crash on purpose"));
	}

	private static List<File> crashFiles(File dir) {
		List<File> files = new ArrayList<>();
		File[] all = dir.listFiles();
		// listFiles returns null when the folder does not exist or cannot be read; that case
		// counts as no crash files.
		for (File f : all == null ? new File[0] : all) {
			if (f.getName().startsWith("GarteVikCrash")) {
				files.add(f);
			}
		}
		return files;
	}

	@Test
	public void a6NetworkTipShowsItsText() {
		Launcher launcher = new Launcher(System.out);
		// start() returns a screen, used here to open the tip page directly.
		launcher.start().startActivity(new Intent(app, NetworkTipActivity.class));
		NetworkTipActivity tip = launcher.waitFor(NetworkTipActivity.class);
		assertEquals("Network unavailable", text(tip, R.id.tvTitleNav));
		// The view must show the string resource as rendered HTML, not its raw markup.
		assertEquals(Html.fromHtml(app.getString(R.string.network_tip_content)).toString(), text(tip, R.id.tv_network_content));
		assertTrue(text(tip, R.id.tv_network_content).startsWith("Your device is not connected to the internet."));
	}

	@Test
	public void c6SettingsClearCacheRateVersionAndLanguage() throws IOException {
		File cached = new File(FileUtils.getDiskTempDir(app), "images/cached.jpg");
		cached.getParentFile().mkdirs();
		// 5000 bytes in the cache make the shown size end in " kB" before clearing.
		Files.write(cached.toPath(), new byte[5000]);
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "com.example.market";
		market.activityInfo.name = "com.example.market.Details";
		Intent details = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.gartevik.ve"));
		// Without this entry Robolectric's package manager has no activity for the market details
		// intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, market);

		Launcher launcher = loggedIn("10001", "alice", "alice123");
		launcher.top().findViewById(R.id.setting_layout).performClick();
		SettingActivity settings = launcher.waitFor(SettingActivity.class);
		assertTrue(text(settings, R.id.tv_cache).endsWith(" kB"));
		settings.findViewById(R.id.cache_layout).performClick();
		assertEquals("Cache cleared.", toast());
		assertEquals("0 B", text(settings, R.id.tv_cache));
		assertFalse(cached.exists());

		settings.findViewById(R.id.grade_layout).performClick();
		assertEquals(details.getData(), toOtherApp(launcher, 1).getData());

		assertEquals("Version 1.0", text(settings, R.id.tv_version));
		settings.findViewById(R.id.version_layout).performClick();
		// The version check answers later, so the toast is polled rather than read once.
		until(launcher, () -> toast().equals("You have the latest version."));

		settings.findViewById(R.id.language_layout).performClick();
		TemplateLanguageModify languages = launcher.waitFor(TemplateLanguageModify.class);
		ListView list = languages.findViewById(R.id.listview_profile_modify);
		// Position 4 in the list; the tap passes 4 as both position and id.
		list.performItemClick(list.getChildAt(4), 4, 4); // Русский
		languages.findViewById(R.id.btnDone).performClick();
		// settings closes and the main screen starts again in the chosen language
		UserMainActivity main = launcher.waitFor(UserMainActivity.class);
		assertTrue(settings.isFinishing());
		// The choice is stored as index 4, the restarted screen uses the "ru" locale, and language
		// names from LanguageDAO come out in Russian.
		assertEquals(4, LocalUtil.getLocaleIndex(main));
		assertEquals("ru", main.getResources().getConfiguration().locale.getLanguage());
		assertEquals("английский", new LanguageDAO(main).findByShortName("EN").getFullName());
	}

	@Test
	public void c7SoundSwitchesAreKeptAcrossARestartOfTheScreen() {
		Launcher launcher = loggedIn("10001", "alice", "alice123");
		launcher.top().findViewById(R.id.setting_layout).performClick();
		SettingActivity settings = launcher.waitFor(SettingActivity.class);
		settings.findViewById(R.id.voice_layout).performClick();
		VoiceSettingActivity sounds = launcher.waitFor(VoiceSettingActivity.class);
		// Each switch is tapped once from its default; the order sound is never tapped and must
		// stay on.
		sounds.findViewById(R.id.sw_loudspeaker).performClick();
		sounds.findViewById(R.id.sw_voice).performClick();
		sounds.findViewById(R.id.sw_shake).performClick();
		DefaultPref pref = DefaultPref.getInstance();
		assertFalse(pref.getLoudspeakerSetting()); // read by the call screen
		assertFalse(pref.getVoiceRemind());
		assertFalse(pref.getShakeRemind());
		assertTrue(pref.getOrderVoiceRemind()); // read when an order comes in

		// Finishing the sound screen returns to settings, and reopening it must read the stored
		// values.
		sounds.finish();
		launcher.waitFor(SettingActivity.class).findViewById(R.id.voice_layout).performClick();
		sounds = launcher.waitFor(VoiceSettingActivity.class);
		// the screen shows the kept "off", so a tap turns the message sound on again
		sounds.findViewById(R.id.sw_voice).performClick();
		assertTrue(pref.getVoiceRemind());
		assertFalse(pref.getLoudspeakerSetting());
		assertFalse(pref.getShakeRemind());
	}

	@Test
	public void c8TranslatorSwitchesToTheTranslatorMainScreen() {
		// The seeded account 10002 may switch, and login type 2 is kept both on the current user
		// and in the stored user.
		Launcher launcher = loggedIn("10002", "boris", "boris123");
		launcher.top().findViewById(R.id.switch_layout).performClick();
		launcher.waitFor(UserChooseModeActivity.class).findViewById(R.id.translator_layout).performClick();
		launcher.waitFor(TranslatorMainActivity.class);
		assertEquals(2, UserManager.getInstance().getUser().getLoginType());
		assertEquals(2, UserManager.findUser("10002").getLoginType());
	}

	@Test
	public void c8UserWhoIsNoTranslatorIsSentToTheApplication() {
		Launcher launcher = loggedIn("10001", "alice", "alice123");
		launcher.top().findViewById(R.id.switch_layout).performClick();
		launcher.waitFor(UserChooseModeActivity.class).findViewById(R.id.translator_layout).performClick();
		UserApplyTranslatoractivity apply = launcher.waitFor(UserApplyTranslatoractivity.class);
		assertEquals("Apply to be a translator", text(apply, R.id.tvTitleNav));
		// Account 10001 is sent to the application screen instead, and its login type stays 1.
		assertEquals(1, UserManager.getInstance().getUser().getLoginType());
	}

	@Test
	public void c9AboutAndHelpOpenTheConfigLinksInTheWebPage() {
		// Every page URL must start with the backend address, the path and lang=en; the FAQ page
		// must also carry an access token and the feedback page must end with role=1.
		String host = AppRunner.backend.url();
		Launcher launcher = loggedIn("10001", "alice", "alice123");
		launcher.top().findViewById(R.id.help_layout).performClick();
		HelpActivity help = launcher.waitFor(HelpActivity.class);
		help.findViewById(R.id.faqs_layout).performClick();
		WebActivity faq = launcher.waitFor(WebActivity.class);
		assertEquals("FAQs", text(faq, R.id.tvTitleNav));
		String url = shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(host + "/web/faq?lang=en&"));
		assertTrue(url, url.contains("&access_token="));
		faq.finish();
		launcher.waitFor(HelpActivity.class).findViewById(R.id.feedback_layout).performClick();
		url = shadowOf((WebView) launcher.waitFor(WebActivity.class).findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(host + "/web/cs?lang=en&") && url.endsWith("&role=1"));

		// Finishing the web page and the help screen returns to the main screen, where the path to
		// the privacy page starts.
		launcher.top().finish();
		launcher.waitFor(HelpActivity.class).finish();
		launcher.waitFor(UserMainActivity.class).findViewById(R.id.setting_layout).performClick();
		launcher.waitFor(SettingActivity.class).findViewById(R.id.about_layout).performClick();
		launcher.waitFor(AboutActivity.class).findViewById(R.id.privacy_layout).performClick();
		url = shadowOf((WebView) launcher.waitFor(WebActivity.class).findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(host + "/web/privacy?lang=en&"));
	}

	@Test
	public void c10PhotoViewersShowThePhotoAndCloseOnATap() throws IOException {
		File photo = new File(app.getCacheDir(), "photo.png");
		// A plain red 40 by 30 picture; its width 40 and the pixel at the centre (20, 15) show
		// that the viewer loaded this file.
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String path = photo.getAbsolutePath();
		Launcher launcher = loggedIn("10001", "alice", "alice123");
		Activity main = launcher.top();

		UserPhotoActivity.open(main, path);
		showsAndCloses(launcher, launcher.waitFor(UserPhotoActivity.class), R.id.iv_big_photo);
		UserGesturePhotoActivity.open(main, path);
		showsAndCloses(launcher, launcher.waitFor(UserGesturePhotoActivity.class), R.id.image);
		GesturePhotoActivity.open(main, path);
		showsAndCloses(launcher, launcher.waitFor(GesturePhotoActivity.class), R.id.image);
		// This viewer has no open() helper and is started with its own intent.
		main.startActivity(ChatGesturePhotoActivity.getIntent(main, path, false));
		showsAndCloses(launcher, launcher.waitFor(ChatGesturePhotoActivity.class), R.id.image);
	}

	private static void showsAndCloses(Launcher launcher, Activity viewer, int imageId) {
		ImageView image = viewer.findViewById(imageId);
		// The picture may be set only after the screen starts, so it is polled until the 40-pixel
		// bitmap appears.
		until(launcher, () -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(20, 15));
		// A tap on the picture must finish the viewer and go back to the main screen, so the next
		// viewer starts from there.
		image.performClick();
		assertTrue(viewer.isFinishing());
		launcher.waitFor(UserMainActivity.class);
	}
}
