/*
 * Maps one row of the ORMLite table "translator", keyed by ve_sys_id, onto a Serializable object.
 * Most profile and commission values are strings, and choose_type and translatorState are ints.
 * The Skill rows linked to a translator arrive through the eager skillList collection. getSkill
 * copies them once into the plain skill list and keeps that copy as a cache. isMan and isFemail
 * read the gender code.
 */
package com.gartevik.ve.common.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 翻译有的所有信息
 * @Title: Translator.java
 * @Package com.gartevik.ve.common.po
 */
@DatabaseTable(tableName = "translator")
public class Translator implements Serializable{

	private static final long serialVersionUID = -6448977311630925725L;

	/**
	 * ve系统id
	 */
	@DatabaseField(id = true)
	private String ve_sys_id;
	
	@DatabaseField
	private String caller_id;
	
	@DatabaseField
	private String partner_login_id;
	/**
	 * 名字
	 */
	@DatabaseField
	private String first_name;
	/**
	 * 姓
	 */
	@DatabaseField
	private String last_name;
	/**
	 * 性别
	 */
	@DatabaseField
	private String gender;
	
	/**
	 * 母语
	 */
	@DatabaseField
	private String native_language;
	
	/**
	 * 文字昵称计费标准
	 */
	@DatabaseField
	private String text_desc;
	
	/**
	 * 语音昵称计费标准
	 */
	@DatabaseField
	private String voice_desc;
	
	/**
	 * 是否在线
	 */
	@DatabaseField
	private String is_online;
	
	@DatabaseField
	private String partner_small_photo;
	
	@DatabaseField
	private String partner_large_photo;
	
	@DatabaseField
	private String country;
	
	/**
	 * The commission values (history, account, balance, frozen, paid) are stored as strings, so
	 * any arithmetic on them has to parse them first.
	 */
	@DatabaseField
	private String commi_history;
	
	@DatabaseField
	private String commi_account;
	
	@DatabaseField
	private String commi_balance;
	
	@DatabaseField
	private String commi_frozen;
	
	@DatabaseField
	private String commi_paid;
	
	@DatabaseField
	private String status;
	
	/**
	 * With no initializer this is 0 on objects built with new, until a setter or a loaded row sets
	 * it.
	 */
	@DatabaseField
	private int choose_type;
	
	/**
	 * New objects start at 2. A translator read through ORMLite gets the stored column value
	 * instead, because the library builds the object first and then assigns its fields.
	 */
	@DatabaseField
	private int translatorState=2;
	
	/**
	 * Because the collection is eager, ORMLite fills it with the linked Skill rows when the
	 * translator is read. On an object made with new it stays null until setSkillList is called.
	 */
	@ForeignCollectionField(eager=true)
	private Collection<Skill> skillList;
	private List<Skill> skill = new ArrayList<Skill>();

	public Collection<Skill> getSkillList() {
		return skillList;
	}

	/**
	 * Replacing skillList does not refresh skill if skill already has entries. Call setSkill(null)
	 * or pass an empty list first so the next getSkill copies the new collection.
	 */
	public void setSkillList(Collection<Skill> skillList) {
		this.skillList = skillList;
	}
	
