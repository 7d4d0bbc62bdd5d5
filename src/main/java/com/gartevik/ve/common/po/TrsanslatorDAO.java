/*
 * Reads and writes Translator rows, and the Skill rows linked to them, through two ORMLite DAOs
 * taken from DatabaseHelper. The constructor, saveOrUpdate, update, delete and findAllSkill print
 * any SQLException and rethrow it unchecked. findByAll, findById and findByColum print it and fall
 * back to an empty list or null. Callers therefore get an exception from writes and skill lookups,
 * but only a missing result from the other reads.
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

/**
 * 数据库文件操作
 * @Title: TrsanslatorDAO.java
 * @Package com.gartevik.ve.common.po
 */
public class TrsanslatorDAO {
	private Dao<Translator, String> translatorOpe;
	private Dao<Skill,String> skillOpe;
	private DatabaseHelper helper;
	
	/**
	 * A SQLException here is rethrown as an unchecked exception, so no object is built with
	 * null DAO fields.
	 */
	public TrsanslatorDAO(Context context) { 
		try {
			helper = DatabaseHelper.getHelper(context);
			translatorOpe = helper.getDao(Translator.class);
			// Both DAOs come from the same helper, so translator and skill access share one
			// database.
			skillOpe = helper.getDao(Skill.class);
		} catch (SQLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
		} 
	}
	/**
	 * 插入或者修改
	 * @param translator
	 */
	public void saveOrUpdate(Translator translator){
		try {
			// Inserts when no row has this ve_sys_id yet, otherwise overwrites the existing row.
			translatorOpe.createOrUpdate(translator);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 修改
	 * @param translator
	 */
	public void update(Translator translator){
		try {
			// Matches the row by ve_sys_id. An object whose id has no row is not inserted by this
			// call.
			translatorOpe.update(translator);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 删除
	 * @param translator
	 */
	public void delete(Translator translator){
		try {
			translatorOpe.delete(translator);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	 /**
     * 查询所有的记录  
     * @return
     */
    public List<Translator> findByAll(){
    	List<Translator> list = new ArrayList<Translator>();
    	try {
    		// If the query throws, the empty list created above is returned, so callers never
    		// receive null here.
    		list = translatorOpe.queryForAll();
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    	return list;
    }
    
    /**
     * 根据id查询单个
     * @param ve_sys_id
     * @return
     */
   public Translator  findById(String ve_sys_id){
	   Translator translator = null;
		try { 
			// Returns null both when no row has this id and when the query fails.
			translator = translatorOpe.queryForId(ve_sys_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return translator;
	}
   
   /**
    * 根据ve_sys_id列查询第一个结果
 * @param ve_sys_id
 * @return Translator
 */
public Translator findByColum(String ve_sys_id){
	   Translator translator = null;
		try {
			
			// ve_sys_id is the id column, so this gives the same row as findById, reached through
			// a WHERE query with queryForFirst.
			Where<Translator, String> list= translatorOpe.queryBuilder().where().eq("ve_sys_id", ve_sys_id);
			translator = list.queryForFirst() ;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return translator;
	}
   public List<Skill> findAllSkill(Translator translator){
	   List<Skill> list = new ArrayList<Skill>();
	   try {
		   QueryBuilder<Skill, String> queryBuilder = skillOpe.queryBuilder();
		   // The literal "ve_sys_id" must name a column of Skill's table. A null translator throws
		   // NullPointerException before any query is run.
		   Where<Skill, String> where = queryBuilder.where().eq("ve_sys_id", translator.getVe_sys_id());
		   list = where.query();
	   } catch (java.sql.SQLException e) {
		   e.printStackTrace();
		   throw new RuntimeException(e);
	   }
	   return list;
   }
}
