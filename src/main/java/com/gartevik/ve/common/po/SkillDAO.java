/*
 * Runs the same operations as MemberSkillDAO, applied to the skill table through a Dao<Skill,
 * String> from DatabaseHelper. Lookups go by serv_id or by the ve_sys_id column that holds the
 * Translator link. Any SQLException is printed and turns into null, an empty list or no effect.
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

public class SkillDAO {

	/**
	 * Needed only in the constructor to fetch skillOpe.
	 */
	private DatabaseHelper helper;
	private Dao<Skill, String> skillOpe;

	@SuppressWarnings("unchecked")
	public SkillDAO(Context context) {
		try {
			helper=DatabaseHelper.getHelper(context);
			skillOpe  = helper.getDao(Skill.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Inserts or updates depending on whether a row with this serv_id exists; errors are printed,
	 * not rethrown.
	 */
	public void saveOrUpdate(Skill skill){
		try {
			skillOpe.createOrUpdate(skill);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void update(Skill skill){
		try {
			skillOpe.update(skill);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null result means either no such serv_id or a failed query, and callers cannot tell which.
	 */
	public Skill findById(String skill_id){
		Skill t = null;
		try {
			t = (Skill) skillOpe.queryForId(skill_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	public void delete(Skill t){
		try {
			skillOpe.delete(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(List<Skill>list){
		try {
			skillOpe.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public List<Skill> findByAll(){
		List<Skill> list = new ArrayList<Skill>();
		try {
		list = skillOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * serv_id is the key, so this returns the same row as findById, or null.
	 */
	public Skill findBySer_Id(String serv_id){
		Skill s=null;
		QueryBuilder<Skill, String> qb = skillOpe.queryBuilder();
		Where<Skill, String>where = qb.where();
		try {
			where.eq("serv_id", serv_id);
			s= where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * A null translator throws NullPointerException outside the SQLException catch.
	 */
	public List<Skill> findByContacts(Translator translator){
		List<Skill> list = new ArrayList<Skill>();
		try {
			QueryBuilder<Skill, String>qb=skillOpe.queryBuilder();
			Where<Skill, String>where=qb.where();
			where.eq(Skill.TRANSLATORID, translator.getVe_sys_id());
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Filters ve_sys_id on a raw id, for callers without a Translator object.
	 */
	public List<Skill> findByTranslatorId(int translatorId){
		List<Skill> list = new ArrayList<Skill>();
		try {
			QueryBuilder<Skill, String>qb=skillOpe.queryBuilder();
			Where<Skill, String>where=qb.where();
			where.eq(Skill.TRANSLATORID, translatorId);
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Deletes all skill rows.
	 */
	public void clear(){
		try {
			skillOpe.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