	/**
	 * 获取翻译官的所有技能
	 * @return
	 */
	public List<Skill> getSkill() {
		// The copy from skillList runs only while skill is null or empty and skillList has entries.
		// In every other case skill is returned as it stands, which stays null after setSkill(null)
		// when no skills are loaded.
		if((skill == null || skill.isEmpty()) && skillList != null && !skillList.isEmpty()){
			// A fresh list replaces the null or empty one. Any empty list a caller still holds
			// therefore stops being the cache.
			skill = new ArrayList<Skill>();
			Iterator<Skill> iter = skillList.iterator();
			// Entries are copied in the collection's iteration order, and duplicates are kept.
			while (iter.hasNext()) {
				Skill sk = iter.next();
				skill.add(sk);
			}
		}
		// The field itself is returned, so a caller that adds or removes entries changes the
		// cached list. Once the list is non-empty, later changes to skillList are not picked up.
		return skill;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCommi_history() {
		return commi_history;
	}

	public void setCommi_history(String commi_history) {
		this.commi_history = commi_history;
	}

	public String getCommi_account() {
		return commi_account;
	}

	public void setCommi_account(String commi_account) {
		this.commi_account = commi_account;
	}

	public String getCommi_balance() {
		return commi_balance;
	}

	public void setCommi_balance(String commi_balance) {
		this.commi_balance = commi_balance;
	}

	public String getCommi_frozen() {
		return commi_frozen;
	}

	public void setCommi_frozen(String commi_frozen) {
		this.commi_frozen = commi_frozen;
	}

	public String getCommi_paid() {
		return commi_paid;
	}

	public void setCommi_paid(String commi_paid) {
		this.commi_paid = commi_paid;
	}

	/**
	 * Passing null or an empty list makes the next getSkill copy from skillList again, as long as
	 * skillList has entries.
	 */
	public void setSkill(List<Skill> skill) {
		this.skill = skill;
	}

	public int getTranslatorState() {
		return translatorState;
	}

	public void setTranslatorState(int translatorState) {
		this.translatorState = translatorState;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getVe_sys_id() {
		return ve_sys_id;
	}

	public void setVe_sys_id(String ve_sys_id) {
		this.ve_sys_id = ve_sys_id;
	}

	public String getCaller_id() {
		return caller_id;
	}

	public void setCaller_id(String caller_id) {
		this.caller_id = caller_id;
	}

	public String getPartner_login_id() {
		return partner_login_id;
	}

	public void setPartner_login_id(String partner_login_id) {
		this.partner_login_id = partner_login_id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNative_language() {
		return native_language;
	}

	public void setNative_language(String native_language) {
		this.native_language = native_language;
	}

	public String getText_desc() {
		return text_desc;
	}

	public void setText_desc(String text_desc) {
		this.text_desc = text_desc;
	}

	public String getVoice_desc() {
		return voice_desc;
	}

	public void setVoice_desc(String voice_desc) {
		this.voice_desc = voice_desc;
	}

	public String getIs_online() {
		return is_online;
	}

	public void setIs_online(String is_online) {
		this.is_online = is_online;
	}

	public String getPartner_small_photo() {
		return partner_small_photo;
	}

	public void setPartner_small_photo(String partner_small_photo) {
		this.partner_small_photo = partner_small_photo;
	}

	public String getPartner_large_photo() {
		return partner_large_photo;
	}

	public void setPartner_large_photo(String partner_large_photo) {
		this.partner_large_photo = partner_large_photo;
	}

	public int getChoose_type() {
		return choose_type;
	}

	public void setChoose_type(int choose_type) {
		this.choose_type = choose_type;
	}

	@Override
	public String toString() {
		// Leaves out the commission fields, status, country, choose_type, translatorState and
		// skillList. skill is printed as currently cached, so it shows "[]" if getSkill has not
		// run yet.
		return "Translator [ve_sys_id=" + ve_sys_id + ", caller_id="
				+ caller_id + ", partner_login_id=" + partner_login_id
				+ ", first_name=" + first_name + ", last_name=" + last_name
				+ ", gender=" + gender + ", native_language=" + native_language
				+ ", text_desc=" + text_desc + ", voice_desc=" + voice_desc
				+ ", is_online=" + is_online + ", partner_small_photo="
				+ partner_small_photo + ", partner_large_photo="
				+ partner_large_photo + ", skill=" + skill + "]";
	}
	
	public boolean isMan(){
		// A null or empty gender returns false before any comparison, so no NullPointerException
		// can occur here.
		if(gender == null || gender.equals("")){
			return false;
		}
		// The comparison is whole-string and ignores case: "M" and "m" give true, but "Male" gives
		// false.
		return gender.equalsIgnoreCase("M") ? true : false;
	}
	
	public boolean isFemail(){
		if(gender == null || gender.equals("")){
			return false;
		}
		// Uses the same whole-string rule with "F". Any gender other than M or F makes both isMan
		// and isFemail false.
		return gender.equalsIgnoreCase("F") ? true : false;
	}
	
}
