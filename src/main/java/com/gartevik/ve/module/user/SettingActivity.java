/*
 * Settings screen that opens sub-settings, clears the temp cache, sends the user to the store
 * page, checks for updates and logs out. onCreate wires every row to the shared onClick handler.
 * That handler either starts another activity or sends an HTTP request through the base class,
 * whose replies come back in httpResponse. The isCheckUpdate and isLogout flags keep repeated taps
 * from sending duplicate requests. The intent extra MODE sets the navigation color and is passed
 * on to the account and voice settings screens.
 */
package com.gartevik.ve.module.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.vk.sdk.VKSdk;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.FileUtils;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.ConfigBaseNew;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.ConfigUtil;
import com.gartevik.ve.common.util.UpdateAPKProcessor;
import com.gartevik.ve.module.common.activity.TemplateLanguageModify;

import java.util.ArrayList;

public class SettingActivity extends HttpActivity implements View.OnClickListener {
	private static final String TAG = "SettingActivity";

	private RelativeLayout account_layout, voice_layout, language_layout,
			about_layout, cache_layout, grade_layout, version_layout,
			logout_layout;

	/**
	 * Intent extra key for USER_MODE or TRANSLATOR_MODE; in initDatas any value other than
	 * USER_MODE gets the translator navigation color.
	 */
	public static final String MODE = "mode";
	public static final int USER_MODE = 1;
	public static final int TRANSLATOR_MODE = 2;

	private int mode;

	private UpdateAPKProcessor updateProcessor;

	/**
	 * isCheckUpdate is set when a config request is sent and cleared when its reply is handled;
	 * isLogout is set on the first logout tap and never cleared here, so logout runs at most once
	 * per instance.
	 */
	private boolean isCheckUpdate, isLogout;

	private TextView tv_version, tv_cache;

	private SharedPreferences sharedPreferences;

	private SharedPreferences languagePre;

	public static final int REQUEST_CODE = 1023;

	/**
	 * Choices handed to the language picker; the first entry is the localized default option and
	 * the rest are fixed language names.
	 */
	private ArrayList<String> local_string;

