/*
 * Keeps app-wide state in one lazily created instance: server config, language, server list, login
 * response, cookie store, user agent and a few flags. The login, init and launched flags are
 * backed by the default shared preferences, so their getters reread the stored value on each call
 * and their setters write it at once with commit. The other fields live only in memory and start
 * empty in each new process. The cookie store is built on first request and registered with
 * HttpConfig so HTTP calls share it.
 */
package com.gartevik.ve;

import android.content.Context;
import android.preference.PreferenceManager;

import com.gartevik.common.http.PersistentCookieStore;
import com.gartevik.common.util.Log;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.po.ConfigBaseInfo;
import com.gartevik.ve.common.po.ConfigBaseNew;
import com.gartevik.ve.common.po.LoginAction;
import com.gartevik.ve.common.po.MyLanguage;
import com.gartevik.ve.common.po.ServerList;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.util.DeviceUtil;

public class GlobalConstant {
    /**
     * Created by getInstance on first use and kept for the life of the process.
     */
    private static GlobalConstant instance;

    /**
     * Public copies of persisted flags; reading the fields directly can return an old value,
     * because only isLogined, isInit and isLaunched refresh them from preferences.
     */
    public boolean isLogined = false;
    public boolean isInit = false;
    public boolean isLaunched = false;
    // 是否处于更新状态
    private boolean isUpdating = false;

    /**
     * Public as well as exposed through accessors, so callers may change them either way.
     */
    public ConfigBaseInfo configInfo;
    public ConfigBaseNew configInfoNew;
    public MyLanguage myLanguage;

    /**
     * 服务器列表
     */
    private ServerList serverList;

    /**
     * 登录返回
     */
    private LoginAction loginAction;

    /**
     * cookie
     */
    private PersistentCookieStore cookieStore;

    private boolean isBackground;

    private String userAgent;

    public static GlobalConstant getInstance() {
        if (instance == null) {
            instance = new GlobalConstant();
        }
        return instance;
    }

    public ConfigBaseInfo getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(ConfigBaseInfo configInfo) {
        this.configInfo = configInfo;
    }

    public ConfigBaseNew getConfigInfoNew() {
        return configInfoNew;
    }

    public void setConfigInfoNew(ConfigBaseNew configInfoNew) {
        this.configInfoNew = configInfoNew;
    }

    public MyLanguage getMyLanguage() {
        return myLanguage;
    }

    public void setMyLanguage(MyLanguage myLanguage) {
        this.myLanguage = myLanguage;
    }

    public ServerList getServerList() {
        return serverList;
    }

    public void setServerList(ServerList serverList) {
        this.serverList = serverList;
    }

    public LoginAction getLoginAction() {
        return loginAction;
    }

    public void setLoginAction(LoginAction loginAction) {
        this.loginAction = loginAction;
    }

    /**
     * Same behaviour as getCookieStore: the first call builds the store with the context from
     * ContextUtil and registers it with HttpConfig, and later calls return that same instance.
     */
    public PersistentCookieStore initCookieStore() {
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(ContextUtil.getContext());
            HttpConfig.setCookieStore(cookieStore);
        }

        return cookieStore;
    }

    public PersistentCookieStore getCookieStore() {
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(ContextUtil.getContext());
            HttpConfig.setCookieStore(cookieStore);
        }
        return cookieStore;
    }

    /**
     * Replaces the field without calling HttpConfig.setCookieStore, so a store passed here reaches
     * HttpConfig only if it is registered there separately.
     */
    public void setCookieStore(PersistentCookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean background) {
        if (isBackground != background) {
            this.isBackground = background;
        }
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public void setUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    /**
     * Reads the "isLogined" key, false when it was never written, and overwrites the public field
     * with it.
     */
    public boolean isLogined() {
        isLogined = PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).getBoolean("isLogined",
                false);
        return isLogined;
    }

    /**
     * commit writes synchronously, so a following isLogined call already sees the new value.
     */
    public void setLogined(boolean isLogined) {
        this.isLogined = isLogined;
        PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).edit()
                .putBoolean("isLogined", this.isLogined).commit();
    }

    public boolean isInit() {
        isInit = PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).getBoolean("isInit", false);
        return isInit;
    }

    public void setInit(boolean isInit) {
        this.isInit = isInit;
        PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).edit()
                .putBoolean("isInit", this.isInit).commit();
    }

    public boolean isLaunched() {
        isLaunched = PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).getBoolean("isLaunched", false);
        return isLaunched;
    }

    public void setLaunched(boolean isLaunched) {
        this.isLaunched = isLaunched;
        PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).edit()
                .putBoolean("isLaunched", this.isLaunched).commit();
    }

    /**
     * getUserAgent returns null until this method or setUserAgent has run.
     */
    public void initUserAgent(Context context) {
        userAgent = DeviceUtil.getWebViewUserAgent(context);
        Log.i("Dicky", "initUserAgent userAgent:" + userAgent);
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

}
