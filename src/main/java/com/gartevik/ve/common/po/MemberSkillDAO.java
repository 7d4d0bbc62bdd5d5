/*
 * Reads and writes memberskill rows through one ORMLite Dao keyed by the String serv_id, obtained
 * from DatabaseHelper in the constructor. Lookups go either by that key or by the ve_sys_id column
 * that links a skill to its member. Failures are printed and yield null, an empty list or no
 * effect.
 */
package com.gartevik.ve.common.po;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gartevik.ve.common.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MemberSkillDAO {

	/**
	 * Used only during construction to obtain skillOpe.
	 */
	private DatabaseHelper helper;
	private Dao<MemberSkill, String> skillOpe;

	@SuppressWarnings("unchecked")
	public MemberSkillDAO(Context context) {
		try {
			helper = DatabaseHelper.getHelper(context);
			skillOpe = helper.getDao(MemberSkill.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Updates the row with this serv_id if one exists, otherwise inserts it.
	 */
	public void saveOrUpdate(MemberSkill skill) {
		try {
			skillOpe.createOrUpdate(skill);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(MemberSkill skill) {
		try {
			skillOpe.update(skill);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null both when no row has this serv_id and when the query fails.
	 */
	public MemberSkill findById(String skill_id) {
		MemberSkill t = null;
		try {
			t = (MemberSkill) skillOpe.queryForId(skill_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return t;
	}

	public void delete(MemberSkill t) {
		try {
			skillOpe.delete(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(List<MemberSkill> list) {
		try {
			skillOpe.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<MemberSkill> findByAll() {
		List<MemberSkill> list = new ArrayList<MemberSkill>();
		try {
			list = skillOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The query is built outside the try because only eq and queryForFirst declare SQLException.
	 * Since serv_id is the key, at most one row matches, and the result equals findById's.
	 */
	public MemberSkill findBySer_Id(String serv_id) {
		MemberSkill s = null;
		QueryBuilder<MemberSkill, String> qb = skillOpe.queryBuilder();
		Where<MemberSkill, String> where = qb.where();
		try {
			where.eq("serv_id", serv_id);
			s = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Matches rows whose ve_sys_id column equals translator.getVe_sys_id(). A null translator
	 * throws an uncaught NullPointerException.
	 */
	public List<MemberSkill> findByContacts(Translator translator) {
		List<MemberSkill> list = new ArrayList<MemberSkill>();
		try {
			QueryBuilder<MemberSkill, String> qb = skillOpe.queryBuilder();
			Where<MemberSkill, String> where = qb.where();
			where.eq(MemberSkill.TRANSLATORID, translator.getVe_sys_id());
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Applies the same filter as findByContacts, with the id passed directly.
	 */
	public List<MemberSkill> findByTranslatorId(int translatorId) {
		List<MemberSkill> list = new ArrayList<MemberSkill>();
		try {
			QueryBuilder<MemberSkill, String> qb = skillOpe.queryBuilder();
			Where<MemberSkill, String> where = qb.where();
			where.eq(MemberSkill.TRANSLATORID, translatorId);
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * An unconditioned DeleteBuilder removes every memberskill row.
	 */
	public void clear() {
		try {
			skillOpe.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
