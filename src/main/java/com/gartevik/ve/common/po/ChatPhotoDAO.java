/*
 * Wraps an ORMLite Dao for ChatPhoto rows. The Dao is fetched once from the shared DatabaseHelper
 * in the constructor and reused by every method. Each method catches SQLException, prints the
 * stack trace and falls back to a default instead of throwing: null for single lookups, an empty
 * list for list queries and nothing for writes. Lookups and deletions by message all filter on the
 * "mID" column. maxId reads MAX(photo_id) to hand out the next photo id.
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
import com.gartevik.ve.module.chat.po.ChatPhoto;
import com.gartevik.ve.service.tool.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatPhotoDAO {

	/**
	 * The one Dao every method goes through; it stays null if the constructor's getDao call
	 * throws.
	 */
	private Dao<ChatPhoto, Integer> chatPhotoOpe;
	private DatabaseHelper helper;

	public ChatPhotoDAO(Context context) {
		try {
			helper = DatabaseHelper.getHelper(context);
			chatPhotoOpe = helper.getDao(ChatPhoto.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void save(ChatPhoto chatPhoto) {
		try {
			// create inserts a new row; a failure is only printed, so the caller gets no sign that
			// nothing was saved.
			chatPhotoOpe.create(chatPhoto);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(ChatPhoto chatPhoto) {
		try {
			chatPhotoOpe.update(chatPhoto);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存或者更新条目
	 * @param chatPhoto
	 */
	public void saveOrUpdate(ChatPhoto chatPhoto) {
		try {
			// createOrUpdate inserts when no row with this object's id exists and updates that row
			// otherwise.
			chatPhotoOpe.createOrUpdate(chatPhoto);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据Id查询
	 * @param chatPhoto_id
	 * @return
	 */
	public ChatPhoto findById(int chatPhoto_id) {
		ChatPhoto chatPhoto = null;
		try {
			// queryForId gives null when no row has this id, and the catch also leaves null, so
			// null covers both a missing row and a failed query.
			chatPhoto = chatPhotoOpe.queryForId(chatPhoto_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatPhoto;
	}

	public void delete(ChatPhoto chatPhoto) {
		try {
			chatPhotoOpe.delete(chatPhoto);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(List<ChatPhoto> chatPhotos) {
		try {
			chatPhotoOpe.delete(chatPhotos);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据会话删除会话里的所有图片
	 * @param chatMessage
	 */
	public void deletebyChatMessage(ChatMessage chatMessage){
		
		try {
			// Deletes every photo row whose "mID" equals the message's mID and leaves other
			// messages' photos alone.
			DeleteBuilder<ChatPhoto, Integer> deleteBuilder = chatPhotoOpe.deleteBuilder();
			
			Where<ChatPhoto, Integer> where = deleteBuilder.where();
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
	public List<ChatPhoto> findByAll() {
		List<ChatPhoto> chatPhotos = new ArrayList<ChatPhoto>();
		try {
			// On failure the empty list built above is returned, so callers never get null.
			chatPhotos = chatPhotoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatPhotos;
	}
	
	/**
	 * 根据msg_id查询条目
	 * @param msg_id
	 * @return
	 */
	public ChatPhoto findByMsg_Id(String msg_id){
		
		ChatPhoto chatPhoto = null;
		
		QueryBuilder<ChatPhoto, Integer> queryBuilder = chatPhotoOpe.queryBuilder();
		
		Where<ChatPhoto, Integer> where = queryBuilder.where();
		try {
			where.eq("mID",msg_id);
			// queryForFirst returns only one row even if several photos share this mID, and
			// returns null when none match.
			chatPhoto = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return chatPhoto;
	}

	/**
	 * 查询会话中所有图片
	 * @param chatMessage
	 * @return
	 */
	public List<ChatPhoto> findByChatMessage(ChatMessage chatMessage) {
		List<ChatPhoto> chatPhotos = new ArrayList<ChatPhoto>();
		try {
			QueryBuilder<ChatPhoto , Integer> queryBuilder = chatPhotoOpe.queryBuilder();
			Where<ChatPhoto , Integer> where = queryBuilder.where();
			where.eq("mID", chatMessage.getmID());
			
			// Same "mID" filter as findByMsg_Id but returns every match; an error leaves the empty
			// list from above.
			chatPhotos = where.query(); 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatPhotos;
	}
	
	
	/**
	 * 查询会话中所有图片
	 * @param chatMessageId
	 * @return
	 */
	public List<ChatPhoto> findByChatMessageId(int chatMessageId) {
		List<ChatPhoto> chatPhotos = new ArrayList<ChatPhoto>();
		try {
			QueryBuilder<ChatPhoto , Integer> queryBuilder = chatPhotoOpe.queryBuilder();
			Where<ChatPhoto , Integer> where = queryBuilder.where();
			where.eq("mID", chatMessageId);
			
			// Filters the same "mID" column, here with a plain int instead of a ChatMessage.
			chatPhotos = where.query(); 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatPhotos;
	}
	
	/**
	 * 清空
	 */
	public void clear(){
		try {
			DeleteBuilder<ChatPhoto, Integer> deleteBuilder = chatPhotoOpe.deleteBuilder();
			// With no where clause set, the delete removes every row of the photo table.
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 查询最大的图片ID，返回值加一
	 * @return
	 */
	public int maxId(){
		
		int maxId=0;
		try {
			QueryBuilder<ChatPhoto, Integer> qb = chatPhotoOpe.queryBuilder();			
			// Only MAX(photo_id) is selected, so the raw result is one row with one string column.
			qb.selectRaw("MAX(photo_id)");			
			GenericRawResults<String[]> rawResults = chatPhotoOpe.queryRaw(qb.prepareStatementString());			
			String[] aa = rawResults.getFirstResult();
			// On an empty table MAX gives SQL NULL, so aa[0] is null and maxId stays 0; with a
			// largest photo_id of 41, maxId becomes 41.
			if(aa.length>0&&aa[0]!=null){
				maxId = Integer.parseInt(aa[0]);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		Log.i("maxId", "ChatPhotoDAO maxId："+maxId);
		// Returns one past the largest stored id, e.g. 42 for 41, or 1 when the table is empty or
		// the query fails.
		return maxId+1;
	}

}
