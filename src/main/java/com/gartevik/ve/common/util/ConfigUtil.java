package com.gartevik.ve.common.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.util.Log;
import com.gartevik.ve.GlobalConstant;
import com.gartevik.ve.R;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.ConfigBaseNew;
import com.gartevik.ve.common.po.ConfigInfo;
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;
import com.gartevik.ve.common.po.ServerList;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the app's configuration across starts: the /welcome/loadconfig result, the server list
 * (login server_ip or /welcome/server) and the country and language tables built from them.
 */
public class ConfigUtil {

	private static final String TAG = "ConfigUtil";

	/**
	 * Java system property that points the app at another business server, e.g.
	 * "http://127.0.0.1:8089". Without it the hosts in HttpConfig stay.
	 */
	public static final String HTTP_HOST_PROPERTY = "ve.http.host";

	private static final String CONFIG_SERVER = "config_server";

	private static ConfigUtil instance;

	private ConfigUtil() {
	}

	public static synchronized ConfigUtil getInstance() {
		if (instance == null) {
			instance = new ConfigUtil();
		}
		return instance;
	}

	/**
	 * Runs at start, after HttpConfig.initIsDeveloper: applies the host setting, then restores the
	 * saved config and server list. The server list is never null afterwards.
	 */
	public void initConfig() {
		String host = System.getProperty(HTTP_HOST_PROPERTY);
		if (host != null && host.length() > 0) {
			HttpConfig.setHttpHost(host);
			Log.i(TAG, "business server " + HttpConfig.httpHost());
		}

		GlobalConstant globalConstant = VEApplication.getInstance().getGlobalConstant();
		String configInfo = DefaultPref.getInstance().getAppConfigInfo();
		if (configInfo.length() > 0) {
			try {
				globalConstant.setConfigInfoNew(JSON.parseObject(configInfo, ConfigBaseNew.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String servers = DefaultPref.getInstance().getString(CONFIG_SERVER, "");
		ServerList serverList = null;
		if (servers.length() > 0) {
			try {
				serverList = JSON.parseObject(servers, ServerList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		applyServerList(serverList != null ? serverList : new ServerList());
	}

	/**
	 * Keeps a /welcome/loadconfig result for the next start and refills the country and language
	 * tables from it.
	 */
	public void saveConfigInfo(String configJson) {
		DefaultPref.getInstance().saveAppConfigInfo(configJson);
		try {
			fillTables(JSON.parseObject(configJson, ConfigBaseNew.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a server list (register, domain_call, domain_status, domain_im) to HttpConfig and
	 * keeps it for the next start.
	 */
	public void saveConfigServer(String serverJson) {
		ServerList serverList = JSON.parseObject(serverJson, ServerList.class);
		applyServerList(serverList);
		DefaultPref.getInstance().putString(CONFIG_SERVER, serverJson);
	}

	/**
	 * Hosts the list leaves empty keep their current value. domain_im may carry the IM port as
	 * "host:port".
	 */
	private void applyServerList(ServerList serverList) {
		VEApplication.getInstance().getGlobalConstant().setServerList(serverList);
		if (!isEmpty(serverList.getDomain_call())) {
			HttpConfig.setVoipHost(serverList.getDomain_call());
		}
		if (!isEmpty(serverList.getDomain_status())) {
			HttpConfig.setStatusHost(serverList.getDomain_status());
		}
		String im = serverList.getDomain_im();
		if (!isEmpty(im)) {
			int colon = im.lastIndexOf(':');
			if (colon > 0) {
				HttpConfig.setImHost(im.substring(0, colon));
				HttpConfig.setPORT(im.substring(colon + 1));
			} else {
				HttpConfig.setImHost(im);
			}
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Fills the country and language tables unless they already hold names in the current app
	 * language. Runs off the UI thread at start.
	 */
	public void inifCountryAndLanuageArray() {
		if (LocalUtil.isNeedToInitLanuageArray(VEApplication.getInstance())) {
			inifCountryAndLanuage();
		}
	}

	/**
	 * Refills the country and language tables from the held config, with names in the current
	 * app language.
	 */
	public void inifCountryAndLanuage() {
		fillTables(VEApplication.getInstance().getGlobalConstant().getConfigInfoNew());
	}

	/**
	 * The countries come from the psdn list ("short|full name|dial code" per line), the languages
	 * from the config.
	 */
	private void fillTables(ConfigBaseNew configBase) {
		Context context = VEApplication.getInstance();
		CountryDAO countryDAO = new CountryDAO(context);
		countryDAO.clear();
		for (String line : ConfigInfo.getListByResID(context, R.array.psdn)) {
			String[] parts = line.split("\\|");
			if (parts.length >= 3) {
				countryDAO.saveOrUpdate(new CountryInfo(parts[1].trim(), parts[0].trim(), parts[2].trim()));
			}
		}

		ConfigInfo config = configBase == null ? null : configBase.getConfigDo();
		if (config != null) {
			fillLanguages(context, config);
		}
	}

	/**
	 * The languages are every source and target of the config's serviceLangArray, named through
	 * the platform's locale data: fullName in the app language, nativeName in the language itself.
	 * A config without languages leaves the table as it is.
	 */
	private void fillLanguages(Context context, ConfigInfo config) {
		JSONObject serviceLangArray = config.getServiceLangArray();
		if (serviceLangArray == null || serviceLangArray.isEmpty()) {
			return;
		}
		Set<String> codes = new LinkedHashSet<String>();
		for (Map.Entry<String, Object> entry : serviceLangArray.entrySet()) {
			codes.add(entry.getKey());
			if (entry.getValue() instanceof List) {
				for (Object target : (List<?>) entry.getValue()) {
					codes.add(String.valueOf(target));
				}
			}
		}

		Locale appLocale = LocalUtil.getAppLocale(context);
		if (appLocale == null) {
			appLocale = Locale.ENGLISH;
		}
		LanguageDAO languageDAO = new LanguageDAO(context);
		languageDAO.clear();
		for (String code : codes) {
			Locale locale = localeOf(code);
			Language language = new Language();
			language.setShortName(code);
			language.setFullName(displayName(code, locale, appLocale));
			language.setNativeName(displayName(code, locale, locale));
			languageDAO.saveOrUpdate(language);
		}
	}

	/**
	 * "EN" gives English, "ZH-TW" or "zh_TW" Chinese (Taiwan).
	 */
	private static Locale localeOf(String code) {
		String[] parts = code.split("[-_]");
		return new Locale(parts[0].toLowerCase(Locale.ENGLISH),
				parts.length > 1 ? parts[1].toUpperCase(Locale.ENGLISH) : "");
	}

	/**
	 * The code itself when the platform does not know the language.
	 */
	private static String displayName(String code, Locale locale, Locale inLocale) {
		String name = locale.getDisplayName(inLocale);
		return (name == null || name.length() == 0) ? code : name;
	}
}
