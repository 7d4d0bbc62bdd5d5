/*
 * Saves, deletes and queries chat orders through ORMLite DAOs for orders, members and messages
 * taken from the shared DatabaseHelper. Each write stores the order's translator member with
 * createOrUpdate before the order row. Each delete removes an order's messages before the order
 * itself. SQLException is caught and printed, leaving null or an empty list as the result.
 */
package com.gartevik.ve.common.po;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gartevik.ve.common.db.DatabaseHelper;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.chat.po.Member;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天订单保存到数据库的dao层代码
 * 
 */
public class ChatOrderDAO {

	private DatabaseHelper helper;
	private Dao<ChatOrder, String> chatOrderOpe;
	private Dao<Member, Integer> memberOpe;
	private Dao<ChatMessage, Integer> chatMessageOpe;

	public ChatOrderDAO(Context c) {
		try {
			helper = DatabaseHelper.getHelper(c);
			chatOrderOpe = helper.getDao(ChatOrder.class);
			memberOpe = helper.getDao(Member.class);
			chatMessageOpe = helper.getDao(ChatMessage.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void saveOrUpdate(ChatOrder chatOrder) {
		try {
			memberOpe.createOrUpdate(chatOrder.getTranslator());
			// createOrUpdate works on the order's String id, so saving the same order twice leaves
			// one row.
			chatOrderOpe.createOrUpdate(chatOrder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void save(ChatOrder chatOrder) {
		try {
			memberOpe.createOrUpdate(chatOrder.getTranslator());
			// create throws if an order with this id already exists; the exception is only
			// printed, and the translator has already been written by then.
			chatOrderOpe.create(chatOrder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void update(ChatOrder chatOrder) {
		try {
			memberOpe.createOrUpdate(chatOrder.getTranslator());
			chatOrderOpe.update(chatOrder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(ChatOrder chatOrder) {
		try {
			// The messages in the order's list are deleted first, then the order row; photo and
			// record rows of those messages are not touched here.
			chatMessageOpe.delete(chatOrder.getMessageList());
			chatOrderOpe.delete(chatOrder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(List<ChatOrder> list) {
		try {
			for (int i = 0; i < list.size(); i++) {
				chatMessageOpe.delete(list.get(i).getMessageList());
			}
			
			chatOrderOpe.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteByUser(User user) {
		try {
			// Walks the user's foreign order collection and deletes each order's messages, then
			// deletes the orders of that same collection.
			ForeignCollection<ChatOrder> list = user.getChatOrderList();
			for (ChatOrder mpContacts : list) {
				chatMessageOpe.delete(mpContacts.getForeignMessageList());
			}
			chatOrderOpe.delete(user.getChatOrderList());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得某个用户在指定side下的订单信息，按开始时间倒序
	 * @param user 查询用户
	 */
	public List<ChatOrder> findByUser(User user, int side) {
		List<ChatOrder> list = new ArrayList<ChatOrder>();
		try {
			QueryBuilder<ChatOrder, String> queryBuilder = chatOrderOpe.queryBuilder();
			// Sorting startTime descending puts the newest order first; rows must match both the
			// owner's ve_sys_id and side.
			queryBuilder.orderBy("startTime", false);
			Where<ChatOrder, String> where = queryBuilder.where();
			where.eq("owner_ve_sys_id", user.getVe_sys_id());
			where.and().eq("side", side);
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 返回指定订单id的ChatOrder对象
	 */
	public ChatOrder findByChatOrderId(User user, String orderID) {
		ChatOrder chatOrder = null;
		QueryBuilder<ChatOrder, String> builder = chatOrderOpe.queryBuilder();
		Where<ChatOrder, String> where = builder.where();
		try {
			where.eq("orderID", orderID);
			chatOrder = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return chatOrder;
	}

	public List<ChatMessage> findAllMessage(ChatOrder chatOrder) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		try {
			QueryBuilder<ChatMessage, Integer> builder = chatMessageOpe.queryBuilder();
			// No ordering is set here, unlike ChatMessageDAO.findByOrderId, which sorts by time
			// and drops removed photos.
			Where<ChatMessage, Integer> where = builder.where().eq("orderID", chatOrder.getOrderID());
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void clear() {
		try {
			// Deletes every order row; member and message rows stay.
			chatOrderOpe.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
