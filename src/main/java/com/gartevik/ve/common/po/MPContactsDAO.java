/*
 * Reads and writes phone-book contacts and their phone rows through two ORMLite Daos that share
 * one DatabaseHelper. Most queries are limited to one owner by matching owner_ve_sys_id against
 * the user's ve_sys_id, and several list queries sort by displayName in descending order.
 * saveOrUpdate inserts or updates by owner plus contactsId, and the delete methods remove a
 * contact's phones before the contact itself. The two grouping methods first fetch the distinct
 * letter values, then run one findByLetter query per letter to build MPContactsItem groups. Each
 * SQLException is printed and swallowed, leaving an empty list, null or no change.
 */
package com.gartevik.ve.common.po;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gartevik.ve.common.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MPContactsDAO {

	private DatabaseHelper helper;
	private Dao<MPContacts, Integer> contactsOpe;
	private Dao<MPPhone, String> phoneOpe;

	public MPContactsDAO(Context context) {
		try {
			helper = DatabaseHelper.getHelper(context);
			contactsOpe = helper.getDao(MPContacts.class);
			phoneOpe = helper.getDao(MPPhone.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存或修改第三方联系人
	 * 
	 * @param contacts
	 */
	public void saveOrUpdate(MPContacts contacts) {
		try {
			// Precondition: the contact must have a user, because findByContactsId reads its
			// ve_sys_id, and a null user throws a NullPointerException that this catch does not
			// handle.
			MPContacts cont = findByContactsId(contacts.getUser(), contacts.getContactsId());
			if (cont == null) {
				contactsOpe.create(contacts);
			} else {
				// Copies the stored row's generated id so the update targets that row; update
				// matches rows by id, so without this copy it would not touch the existing record.
				contacts.setId(cont.getId());
				contactsOpe.update(contacts);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改第三方联系人
	 * 
	 * @param contacts
	 */
	public void update(MPContacts contacts) {
		try {
			contactsOpe.update(contacts);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除第三方联系人
	 * 
	 * @param contacts
	 */
	public void delete(MPContacts contacts) {
		try {
			// Phones are removed first, through getTelephone, which may itself query the phone
			// table when the in-memory list is empty.
			phoneOpe.delete(contacts.getTelephone());
			contactsOpe.delete(contacts);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(List<MPContacts> list) {
		int i;
		try {
			// Any failure stops the loop and jumps past the contact delete, so in that case no
			// contact row is removed.
			for (i = 0; i < list.size(); i++) {
				phoneOpe.delete(list.get(i).getTelephone());
			}
			contactsOpe.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除用户下的所有第三方联系人
	 * 
	 * @param user
	 */
	public void deleteByUser(User user) {
		// 删除联系人下的同时要删除联系人下的所有电话号码
		
		try {
			// Walks the user's contact collection and deletes each contact's eagerly loaded
			// phoneList rather than calling getTelephone.
			ForeignCollection<MPContacts> list = user.getContactsMPList();
			Iterator<MPContacts> iter = list.iterator();
			while (iter.hasNext()) {
				MPContacts mpContacts = iter.next();
				phoneOpe.delete(mpContacts.getPhoneList());
			}
			contactsOpe.delete(user.getContactsMPList());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		try {
			// Deletes every contact of every user; rows in the phone table are left in place.
			contactsOpe.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有第三方联系人
	 * 
	 * @return
	 */
	public List<MPContacts> findByAll() {
		List<MPContacts> list = new ArrayList<MPContacts>();
		try {
			// The second argument, false, means descending order, so names run from Z to A.
			list = contactsOpe.queryBuilder().orderBy("displayName", false)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取所有MPContacts
	 * 
	 * @param user
	 * @return list List<MPContacts> mp_contacts
	 */
	public List<MPContacts> findByUser(User user) {
		List<MPContacts> list = new ArrayList<MPContacts>();
		try {
			QueryBuilder<MPContacts, Integer> queryBuilder = contactsOpe
					.queryBuilder();
			queryBuilder.orderBy("displayName", false);
			Where<MPContacts, Integer> where = queryBuilder.where();
			where.eq(MPContacts.OWNER_VE_SYS_ID, user.getVe_sys_id());
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 通过contactsId获取MPContacts
	 *
	 * @return MPContacts mp_contacts
	 */
	public MPContacts findByContactsId(User user, String contactsId) {
		MPContacts contacts = null;

		QueryBuilder<MPContacts, Integer> queryBuilder = contactsOpe.queryBuilder();
		Where<MPContacts, Integer> where = queryBuilder.where();
		try {
			where.eq(MPContacts.OWNER_VE_SYS_ID, user.getVe_sys_id());
			where.and().eq("contactsId", contactsId);
			// The two conditions are joined with AND. The first match is returned, or null if the
			// user has no contact with that contactsId.
			contacts = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return contacts;
	}

	/**
	 * 通过ID获取MPContacts
	 *
	 * @return MPContacts mp_contacts
	 */
	public MPContacts findById(User user, Integer id) {
		MPContacts contacts = null;

		QueryBuilder<MPContacts, Integer> queryBuilder = contactsOpe.queryBuilder();
		Where<MPContacts, Integer> where = queryBuilder.where();
		try {
			where.eq(MPContacts.OWNER_VE_SYS_ID, user.getVe_sys_id());
			where.and().eq("id", id);
			// Because of the owner check, an id that belongs to another user's contact yields
			// null.
			contacts = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return contacts;
	}

	/**
	 *  未同步的数据
	 * 
	 * @return 返回同步状态为否的MPContacts集合
	 */
	public List<MPContacts> findAllSyncIsNo(User user) {
		List<MPContacts> list = new ArrayList<MPContacts>();
		try {
			QueryBuilder<MPContacts, Integer> queryBuilder = contactsOpe
					.queryBuilder();
			queryBuilder.orderBy("displayName", false);
			Where<MPContacts, Integer> where = queryBuilder.where();
			where.eq(MPContacts.OWNER_VE_SYS_ID, user.getVe_sys_id());
			where.and().eq("sync", false);
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 分组
	 * 
	 * @return 字母分组的MPContactsItem对象集合
	 */
	public List<MPContactsItem> groupArray(User user) {
		List<MPContactsItem> letterArray = new ArrayList<MPContactsItem>();
		try {
			QueryBuilder<MPContacts, Integer> queryBuilder = contactsOpe.queryBuilder();
			queryBuilder.where().eq(MPContacts.OWNER_VE_SYS_ID, user.getVe_sys_id());
			queryBuilder.groupBy("letter");
			// With one raw column selected, each raw row is a one-element String[], so strings[0]
			// holds the letter value. No ORDER BY is set, so the groups come back in whatever
			// order the database returns them.
			queryBuilder.selectRaw("letter");
			GenericRawResults<String[]> rawResults = queryBuilder.queryRaw();
			List<String[]> array = rawResults.getResults();
			Iterator<String[]> iter = array.iterator();
			while (iter.hasNext()) {
				String[] strings = iter.next();
				MPContactsItem contactsGroup = new MPContactsItem();
				contactsGroup.setGroupName(strings[0]);
				// This runs one extra query per letter: with 26 distinct letters, 27 queries run
				// in total.
				List<MPContacts> list = findByLetter(user, strings[0]);
				contactsGroup.setContactsList(list);
				letterArray.add(contactsGroup);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return letterArray;
	}
	/**
	 * 分组(号码)
	 * 
	 * @return 字母分组的MPContactsItem对象集合
	 */
	public List<MPContactsItem> groupArrayByNumber(User user) {
		List<MPContactsItem> letterArray = new ArrayList<MPContactsItem>();
		try {
			QueryBuilder<MPContacts, Integer> queryBuilder = contactsOpe.queryBuilder();
			queryBuilder.where().eq(MPContacts.OWNER_VE_SYS_ID, user.getVe_sys_id());
			queryBuilder.groupBy("letter");
			queryBuilder.selectRaw("letter");
			GenericRawResults<String[]> rawResults = queryBuilder.queryRaw();
			List<String[]> array = rawResults.getResults();
			Iterator<String[]> iter = array.iterator();
			while (iter.hasNext()) {
				String[] strings = iter.next();
				MPContactsItem contactsGroup = new MPContactsItem();
				// 分组
				contactsGroup.setGroupName(strings[0]);
				// Flattens the group: each phone of each contact under this letter becomes its own
				// new MPContacts that carries only the display name and that one number.
				List<MPContacts> numlist = new ArrayList<MPContacts>();
				// 以字母分组获取联系人
				List<MPContacts> list = findByLetter(user, strings[0]);
				int i;
				for (i = 0; i < list.size(); i++) {
					MPContacts item = list.get(i);
					// Uses the eager phoneList, which is filled because findByLetter returns
					// contacts read from the database.
					ForeignCollection<MPPhone> phoneList = item.getPhoneList();
					Iterator<MPPhone> phoneIter = phoneList.iterator();
					// 以号码分组
					while (phoneIter.hasNext()) {
						// These copies have no contactsId, so by MPContacts.equals they all
						// compare equal to one another.
						MPContacts contacts = new MPContacts();
						// 手机联系人名字
						contacts.setDisplayName(item.getDisplayName());
						// 设置电话
						List<MPPhone> telephone = new ArrayList<MPPhone>();
						MPPhone mpp = phoneIter.next();
						MPPhone phone = new MPPhone();
						// Only the copy is cleaned, not the stored number. "138 0000-1111" becomes
						// "13800001111", while characters such as + or parentheses remain.
						String num = mpp.getNumber();
						// 过滤空格和破折号
						num = num.replaceAll(" ", "");
						num = num.replaceAll("-", "");
						phone.setNumber(num);
						telephone.add(phone);
						contacts.setTelephone(telephone);
						numlist.add(contacts);
					}
				}
				contactsGroup.setContactsList(numlist);
				letterArray.add(contactsGroup);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return letterArray;
	}

	/**
	 * 获取以字母分组
	 *
	 * @return contactsGroup列表
	 */
	public List<MPContacts> findByLetter(User user, String letter) {

		List<MPContacts> list = new ArrayList<MPContacts>();
		QueryBuilder<MPContacts, Integer> queryBuilder = contactsOpe.queryBuilder();
		Where<MPContacts, Integer> where = queryBuilder.where();
		try {
			where.eq(MPContacts.OWNER_VE_SYS_ID, user.getVe_sys_id());
			where.and().eq("letter", letter);
			// Unlike findByUser this result is unsorted, and the letter must match exactly.
			list = where.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * 获取所有电话号码
	 * 
	 * @return List<MPPhone>
	 */
	public List<MPPhone> findAllPhone(MPContacts contacts) {

		List<MPPhone> list = new ArrayList<MPPhone>();

		try {
			QueryBuilder<MPPhone, String> queryBuilder = phoneOpe.queryBuilder();
			// Matches phone rows on contactsId alone, with no owner condition.
			Where<MPPhone, String> where = queryBuilder.where().eq("contactsId", contacts.getContactsId());
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
