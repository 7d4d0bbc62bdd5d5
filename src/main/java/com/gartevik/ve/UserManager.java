/*
 * Keeps one process-wide cache of the signed-in User and their Translator profile, backed by
 * default SharedPreferences entries that hold fastjson JSON. getUser and getTranslator load
 * lazily: the user comes from the key stored under "LastUserID", and the translator from the
 * user's login id plus "_translator", so getTranslator depends on a loaded user. The static find
 * methods read stored records without touching the cache. The Save methods write synchronously
 * with commit. The update methods merge fresh data into the cached objects, then cache and save
 * them.
 */
package com.gartevik.ve;

import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.gartevik.android.utils.log.Log;
import com.gartevik.ve.common.po.Skill;
import com.gartevik.ve.common.po.Translator;
import com.gartevik.ve.common.po.User;

import java.util.List;

public class UserManager {
	/**
	 * Created by the first getInstance call and shared by every caller after that; the null check
	 * has no locking.
	 */
	private static UserManager instance;
	/**
	 * Cached current user; stays null until getUser finds a stored record or setUser or updateUser
	 * supplies one.
	 */
	private User user;

	/**
	 * Cached translator profile of the current user, filled by getTranslator, setTranslator or
	 * updateTranslator.
	 */
	private Translator translator;

