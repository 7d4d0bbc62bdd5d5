/*
 * Stores the user's chosen interface language as an integer in a private preferences file and
 * turns it into a Locale. Index 0 means follow the device language, which getLanguageEnvIndex
 * resolves; 1 to 4 select English, Traditional Chinese, Simplified Chinese and Russian. setLocale
 * writes the index and then initLocale applies it to the context's resources, while getAppLocale,
 * getPostLang and getPayPalLocal read the same index to derive values without applying anything.
 * The index-to-language mapping is repeated in each of these switches and in
 * isNeedToInitLanuageArray, so they must change together.
 */
package com.gartevik.ve.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.gartevik.common.util.Log;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;

import java.util.List;
import java.util.Locale;

/**
 * 多语言工具类
 */
public class LocalUtil {
	
	private static final String TAG = "LocalUtil";
	
	/** 
	 * 得到当前应用中语言的索引 
	 */
	public static int getLocaleIndex(Context context) {
        // 获得存储的语言列表的索引位置  
        SharedPreferences preferences = context.getSharedPreferences("template_language_choice", Context.MODE_PRIVATE);
        // Returns 0, meaning follow the device language, when nothing has been stored yet.
        int index = preferences.getInt("language", 0);
        return index;
	}
	
	/**
	 * 获取当前手机中语言的索引
	 */
	public static int getLanguageEnvIndex(){
		// Maps the JVM default locale onto the same 1 to 4 scale that is stored in preferences;
		// any language other than English, Chinese or Russian falls back to 1.
		Locale locale = Locale.getDefault();
	    String lang = locale.getLanguage();  
	    // Country codes come back upper case, such as "TW", so they are lowered to match the
	    // literals below.
	    String country = locale.getCountry().toLowerCase();  
	    
	    Log.i("Dicky", "getLanguageEnvIndex " + locale.toString() + " " + lang + " " + country);
	    
	  //1:English,2:Chinese_tw,3:Chinese_cn,4:Russian
	    int index = 1;
	    if ("en".equals(lang)) {
	    	index = 1;
		} else if("zh".equals(lang)) {  
			// Chinese with a country other than tw or cn lands in the last branch, so zh_HK gives
			// "zh" and "hk" and yields 2.
			if ("tw".equals(country)) { 
				//繁体使用台湾切换
				index = 2;
			} else if( "cn".equals(country)){
				//简体
				index = 3;
			} else {
				// 默认为台湾的繁体切换
				index = 2; 
			}		      
		} else if("ru".equals(lang)) {  
			index = 4;
		}
		return index;
	}
	
	/**
	 * 获取当前手机中语言的短标记
	 */
	public static String getLanguageEnvShort(){
		Locale locale = Locale.getDefault();
	    String lang = locale.getLanguage();  
	    // A default locale of ru_RU, for example, yields "RU".
	    return lang.toUpperCase();
	}

	
	/** 
	 * 设置应用的语言 
	 */
	public static void setLocale(Context context,int index) {
		// 获得存储的语言列表的索引位置  
		SharedPreferences preferences = context.getSharedPreferences("template_language_choice", Context.MODE_PRIVATE);
		// commit writes synchronously, so initLocale reads the new index back rather than the old
		// one.
		preferences.edit().putInt("language", index).commit();
		initLocale(context);
	}

