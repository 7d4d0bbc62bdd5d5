/*
 * Stores and loads chat messages together with their optional photo and voice-record rows, through
 * three ORMLite DAOs taken from the shared DatabaseHelper. Writes store the message row first and
 * then create or update the attached temp photo and temp record. New ids come from the max helpers
 * as the current column maximum plus one. Deletes remove photo and record rows before the message
 * row, queries filter by order id, and further helpers report the highest msgId per order. Each
 * method catches SQLException, prints it and falls back to null, an empty list or 0.
 */
package com.gartevik.ve.common.po;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gartevik.common.util.Log;
import com.gartevik.ve.common.db.DatabaseHelper;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.po.ChatPhoto;
import com.gartevik.ve.module.chat.po.ChatRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天消息（含图片和录音）保存到数据库的dao层代码
 * 
 */
public class ChatMessageDAO {

	/**
	 * Set once in the constructor; if a getDao call throws, that DAO and any assigned after it
	 * stay null.
	 */
	private DatabaseHelper helper;
	private Dao<ChatMessage, Integer> chatMessageOpe;
	private Dao<ChatPhoto, Integer> chatPhotoOpe;
	private Dao<ChatRecord, Integer> chatRecordOpe;

	public ChatMessageDAO(Context c) {
		try {
			helper = DatabaseHelper.getHelper(c);
			chatMessageOpe = helper.getDao(ChatMessage.class);
			chatPhotoOpe = helper.getDao(ChatPhoto.class);
			chatRecordOpe = helper.getDao(ChatRecord.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses insert or update by looking the message up by mID: a null mID, or one with no stored
	 * row, leads to an insert, and anything else leads to an update.
	 */
	public void saveOrUpdate(ChatMessage chatMessage) {
		try {
			ChatMessage cont = null;
			if (chatMessage.getmID() != null) {
				cont = findByMID(chatMessage.getmID());
			}
			if (cont == null) {
				//save
				chatMessage.setmID(maxMessageMID());
				chatMessageOpe.create(chatMessage);
				// The message row is written before the child rows, so a failure in a child write
				// leaves the message saved without its photo or record.
				if (chatMessage.getTempPhoto() != null) {
					chatMessage.getTempPhoto().setPhoto_id(maxPhotoId());
					chatPhotoOpe.create(chatMessage.getTempPhoto());
				}
				if (chatMessage.getTempRecord() != null) {
					chatMessage.getTempRecord().setRecord_id(maxRecordId());
					chatRecordOpe.create(chatMessage.getTempRecord());
				}
			} else {
				//update 
				chatMessageOpe.update(chatMessage);
				
				// A photo or record that already has an id is updated in place; one without an id
				// is created and given the next free id.
				if (chatMessage.getTempPhoto() != null) {
					if (chatMessage.getTempPhoto().getPhoto_id() != null) {
						chatPhotoOpe.update(chatMessage.getTempPhoto());
					} else {
						chatMessage.getTempPhoto().setPhoto_id(maxPhotoId());
						chatPhotoOpe.create(chatMessage.getTempPhoto());
					}
				}
				
				if (chatMessage.getTempRecord() != null) {
					if (chatMessage.getTempRecord().getRecord_id() != null) {
						chatRecordOpe.update(chatMessage.getTempRecord());
					} else {
						chatMessage.getTempRecord().setRecord_id(maxRecordId());
						chatRecordOpe.create(chatMessage.getTempRecord());
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts without checking for an existing row and always assigns a fresh mID and fresh child
	 * ids; saveOrUpdate is the path for a message that may already be stored.
	 */
	public void save(ChatMessage chatMessage) {
		try {
			int message_id = maxMessageMID();
			chatMessage.setmID(message_id);
			chatMessageOpe.create(chatMessage);
			
			if (chatMessage.getTempPhoto() != null) {
				int photo_id = maxPhotoId();
				chatMessage.getTempPhoto().setPhoto_id(photo_id);
				chatPhotoOpe.create(chatMessage.getTempPhoto());
			}
			
			if (chatMessage.getTempRecord() != null) {
				int record_id = maxRecordId();
				chatMessage.getTempRecord().setRecord_id(record_id);
				chatRecordOpe.create(chatMessage.getTempRecord());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the update branch of saveOrUpdate: the message row must already exist, while a child
	 * row without an id yet is created.
	 */
	public void update(ChatMessage chatMessage) {
		try {
			chatMessageOpe.update(chatMessage);
			
			if (chatMessage.getTempPhoto() != null) {
				if (chatMessage.getTempPhoto().getPhoto_id() != null) {
					chatPhotoOpe.update(chatMessage.getTempPhoto());
				} else {
					int photo_id = maxPhotoId();
					chatMessage.getTempPhoto().setPhoto_id(photo_id);
					chatPhotoOpe.create(chatMessage.getTempPhoto());
				}
			}
			if (chatMessage.getTempRecord() != null) {
				if (chatMessage.getTempRecord().getRecord_id() != null) {
					chatRecordOpe.update(chatMessage.getTempRecord());
				} else {
					int record_id = maxRecordId();
					chatMessage.getTempRecord().setRecord_id(record_id);
					chatRecordOpe.create(chatMessage.getTempRecord());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A child row is deleted only when the message holds a temp photo or temp record that has an
	 * id, and the message row is deleted last.
	 */
	public void delete(ChatMessage chatMessage) {
		try {
			if ((chatMessage.getTempPhoto() != null) && (chatMessage.getTempPhoto().getPhoto_id() != null)) {
				chatPhotoOpe.delete(chatMessage.getChatPhoto());
			}
			if ((chatMessage.getTempRecord() != null) && (chatMessage.getTempRecord().getRecord_id() != null)) {
				chatRecordOpe.delete(chatMessage.getChatRecord());
			}
			
			chatMessageOpe.delete(chatMessage);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes all photo rows, then all record rows, then all messages in one batch call; entries
	 * without a photo or record are skipped in the child passes.
	 */
	public void delete(List<ChatMessage> list) {
		try {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getChatPhoto() != null) {
					chatPhotoOpe.delete(list.get(i).getChatPhoto());
				}
			}
			
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getChatRecord() != null) {
					chatRecordOpe.delete(list.get(i).getChatRecord());
				}
			}
			
			chatMessageOpe.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the messages of one order oldest first, or an empty list if the query fails.
	 */
	public List<ChatMessage> findByOrderId(User user, String orderId) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		try {
			QueryBuilder<ChatMessage, Integer> queryBuilder = chatMessageOpe.queryBuilder();
			queryBuilder.orderBy("time", true);
			Where<ChatMessage, Integer> where = queryBuilder.where();
			where.eq("orderID", orderId);
			list = where.query();
			
			// Drops type 3 messages whose temp photo is missing or flagged as deleted, removing
			// them through the iterator so the loop can continue; messages of other types are
			// kept.
			for (Iterator<ChatMessage> iterator = list.iterator(); iterator.hasNext();) {
				ChatMessage mes = iterator.next();
				// 自己删除的图片或文件
				if ((mes.getType() == 3) && ((mes.getTempPhoto() == null) || (mes.getTempPhoto().isDelete()))) {
					iterator.remove();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * The query itself keeps only type 3 rows, and the same missing-or-deleted photo filter then
	 * runs on every row.
	 */
	public List<ChatMessage> findPhotoByOrderId(User user, String orderId) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		try {
			QueryBuilder<ChatMessage, Integer> queryBuilder = chatMessageOpe.queryBuilder();
			queryBuilder.orderBy("time", true);
			Where<ChatMessage, Integer> where = queryBuilder.where();
			where.eq("orderID", orderId);
			where.and().eq("type", 3);
			list = where.query();
			for (Iterator<ChatMessage> iterator = list.iterator(); iterator.hasNext();) {
				ChatMessage mes = iterator.next();
				// 自己删除的图片或文件
				if ((mes.getTempPhoto() == null) || (mes.getTempPhoto().isDelete())) {
					iterator.remove();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * Looks up by the DAO's Integer id through queryForId, returning null when no row matches or
	 * the query fails.
	 */
	public ChatMessage findById(Integer id) {
		ChatMessage chatMessage = null;
		try {
			chatMessage = chatMessageOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatMessage;
	}

	/**
	 * 按本地的mID查找消息
	 */
	public ChatMessage findByMID(Integer id) {
		// Returns the first row whose mID column equals id, or null; saveOrUpdate relies on that
		// null to choose an insert.
		ChatMessage chatMessage = null;
		QueryBuilder<ChatMessage, Integer> builder = chatMessageOpe.queryBuilder();
		Where<ChatMessage, Integer> where = builder.where();
		try {
			where.eq("mID", id);
			chatMessage = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatMessage;
	}

	public ChatMessage findByMsgID(String orderId, int msgID) {
		// msgId is matched together with orderID, as in the max helpers that compute it per order;
		// returns the first match or null.
		ChatMessage chatMessage = null;
		QueryBuilder<ChatMessage, Integer> builder = chatMessageOpe.queryBuilder();
		Where<ChatMessage, Integer> where = builder.where();
		try {
			where.eq("orderID", orderId);
			where.and().eq("msgId", msgID);
			chatMessage = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatMessage;
	}

	public void clear() {
		try {
			// Deletes every message row, while photo and record rows stay in their tables.
			chatMessageOpe.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取数据库中chatMessage的最大mID加一
	 */
	public int maxMessageMID() {
        // MAX(mID) comes back as a one-row string array whose value is null on an empty table;
        // that leaves maxId at 0, so the first id handed out is 1.
        int maxId = 0;
        try {
            QueryBuilder<ChatMessage, Integer> builder = chatMessageOpe.queryBuilder();
            builder.selectRaw("MAX(mID)");
            GenericRawResults<String[]> results = chatMessageOpe.queryRaw(builder.prepareStatementString());
            String[] aa = results.getFirstResult();
            if(aa.length > 0 && aa[0] != null) {
                maxId = Integer.parseInt(aa[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.i("maxId", "ChatMessageDAO mID" + " maxId：" + maxId);
        return maxId + 1;
    }
	
	/**
	 * 获取数据库中chatPhoto的最大photo_id加一
	 */
	public int maxPhotoId() {
        // Same scheme for photo_id: stored ids 3 and 7 give 8.
        int maxId = 0;
        try {
            QueryBuilder<ChatPhoto, Integer> builder = chatPhotoOpe.queryBuilder();
            builder.selectRaw("MAX(photo_id)");
            GenericRawResults<String[]> results = chatPhotoOpe.queryRaw(builder.prepareStatementString());
            String[] aa = results.getFirstResult();
            if(aa.length > 0 && aa[0] != null) {
                maxId = Integer.parseInt(aa[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.i("maxId", "ChatPhotoDAO photo_id" + " maxId：" + maxId);
        return maxId + 1;
    }
	
	/**
	 * 获取数据库中chatRecord的最大record_id加一
	 */
	public int maxRecordId() {
        int maxId = 0;
        try {
            QueryBuilder<ChatRecord, Integer> builder = chatRecordOpe.queryBuilder();
            builder.selectRaw("MAX(record_id)");
            GenericRawResults<String[]> results = chatRecordOpe.queryRaw(builder.prepareStatementString());
            String[] aa = results.getFirstResult();
            if(aa.length > 0 && aa[0] != null) {
                maxId = Integer.parseInt(aa[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.i("maxId", "ChatRecordDAO record_id" + " maxId：" + maxId);
        return maxId + 1;
    }
	
	/**
	 * 获取数据库中chatMessage的最大msgId
	 */
	public int maxMsgId(String orderId) {
	    // Unlike the mID, photo and record helpers, this returns the maximum itself, not plus one,
	    // and only within one order; an order with no messages gives 0.
	    int maxId = 0;
        try {
            QueryBuilder<ChatMessage, Integer> builder = chatMessageOpe.queryBuilder();
            builder.selectRaw("MAX(msgId)");
            Where<ChatMessage, Integer> where = builder.where();
            where.eq("orderID", orderId);
            GenericRawResults<String[]> results = where.queryRaw();
            String[] aa = results.getFirstResult();
            if(aa.length > 0 && aa[0] != null) {
                maxId = Integer.parseInt(aa[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.i("maxId", "ChatMessageDAO msgId" + " maxMsgId：" + maxId);
        return maxId;
	}
	
	/**
	 * 获取数据库中chatMessage中最大的发送消息（本地用户）的msgId
	 */
	public int maxSendMsgId(String orderId) {
	    // Adds kind = 0 to the order filter and returns 0 when no such message exists.
	    int maxId = 0;
        try {
            QueryBuilder<ChatMessage, Integer> builder = chatMessageOpe.queryBuilder();
            builder.selectRaw("MAX(msgId)");
            Where<ChatMessage, Integer> where = builder.where();
            where.eq("orderID", orderId);
            where.and().eq("kind", 0);
            GenericRawResults<String[]> results = where.queryRaw();
            String[] aa = results.getFirstResult();
            if(aa.length > 0 && aa[0] != null) {
                maxId = Integer.parseInt(aa[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.i("maxId", "ChatMessageDAO msgId" + " maxSendMsgId：" + maxId);
        return maxId;
	}
	
	/**
	 * 获取数据库中chatMessage的最大收消息（非本地用户）的msgId
	 */
	public int maxReceiveMsgId(String orderId) {
	    // Adds kind = 1 to the order filter, with the same result of 0 when there is none.
	    int maxId = 0;
        try {
            QueryBuilder<ChatMessage, Integer> builder = chatMessageOpe.queryBuilder();
            builder.selectRaw("MAX(msgId)");
            Where<ChatMessage, Integer> where = builder.where();
            where.eq("orderID", orderId);
            where.and().eq("kind", 1);
            GenericRawResults<String[]> results = where.queryRaw();
            String[] aa = results.getFirstResult();
            if(aa.length > 0 && aa[0] != null) {
                maxId = Integer.parseInt(aa[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.i("maxId", "ChatMessageDAO msgId" + " maxReceiveMsgId：" + maxId);
        return maxId;
	}

}
