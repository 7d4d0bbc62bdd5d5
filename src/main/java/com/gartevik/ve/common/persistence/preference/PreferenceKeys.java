/*
 * Defines the string names under which the app's settings and cached values are stored: update
 * package info, app and configuration data, launch and login flags, user profile fields, recent
 * selections, contact and call-history flags, and call and chat options. The class holds only
 * static fields and no logic. Callers pass these names to a key-value preference store, so each
 * string literal, not the constant name, is what identifies the saved entry. Changing a literal
 * makes a value saved under the old one unreachable.
 */
package com.gartevik.ve.common.persistence.preference;

public class PreferenceKeys {


	/**
	 * The four APK_ keys are separate entries that share the apk_ prefix, so a reader fetches each
	 * value on its own and none is derived from another.
	 */
	public final static String APK_VERSIONS		= "apk_versions";
	public final static String APK_DOWNLOADURL	= "apk_downloadurl"; 
	public final static String APK_VERIFYCODE	= "apk_verifycode"; 
	public final static String APK_VERSIONNAME	= "apk_versionname"; 
	
	
	/**
	 * These literals are shorter than their constant names ("config_info", "psdn_info"), so a
	 * lookup must use the constant or the exact literal and not a string rebuilt from the constant
	 * name.
	 */
	public final static String APP_CONFIG_INFO = "config_info";
	public final static String PSDN_CONFIG_INFO = "psdn_info";
	public final static String APP_SYNCONFIG_INFO = "app_synconfig_info";
	public final static String APP_CONFIG_INFO_LASTUPDATE="config_lastupdate";
	
	public final static String APP_FIRST_LAUNCH = "app_first_launch";
	public final static String APP_AUTO_LOGIN = "app_auto_login";
	
	public final static String LGOIN_USERNAME = "login_username";
	public final static String LOGIN_PASSWORD = "login_password";
	
	/**
	 * Every USER_PROFILE_ literal starts with user_profile_, which keeps it distinct from the
	 * other keys here; a new profile field should keep that prefix so it cannot collide with them.
	 */
	public final static String USER_PROFILE_VOICERA_ID = "user_profile_voicera_id";
	public final static String USER_PROFILE_COUNTRY = "user_profile_country";
	/**
	 * The literal ends in sip_caller_id while the constant ends in SIP_CALL_ID; stored data is
	 * keyed by the literal.
	 */
	public final static String USER_PROFILE_SIP_CALL_ID = "user_profile_sip_caller_id";
	public final static String USER_PROFILE_PROFESSION = "user_profile_profession";
	public final static String USER_PROFILE_NATIVE_LAN = "user_profile_native_lan";
	public final static String USER_PROFILE_VISIBLE_STATUS = "user_profile_visible_status";
	public final static String USER_PROFILE_ACCOUNT_BALANCE = "user_profile_account_balance";
	public final static String USER_PROFILE_USE_REASON = "user_profile_use_reason";
	/**
	 * These two literals keep mixed case (largeUrl, thumbUrl); string keys compare
	 * case-sensitively, so the spelling must stay exactly as written.
	 */
	public final static String USER_PROFILE_LARGEURL = "user_profile_largeUrl";
	public final static String USER_PROFILE_THUMBURL = "user_profile_thumbUrl";
	
	public final static String USER_PROFILE_USERNAME = "user_profile_username";
	public final static String USER_PROFILE_NICK_NAME = "user_profile_nick_name";
	public final static String USER_PROFILE_EMAIL = "user_profile_email";
	
	
	/**
	 * Only the names of the recent-selection entries are fixed here; the format of each stored
	 * value is decided by whichever code writes it.
	 */
	public final static String RECENT_COUNTRYCODES = "recent_countrycodes";
	public final static String RECENT_COUNTRYCODESPSDN = "recent_countrycodespsdn";
	public final static String RECENT_LANGUAGES = "recent_languages";
	public final static String RECENT_COUNTRIES = "recent_countries";
	
	public final static String FORCE_UPDATE = "force_update"; //强制更新
	
	public final static String CONTACT_CLEAR_DATA = "contact_clear_data"; 
	public final static String CONTACT_CALL_CENTER_SOURCE = "contact_call_center_source"; 
	public final static String CONTACT_CALL_CENTER_TARGET = "contact_call_center_target";
	
	
	public final static String CALLHISTORY_CLEAR_DATA = "callhistory_clear_data";
	
	
	
	/**
	 * * 最后一次拨打电话对应的账号的key - Key值
	 */
	public static String LAST_TURN_ACCOUNT = "_last_turn_account";

	/**
	 * * 最后一次拨打电话对应的时间的key - Key值
	 */
	public static String LAST_TURN_TIME = "_last_turn_time";

	/**
	 * * 最后一次语言列表数据的key - Key值
	 */
	public static String LAST_LANG_RES = "_last_lang_res";
	/**
	 * * 最后一次停留的时间的key - Key值
	 */
	public static String ON_GUARD_TIME = "_on_guard_time";
	/**
	 * * 最后一次订单回访的数据的key - Key值
	 */
	public static String LAST_ORDER_RES = "_save_order_res";
	/**
	 * * 最后一次订单回访的状态的key - Key值
	 */
	public static String LAST_ORDER_STATE = "_save_order_state";
	/**
	 * * 最后一次订单评价的状态的key - Key值
	 */
	public static String LAST_FEEDBACK_STATE = "_last_feedback_state";
	/**
	 * * 最后一次订单评价的数据的key - Key值
	 */
	public static String LAST_FEEDBACK_RES = "_last_feedback_res";
	/**
	 * * 用户下单的请求数据的key - Key值
	 */
	public static String ORDER_NUMBER = "_order_number";
	/**
	 * * 第一次用户进入时的key - Key值
	 */
	public static String USER_IS_FIRST_ENTER = "_user_is_first_enter";
	/**
	 * * 是否设置Notification的key - Key值
	 */
	public static String NOTIFICATION_STATE = "_notification_state";
	/**
	 * * 上次登录的手机号码的key - Key值
	 */
	public static String LAST_PHONE_NUM = "last_phone_num";

	/**
	 * * 是否切换系统语言的key - Key值
	 */
	public static String IS_SWITCHOVER_LANG = "is_switchover_lang";
	/**
	 * * 上次登录的邮箱地址的key - Key值
	 */
	public static String LAST_EMAIL_NUM = "last_email_num";
	/**
	 * * 最后一次语言列表数据的key - Key值
	 */
	public static String LAST_LANG_LIST = "last_lang_list";

	/**
	 * * 通话是否开扬声器的key - Key值
	 */
	public static String OPEN_LOUDSPEAKER = "is_open_loudspeaker";

	/**
	 * * 聊天是否开扬声器的key - Key值
	 */
	public static String OPEN_CHAT_LOUDSPEAKER = "is_open_chat_loudspeaker";
	/**
	 * * 是否开新消息语音提醒的key - Key值
	 */
	public static String OPEN_REMIND_BY_VOICE = "is_open_new_message_remind_by_voice";

	/**
	 * 是否开启摇一摇通知
	 */
	public static String OPEN_REMIND_BY_SHAKE = "open_remind_by_shake";

	/**
	 * 译员是否开启接单语音
	 */
	public static String TRANSLATOR_RECEIVE_ORDER_VOICE = "translator_receive_order_voice";

	
}
