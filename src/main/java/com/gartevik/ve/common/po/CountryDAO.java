/*
 * Wraps an ORMLite Dao for CountryInfo rows, keyed by a String id, to save, update, delete and
 * look up countries. The constructor fetches the shared helper and the Dao, and every other method
 * goes through that Dao. Each database call catches SQLException, prints the stack trace and
 * carries on, so a failed write does nothing and a failed read returns an empty list or null.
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
 * Notes:国家的数据管理层
 * 
 */
public class CountryDAO {

	private DatabaseHelper helper;
	private Dao<CountryInfo, String> countryOpe;

	/**
	 * If getDao throws here, countryOpe is left null.
	 */
	public CountryDAO(Context context) {
		try {
			helper = DatabaseHelper.getHelper(context);
			countryOpe = helper.getDao(CountryInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存或修改国家
	 * 
	 * @param countryInfo
	 */
	public void saveOrUpdate(CountryInfo countryInfo) {
		try {
			countryOpe.createOrUpdate(countryInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存国家
	 * 
	 * @param countryInfo
	 */
	public void save(CountryInfo countryInfo) {
		try {
			countryOpe.create(countryInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		try {
			// The delete builder has no where clause, so this deletes every country row.
			countryOpe.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改国家
	 * 
	 * @param countryInfo
	 */
	public void update(CountryInfo countryInfo) {
		try {
			countryOpe.update(countryInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除国家
	 * 
	 * @param countryInfo
	 */
	public void delete(CountryInfo countryInfo) {
		try {
			countryOpe.delete(countryInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重置删除构造器
	 */
	public void destroy() {
		countryOpe.deleteBuilder().reset();
	}

	/**
	 * 查询所有国家
	 * 
	 * @return
	 */
	public List<CountryInfo> findByAll() {
		List<CountryInfo> list = new ArrayList<CountryInfo>();
		try {
			// The empty list made above is returned only when the query throws; otherwise the
			// Dao's own list replaces it.
			list = countryOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询全称以关键字开头的所有国家
	 * 
	 * @param keyword
	 *            国家or首字母
	 * @return List<CountryInfo>country：国家
	 */
	public List<CountryInfo> findByKeyword(String keyword) {
		List<CountryInfo> list = new ArrayList<CountryInfo>();
		try {
			QueryBuilder<CountryInfo, String> quilder = countryOpe.queryBuilder();
			// The pattern is the keyword followed by %, so "Chi" becomes "Chi%" and matches full
			// names starting with Chi. A % or _ inside the keyword also acts as a wildcard, and a
			// null keyword becomes the text "null%".
			Where<CountryInfo, String> where = quilder.where();
			where.like("fullName", keyword + "%");//fullName全称
			list = quilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 以国家短名查询
	 * 
	 * @param shortName
	 * @return CountryInfo
	 */
	public CountryInfo findByShortName(String shortName) {
		CountryInfo countryInfo = null;

		try {
			// Looks up by the table's String id and returns null when no row has that id.
			countryInfo = countryOpe.queryForId(shortName);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return countryInfo;
	}
	
	/**
	 * 以国家区号查找
	 * @param zipCode
	 * @return
	 */
	public CountryInfo findByZipCode(String zipCode) {
		CountryInfo countryInfo = null;
		try {
			// There is no ORDER BY, so if several countries share a zipCode the database decides
			// which one comes first; no match gives null.
			countryInfo = countryOpe.queryBuilder().where().eq("zipCode", zipCode).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return countryInfo;
	}
}