	static public UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public User getUser() {
		try {
			// Two reads: the value under "LastUserID" names the key that holds the user's JSON.
			// SaveUser writes under the user's Ve_sys_id, so this lookup only succeeds when
			// "LastUserID" holds that same id.
			if (user == null) {
				String lastLoginID = PreferenceManager
						.getDefaultSharedPreferences(
								VEApplication.getInstance()).getString(
								"LastUserID", "");
				String userString = PreferenceManager
						.getDefaultSharedPreferences(
								VEApplication.getInstance()).getString(
								lastLoginID, "");
				// With no stored record the cache stays null and null is returned, so the next
				// call reads the preferences again.
				if (userString != null && !"".equals(userString)) {
					user = JSON.parseObject(userString, User.class);
				}
			}
			return user;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the translator stored under the current login id plus "_translator", so login id "abc"
	 * reads key "abc_translator". With nothing stored, an empty Translator is cached and returned.
	 * An exception while reading the preferences, such as no user loaded yet, returns null and
	 * caches nothing, so the next call reads them again.
	 */
	public Translator getTranslator() {
		try {
			if (translator == null) {
				String sTranslator = PreferenceManager
						.getDefaultSharedPreferences(
								VEApplication.getInstance()).getString(
								getUser().getVe_login_id() + "_translator", "");
				translator = new Translator();
				if (sTranslator != null && !"".equals(sTranslator)) {
					translator = JSON.parseObject(sTranslator, Translator.class);
				}
			}
			return translator;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	
	/**
	 * Replaces the cache only; nothing is written to preferences. Passing null makes the next
	 * getUser reload from storage.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Cache only, as in setUser; null forces a reload on the next getTranslator.
	 */
	public void setTranslator(Translator translator) {
		this.translator = translator;
	}

	/**
	 * 根据 Ve_sys_id 查找已保存的用户
	 */
	public static User findUser(String Ve_sys_id) {
		try {
			User user = null;
			// Reads the record stored under the given id directly, neither using nor filling the
			// cache; returns null when nothing is stored or parsing fails.
			String userString = PreferenceManager.getDefaultSharedPreferences(
					VEApplication.getInstance()).getString(Ve_sys_id, "");
			if (userString != null && !"".equals(userString)) {
				user = JSON.parseObject(userString, User.class);
			}
			return user;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Translator findTranslator(String Ve_sys_id) {
		try {
			Translator user = null;
			// Finds the user first to get its login id, then reads that id plus "_translator".
			// With no stored user, findUser returns null, the call on it throws, and the catch
			// returns null.
			String userString = PreferenceManager.getDefaultSharedPreferences(
					VEApplication.getInstance()).getString(findUser(Ve_sys_id).getVe_login_id()+"_translator", "");
			if (userString != null && !"".equals(userString)) {
				user = JSON.parseObject(userString, Translator.class);
			}
			return user;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	

	public static void SaveUser(User user) {
		// Keyed by Ve_sys_id, the same key findUser reads, and commit writes synchronously. The
		// cached user is not changed here.
		PreferenceManager
				.getDefaultSharedPreferences(VEApplication.getInstance())
				.edit().putString(user.getVe_sys_id(), JSON.toJSONString(user))
				.commit();
	}
	
	
	public static void SaveTranslator(Translator user) {
		// The key comes from the cached current user's login id, not from the translator passed
		// in. With no user loaded, getUser returns null and the call on it throws out of this
		// method.
		PreferenceManager
				.getDefaultSharedPreferences(VEApplication.getInstance())
				.edit().putString(getInstance().getUser().getVe_login_id()+"_translator", JSON.toJSONString(user))
				.commit();
	}

	
	
	public static void updateUser(User user) {
		// Merges a fresh user with fields held on the device: languages, request grade, locale,
		// password, token, SIP secret, account id, login type and pt_code are copied from the
		// cached user onto the incoming one. That user then replaces the cache and is saved. With
		// no cached user, getUser returns null and the first getter call throws.
		User localUser = getInstance().getUser();

		user.setTar_lang(localUser.getTar_lang());
		user.setSrc_lang(localUser.getSrc_lang());
		user.setRequestGrade(localUser.getRequestGrade());
		
		user.setLocal_country(localUser.getLocal_country());
		user.setLocal_language(localUser.getLocal_language());
		user.setPassword(localUser.getPassword());

		user.setToken(localUser.getToken());
		user.setSip_secret(localUser.getSip_secret());
		user.setAccountId(localUser.getAccountId());
		user.setLoginType(localUser.getLoginType());
		user.setPt_code(localUser.getPt_code());
		getInstance().setUser(user);

		SaveUser(user);
	}
	
	public static void updateTranslator(Translator translator){
		// Copies the incoming profile fields onto the cached translator instead of replacing it,
		// so any field not copied here keeps its cached value. getTranslator gives an empty
		// Translator when none is stored, or null after a read failure.
		Translator mTranslator= getInstance().getTranslator();
		 mTranslator.setVe_sys_id(translator.getVe_sys_id());
		 mTranslator.setCaller_id(translator.getCaller_id());
		 mTranslator.setPartner_login_id(translator.getPartner_login_id());
		 mTranslator.setFirst_name(translator.getFirst_name());
		 mTranslator.setLast_name(translator.getLast_name());
		 mTranslator.setGender(translator.getGender());
		 mTranslator.setCountry(translator.getCountry());
		 mTranslator.setNative_language(translator.getNative_language());
		 mTranslator.setText_desc(translator.getText_desc());
		 mTranslator.setVoice_desc(translator.getVoice_desc());
		 mTranslator.setIs_online(translator.getIs_online());
		 mTranslator.setPartner_small_photo(translator.getPartner_small_photo());
		 mTranslator.setPartner_large_photo(translator.getPartner_large_photo());
		 mTranslator.setCommi_balance(translator.getCommi_balance());
		 mTranslator.setCommi_account(translator.getCommi_account());
		 mTranslator.setCommi_frozen(translator.getCommi_frozen());
		 mTranslator.setCommi_paid(translator.getCommi_paid());
		 mTranslator.setStatus(translator.getStatus());
		 // Each grade comes from the first skill of its list; an absent or empty list gives "",
		 // which the check below treats as no grade.
		 String lastGrade="";
		 List<Skill> skill=mTranslator.getSkill();
		 if(skill!=null&&!skill.isEmpty()){
			 lastGrade=mTranslator.getSkill().get(0).getGrade();
		 }
		 String newGrade="";
		 List<Skill> newSkill=translator.getSkill();
		 // The skill list is replaced as a whole, including by null.
		 mTranslator.setSkill(newSkill);
		 if(newSkill!=null&&!newSkill.isEmpty()){
			 newGrade=translator.getSkill().get(0).getGrade();
		 }
		 // Choose type changes only when the first skill's grade changes to another grade, and is
		 // set to that grade as a number with 3 mapped to 4: "2" gives 2, "3" gives 4. With no
		 // skill left there is no grade, and the choose type stays.
		 if(!lastGrade.equals(newGrade) && !"".equals(newGrade)){
			 // A grade that is not a whole number makes Integer.valueOf throw
			 // NumberFormatException, which this method does not catch.
			 Integer iNewGrade=Integer.valueOf(newGrade);
			 if(iNewGrade==3){
				 iNewGrade=4;
			 }
			 mTranslator.setChoose_type(iNewGrade);
		 }
		 Log.e("Grader","newGrade:"+newGrade+" lastGrade:"+lastGrade);
		 
		 // Caches the merged object first, then writes it under the current user's login id plus
		 // "_translator".
		 getInstance().setTranslator(mTranslator);
		 
		 SaveTranslator(mTranslator);
	}

}
