/*
 * Wraps an ORMLite Dao for Language rows keyed by a String id, offering save, update, delete,
 * clear and lookups by id or by a full-name prefix. Every database call prints and swallows
 * SQLException, so a failed read comes back as an empty list or null.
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

public class LanguageDAO {

	private DatabaseHelper helper;
	private Dao<Language, String> languageOpe;

	public LanguageDAO(Context context) {
		try {
			helper = DatabaseHelper.getHelper(context);
			languageOpe = helper.getDao(Language.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存或修改语言
	 * 
	 * @param language
	 */
	public void saveOrUpdate(Language language) {
		try {
			languageOpe.createOrUpdate(language);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存语言
	 * 
	 * @param language
	 */
	public void save(Language language) {
		try {
			languageOpe.create(language);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改语言
	 * 
	 * @param language
	 */
	public void update(Language language) {
		try {
			languageOpe.update(language);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除语言
	 * 
	 * @param language
	 */
	public void delete(Language language) {
		try {
			languageOpe.delete(language);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets a delete builder just obtained from the Dao; it runs no statement and deletes
	 * nothing.
	 */
	public void destroy() {
		languageOpe.deleteBuilder().reset();
	}

	/**
	 * 查询所有语言
	 * 
	 * @return
	 */
	public List<Language> findByAll() {
		List<Language> list = new ArrayList<Language>();
		try {
			list = languageOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 以短名查询语言
	 * 
	 * @param shortName
	 *            语言短名
	 * @return
	 */
	public Language findByShortName(String shortName) {
		Language language = null;
		try {
			// Reads by primary id; the result is null when no row matches or the query fails.
			language = languageOpe.queryForId(shortName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return language;
	}

	public void clear() {
		try {
			// The delete builder has no where clause, so this deletes every row of the language
			// table.
			languageOpe.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 以关键字查询语言
	 * 
	 * @param keyword
	 *            查询关键字
	 * @return 返回全称以关键字开头的Language集合
	 */
	public List<Language> findByKeyword(String keyword) {
		List<Language> list = new ArrayList<Language>();
		try {
			QueryBuilder<Language, String> quilder = languageOpe.queryBuilder();
			// Prefix match on fullName: a keyword of "en" yields the pattern "en%", which matches
			// every full name that starts with en.
			Where<Language, String> where = quilder.where();
			where.like("fullName", keyword + "%");
			list = quilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
}
