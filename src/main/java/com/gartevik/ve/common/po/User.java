/*
 * Maps the ORMLite table "user", keyed by ve_sys_id, onto a Serializable object that holds
 * account, profile, language and login settings. account_balance, onlie_visible_status, sip_secret
 * and accountId have no @DatabaseField, so they live only in memory and read back as their initial
 * values. Two eager foreign collections carry the linked MPContacts and ChatOrder rows. Some
 * setters filter their input: setVe_sys_id ignores null or empty ids, and setSrc_lang and
 * setTar_lang turn null into "".
 */
package com.gartevik.ve.common.po;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gartevik.ve.module.chat.po.ChatOrder;

import java.io.Serializable;

/**
 * VE用户实体类
 * @Title: User.java
 * @Package com.gartevik.ve.common.po
 */
@DatabaseTable(tableName = "user")
public class User implements Serializable{
	
	private static final long serialVersionUID = -8088135043274803566L;
	
	/**
	 * ve系统id
	 */
	@DatabaseField(id = true)
	private String ve_sys_id;
	
	/**
	 * Starts as "" rather than null. setPassword does not filter its input, so it can still store
	 * null.
	 */
	@DatabaseField
	private String password = "";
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
	 * 余额
	 */
	private String account_balance;
	
	/**
	 * status, like most profile fields here, is a stored string with no default, so it reads null
	 * until set.
	 */
	@DatabaseField
	private String status;
	
	@DatabaseField
	private String country;

	@DatabaseField
	private String caller_id;
	
	@DatabaseField
	private String display_name;
	
	@DatabaseField
	private String ve_login_id;
	/**
	 * 评论
	 */
	@DatabaseField
	private String review;
	/**
	 * 邮箱
	 */
	@DatabaseField
	private String email;
	/**
	 * 邮箱状态
	 */
	@DatabaseField
	private String email_verify;
	/**
	 * 真实头像
	 */
	@DatabaseField
	private String true_small_photo;

	/**
	 * 头像
	 */
	@DatabaseField
	private String large_photo;
	
	@DatabaseField
	private String small_photo;
	
	/**
	 * 母语
	 */
	@DatabaseField
	private String native_language;
	
	@DatabaseField
	private String source_photo;
	/**
	 * 手机国家码
	 */
	@DatabaseField
	private String mobile_country;
	/**
	 * 手机号码
	 */
	@DatabaseField
	private String mobile_num;
	
	/**在线可见状态.0:不可见，1:可见，2：离线*/
	private String onlie_visible_status;

	@DatabaseField
	private String major;	
	
	/**
	 * This is not persisted and defaults to "". An object loaded from the database holds "" until
	 * setSip_secret is called.
	 */
	private String sip_secret = "";
	
	@DatabaseField
	private String pt_code;
	
	/**
	 * This is not a column, so every new or loaded User starts at -1 until setAccountId runs.
	 */
	private int accountId = -1;
	
	/**
	 * 是否更新VE站系统ID  1:不更新 2:更新
	 */
	@DatabaseField
	private String is_up_vsloginid;
	
	/**
	 * 正在学习的语言
	 */
	@DatabaseField
	private String src_lang = "";
	
	/**
	 * The field is public and persisted. Its default of 1 applies to objects made with new, and
	 * loaded rows carry their stored value.
	 */
	@DatabaseField
	public int loginType = 1; //0表示VS的用户，1是VE的用户
	
	@DatabaseField
	private String first_language;
	
	
	public String getFirst_language() {
		return first_language;
	}

	public void setFirst_language(String first_language) {
		this.first_language = first_language;
	}

	public String getPt_code() {
		return pt_code;
	}

	public void setPt_code(String pt_code) {
		this.pt_code = pt_code;
	}

	/**
	 * Eager loading fills this with the linked MPContacts rows when the user is read through
	 * ORMLite. On an object made with new it is null until set.
	 */
	@ForeignCollectionField(eager=true)
	private ForeignCollection<MPContacts> contactsMPList;
	
	/**
	 * Handled the same way for ChatOrder rows: filled on an ORMLite read, null on an object made
	 * with new.
	 */
	@ForeignCollectionField(eager=true)
	private ForeignCollection<ChatOrder> chatOrderList;

	
	public ForeignCollection<MPContacts> getContactsMPList() {
		return contactsMPList;
	}

	public void setContactsMPList(ForeignCollection<MPContacts> contactsMPList) {
		this.contactsMPList = contactsMPList;
	}

	public ForeignCollection<ChatOrder> getChatOrderList() {
		return chatOrderList;
	}

	public void setChatOrderList(ForeignCollection<ChatOrder> chatOrderList) {
		this.chatOrderList = chatOrderList;
	}

	@DatabaseField
	private String token;
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSrc_lang() {
		return src_lang;
	}

