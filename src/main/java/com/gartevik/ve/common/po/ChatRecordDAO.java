/*
 * Wraps an ORMLite Dao for ChatRecord rows. The Dao is taken from the shared DatabaseHelper when
 * the object is built, and every method uses it. Every method swallows SQLException after printing
 * it and returns a fallback: null for single lookups, an empty list for list queries and nothing
 * for writes. Per-message queries and deletes all match the "mID" column. maxId scans
 * MAX(record_id) to give the next record id.
 */
package com.gartevik.ve.common.po;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gartevik.ve.common.db.DatabaseHelper;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.po.ChatRecord;
import com.gartevik.ve.service.tool.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatRecordDAO {

	/**
	 * Shared by all methods; left null if getDao throws in the constructor.
	 */
	private Dao<ChatRecord, Integer> chatRecordOpe;
	private DatabaseHelper helper;

	public ChatRecordDAO(Context context) {
		try {
			helper = DatabaseHelper.getHelper(context);
			chatRecordOpe = helper.getDao(ChatRecord.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void save(ChatRecord chatRecord) {
		try {
			// create inserts a new row; errors are only printed, so the caller can't tell the
			// insert failed.
			chatRecordOpe.create(chatRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(ChatRecord chatRecord) {
		try {
			chatRecordOpe.update(chatRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存或者更新条目
	 * @param chatRecord
	 */
	public void saveOrUpdate(ChatRecord chatRecord) {
		try {
			// createOrUpdate updates the row with this object's id if one exists and inserts it
			// otherwise.
			chatRecordOpe.createOrUpdate(chatRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据Id查询
	 * @param chatRecord_id
	 * @return
	 */
	public ChatRecord findById(int chatRecord_id) {
		ChatRecord chatRecord = null;
		try {
			// Null comes back both when no row has this id and when the query throws.
			chatRecord = chatRecordOpe.queryForId(chatRecord_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatRecord;
	}

	public void delete(ChatRecord chatRecord) {
		try {
			chatRecordOpe.delete(chatRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(List<ChatRecord> chatRecords) {
		try {
			chatRecordOpe.delete(chatRecords);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据会话删除会话里的所有录音
	 * @param chatMessage
	 */
	public void deletebyChatMessage(ChatMessage chatMessage){
		
		try {
			// Removes all record rows whose "mID" equals the message's mID; rows of other messages
			// stay.
			DeleteBuilder<ChatRecord, Integer> deleteBuilder = chatRecordOpe.deleteBuilder();
			
			Where<ChatRecord, Integer> where = deleteBuilder.where();
			where.eq("mID", chatMessage.getmID());
			
			
			deleteBuilder.setWhere(where);
			deleteBuilder.delete();//删除
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 查询所有
	 */
	public List<ChatRecord> findByAll() {
		List<ChatRecord> chatRecords = new ArrayList<ChatRecord>();
		try {
			// If queryForAll throws, the empty list created above is returned rather than null.
			chatRecords = chatRecordOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatRecords;
	}
	
	/**
	 * 根据msg_id查询条目
	 * @param msg_id
	 * @return
	 */
	public ChatRecord findByMsg_Id(String msg_id){
		
		ChatRecord chatRecord = null;
		
		QueryBuilder<ChatRecord, Integer> queryBuilder = chatRecordOpe.queryBuilder();
		
		Where<ChatRecord, Integer> where = queryBuilder.where();
		try {
			where.eq("mID",msg_id);
			// Gives the first row with this mID, or null when there is none; other rows with the
			// same mID are not returned.
			chatRecord = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return chatRecord;
	}

	/**
	 * 查询会话中所有录音
	 * @param chatMessage
	 * @return
	 */
	public List<ChatRecord> findByChatMessage(ChatMessage chatMessage) {
		List<ChatRecord> chatRecords = new ArrayList<ChatRecord>();
		try {
			QueryBuilder<ChatRecord , Integer> queryBuilder = chatRecordOpe.queryBuilder();
			Where<ChatRecord , Integer> where = queryBuilder.where();
			where.eq("mID", chatMessage.getmID());
			
			// Returns all rows matching the message's mID; on error the empty list from above is
			// returned.
			chatRecords = where.query(); 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatRecords;
	}
	
	
	/**
	 * 查询会话中所有录音
	 * @param chatMessageId
	 * @return
	 */
	public List<ChatRecord> findByChatMessageId(int chatMessageId) {
		List<ChatRecord> chatRecords = new ArrayList<ChatRecord>();
		try {
			QueryBuilder<ChatRecord , Integer> queryBuilder = chatRecordOpe.queryBuilder();
			Where<ChatRecord , Integer> where = queryBuilder.where();
			where.eq("mID", chatMessageId);
			
			// Same "mID" filter as findByChatMessage, taking the id as an int.
			chatRecords = where.query(); 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatRecords;
	}
	
	/**
	 * 清空
	 */
	public void clear(){
		try {
			DeleteBuilder<ChatRecord, Integer> deleteBuilder = chatRecordOpe.deleteBuilder();
			// A delete builder without a where clause clears every row of the record table.
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 查询最大的录音ID，返回值加一
	 * @return
	 */
	public int maxId(){
		
		int maxId=0;
		try {
			QueryBuilder<ChatRecord, Integer> qb = chatRecordOpe.queryBuilder();			
			// The query selects only MAX(record_id), so the first raw result holds a single string
			// value.
			qb.selectRaw("MAX(record_id)");			
			GenericRawResults<String[]> rawResults = chatRecordOpe.queryRaw(qb.prepareStatementString());			
			String[] aa = rawResults.getFirstResult();
			// An empty table yields SQL NULL for MAX, so aa[0] is null and maxId stays 0; if the
			// largest record_id is 9, maxId becomes 9.
			if(aa.length>0&&aa[0]!=null){
				maxId = Integer.parseInt(aa[0]);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		Log.i("maxId", "ChatRecordDAO maxId："+maxId);
		// Adds one to the largest id, so 9 gives 10, and an empty table or failed query gives 1.
		return maxId+1;
	}

}
