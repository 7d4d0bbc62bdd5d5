/*
 * ORMLite entity for the memberskill table, one row per serv_id, each tied to a Member through the
 * ve_sys_id foreign column. Identity rests on serv_id alone: it is the table key and the only
 * field used by equals and hashCode.
 */
package com.gartevik.ve.common.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gartevik.ve.module.chat.po.Member;

import java.io.Serializable;

@DatabaseTable(tableName = "memberskill")
public class MemberSkill implements Serializable {

	/**
	 * Column name shared by the translator field and by the queries in MemberDAO and
	 * MemberSkillDAO; changing it here changes all of them.
	 */
	public static final String TRANSLATORID = "ve_sys_id";

	private static final long serialVersionUID = 6914044229687114913L;

	@DatabaseField
	private String language_1;
	@DatabaseField
	private String language_2;
	@DatabaseField
	private String grade;
	/**
	 * Costs are stored as text; nothing in this class parses or checks them.
	 */
	@DatabaseField
	private String call_cost;
	@DatabaseField
	private String im_cost;
	/**
	 * Primary key. queryForId, createOrUpdate and delete all locate the row by this value, so set
	 * it before saving.
	 */
	@DatabaseField(id = true)
	private String serv_id;

	/**
	 * Must be non-null on insert. ORMLite inserts the Member too when its id is unset, and reloads
	 * it in full on every read. Set it with setTranslator before saving a new skill.
	 */
	@DatabaseField(columnName = TRANSLATORID, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, canBeNull = false)
	private Member translator;

	public String getLanguage_1() {
		return language_1;
	}

	public void setLanguage_1(String language_1) {
		this.language_1 = language_1;
	}

	public String getLanguage_2() {
		return language_2;
	}

	public void setLanguage_2(String language_2) {
		this.language_2 = language_2;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getCall_cost() {
		return call_cost;
	}

	public void setCall_cost(String call_cost) {
		this.call_cost = call_cost;
	}

	public String getIm_cost() {
		return im_cost;
	}

	public void setIm_cost(String im_cost) {
		this.im_cost = im_cost;
	}

	public String getServ_id() {
		return serv_id;
	}

	public void setServ_id(String serv_id) {
		this.serv_id = serv_id;
	}

	public Member getTranslator() {
		return translator;
	}

	public void setTranslator(Member translator) {
		this.translator = translator;
	}

	/**
	 * Omits translator; only the six column values appear.
	 */
	@Override
	public String toString() {
		return "Skill [language_1=" + language_1 + ", language_2=" + language_2
				+ ", grade=" + grade + ", call_cost=" + call_cost
				+ ", im_cost=" + im_cost + ", serv_id=" + serv_id + "]";
	}

	/**
	 * Hashes serv_id only, matching equals. For example, a null serv_id gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((serv_id == null) ? 0 : serv_id.hashCode());
		return result;
	}

	/**
	 * Two skills are equal when both serv_id values are null or are equal strings. The getClass
	 * test means a subclass instance never equals a MemberSkill.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MemberSkill other = (MemberSkill) obj;
		if (serv_id == null) {
			if (other.serv_id != null)
				return false;
		} else if (!serv_id.equals(other.serv_id))
			return false;
		return true;
	}

}