	public void setSrc_lang(String src_lang) {
		// Null becomes "", so getSrc_lang never returns null. For example, setSrc_lang(null)
		// followed by getSrc_lang() gives "".
		this.src_lang = src_lang == null ? "" : src_lang;
	}
	
	/**
	 * 要学的语言
	 */
	@DatabaseField
	private String tar_lang = "";

	public String getTar_lang() {
		return tar_lang;
	}

	public void setTar_lang(String tar_lang) {
		// Uses the same null-to-"" rule as setSrc_lang, keeping tar_lang non-null.
		this.tar_lang = tar_lang == null ? "" : tar_lang;
	}

	/**
	 * 所处的国家
	 */
	@DatabaseField
	private String local_country = "";

	public String getLocal_country() {
		return local_country;
	}

	/**
	 * Unlike setSrc_lang and setTar_lang, this stores null as given, even though the field starts
	 * as "".
	 */
	public void setLocal_country(String local_country) {
		this.local_country = local_country;
	}

	public String getLocal_language() {
		return local_language;
	}

	public void setLocal_language(String local_language) {
		this.local_language = local_language;
	}
	
	/**
	 * 当前所在国家的语言
	 */
	@DatabaseField
	private String local_language = "";

	public String getSource_photo() {
		return source_photo;
	}

	public void setSource_photo(String source_photo) {
		this.source_photo = source_photo;
	}

	public String getSip_secret() {
		return sip_secret;
	}

	public void setSip_secret(String sip_secret) {
		this.sip_secret = sip_secret;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	/**
	 * Persisted, with a default of 1 for objects made with new.
	 */
	@DatabaseField
	private int requestGrade = 1;

	public String getOnlie_visible_status() {
		return onlie_visible_status;
	}

	public void setOnlie_visible_status(String onlie_visible_status) {
		this.onlie_visible_status = onlie_visible_status;
	}

	public String getCaller_id() {
		return caller_id;
	}

	public void setCaller_id(String caller_id) {
		this.caller_id = caller_id;
	}

	public String getMobile_country() {
		return mobile_country;
	}

	public void setMobile_country(String mobile_country) {
		this.mobile_country = mobile_country;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVe_login_id() {
		return ve_login_id;
	}

	public void setVe_login_id(String ve_login_id) {
		this.ve_login_id = ve_login_id;
	}

	public String getAccount_balance() {
		return account_balance;
	}

	public void setAccount_balance(String account_balance) {
		this.account_balance = account_balance;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public String getMobile_num() {
		return mobile_num;
	}

	public void setMobile_num(String mobile_num) {
		this.mobile_num = mobile_num;
	}

	public String getVe_sys_id() {
		return ve_sys_id;
	}

	public void setVe_sys_id(String ve_sys_id) {
		// Null and "" are ignored, so the id cannot be cleared through this setter.
		// setVe_sys_id("") keeps the previous id, or null on a fresh object.
		if (ve_sys_id != null && !"".equals(ve_sys_id)) {
			this.ve_sys_id = ve_sys_id;
		}
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}


	public String getSmall_photo() {
		return small_photo;
	}

	public void setSmall_photo(String small_photo) {
		this.small_photo = small_photo;
	}

	public String getLarge_photo() {
		return large_photo;
	}

	public void setLarge_photo(String large_photo) {
		this.large_photo = large_photo;
	}

	public String getTrue_small_photo() {
		return true_small_photo;
	}

	public void setTrue_small_photo(String true_small_photo) {
		this.true_small_photo = true_small_photo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail_verify() {
		return email_verify;
	}

	public void setEmail_verify(String email_verify) {
		this.email_verify = email_verify;
	}
	public String getNative_language() {
		return native_language;
	}

	public void setNative_language(String native_language) {
		this.native_language = native_language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getIs_up_vsloginid() {
		return is_up_vsloginid;
	}

	public void setIs_up_vsloginid(String is_up_vsloginid) {
		this.is_up_vsloginid = is_up_vsloginid;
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
	
	public boolean isMan(){
		if(gender == null || gender.equals("")){
			return false;
		}
		// The comparison is whole-string and ignores case: "m" gives true, but "male" gives false.
		return gender.equalsIgnoreCase("M") ? true : false;
	}
	
	public boolean isFemail(){
		if(gender == null || gender.equals("")){
			return false;
		}
		// Uses the same rule with "F". Any other gender code makes both isMan and isFemail false.
		return gender.equalsIgnoreCase("F") ? true : false;
	}
    public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	/**
	 * 是否是合作伙伴
	 */
	 @DatabaseField
	   private String is_partner;

	   public String getIs_partner() {
			return is_partner;
		}

 	/**
 	 * is_partner is stored as a string and passed through unchanged, with no check on its value.
 	 */
 	public void setIs_partner(String is_partner) {
			this.is_partner = is_partner;
		}

	public int getRequestGrade() {
		return requestGrade;
	}

	public void setRequestGrade(int requestGrade) {
		this.requestGrade = requestGrade;
	}

}
