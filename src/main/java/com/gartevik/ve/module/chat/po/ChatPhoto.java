/*
 * Represents one photo attached to a ChatMessage. It is stored in chat_photo through ORMLite and
 * passed between Android components as a Parcelable, and it is also Serializable. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order. chatMessage is not
 * written to the Parcel, while position is parceled but has no column. copyFromTemp merges the
 * image fields from another instance into this one.
 */
package com.gartevik.ve.module.chat.po;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "chat_photo")
public class ChatPhoto implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Column name for the foreign key that stores chatMessage.
	 */
	public static final String ID = "mID";
	public static final String MSGID = "msgId";
	public static final Parcelable.Creator<ChatPhoto> CREATOR = new Parcelable.Creator<ChatPhoto>() {

		@Override
		public ChatPhoto createFromParcel(Parcel source) {
			return new ChatPhoto(source);
		}

		@Override
		public ChatPhoto[] newArray(int size) {
			return new ChatPhoto[size];
		}

	};
	
	/**
	 * Boxed key with no generation, so set it before create. writeToParcel unboxes it, so a null
	 * id throws NullPointerException there.
	 */
	@DatabaseField(id = true)
	private Integer photo_id;
	
	/**
	 * This and the other string fields default to an empty string, so a new object holds no nulls
	 * until a setter passes one.
	 */
	@DatabaseField
	private String small_photo = "";
	
	@DatabaseField
	private String large_photo = "";
	
	@DatabaseField
	private String url = "";
	
	@DatabaseField
	private String small_path = "";
	
	@DatabaseField
	private String large_path = "";
	
	@DatabaseField
	private String url_path = "";
	
	@DatabaseField
	private String filePath = "";
	
	
	@DatabaseField
	private boolean delete = false;
	
	/**
	 * Has no DatabaseField, so it is lost on save and reload but survives parceling.
	 */
	private String position = "";
	
	
	/**
	 * Must be non-null on insert. Auto-refresh loads the message each time a photo is read.
	 */
	@DatabaseField(columnName = ID, canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)  
    private ChatMessage chatMessage;

	

	public Integer getPhoto_id() {
		return photo_id;
	}



	public void setPhoto_id(Integer photo_id) {
		this.photo_id = photo_id;
	}



	public String getSmall_photo() {
		return small_photo;
	}



	public void setSmall_photo(String small_photo) {
		this.small_photo = small_photo;
	}



	public String getLarge_photo() {
		return large_photo;
	}



	public void setLarge_photo(String large_photo) {
		this.large_photo = large_photo;
	}



	public String getUrl() {
		return url;
	}



	public void setUrl(String url) {
		this.url = url;
	}



	public String getSmall_path() {
		return small_path;
	}



	public void setSmall_path(String small_path) {
		this.small_path = small_path;
	}



	public String getLarge_path() {
		return large_path;
	}



	public void setLarge_path(String large_path) {
		this.large_path = large_path;
	}



	public String getUrl_path() {
		return url_path;
	}



	public void setUrl_path(String url_path) {
		this.url_path = url_path;
	}

	

	public String getFilePath() {
		return filePath;
	}



	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}



	public boolean isDelete() {
		return delete;
	}



	public void setDelete(boolean delete) {
		this.delete = delete;
	}



	public String getPosition() {
		return position;
	}



	public void setPosition(String position) {
		this.position = position;
	}



	public ChatMessage getChatMessage() {
		return chatMessage;
	}



	public void setChatMessage(ChatMessage chatMessage) {
		this.chatMessage = chatMessage;
	}



	private ChatPhoto(Parcel in) {
		// Reads an int id, seven strings, an int flag, then position. This order must match
		// writeToParcel exactly or fields shift.
		photo_id = in.readInt();
		small_photo = in.readString();
		large_photo = in.readString();
		url = in.readString();
		small_path = in.readString();
		large_path = in.readString();
		url_path = in.readString();
		filePath = in.readString();
		// Any value other than 1 reads as false.
		delete = (in.readInt() == 1) ? true : false;
		position = in.readString();
	}
	
	public ChatPhoto(){
		
	}

	
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(photo_id);
		dest.writeString(small_photo);
		dest.writeString(large_photo);
		dest.writeString(url);
		dest.writeString(small_path);
		dest.writeString(large_path);
		dest.writeString(url_path);
		dest.writeString(filePath);
		dest.writeInt(delete?1:0);
		dest.writeString(position);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Appends chatMessage, which calls its own toString when the message is set.
		return "ChatPhoto [photo_id=" + photo_id + ", small_photo="
				+ small_photo + ", large_photo=" + large_photo + ", url=" + url
				+ ", small_path=" + small_path + ", large_path=" + large_path
				+ ", url_path=" + url_path + ", filePath=" + filePath + ", delete="
				+ delete + ", position=" + position + ", chatMessage=" + chatMessage
				+ "]";
	}
	
	/**
	 * Copies only small_photo, large_photo and url. The id, the path fields, filePath, delete,
	 * position and chatMessage keep their current values.
	 */
	public void copyFromTemp(ChatPhoto temp){
		this.small_photo = temp.getSmall_photo();
		this.large_photo = temp.getLarge_photo();
		this.url = temp.getUrl();
	}

}
