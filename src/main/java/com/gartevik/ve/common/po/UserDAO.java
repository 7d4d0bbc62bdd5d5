/*
 * Reads and writes User rows through one ORMLite DAO obtained from DatabaseHelper. Every
 * SQLException, including one thrown while building the DAO, is printed and swallowed. Writes then
 * simply return, and reads return an empty list or null.
 */
package com.gartevik.ve.common.po;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.gartevik.ve.common.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库文件操作
 * 
 * @Title: UserDAO.java
 * @Package com.gartevik.ve.common.po
 */
public class UserDAO {

	private Dao<User, String> userOpe;
	private DatabaseHelper helper;

	public UserDAO(Context context) {
		try {
			helper = DatabaseHelper.getHelper(context);
			userOpe = helper.getDao(User.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入或者修改
	 * 
	 * @param user
	 */
	public void saveOrUpdate(User user) {
		try {
			// Inserts when no row has this ve_sys_id, otherwise updates that row.
			userOpe.createOrUpdate(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改
	 * 
	 * @param user
	 */
	public void update(User user) {
		try {
			userOpe.update(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除
	 * 
	 * @param user
	 */
	public void delete(User user) {
		try {
			userOpe.delete(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有的记录
	 * 
	 * @return
	 */
	public List<User> findByAll() {
		List<User> list = new ArrayList<User>();
		try {
			// On failure the empty list above is returned, so the result is never null.
			list = userOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据id查询单个
	 * 
	 * @param ve_sys_id
	 * @return
	 */
	public User findById(String ve_sys_id) {
		User user = null;
		try {
			user = userOpe.queryForId(ve_sys_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 根据手机号码查询第一个结果
	 * 
	 * @param mobileNum
	 * @return User
	 */
	public User findByMobileNum(String mobileNum) {
		User user = null;
		try {
			// mobile_num is an ordinary column here. When several users share a number, the
			// database decides which row comes first, and null is returned when none match.
			Where<User, String> list = userOpe.queryBuilder().where()
					.eq("mobile_num", mobileNum);
			user = list.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}
}