	public static void initLocale(Context context){
		SharedPreferences preferences = context.getSharedPreferences("template_language_choice", Context.MODE_PRIVATE);
        int index = preferences.getInt("language", 0);
        // Stored values outside 0 to 4 fall through to English, as do device indexes outside 1 to
        // 4.
        switch(index){
		case 0: // 获取当前手机中的语言
			switch(getLanguageEnvIndex()){
			case 1:
				switchLanguage(context, Locale.ENGLISH);
				break;
			case 2:
				switchLanguage(context, Locale.TRADITIONAL_CHINESE);
				break;
			case 3:
				switchLanguage(context, Locale.SIMPLIFIED_CHINESE);
				break;
			case 4:
				switchLanguage(context, getAppLocaleForTag("ru"));
				break;
			default:
				switchLanguage(context, Locale.ENGLISH);
				break;
			}
			break;
		case 1:	// English 
			switchLanguage(context, Locale.ENGLISH);
			break;
		case 2:	// 繁体使用台湾地区
			switchLanguage(context, Locale.TRADITIONAL_CHINESE);
			break;
		case 3:	// 简体使用中國大陸
			switchLanguage(context, Locale.SIMPLIFIED_CHINESE);
			break;
		case 4: // Русский
			switchLanguage(context, getAppLocaleForTag("ru"));
			break;
		default:
			switchLanguage(context, Locale.ENGLISH);
			break;
		}
	}
	
	/**
	 * Follows the same mapping as initLocale but only returns the Locale, so the result matches
	 * what initLocale applies for the same stored index.
	 */
	public static Locale getAppLocale(Context context){
		SharedPreferences preferences = context.getSharedPreferences("template_language_choice", Context.MODE_PRIVATE);
        int index = preferences.getInt("language", 0);
        Locale locale = Locale.ENGLISH; 
        switch(index){
		case 0: // 获取当前手机中的语言
			switch(getLanguageEnvIndex()){
			case 1:
				locale = Locale.ENGLISH; 
				break;
			case 2:
				locale = Locale.TRADITIONAL_CHINESE;
				break;
			case 3:
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case 4:
				locale = getAppLocaleForTag("ru");
				break;
			default:
				locale = Locale.ENGLISH; 
				break;
			}
			break;
		case 1:	// English 
			locale = Locale.ENGLISH; 
			break;
		case 2:	// 繁体使用台湾地区
			locale = Locale.TRADITIONAL_CHINESE;
			break;
		case 3:	// 简体使用中國大陸
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 4: // Русский
			locale = getAppLocaleForTag("ru");
			break;
		default:
			locale = Locale.ENGLISH; 
			break;
		}
        return locale;
	}
	
	/**
	 * 根据标签得到语言
	 * @param tag 使用Local.getLanguage()该方法输出频率较高语言对应的获取值       
	 */
	public static Locale getAppLocaleForTag(String tag) {
		// Returns the first of the platform's available locales whose language equals tag, so the
		// result depends on that list's order and may carry a country, such as ru_RU. It returns
		// null for a null or empty tag or when nothing matches.
		if (tag != null && !"".equals(tag)) {
			Locale locale = null;
			Locale []lacals = Locale.getAvailableLocales();			
			for (int i = 0; i < lacals.length; i++) {
				Locale loca = lacals[i];
				if (loca.getLanguage().equals(tag)) {
					return loca;
				}
			}
			return locale;
		} else {
			return null;
		}
	}
	
