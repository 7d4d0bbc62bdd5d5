/*
 * Stores app settings, login and profile fields, and per-user session records as key/value entries
 * through the inherited getString/putString/getBoolean/getInt accessors. One shared instance is
 * built lazily from the application context. Most methods pair a getter with a setter on a fixed
 * key and return a default when nothing is stored. Recent-item lists are kept as comma-joined
 * strings, and objects as fastjson JSON text. Per-user entries prefix the key with an id taken
 * from the current UserManager user or from an argument, and day-scoped values are stored as
 * "day#value" and treated as stale once the day-of-month string changes.
 */
package com.gartevik.ve.common.persistence.preference;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.common.po.LangPair;
import com.gartevik.ve.module.translatorside.receiveuser.po.TurnAccount;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DefaultPref extends PreferenceOpenHelper {

    /**
     * The single shared instance, created on the first getInstance call and returned unchanged
     * after that.
     */
    private static DefaultPref mDefaultPref = null;

    /**
     * Public, so callers can open any preference file by name; getInstance always uses the package
     * name followed by "_preferences", so a package a.b gives the file a.b_preferences.
     */
    public DefaultPref(Context context, String prefname) {
        super(context, prefname);
    }

    /**
     * Synchronized so two threads arriving while the field is still null cannot both build an
     * instance. The application context is used rather than a caller's context, so the instance is
     * not tied to any Activity.
     */
    public static synchronized DefaultPref getInstance() {
        if (mDefaultPref == null) {
            Context context = VEApplication.getInstance();
            String name = (context.getPackageName() + "_preferences");
            mDefaultPref = new DefaultPref(context, name);
        }
        return mDefaultPref;
    }

    /**
     * Returns an empty string until saveSynConfigInfo has been called; callers must treat "" as no
     * config.
     */
    public String getSynConfigInfo() {
        return getString("app_synconfig_info", "");
    }

    public void saveSynConfigInfo(String info) {
        putString("app_synconfig_info", info);
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until
     * saveFirstLaunchFlags(false) is stored.
     */
    public boolean getFirstLaunchFlags() {
        return getBoolean("app_first_launch", true);
    }

    public void saveFirstLaunchFlags(boolean flags) {
        putBoolean("app_first_launch", flags);
    }

    /**
     * Defaults to false, so auto-login stays off until it is explicitly saved as true.
     */
    public boolean getAutoLoginFlags() {
        return getBoolean("app_auto_login", false);
    }

    public void saveAutoLoginFlags(boolean flags) {
        putBoolean("app_auto_login", flags);
    }

    public String getAppConfigInfo() {
        return getString("config_info", "");
    }

    public void saveAppConfigInfo(String info) {
        putString("config_info", info);
    }

    public String getPsdnConfigInfo() {
        return getString("psdn_info", "");
    }

    public void savePsdnConfigInfo(String info) {
        putString("psdn_info", info);
    }

    /**
     * Kept as an opaque string alongside config_info; nothing here parses or compares it.
     */
    public String getAppConfigLastupdate() {
        return getString("config_lastupdate", "");
    }

    public void saveAppConfigLastupdate(String lastupdate) {
        putString("config_lastupdate", lastupdate);
    }


    /**
     * Both clear-data flags (contacts and call history) default to true until a false value is
     * saved.
     */
    public boolean getContactClearDataFlags() {
        return getBoolean("contact_clear_data", true);
    }

    public void saveContactClearDataFlags(boolean flags) {
        putBoolean("contact_clear_data", flags);
    }

    public boolean getCallHistoryClearDataFlags() {
        return getBoolean("callhistory_clear_data", true);
    }

    public void saveCallHistoryClearDataFlags(boolean flags) {
        putBoolean("callhistory_clear_data", flags);
    }

    /**
     * Source and target call-center languages are separate keys, each defaulting to an empty
     * string.
     */
    public String getCallCenterSource() {
        return getString("contact_call_center_source", "");
    }

    public void saveCallCenterSource(String sourcelan) {
        putString("contact_call_center_source", sourcelan);
    }

    public String getCallCenterTarget() {
        return getString("contact_call_center_target", "");
    }

    public void saveCallCenterTarget(String targetlan) {
        putString("contact_call_center_target", targetlan);
    }

    /**
     * Each profile field has its own key and defaults to an empty string, so an unset field and a
     * field saved as "" read back the same.
     */
    public String getUserProfileNativeLan() {
        return getString("user_profile_native_lan", "");
    }

    public void saveUserProfileNativeLan(String nativeLan) {
        putString("user_profile_native_lan", nativeLan);
    }

    public String getUserProfileEmail() {
        return getString("user_profile_email", "");
    }

    public void saveUserProfileEmail(String email) {
        putString("user_profile_email", email);
    }

    public String getUserProfileVoiceraId() {
        return getString("user_profile_voicera_id", "");
    }

    public void saveUserProfileVoiceraId(String voiceraid) {
        putString("user_profile_voicera_id", voiceraid);
    }

    public String getUserProfileSipCallId() {
        return getString("user_profile_sip_caller_id", "");
    }

    public void saveUserProfileSipCallId(String sipcallid) {
        putString("user_profile_sip_caller_id", sipcallid);
    }

    public String getUserProfileNickName() {
        return getString("user_profile_nick_name", "");
    }

    public void saveUserProfileNickName(String nickname) {
        putString("user_profile_nick_name", nickname);
    }

    public String getUserProfileThumburl() {
        return getString("user_profile_thumbUrl", "");
    }

    public void saveUserProfileThumburl(String thumburl) {
        putString("user_profile_thumbUrl", thumburl);
    }

    public String getUserProfileLargeurl() {
        return getString("user_profile_largeUrl", "");
    }

    public void saveUserProfileLargeurl(String largeurl) {
        putString("user_profile_largeUrl", largeurl);
    }

    /**
     * The balance is stored as text exactly as given; no numeric parsing happens here.
     */
    public String getUserProfileBalance() {
        return getString("user_profile_account_balance", "");
    }

    public void saveUserProfileBalance(String balance) {
        putString("user_profile_account_balance", balance);
    }

    public String getUserProfileCountry() {
        return getString("user_profile_country", "");
    }

    public void saveUserProfileCountry(String country) {
        putString("user_profile_country", country);
    }

    public String getUserProfileProfession() {
        return getString("user_profile_profession", "");
    }

    public void saveUserProfileProfession(String profession) {
        putString("user_profile_profession", profession);
    }

    public String getUserProfileUseReason() {
        return getString("user_profile_use_reason", "");
    }

    public void saveUserProfileUseReason(String useReason) {
        putString("user_profile_use_reason", useReason);
    }

    public String getUserProfileVisibleStatus() {
        return getString("user_profile_visible_status", "");
    }

    public void saveUserProfileVisibleStatus(String visibleStatus) {
        putString("user_profile_visible_status", visibleStatus);
    }

    public String getUserProfileUserName() {
        return getString("user_profile_username", "");
    }

    public void saveUserProfileUserName(String userName) {
        putString("user_profile_username", userName);
    }

    /**
     * Username of the last login, read back as an empty string when none was saved; it is
     * independent of the profile username key.
     */
    public String getLoginedUsername() {
        return getString("login_username", "");
    }

    public void saveLoginedUsername(String userName) {
        putString("login_username", userName);
    }

    public String getLoginedPassword() {
        return getString("login_password", "");
    }

    public void saveLoginedPassword(String password) {
        putString("login_password", password);
    }

    /**
     * Defaults to 0 when no version number has been saved.
     */
    public int getAppConfigVersions() {
        return getInt("apk_versions", 0);
    }

    public void saveAppConfigVersions(int versions) {
        putInt("apk_versions", versions);
    }

    public String getAppConfigApkUrl() {
        return getString("apk_downloadurl", "");
    }


    public void saveAppConfigApkUrl(String downloadurl) {
        putString("apk_downloadurl", downloadurl);
    }

    /**
     * Unlike the other int entry, this one defaults to 2 when nothing has been saved.
     */
    public int getAppConfigForceUpdate() {
        return getInt("force_update", 2);
    }

    public void saveAppConfigForceUpdate(int forceUpdate) {
        putInt("force_update", forceUpdate);
    }

    public String getAppConfigApkVerifyCode() {
        return getString("apk_verifycode", "");
    }

    public void saveAppConfigApkVerifyCode(String verifycode) {
        putString("apk_verifycode", verifycode);
    }

    public String getAppConfigVersionName() {
        return getString("apk_versionname", "");
    }

    public void saveAppConfigApkVersionName(String versionname) {
        putString("apk_versionname", versionname);
    }

    /**
     * Splits the stored comma-joined text and drops empty pieces. An unset key gives "" which
     * splits to one empty piece, so the result is an empty list; "86,,44" gives [86, 44].
     */
    public LinkedList<String> getRecentCountryCodes() {
        LinkedList<String> localLinkedList = new LinkedList<>();
        String str = getString("recent_countrycodes", "");
        String[] arrayOfString = str.split(",");
        for (int i = 0; i < arrayOfString.length; i++)
            if (!TextUtils.isEmpty(arrayOfString[i]))
                localLinkedList.add(arrayOfString[i]);
        return localLinkedList;

    }

    /**
     * Joins items with commas and no trailing comma, so ["86","1"] stores "86,1" and an empty list
     * stores "". String.valueOf writes a null item as "null", and an item containing a comma reads
     * back as two items.
     */
    public void setRecentCountryCodes(List<String> paramList) {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < paramList.size(); i++) {
            localStringBuilder.append(String.valueOf(paramList.get(i)));
            if (i != paramList.size() - 1)
                localStringBuilder.append(",");
        }
        putString("recent_countrycodes", localStringBuilder.toString());
    }

    /**
     * Same split-and-filter read as getRecentCountryCodes, but on its own key so the two lists
     * never mix.
     */
    public LinkedList<String> getRecentCountryCodesPsdn() {
        LinkedList<String> localLinkedList = new LinkedList<>();
        String str = getString("recent_countrycodespsdn", "");
        String[] arrayOfString = str.split(",");
        for (int i = 0; i < arrayOfString.length; i++)
            if (!TextUtils.isEmpty(arrayOfString[i]))
                localLinkedList.add(arrayOfString[i]);
        return localLinkedList;

    }

    /**
     * Same comma-join write as setRecentCountryCodes, on the separate recent_countrycodespsdn key.
     */
    public void setRecentCountryCodesPsdn(List<String> paramList) {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < paramList.size(); i++) {
            localStringBuilder.append(String.valueOf(paramList.get(i)));
            if (i != paramList.size() - 1)
                localStringBuilder.append(",");
        }
        putString("recent_countrycodespsdn", localStringBuilder.toString());
    }

    /**
     * Same split-and-filter read, for recent country entries.
     */
    public LinkedList<String> getRecentCountries() {
        LinkedList<String> localLinkedList = new LinkedList<>();
        String str = getString("recent_countries", "");
        String[] arrayOfString = str.split(",");
        for (int i = 0; i < arrayOfString.length; i++)
            if (!TextUtils.isEmpty(arrayOfString[i]))
                localLinkedList.add(arrayOfString[i]);
        return localLinkedList;

    }

    /**
     * Same comma-join write, for recent country entries.
     */
    public void setRecentCountries(List<String> paramList) {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < paramList.size(); i++) {
            localStringBuilder.append(String.valueOf(paramList.get(i)));
            if (i != paramList.size() - 1)
                localStringBuilder.append(",");
        }
        putString("recent_countries", localStringBuilder.toString());
    }

    /**
     * Same split-and-filter read, for recent language entries.
     */
    public LinkedList<String> getRecentLanguages() {
        LinkedList<String> localLinkedList = new LinkedList<>();
        String str = getString("recent_languages", "");
        String[] arrayOfString = str.split(",");
        for (int i = 0; i < arrayOfString.length; i++)
            if (!TextUtils.isEmpty(arrayOfString[i]))
                localLinkedList.add(arrayOfString[i]);
        return localLinkedList;

    }

    /**
     * Same comma-join write, for recent language entries.
     */
    public void setRecentLanguages(List<String> paramList) {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < paramList.size(); i++) {
            localStringBuilder.append(String.valueOf(paramList.get(i)));
            if (i != paramList.size() - 1)
                localStringBuilder.append(",");
        }
        putString("recent_languages", localStringBuilder.toString());
    }

    /**
     * The key is the current user's ve_sys_id plus LAST_TURN_ACCOUNT, and the string is stored as
     * given. getLastTurnAccount later parses it as TurnAccount JSON.
     */
    public void setLastTurnAccount(String turnAccount) {
        putString(UserManager.getInstance().getUser().getVe_sys_id() + PreferenceKeys.LAST_TURN_ACCOUNT, turnAccount);
    }

    /**
     * Reads with the ve_sys_id of the passed user, so it only finds what setLastTurnAccount wrote
     * when that user is the current one. A missing entry ("0" default) or an empty entry gives
     * null, and any exception, including a parse failure, is printed and also gives null.
     */
    public TurnAccount getLastTurnAccount(User user) {
        TurnAccount account = null;
        try {
            String acccountStr = getString(user.getVe_sys_id() + PreferenceKeys.LAST_TURN_ACCOUNT, "0");
            if (!TextUtils.isEmpty(acccountStr) && !"0".equals(acccountStr)) {
                account = JSONObject.parseObject(acccountStr, TurnAccount.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return account;
    }

    /**
     * Serializes the pair with fastjson and stores it under the login id followed by
     * LAST_LANG_RES.
     */
    public void setLastLangRes(String ve_login_id, LangPair langPair) {
        String jsonString = JSON.toJSONString(langPair);
        putString(ve_login_id + PreferenceKeys.LAST_LANG_RES, jsonString);
    }

    /**
     * The "0" default marks that nothing was saved and returns null at once. Otherwise the key and
     * raw JSON are logged at error level before parsing, and a parse failure is caught, so the
     * result is null.
     */
    public LangPair getLastLangRes(String ve_login_id) {
        LangPair langPair = null;
        try {
            String jsonString = getString(ve_login_id + PreferenceKeys.LAST_LANG_RES, "0");
            if ("0".equals(jsonString)) {
                return null;
            } else {
                Log.e("PreferenceKeys", PreferenceKeys.LAST_LANG_RES);
                Log.e("getLastLangRes", jsonString);
                langPair = JSON.parseObject(jsonString, LangPair.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return langPair;
    }

    /**
     * A time of 0 is ignored, leaving any earlier entry in place. Otherwise the entry becomes
     * "dd#time"; saving 30 on the 7th stores "07#30".
     */
    public void setOnGuardTime(String ve_login_id, int time) {
        if (time != 0) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("dd");
            String date = sDateFormat.format(new Date());
            putString(ve_login_id + PreferenceKeys.ON_GUARD_TIME, date + "#" + time);
        }
    }

    /**
     * Writes the "0" sentinel, which getOnGuardTime returns unchanged.
     */
    public void clearOnGuardTime(String ve_login_id) {
        putString(ve_login_id + PreferenceKeys.ON_GUARD_TIME, "0");
    }

    //return the last remaining on guard time
    public String getOnGuardTime(String ve_login_id) {
        // Returns "0" when nothing is stored. Otherwise it returns the part after '#' only when
        // the stored day matches today's: "07#30" read on the 7th gives "30", and read on the 8th
        // gives "0".
        String time = getString(ve_login_id + PreferenceKeys.ON_GUARD_TIME, "0");
        SimpleDateFormat sDateFormat = new SimpleDateFormat("dd");
        if (!time.equals("0")) {
            String date = sDateFormat.format(new Date());
            String[] split = time.split("#");
            //if current date already changed,set the time to default
            if (date.equals(split[0])) {
                time = split[1];
            } else {
                time = "0";
            }
        }
        return time;
    }

    /**
     * Writes under the current user's login id, while getLastOrderState reads with the login id of
     * whichever user is passed in.
     */
    public void setLastOrderState(String state) {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        putString(ve_login_id + PreferenceKeys.LAST_ORDER_STATE, state);
    }

    public String getLastOrderState(User user) {
        String ve_login_id = user.getVe_login_id();
        // Defaults to "0" when no state has been saved for that login id.
        String state = getString(ve_login_id + PreferenceKeys.LAST_ORDER_STATE, "0");
        return state;
    }

    /**
     * Serializes the order with fastjson under the current user's login id plus LAST_ORDER_RES.
     */
    public void setLastOrder(ChatOrder chatOrder) {
        String jsonString = JSON.toJSONString(chatOrder);
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        putString(ve_login_id + PreferenceKeys.LAST_ORDER_RES, jsonString);
    }

    /**
     * The "0" default means no saved order, and any exception during lookup or parsing is printed
     * and leaves the result null.
     */
    public ChatOrder getLastOrder() {
        ChatOrder chatOrder = null;
        try {
            String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
            String jsonString = getString(ve_login_id + PreferenceKeys.LAST_ORDER_RES, "0");
            if (!"0".equals(jsonString)) {
                chatOrder = JSON.parseObject(jsonString, ChatOrder.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatOrder;
    }

    /**
     * The feedback state is keyed by the current user's login id and defaults to "0" on read.
     */
    public void setLastFeedbackState(String state) {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        putString(ve_login_id + PreferenceKeys.LAST_FEEDBACK_STATE, state);
    }

    public String getLastFeedbackState() {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        String state = getString(ve_login_id + PreferenceKeys.LAST_FEEDBACK_STATE, "0");
        return state;
    }

    /**
     * Stored in the same JSON form as setLastOrder, but under LAST_FEEDBACK_RES, so the two orders
     * are kept apart.
     */
    public void setLastFeedbackRes(ChatOrder chatOrder) {
        String jsonString = JSON.toJSONString(chatOrder);
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        putString(ve_login_id + PreferenceKeys.LAST_FEEDBACK_RES, jsonString);
    }

    /**
     * The "0" default gives null. Unlike getLastOrder, there is no try block here, so a fastjson
     * parse exception reaches the caller.
     */
    public ChatOrder getLastFeedbackOrder() {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        String jsonString = getString(ve_login_id + PreferenceKeys.LAST_FEEDBACK_RES, "0");
        if ("0".equals(jsonString)) {
            return null;
        } else {
            return JSON.parseObject(jsonString, ChatOrder.class);
        }
    }

    /**
     * Counts orders per day under the current user's ve_sys_id, even though the local variable is
     * named ve_login_id. When stored "07#3" is read on the 7th it becomes "07#4", on the 8th it
     * becomes "08#1", and with nothing stored it becomes "07#1". Every branch writes before
     * broadcasting action_update_order_number, so receivers that re-read see the new value.
     */
    public void setOrderNumber() {
        String ve_login_id = UserManager.getInstance().getUser().getVe_sys_id();
        String lastNumber = getString(ve_login_id + PreferenceKeys.ORDER_NUMBER, "0");
        SimpleDateFormat sDateFormat = new SimpleDateFormat("dd");
        String date = sDateFormat.format(new Date());
        if (!"0".equals(lastNumber)) {
            String[] split = lastNumber.split("#");
            if (!date.equals(split[0])) {
                putString(ve_login_id + PreferenceKeys.ORDER_NUMBER, date + "#1");
            } else {
                // Integer.valueOf parses the count after '#' and the result is incremented; a
                // non-numeric part throws here.
                Integer number = Integer.valueOf(split[1]);
                number++;
                putString(ve_login_id + PreferenceKeys.ORDER_NUMBER, date + "#" + number);
            }
            VEApplication.getInstance().sendBroadcast(new Intent("action_update_order_number"));
        } else {
            putString(ve_login_id + PreferenceKeys.ORDER_NUMBER, date + "#1");
            VEApplication.getInstance().sendBroadcast(new Intent("action_update_order_number"));
        }
    }

    /**
     * The id passed must be the ve_sys_id that setOrderNumber keys on, or the lookup misses and
     * returns "0". It also returns "0" once the stored day differs from today.
     */
    public String getOrderNumber(String ve_login_id) {
        String lastNumber = getString(ve_login_id + PreferenceKeys.ORDER_NUMBER, "0");
        if (!"0".equals(lastNumber)) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("dd");
            String date = sDateFormat.format(new Date());
            String[] split = lastNumber.split("#");
            if (!date.equals(split[0])) {
                return "0";
            } else {
                return split[1];
            }
        } else {
            return "0";
        }
    }

    /**
     * Writes the "0" sentinel, so getOrderNumber returns "0" and the next setOrderNumber starts
     * again at 1.
     */
    public void clearOrderNumber(String ve_login_id) {
        putString(ve_login_id + PreferenceKeys.ORDER_NUMBER, "0");
    }

    /**
     * Keyed by the given user's ve_sys_id; getUserIsFirstEnter must be passed that same id, and it
     * returns "0" when nothing was saved.
     */
    public void setUserIsFirst(String state, User user) {
        String ve_login_id = user.getVe_sys_id();
        putString(ve_login_id + PreferenceKeys.USER_IS_FIRST_ENTER, state);
    }

    public String getUserIsFirstEnter(String ve_login_id) {
        return getString(ve_login_id + PreferenceKeys.USER_IS_FIRST_ENTER, "0");
    }

    /**
     * The last phone number, last email, and last language list are global keys with no user
     * prefix, so every account on the device shares them.
     */
    public void setLastPhoneNum(String num) {
        putString(PreferenceKeys.LAST_PHONE_NUM, num);
    }

    public String getLastPhoneNum() {
        return getString(PreferenceKeys.LAST_PHONE_NUM, "");
    }

    public void setLastEmailNum(String num) {
        putString(PreferenceKeys.LAST_EMAIL_NUM, num);
    }

    public String getLastEmailNum() {
        return getString(PreferenceKeys.LAST_EMAIL_NUM, "");
    }

    public void setLastLangList(String langList) {
        putString(PreferenceKeys.LAST_LANG_LIST, langList);
    }

    public String getLastLangList() {
        return getString(PreferenceKeys.LAST_LANG_LIST, "");
    }

    /**
     * Audio and reminder switches are stored per current login id, and every getter in this group
     * defaults to true. A new user therefore starts with each switch on until it is turned off.
     */
    public void setLoudspeakerSetting(boolean isOpen) {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        putBoolean(ve_login_id + PreferenceKeys.OPEN_LOUDSPEAKER, isOpen);
    }

    public boolean getLoudspeakerSetting() {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        return getBoolean(ve_login_id + PreferenceKeys.OPEN_LOUDSPEAKER, true);
    }

    public void setVoiceRemind(boolean isOpen) {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        putBoolean(ve_login_id + PreferenceKeys.OPEN_REMIND_BY_VOICE, isOpen);
    }

    public boolean getVoiceRemind() {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        return getBoolean(ve_login_id + PreferenceKeys.OPEN_REMIND_BY_VOICE, true);
    }

    public void setShakeRemind(boolean isOpen) {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        putBoolean(ve_login_id + PreferenceKeys.OPEN_REMIND_BY_SHAKE, isOpen);
    }

    public boolean getShakeRemind() {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        return getBoolean(ve_login_id + PreferenceKeys.OPEN_REMIND_BY_SHAKE, true);
    }

    public void setChatLoudspeakerSetting(boolean isOpen) {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        putBoolean(ve_login_id + PreferenceKeys.OPEN_CHAT_LOUDSPEAKER, isOpen);
    }

    public boolean getChatLoudspeakerSetting() {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        return getBoolean(ve_login_id + PreferenceKeys.OPEN_CHAT_LOUDSPEAKER, true);
    }

    /**
     * Kept under TRANSLATOR_RECEIVE_ORDER_VOICE, a separate key from setVoiceRemind, so turning
     * one off leaves the other on.
     */
    public void setOrderVoiceRemind(boolean isOpen) {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        putBoolean(ve_login_id + PreferenceKeys.TRANSLATOR_RECEIVE_ORDER_VOICE, isOpen);
    }

    public boolean getOrderVoiceRemind() {
        String ve_login_id = UserManager.getInstance().getUser().getVe_login_id();
        return getBoolean(ve_login_id + PreferenceKeys.TRANSLATOR_RECEIVE_ORDER_VOICE, true);
    }


}
