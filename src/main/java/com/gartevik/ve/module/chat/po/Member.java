/*
 * Maps a person record to the members table through ORMLite, keyed by caller_id. The constructor
 * tags each new instance with the current user's ve_sys_id from UserManager. Skills load eagerly
 * as a MemberSkill collection, and getSkill copies them into a List once and keeps it. All other
 * fields are plain string columns, mostly defaulting to an empty string, with matching getters and
 * setters.
 */
package com.gartevik.ve.module.chat.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.po.MemberSkill;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "members")
public class Member implements Serializable {
	public static final String MEMOBER_KEY = "member";
	public static final String ORDERID = "orderID";

	private static final long serialVersionUID = -9030205509381905820L;

	/**
	 * Primary key. ChatOrder's caller_id column stores this value to link an order to its
	 * translator.
	 */
	@DatabaseField(id = true)
	private String caller_id = "";

	@DatabaseField
	private String is_partner = "";

	@DatabaseField
	private String first_name = "";

	@DatabaseField
	private String last_name = "";

	@DatabaseField
	private String small_photo = "";

	@DatabaseField
	private String large_photo = "";

	@DatabaseField
	private String gender = "";

	/**
	 * Unlike most fields, this one has no empty-string default. It is null unless the constructor
	 * finds a current user or the setter assigns it.
	 */
	@DatabaseField
	private String owner_ve_sys_id;

	/**
	 * Not a column. It holds the list built by getSkill, and setSkill can replace it.
	 */
	private List<MemberSkill> skill;

	/**
	 * Eager, so the MemberSkill rows are fetched whenever the member is read.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<MemberSkill> skillList;

	@DatabaseField
	private String ve_sys_id = "";

	@DatabaseField
	private String ve_login_id = "";

	@DatabaseField
	private String display_name = "";

	@DatabaseField
	private String mobile_country = "";

	@DatabaseField
	private String mobile_num = "";

	@DatabaseField
	private String source_photo = "";

	@DatabaseField
	private String email = "";

	@DatabaseField
	private String country = "";

	@DatabaseField
	private String native_language = "";

	@DatabaseField
	private String text_desc = "";

	@DatabaseField
	private String voice_desc = "";

	/**
	 * is_online and is_partner are strings, not booleans. They hold whatever text callers store.
	 */
	@DatabaseField
	private String is_online = "";

	@DatabaseField
	private String partner_login_id = "";

	@DatabaseField
	private String partner_small_photo = "";

	@DatabaseField
	private String partner_large_photo = "";

	public Collection<MemberSkill> getSkillList() {
		return skillList;
	}

	public void setSkillList(Collection<MemberSkill> skillList) {
		this.skillList = skillList;
	}

	public List<MemberSkill> getSkill() {
		// Returns null, not an empty list, when skillList is missing or empty, and each call then
		// checks again. After the first build, later changes to skillList are not seen.
		if (skill == null) {
			if (skillList != null) {
				if (!skillList.isEmpty()) {
					skill = new ArrayList<MemberSkill>();
					Iterator<MemberSkill> it = skillList.iterator();
					while (it.hasNext()) {
						MemberSkill sk = it.next();
						skill.add(sk);
					}
				}
			}
		}
		return skill;
	}

	public void setSkill(List<MemberSkill> skill) {
		this.skill = skill;
	}

	/**
	 * ORMLite builds rows through this no-arg constructor, so the UserManager lookup also runs on
	 * every query. The column values loaded afterwards then replace the owner it set. A Member
	 * created while no user is present keeps a null owner.
	 */
	public Member() {
		if(UserManager.getInstance().getUser()!=null)
			this.owner_ve_sys_id = UserManager.getInstance().getUser().getVe_sys_id();
	}

	public String getVe_sys_id() {
		return ve_sys_id;
	}

	public void setVe_sys_id(String ve_sys_id) {
		this.ve_sys_id = ve_sys_id;
	}

	public String getVe_login_id() {
		return ve_login_id;
	}

	public void setVe_login_id(String ve_login_id) {
		this.ve_login_id = ve_login_id;
	}

	public String getCaller_id() {
		return caller_id;
	}

	public void setCaller_id(String caller_id) {
		this.caller_id = caller_id;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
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

	public String getMobile_country() {
		return mobile_country;
	}

	public void setMobile_country(String mobile_country) {
		this.mobile_country = mobile_country;
	}

	public String getMobile_num() {
		return mobile_num;
	}

	public void setMobile_num(String mobile_num) {
		this.mobile_num = mobile_num;
	}

	public String getSource_photo() {
		return source_photo;
	}

	public void setSource_photo(String source_photo) {
		this.source_photo = source_photo;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getNative_language() {
		return native_language;
	}

	public void setNative_language(String native_language) {
		this.native_language = native_language;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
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

	public String getIs_partner() {
		return is_partner;
	}

	public void setIs_partner(String is_partner) {
		this.is_partner = is_partner;
	}

	public String getPartner_login_id() {
		return partner_login_id;
	}

	public void setPartner_login_id(String partner_login_id) {
		this.partner_login_id = partner_login_id;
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

	public String getOwner_ve_sys_id() {
		return owner_ve_sys_id;
	}

	/**
	 * Overwrites the owner that the constructor assigned.
	 */
	public void setOwner_ve_sys_id(String owner_ve_sys_id) {
		this.owner_ve_sys_id = owner_ve_sys_id;
	}

}