	/**
	 * 是否需要初始化当前语言数组
	 */
	public static boolean isNeedToInitLanuageArray(Context context){
		// Reports whether the stored language rows must be rebuilt. An empty table always needs
		// it; otherwise the full name of the row with short name "EN" is compared with the name
		// that row should have in the current interface language.
		LanguageDAO languageDao = new LanguageDAO(context);
		List<Language> list = languageDao.findByAll();
		if(list.size() <= 0)
			return true;
		// A missing EN row leaves en null, which makes every branch below answer true.
		Language en = languageDao.findByShortName("EN");
		
		//初始化使用的语言 ,如果发生变化需要修改
		boolean isNeedToInit = true;
		 int index = getLocaleIndex(context);
	        // Indexes 2 and 3 expect the same Chinese name, so switching only between Traditional
	        // and Simplified Chinese does not ask for a rebuild.
	        switch(index){
			case 0: // 获取当前手机中的语言
				switch(getLanguageEnvIndex()){
				case 1:
					if(en != null && en.getFullName().equals("English"))
						isNeedToInit = false;
					else
						isNeedToInit = true;
					break;
				case 2:
					if(en != null && en.getFullName().equals("英文"))
						isNeedToInit = false;
					else
						isNeedToInit = true;
					break;
				case 3:
					if(en != null && en.getFullName().equals("英文"))
						isNeedToInit = false;
					else
						isNeedToInit = true;
					break;
				case 4:
					if(en != null && en.getFullName().equals("английский"))
						isNeedToInit = false;
					else
						isNeedToInit = true;
					break;
				default:
					if(en != null && en.getFullName().equals("English"))
						isNeedToInit = false;
					else
						isNeedToInit = true;
					break;
				}
				break;
			case 1:	// English 
				if(en != null && en.getFullName().equals("English"))
					isNeedToInit = false;
				else
					isNeedToInit = true;
				break;
			case 2:	// 繁体使用台湾地区
				if(en != null && en.getFullName().equals("英文"))
					isNeedToInit = false;
				else
					isNeedToInit = true;
				break;
			case 3:	// 简体使用中國大陸
				if(en != null && en.getFullName().equals("英文"))
					isNeedToInit = false;
				else
					isNeedToInit = true;
				break;
			case 4: // Русский
				if(en != null && en.getFullName().equals("английский"))
					isNeedToInit = false;
				else
					isNeedToInit = true;
				break;
			default:
				if(en != null && en.getFullName().equals("English"))
					isNeedToInit = false;
				else
					isNeedToInit = true;
				break;
			}
	
		return isNeedToInit;
	}
	
	
	/**
	 * 切换为某个语言
	 */
	public static void switchLanguage(Context context, Locale locale) {
		Log.i("Dicky", "switchLanguage " + locale.toString());
		// Changes the locale of the Resources behind this context in place; lookups through those
		// resources afterwards use the new language.
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
			config.locale = locale;
		resources.updateConfiguration(config, dm);
	}
	
	/**
	 * 得到推送消息的参数 对语言进行简化
	 */
	public static String getPostLang(Context context){
		// Builds the language, plus an underscore and the country when there is one:
		// Locale.SIMPLIFIED_CHINESE gives "zh_CN" and Locale.ENGLISH gives "en". getAppLocale runs
		// twice, reading the preference each time.
		String language = getAppLocale(context).getLanguage();
		String country = getAppLocale(context).getCountry();
		StringBuffer lang = new StringBuffer(language);
		if (country != null && !country.equalsIgnoreCase("")) {
			lang.append("_").append(country);
		}
		return lang.toString();
	}
	/**
	 * 返回paypal需要的语言
	 */
	public static String getPayPalLocal(Context context) {
		// The returned string is "en", "zh-Hant_TW", "zh-Hans" or "ru", picked by the same stored
		// index and device fallback as getAppLocale.
		Locale locale = Locale.ENGLISH;
		String language = "en";
		SharedPreferences preferences = context.getSharedPreferences("template_language_choice", Context.MODE_PRIVATE);
		int index = preferences.getInt("language", 0);
		switch (index) {
		case 0: // 获取当前手机中的语言
			switch (getLanguageEnvIndex()) {
			case 1:
				locale = Locale.ENGLISH;
				language = "en";
				break;
			case 2:
				locale = Locale.TRADITIONAL_CHINESE;
				language = "zh-Hant_TW";
				break;
			case 3:
				locale = Locale.SIMPLIFIED_CHINESE;
				language = "zh-Hans";
				break;
			case 4:
				locale = getAppLocaleForTag("ru");
				language = "ru";
				break;
			default:
				locale = Locale.ENGLISH;
				language = "en";
				break;
			}
			break;
		case 1: // English
			language = "en";
			locale = Locale.ENGLISH;
			break;
		case 2: // 繁体使用台湾地区
			language = "zh-Hant_TW";
			locale = Locale.TRADITIONAL_CHINESE;
			break;
		case 3: // 简体使用中國大陸
			language = "zh-Hans";
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 4: // Русский
			locale = getAppLocaleForTag("ru");
			language = "ru";
			break;
		default:
			language = "en";
			locale = Locale.ENGLISH;
			break;
		}
		return language;
	}
	

}
