/*
 * Represents one recording attached to a ChatMessage. It is stored in chat_record through ORMLite
 * and passed as a Parcelable, and it is also Serializable. The Parcel constructor and
 * writeToParcel use the same field order, and neither carries chatMessage. copyUrl and
 * copyFromTemp merge fields from another instance.
 */
package com.gartevik.ve.module.chat.po;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "chat_record")
public class ChatRecord implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;
	public static final String ID = "mID";
	public static final String MSGID = "msgId";
	public static final Parcelable.Creator<ChatRecord> CREATOR = new Parcelable.Creator<ChatRecord>() {

		@Override
		public ChatRecord createFromParcel(Parcel source) {
			return new ChatRecord(source);
		}

		@Override
		public ChatRecord[] newArray(int size) {
			return new ChatRecord[size];
		}

	};
	
	/**
	 * Key with no generation, so set it before create. writeToParcel unboxes it, so a null id
	 * throws NullPointerException.
	 */
	@DatabaseField(id = true)
	private Integer record_id;
	
	@DatabaseField
	private String url = "";
	
	@DatabaseField
	private String seconds = "";
	
	@DatabaseField
	private String filePath = "";
	
	@DatabaseField
	private boolean read = false;
	
	/**
	 * Not a column, so it is lost on reload but kept across parceling.
	 */
	private String position = "";
	
	
	/**
	 * Stored in the mID column, must be non-null on insert, and is loaded with each read.
	 */
	@DatabaseField(columnName = ID, canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)  
    private ChatMessage chatMessage;
	
	

	public Integer getRecord_id() {
		return record_id;
	}



	public void setRecord_id(Integer record_id) {
		this.record_id = record_id;
	}


	public String getUrl() {
		return url;
	}



	public void setUrl(String url) {
		this.url = url;
	}



	public String getSeconds() {
		return seconds;
	}



	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}



	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isRead() {
		return read;
	}



	public void setRead(boolean read) {
		this.read = read;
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



	private ChatRecord(Parcel in) {
		// The order here matches writeToParcel: int id, three strings, int flag, position.
		record_id = in.readInt();
		url = in.readString();
		seconds = in.readString();
		filePath = in.readString();
		// Any value other than 1 reads as false.
		read = (in.readInt() == 1) ? true : false;
		position = in.readString();
	}
	
	public ChatRecord(){
		
	}

	
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(record_id);
		dest.writeString(url);
		dest.writeString(seconds);
		dest.writeString(filePath);
		dest.writeInt(read?1:0);
		dest.writeString(position);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Lists only record_id, url, seconds and filePath. read, position and chatMessage are left
		// out.
		return "TempPhoto [record_id=" + record_id + ", url=" + url
				+ ", seconds=" + seconds + ", filePath=" + filePath + "]";
	}
	
	/**
	 * Copies only url. copyFromTemp also copies seconds.
	 */
	public void copyUrl(ChatRecord temp){
		this.url = temp.getUrl();
	}
	
	public void copyFromTemp(ChatRecord temp){
		this.url = temp.getUrl();
		this.seconds = temp.getSeconds();
	}

}
