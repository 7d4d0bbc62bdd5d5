/*
 * Stores and looks up the phone-number rows of phone-book contacts through an ORMLite Dao keyed by
 * Integer id. saveOrUpdate chooses between insert and update by searching the _id column, and the
 * lookups query the contactsId, con_id, number and _id columns separately. Each SQLException is
 * printed and swallowed, so a failed read returns null or an empty list.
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

public class MPPhoneDAO {

	private DatabaseHelper helper;
	private Dao<MPPhone, Integer> phoneOpe;

	public MPPhoneDAO(Context context) {
		try {
			helper = DatabaseHelper.getHelper(context);
			phoneOpe = helper.getDao(MPPhone.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存或修改手机通讯录中的联系人的电话
	 * 
	 * @param phone
	 */
	public void saveOrUpdate(MPPhone phone) {
		try {
			// The match is on the _id column, not on the primary id. When a row exists, its id is
			// copied over so update rewrites that row instead of adding another one.
			MPPhone p = findByPhoneId(phone.get_id());
			if (p == null) {
				phoneOpe.create(phone);
			} else {
				phone.setId(p.getId());
				phoneOpe.update(phone);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改手机通讯录中的联系人的电话
	 * 
	 * @param phone
	 */
	public void update(MPPhone phone) {
		try {
			phoneOpe.update(phone);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public MPPhone findById(int telephone_id) {
		MPPhone phone = null;
		try {
			// The int is boxed to an Integer to match the Dao's id type; the result is null when
			// no row has that id.
			phone = phoneOpe.queryForId(telephone_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return phone;
	}

	public void delete(MPPhone phone) {
		try {
			phoneOpe.delete(phone);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(List<MPPhone> list) {
		try {
			phoneOpe.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到所有电话
	 * 
	 * @return List<MPPhone> list
	 */
	public List<MPPhone> findByAll() {
		List<MPPhone> list = new ArrayList<MPPhone>();
		try {
			list = phoneOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 以手机号码查询
	 * 
	 * @param phone
	 * @return MPPhone
	 */
	public MPPhone findByNumber(MPPhone phone) {
		MPPhone p = null;

		QueryBuilder<MPPhone, Integer> queryBuilder = phoneOpe.queryBuilder();
		Where<MPPhone, Integer> where = queryBuilder.where();
		// phone.getContacts() must be non-null, and the number must match exactly, so "138 0000"
		// and "1380000" are different values.
		try {
			where.eq("contactsId", phone.getContacts().getContactsId());
			where.and().eq("number", phone.getNumber());
			p = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * 通过MPContacts查找电话
	 * 
	 * @param contacts
	 * @return List<MPPhone> list
	 */
	public List<MPPhone> findByContacts(MPContacts contacts) {
		List<MPPhone> list = new ArrayList<MPPhone>();

		QueryBuilder<MPPhone, Integer> queryBuilder = phoneOpe.queryBuilder();
		Where<MPPhone, Integer> where = queryBuilder.where();
		try {
			where.eq("contactsId", contacts.getContactsId());
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 通过联系人id查找电话
	 * 
	 * @param contactsId
	 * @return List<MPPhone> list
	 */
	public List<MPPhone> findByConId(String contactsId) {
		List<MPPhone> list = new ArrayList<MPPhone>();

		QueryBuilder<MPPhone, Integer> queryBuilder = phoneOpe.queryBuilder();
		Where<MPPhone, Integer> where = queryBuilder.where();
		// Filters on the con_id column, not on the contactsId column that findByContacts uses.
		try {
			where.eq("con_id", contactsId);
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 以电话号码查找电话号码
	 * 
	 * @param number
	 *            电话号码
	 * @return MPPhone
	 */
	public MPPhone findByNum(String number) {
		MPPhone p = null;

		QueryBuilder<MPPhone, Integer> queryBuilder = phoneOpe.queryBuilder();
		Where<MPPhone, Integer> where = queryBuilder.where();
		// Searches across all contacts. There is no ORDER BY, so when several rows hold the same
		// number the database decides which one comes back.
		try {
			where.eq("number", number);
			p = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * 以电话id查找电话号码
	 * 
	 * @param id
	 *            _id
	 * @return MPPhone
	 */
	public MPPhone findByPhoneId(String id) {
		MPPhone p = null;

		QueryBuilder<MPPhone, Integer> queryBuilder = phoneOpe.queryBuilder();
		Where<MPPhone, Integer> where = queryBuilder.where();
		try {
			where.eq("_id", id);
			p = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return p;
	}

	public void clear() {
		try {
			// There is no where clause, so every phone row is deleted.
			phoneOpe.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
