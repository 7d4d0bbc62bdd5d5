/*
 * Runs the launch screen: it loads config, may offer an app update, then either shows the
 * first-run guide, logs in with a stored user or reveals enter/register buttons. onResume starts
 * LoadingThread, which prepares country and language arrays off the UI thread and then calls
 * requestConfig on it. HTTP results come back through httpResponse, requestDidError and
 * requestDidFailed, matched by request path, and each branch moves on to checkIsFirst, antoLogin
 * or another activity. A connectivity receiver retries config after an earlier attempt found no
 * network. WeChat and VK sign-in both end in thirdPartyLogin.
 */
package com.gartevik.ve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.vkontakte.VKontakte;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.Log;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HTTPError;
import com.gartevik.ve.common.http.HttpErrorUtil;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.ConfigBaseNew;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.ConfigUtil;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.common.util.NetworkUtil;
import com.gartevik.ve.common.util.UpdateAPKProcessor;
import com.gartevik.ve.common.view.dialog.YPToast;
import com.gartevik.ve.module.login.LoginActivity;
import com.gartevik.ve.module.login.RegisterStep1Activity;
import com.gartevik.ve.module.login.UserGuideNewActivity;

import java.util.HashMap;

public class SplashActivity extends HttpActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

    public String TAP = "SplashActivity";

    private Handler handler;

    public static final String IS_FRIST_RUN = "isFristRun";
    public static final String SYS_CONFIG_INSTALL = "install";

    private SharedPreferences sharedPreferences;

    private View llRegiste;
    private View tvEnter;
    private View tvRegiste;

    private ImageView ivFacebook;
    private ImageView ivVk;
    private ImageView ivWechat;

    private NetworkReceiver receiver;
    /**
     * Set whenever config or login could not reach the network; NetworkReceiver clears it and
     * retries requestConfig when connectivity returns.
     */
    private boolean isNetworkDisconnect;

    private LoadingThread loading;

    /**
     * Taken from the LOGIN_OUT_TAG extra; when true, onResume skips config loading and just shows
     * the enter and register buttons.
     */
    private boolean isLogoutState = false;
    /**
     * Set in onActivityResult, which runs before the following onResume, so that onResume does not
     * start a second config load; onResume resets it at its end.
     */
    private boolean isBackFromGuide;

    private boolean hasCheckIsFirst;

    private UpdateAPKProcessor updateProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("Dicky", "SplashActivity onCreate " + getClass().getSimpleName() + " TopActivity:"
                + ContextUtil.getTopActivity(this) + " NumRunning:" + ContextUtil.getActivityNumRunning(this)
                + " NumActivities:" + ContextUtil.getNumActivities(this));

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // getBoolean returns false when the extra is absent, so a plain launch is not treated
            // as a logout.
            isLogoutState = bundle.getBoolean("LOGIN_OUT_TAG");
        }

        if (bundle != null && bundle.containsKey("Launch")) {
            String launch = bundle.getString("Launch");
            // A launch tagged SipNotifications finishes straight away without building views or
            // receivers.
            if (launch != null && launch.equals("SipNotifications")) {
                Log.i("Dicky", "SplashActivity onCreate Launch:SipNotifications");
                finish();
                return;
            }
        }

        // When the persisted launched flag is set and more than one activity is running, the
        // splash closes; sharedPreferences, handler and the views stay null in that path.
        if (VEApplication.getInstance().getGlobalConstant().isLaunched() && ContextUtil.getActivityNumRunning(this) > 1) {
            Log.i("Dicky", "SplashActivity onCreate getTopActivity:" + ContextUtil.getTopActivity(this));
            finish();

        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            initView();
            initBroadCast();

            handler = new Handler(this);
            // 初始化ShareSDK
            ShareSDK.initSDK(getApplicationContext());
        }
    }

    public void initLanguage() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Only reloads preferences and applies the locale through LocalUtil; it starts no
        // requests.
        LocalUtil.initLocale(this);
    }

    public void initView() {
        setContentView(R.layout.common_activity_splash);

        hiddenNavigationBar(true);

        llRegiste = findViewById(R.id.llRegiste);
        tvEnter = findViewById(R.id.tvEnter);
        tvRegiste = findViewById(R.id.tvRegiste);
        ivFacebook = (ImageView) findViewById(R.id.iv_login_facebook);
        ivVk = (ImageView) findViewById(R.id.iv_login_vk);
        ivWechat = (ImageView) findViewById(R.id.iv_login_wechat);

        // Only the social icons get listeners here; enter and register get theirs only when those
        // buttons are revealed.
        ivFacebook.setOnClickListener(this);
        ivVk.setOnClickListener(this);
        ivWechat.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("TAP", "onResume TaskId:" + getTaskId());
        VEApplication app = VEApplication.getInstance();
        // Three cases: a logout shows the buttons; a normal start, with no update running and no
        // return from the guide, loads config; while an update is running, only an optional
        // upgrade continues to checkIsFirst, and a mandatory one (ismustupgrade == 1) keeps the
        // splash showing.
        if (isLogoutState) {

            tvEnter.setOnClickListener(this);
            tvRegiste.setOnClickListener(this);
            tvEnter.setVisibility(View.VISIBLE);
            tvRegiste.setVisibility(View.VISIBLE);
            llRegiste.setVisibility(View.VISIBLE);
        } else if (!app.getGlobalConstant().isUpdating() && !isBackFromGuide) {
            loading = new LoadingThread(SplashActivity.this);
            loading.start();
        } else if (app.getGlobalConstant().isUpdating()) {
            // Reads the stored config without a null check, so this branch needs config saved
            // before the updating flag was set.
            if (app.getGlobalConstant().getConfigInfoNew().getClientDo() != null) {
                if (app.getGlobalConstant().getConfigInfoNew().getClientDo().getIsmustupgrade() != 1) {
                    // 手动更新没有强制更新，走自动更新流程
                    checkIsFirst();
                }
            }
        }

        isBackFromGuide = false;

    }

    @Override
    protected void onPause() {
        Log.i("TAP", "SplashActivity onPause");
        if (loading != null && loading.isAlive()) {
            loading.interrupt();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i("TAP", "SplashActivity onDestroy");

        // unRegBroadcast checks for a null receiver, so this also works after onCreate finished
        // early without registering one.
        unRegBroadcast();
        super.onDestroy();
        ShareSDK.stopSDK();// ShareSDK Cleanup

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VKSdk.onActivityResult returns true when the result belongs to a VK login; only
        // otherwise are this screen's own request codes checked.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // User passed Authorization
                Log.e("charco", "vk:accessToken received");
                // A granted VK token goes to the server with platform "vk".
                thirdPartyLogin(res.accessToken, "vk");
            }
            @Override
            public void onError(VKError error) {
                // User didn't pass Authorization
            }
        })) {
            // Request code 0 with RESULT_OK sets isBackFromGuide so the coming onResume does not
            // reload config, then tries the stored-user login.
            if (requestCode == 0){
                if (resultCode == RESULT_OK) {
                    isBackFromGuide = true;
                    antoLogin();
                }
            }else if(requestCode == UserGuideNewActivity.REQUSET_CODE){
                tvEnter.setOnClickListener(this);
                tvRegiste.setOnClickListener(this);
                tvEnter.setVisibility(View.VISIBLE);
                tvRegiste.setVisibility(View.VISIBLE);
                llRegiste.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_wechat:
                // WeChat goes through ShareSDK and reports back through the PlatformActionListener
                // callbacks below, while VK uses its own SDK and reports through onActivityResult.
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                authorize(wechat);
                break;
            case R.id.iv_login_vk:
                VKSdk.login(SplashActivity.this, "access_token");
                break;
            case R.id.tvRegiste:// 注册
                Intent registerIntent = new Intent(this, RegisterStep1Activity.class);
                startActivity(registerIntent);
                break;
            case R.id.tvEnter:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The first-run key carries the client version code, e.g. version "25" gives "isNewUser25", so
     * each new version counts as a first run again; the guide opens only if no LastUserID is
     * stored either. The flag is written false before the guide starts, so a later call goes to
     * antoLogin.
     */
    public void checkIsFirst() {

        String versionClient = UpdateAPKProcessor.getVersionCodeString(this);
        boolean isFirst = sharedPreferences.getBoolean("isNewUser" + versionClient, true);
        String lastLoginID = sharedPreferences.getString("LastUserID", "");
        if (isFirst && "".equals(lastLoginID)) {
            // Its reply is matched under /welcome/install in httpResponse.
            HttpRequest request = HttpManager.installOrUpdate(UpdateAPKProcessor.getVersionCodeString(this));
            startRequest(request);
            sharedPreferences.edit().putBoolean("isNewUser" + versionClient, false).commit();
            Intent intent = new Intent(this, UserGuideNewActivity.class);
            startActivityForResult(intent, UserGuideNewActivity.REQUSET_CODE);
        } else {
            antoLogin();
        }
    }

    /**
     * Needs a stored user with a non-empty token. Online and not logged in sends a login with the
     * stored id and password; online and logged in goes to main; offline and logged in goes to
     * main with the network marked down; offline and not logged in opens LoginActivity. With no
     * usable user, the buttons are shown instead.
     */
    public void antoLogin() {
        String lastLoginID = sharedPreferences.getString("LastUserID", "");
        User u = UserManager.findUser(lastLoginID);
        if (u != null && !u.getToken().equalsIgnoreCase("")) {
            if (NetworkUtil.isNetworkConnected(this)) {
                if (!VEApplication.getInstance().getGlobalConstant().isLogined()) {
                    HttpRequest request = HttpManager.login(u.getVe_login_id(), u.getPassword());
                    startRequest(request);
                } else if (VEApplication.getInstance().getGlobalConstant().isLogined()) {
                    ContextUtil.switchMain(this);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Lets NetworkReceiver retry config once the network comes back.
                isNetworkDisconnect = true;
                if (VEApplication.getInstance().getGlobalConstant().isLogined()) {
                    NetworkUtil.setNetWorkOK(false);
                    ContextUtil.switchMain(this);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

        } else {

            tvEnter.setOnClickListener(this);
            tvRegiste.setOnClickListener(this);
            tvEnter.setVisibility(View.VISIBLE);
            tvRegiste.setVisibility(View.VISIBLE);
            llRegiste.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求配置信息
     */
    public void requestConfig() {

        if (NetworkUtil.isNetworkConnected(this)) {
            // "0" is sent when no config is held in memory; otherwise the stored config version is
            // sent, along with the client version code.
            String versionConfig = "0";
            VEApplication app = VEApplication.getInstance();
            if (app.getGlobalConstant().getConfigInfoNew() != null) {
                versionConfig = app.getGlobalConstant().getConfigInfoNew().getConfigBaseListInfo().getVersion();
            }
            String versionClient = UpdateAPKProcessor.getVersionCodeString(this);
            HttpRequest request = HttpManager.syncConfigNew(versionConfig, versionClient);
            startRequest(request);
        } else {
            // Offline: mark the disconnect for the receiver's retry, warn the user, and continue
            // the launch flow without config.
            isNetworkDisconnect = true;
            showToast(getString(R.string.common_network_unreachable), Toast.LENGTH_SHORT, YPToast.WARM);
            checkIsFirst();
        }
    }

    @Override
    public void requestDidError(HTTPError error, Response response) {
        super.requestDidError(error, response);
        // Every error is shown; only a failed login also navigates, opening LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and closing the splash.
        HttpErrorUtil.getInstance().showError(error);

        if (response.match("/welcome/loadconfig")) {

        } else if (response.match("/welcome/login")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void requestDidFailed(HttpRequest httpRequest, String message) {
        super.requestDidFailed(httpRequest, message);
        // Lets NetworkReceiver retry config when connectivity returns.
        isNetworkDisconnect = true;
        showToast(getString(R.string.common_network_failed), Toast.LENGTH_SHORT, YPToast.WARM);
        // A failed config request still proceeds to the first-run/login check. A failed login
        // proceeds to main when already marked logged in, else to LoginActivity as offline.
        if (httpRequest.getFuncation().equals("/welcome/loadconfig")) {
            checkIsFirst();
        } else if (httpRequest.getFuncation().equals("/welcome/login")) {
            if (VEApplication.getInstance().getGlobalConstant().isLogined()) {
                NetworkUtil.setNetWorkOK(false);
                ContextUtil.switchMain(this);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void httpResponse(Response response) {
        try {
            if (response.match("/welcome/loadconfig")) {
                // fastjson maps the reply onto ConfigBaseNew.
                ConfigBaseNew baseinfo = JSON.parseObject(response.getResultStr(), ConfigBaseNew.class);

                VEApplication app = (VEApplication) getApplication();
                UpdateAPKProcessor.getVersionCode(this);
                // The config is kept in memory and persisted through ConfigUtil only when it has a
                // config section.
                if (baseinfo.getConfigDo() != null) {

                    app.getGlobalConstant().setConfigInfoNew(baseinfo);

                    ConfigUtil.getInstance().saveConfigInfo(response.getResultStr());
                }
                // 当应用有更新的时候，执行更新操作

                if (baseinfo.getClientDo() != null) {
                    // Copies the client section into the config held in GlobalConstant.
                    app.getGlobalConstant().getConfigInfoNew().setClient(baseinfo.getClient());
                }

                // No client section goes straight to checkIsFirst. An optional upgrade shows the
                // update flow and continues after its dialog closes, or at once if
                // newVersionsUpdate returns false. A mandatory upgrade (ismustupgrade == 1) starts
                // the update with no continuation.
                if (baseinfo.getClientDo() == null) {
                    checkIsFirst();
                } else if (baseinfo.getClientDo() != null && baseinfo.getClientDo().getIsmustupgrade() != 1) {
                    // The processor is built once and reused; the dismiss listener is replaced on
                    // each config reply.
                    if (updateProcessor == null) {
                        updateProcessor = new UpdateAPKProcessor(this);
                    }
                    updateProcessor.setDismissListener(new UpdateAPKProcessor.DialogDismissListener() {
                        @Override
                        public void onDismiss() {
                            checkIsFirst();
                        }
                    });
                    boolean result = updateProcessor.newVersionsUpdate();
                    if (!result) {
                        checkIsFirst();
                    }
                } else if (baseinfo.getClientDo() != null && baseinfo.getClientDo().getIsmustupgrade() == 1) {
                    if (updateProcessor == null) {
                        updateProcessor = new UpdateAPKProcessor(this);
                    }
                    updateProcessor.newVersionsUpdate();
                }
            } else if (response.match("/welcome/login")) {
                Log.e("LOGIN", response.getResultStr());
                // ContextUtil.processLogin handles the login reply; the third-party branch below
                // passes "" rather than null as its third argument.
                ContextUtil.processLogin(SplashActivity.this, response.getResultStr(), null, null);
            } else if (response.match("/welcome/install")) {
                sharedPreferences.edit().putBoolean("isNewUser", false).commit();
            } else if (response.match("/welcome/threelogin")) {
                Log.e("THIRDPARTY", response.getResultStr());
                ContextUtil.processLogin(SplashActivity.this, response.getResultStr(), "", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does the country and language setup off the UI thread, then posts requestConfig to the UI
     * thread, which it needs for its toast and the screens it may start.
     */
    public class LoadingThread extends Thread {

        private SplashActivity context;

        public LoadingThread(SplashActivity context) {
            this.context = context;
        }

        @Override
        public void run() {

            ConfigUtil.getInstance().inifCountryAndLanuageArray();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestConfig();
                }
            });

        }
    }

    public void initBroadCast() {
        // The null check keeps the receiver from being registered twice; unRegBroadcast clears it
        // again.
        if (receiver == null) {
            receiver = new NetworkReceiver();
            IntentFilter switchFilter = new IntentFilter();
            switchFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, switchFilter);
        }
    }

    public void unRegBroadcast() {
        // 注销广播
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtil.isNetworkConnected(SplashActivity.this)) {
                    // The flag is cleared before retrying, so further connectivity broadcasts
                    // while online do not repeat the config request.
                    if (isNetworkDisconnect) {
                        isNetworkDisconnect = false;
                        requestConfig();
                    }
                }
            }
        }

    }

    /**
     * Only MSG_AUTH_COMPLETE has a case in handleMessage; cancel and error messages only hide the
     * progress bar.
     */
    private static final int MSG_SMSSDK_CALLBACK = 1;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    /**
     * 授权
     */
    private void authorize(Platform plat) {
        // The progress bar stays until a listener callback reaches handleMessage; showUser reports
        // its result as ACTION_USER_INFOR in onComplete.
        if (plat != null) {
            showProgressBar();
            plat.setPlatformActionListener(this);
            plat.SSOSetting(false);
            plat.showUser(null);
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Log.e(platform.getName(), "onCancel");
        // The handler was created on the UI thread in onCreate, so handleMessage runs there
        // whatever thread calls these listener methods.
        Message msg = new Message();
        msg.what = MSG_AUTH_CANCEL;
        handler.sendMessage(msg);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only user-info completions are forwarded; other actions leave the progress bar showing.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = platform;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Log.e(platform.getName(), "onError");
        Message msg = new Message();
        msg.what = MSG_AUTH_ERROR;
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {

        hideProgressBar();
        switch (msg.what) {

            case MSG_AUTH_COMPLETE: {
                Platform platform = (Platform) msg.obj;
                Log.e(platform.getName(), "token received");
                // ShareSDK platform names map to the server's platform strings "vk" and "weixin".
                if (VKontakte.NAME.equals(platform.getName())) {
                    thirdPartyLogin(platform.getDb().getToken(), "vk");
                } else if (Wechat.NAME.equals(platform.getName())) {
                    thirdPartyLogin(platform.getDb().getToken(), "weixin");
                }
            }
            break;
        }
        // Returning false lets Handler also run its own handleMessage, which does nothing by
        // default.
        return false;
    }

    private void thirdPartyLogin(String token, String platform) {
        // The reply is matched under /welcome/threelogin in httpResponse.
        startRequest(HttpManager.thirdPartyLogin(token, platform));
    }
}