	private String local;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_setting);

		// Views must be found before initEvents attaches listeners and before initDatas writes the
		// version and cache labels.
		initViews();
		initEvents();
		initDatas();

		VEApplication.getInstance().sendCloseSideBroadcast();
	}

	private void initViews() {
		setTitle(getString(R.string.setting));
		account_layout = (RelativeLayout) findViewById(R.id.account_layout);
		voice_layout = (RelativeLayout) findViewById(R.id.voice_layout);
		language_layout = (RelativeLayout) findViewById(R.id.language_layout);
		about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		cache_layout = (RelativeLayout) findViewById(R.id.cache_layout);
		grade_layout = (RelativeLayout) findViewById(R.id.grade_layout);
		version_layout = (RelativeLayout) findViewById(R.id.version_layout);
		logout_layout = (RelativeLayout) findViewById(R.id.logout_layout);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_cache = (TextView) findViewById(R.id.tv_cache);
	}

	private void initEvents() {
		account_layout.setOnClickListener(this);
		language_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);
		cache_layout.setOnClickListener(this);
		grade_layout.setOnClickListener(this);
		version_layout.setOnClickListener(this);
		logout_layout.setOnClickListener(this);
		voice_layout.setOnClickListener(this);
	}

	private void initDatas() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		local_string = new ArrayList<String>();
		local_string.add(getString(R.string.switch_language_default));
		local_string.add("English");
		local_string.add("繁體中文");
		local_string.add("简体中文");
		local_string.add("Русский");

		languagePre = getSharedPreferences("template_language_choice",
				Context.MODE_PRIVATE);

		tv_version.setText(getString(R.string.app_version,
				UpdateAPKProcessor.getVersionName(this)));

		// The cache size lookup may throw; on failure the stack trace is printed and the screen
		// still opens with the label's layout text.
		try {
			tv_cache.setText(FileUtils.getTempFolderSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Falls back to USER_MODE when the extra is missing.
		mode = getIntent().getIntExtra(MODE, USER_MODE);
		if (mode == USER_MODE) {
			setNavConBgColor(getResources().getColor(
					R.color.user_primary_blue));
		} else {
			setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
		}
	}

	@Override
	public void onDestroy() {
		// Stops ShareSDK, which the logout branch initializes, before the base teardown runs.
		ShareSDK.stopSDK();

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {

		User user = UserManager.getInstance().getUser();
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.account_layout:
			intent.setClass(this, AccountSettingActivity.class);
			intent.putExtra("mode", mode);
			// The result returns to onActivityResult, which passes RESULT_OK on to this screen's
			// own caller.
			startActivityForResult(intent, AccountSettingActivity.REQUEST_CODE);
			break;

		case R.id.about_layout:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.mobile_layout:
		case R.id.iv_mobile_arrow:
			if (!TextUtils.isEmpty(user.getMobile_num())) {
				UserVerifyNumberStep1Activity.open(this);
			} else {
				UserVerifyNumberStep2Activity.open(this);
			}
			break;
		case R.id.mail_layout:
		case R.id.iv_mail_arrow:
			if (user.getEmail() == null || "".equals(user.getEmail())
					|| user.getEmail_verify() == null
					|| "".equals(user.getEmail_verify())
					|| !"Y".equals(user.getEmail_verify())) {
				UserEditEmailActivity.open(this);
			} else {
				UserEmailActivity.open(this);
			}
			break;
		case R.id.password_layout:
			UserEditPasswordActivity.open(this);
			break;
		case R.id.voice_layout:
			intent.setClass(this, VoiceSettingActivity.class);
			intent.putExtra("mode", mode);
			startActivity(intent);
			break;
		case R.id.language_layout:
			String title = getString(R.string.user_language);
			// Request code 0 marks the language picker; an OK result from it closes this screen in
			// onActivityResult.
			startActivityForResult(
					TemplateLanguageModify.getIntent(this, local_string, title),
					0);
			break;

		case R.id.cache_layout:
			try {
				FileUtils.getTempFolderSize(this);
				// The cache is cleared before the size is read again, so the label shows the size
				// after clearing; an exception skips both the toast and the label update.
				FileUtils.clearCache(this);
				showToast(getString(R.string.setting_cache_toast));
				tv_cache.setText(FileUtils.getTempFolderSize(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.grade_layout:
			marketGrade();
			break;

		case R.id.version_layout:
			checkUpdate();
			break;

		case R.id.logout_layout:
			// ShareSDK must be initialized before logoutWechat looks up the Wechat platform; later
			// taps do nothing because isLogout stays true.
			if (!isLogout) {
				isLogout = true;

				ShareSDK.initSDK(getApplicationContext());
				logoutVK();
				logoutWechat();

				// The server logout reply is matched in httpResponse but triggers nothing, and the
				// SIP logout runs straight after sending without waiting for it.
				HttpRequest request = HttpManager.logout();
				startRequest(request);
				VEApplication.getInstance().getSipManager().logout(this);

			}

			break;

		default:
			break;
		}
	}

	private void logoutWechat() {
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		// Only a valid Wechat account is removed, and only then are all WebView cookies cleared;
		// CookieSyncManager must be created before getInstance and sync are called on it.
		if (wechat.isValid()) {
			wechat.removeAccount();
			Platform plat = ShareSDK.getPlatform(Wechat.NAME);
			CookieSyncManager.createInstance(plat.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
	}

	private void logoutVK() {
		// Skips the VK logout when there is no active session.
		if (VKSdk.isLoggedIn()) {
			VKSdk.logout();
		}
	}

	/**
	 * Tries the market: scheme first, which only resolves when a store app is installed, then
	 * falls back to the Play web page; if neither resolves, nothing happens. For example, a device
	 * with only a browser opens the https link.
	 */
	public void marketGrade() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			intent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ getPackageName()));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}

	@Override
	public void httpResponse(Response response) {
		try {
			// The logout reply is matched so it is never parsed as a config reply.
			if (response.match("/user/logout")) {
			} else if (response.match("/welcome/loadconfig")) {
				// Cleared before the isFinishing check so the flag is reset even when the reply is
				// dropped because the screen is closing.
				isCheckUpdate = false;
				if (isFinishing()) {
					return;
				}

				ConfigBaseNew baseinfo = JSON.parseObject(
						response.getResultStr(), ConfigBaseNew.class);
				// When the reply has a config part, the parsed object replaces the global config
				// and the raw JSON is saved; when it has only a client part, just the client entry
				// of the existing global config is replaced and nothing is saved.
				if (baseinfo.getConfigDo() != null
						&& baseinfo.getClientDo() != null) {
					VEApplication.getInstance().getGlobalConstant()
							.setConfigInfoNew(baseinfo);
					ConfigUtil.getInstance().saveConfigInfo(
							response.getResultStr());
				} else if (baseinfo.getConfigDo() != null) {
					VEApplication.getInstance().getGlobalConstant()
							.setConfigInfoNew(baseinfo);
					ConfigUtil.getInstance().saveConfigInfo(
							response.getResultStr());
				} else if (baseinfo.getClientDo() != null) {
					VEApplication
							.getInstance()
							.getGlobalConstant()
							.getConfigInfoNew()
							.setClient(
									baseinfo.getClient());
				}

				// A missing client part means no update; ismustupgrade 1 marks a forced upgrade,
				// which is also written into the global config before the updater runs, and any
				// other value starts an optional update.
				if (baseinfo.getClientDo() == null) {
					showToast(getString(R.string.check_no_update));
				} else if (baseinfo.getClientDo() != null
						&& baseinfo.getClientDo().getIsmustupgrade() != 1) {
					updateProcessor = new UpdateAPKProcessor(this);
					updateProcessor
							.setDismissListener(new UpdateAPKProcessor.DialogDismissListener() {
								@Override
								public void onDismiss() {
								}
							});
					updateProcessor.newVersionsUpdate();
				} else if (baseinfo.getClientDo() != null
						&& baseinfo.getClientDo().getIsmustupgrade() == 1) {
					VEApplication.getInstance().getGlobalConstant()
							.getConfigInfoNew().getClientDo()
							.setIsmustupgrade(1);
					updateProcessor = new UpdateAPKProcessor(this);
					updateProcessor.newVersionsUpdate();
				}
			}
		} catch (Exception e) {
			// Parse failures, or a missing global config in the client-only branch, are printed
			// and ignored; isCheckUpdate has already been reset by then.
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int activity_code, int result_code, Intent data) {
		super.onActivityResult(activity_code, result_code, data);

		// Only OK results act: code 0 closes this screen and the account request code forwards
		// RESULT_OK to the caller.
		if (result_code == RESULT_OK) {
			switch (activity_code) {
			case 0:
				finish();
				break;
			case AccountSettingActivity.REQUEST_CODE:
				setResult(RESULT_OK);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 检查更新
	 **/
	public void checkUpdate() {
		Log.d(TAG, "Check update");

		// While a download is running only a toast is shown; otherwise a new request is sent only
		// if no check is pending.
		if (VEApplication.getInstance().getGlobalConstant().isUpdating()) {

			showToast(getString(R.string.update_now));

		} else if (!isCheckUpdate) {
			isCheckUpdate = true;

			// "0" is sent as the config version when no global config has been loaded yet.
			String versionConfig = "0";
			if (VEApplication.getInstance().getGlobalConstant()
					.getConfigInfoNew() != null) {
				versionConfig = VEApplication.getInstance()
						.getGlobalConstant().getConfigInfoNew()
						.getConfigBaseListInfo().getVersion();
			}

			String versionClient = UpdateAPKProcessor
					.getVersionCodeString(this);

			HttpRequest request = HttpManager.syncConfigNew(versionConfig,
					versionClient);
			// isCheckUpdate stays set until the /welcome/loadconfig reply is handled, so further
			// taps show the in-progress toast.
			startRequest(request);
		} else {
			showToast(getString(R.string.check_update_now));
		}
	}

}
