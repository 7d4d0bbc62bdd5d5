/*
 * Models one chat order as an ORMLite row in chat_order, keyed by orderID, with foreign links to
 * the owning User and to the translator Member. Reading an order also loads both linked rows and,
 * eagerly, its ChatMessage rows. getMessageList copies those message rows into a plain List on
 * first use and keeps that list afterwards. getChatData and getChatTime build display values from
 * startTime and endTime. The class is Serializable, so all of these fields travel with it.
 */
package com.gartevik.ve.module.chat.po;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "chat_order")
public class ChatOrder implements Serializable {

    private static final long serialVersionUID = -7930560937129272387L;

    /**
     * Primary key with no generation, so the caller must set it before create; ORMLite also uses
     * it for lookups, updates and deletes.
     */
    @DatabaseField(id = true)
    private String orderID;
	
	@DatabaseField
	private String sessionID;
	
	@DatabaseField
	private int side;
	
	@DatabaseField
	private String callCost;
	
	@DatabaseField
	private String chatCost;
	
	@DatabaseField
	private String enjoyCost;
	
	@DatabaseField
	private String duration;
	
	
	/**
	 * getChatTime treats startTime and endTime as milliseconds, because it divides their
	 * difference by 1000.
	 */
	@DatabaseField
	private long startTime;
	
	@DatabaseField
	private long endTime;
	
	
	@DatabaseField
	private String translatorName;
	
	@DatabaseField
	private String translatorCallId;
	
	@DatabaseField
	private String translatorPhoto;
	
	@DatabaseField
	private int orderGrade;
	

	/**
	 * Because canBeNull is false, an insert without a user fails. Auto-refresh loads the full User
	 * whenever an order is read, and auto-create inserts the User first when its id is unset.
	 */
	@DatabaseField(columnName="owner_ve_sys_id",canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private User user;
	
    /**
     * The column stores the Member's id, which is its caller_id. It follows the same not-null,
     * auto-create and auto-refresh rules as user.
     */
    @DatabaseField(columnName = "caller_id", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private Member translator;
    
    @ForeignCollectionField(eager = true)
	private ForeignCollection<ChatMessage> foreignMessageList;
	
	/**
	 * Not a column. It holds the list built by getMessageList, and setMessageList can replace it.
	 */
	private List<ChatMessage> messageList;


	public int getOrderGrade() {
		return orderGrade;
	}

	public void setOrderGrade(int orderGrade) {
		this.orderGrade = orderGrade;
	}

	public ForeignCollection<ChatMessage> getForeignMessageList() {
		return foreignMessageList;
	}

	public void setForeignMessageList(
			ForeignCollection<ChatMessage> foreignMessageList) {
		this.foreignMessageList = foreignMessageList;
	}

	// on first access, copies the eagerly loaded foreign collection into a plain list
	public List<ChatMessage> getMessageList() {
		// The result stays null, not an empty list, when the foreign collection is missing or
		// empty, and each call then checks again. Once built, the list is returned as is, so later
		// changes to the collection are not seen.
		if(messageList == null){
			if(foreignMessageList != null){
				if(!foreignMessageList.isEmpty()){
					messageList = new ArrayList<ChatMessage>();
					Iterator<ChatMessage> it = foreignMessageList.iterator();
					while(it.hasNext()){
						ChatMessage mes = it.next();
						messageList.add(mes);
					}
				}
			}
		}
		return messageList;
	}
	
	
	

	public void setMessageList(List<ChatMessage> messageList) {
		this.messageList = messageList;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getTranslatorName() {
		return translatorName;
	}

	public void setTranslatorName(String translatorName) {
		this.translatorName = translatorName;
	}

	public String getTranslatorPhoto() {
		return translatorPhoto;
	}

	public void setTranslatorPhoto(String translatorPhoto) {
		this.translatorPhoto = translatorPhoto;
	}

	public String getTranslatorCallId() {
		return translatorCallId;
	}

	public void setTranslatorCallId(String translatorCallId) {
		this.translatorCallId = translatorCallId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getChatCost() {
		return chatCost;
	}

	public void setChatCost(String chatCost) {
		this.chatCost = chatCost;
	}

	public String getCallCost() {
		return callCost;
	}

	public void setCallCost(String callCost) {
		this.callCost = callCost;
	}

	public String getEnjoyCost() {
		return enjoyCost;
	}

	public void setEnjoyCost(String enjoyCost) {
		this.enjoyCost = enjoyCost;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public Member getTranslator() {
		return translator;
	}

	public void setTranslator(Member translator) {
		this.translator = translator;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getChatData(){
		return Utils.getData(this.startTime);
	}
	
	public String getChatTime(){
		// Example: a start of 1000 and an end of 91000 give 90000 ms, and integer division by 1000
		// gives 90 seconds for Utils.secToTime. Any fraction of a second is dropped.
		return Utils.secToTime((int)(this.endTime - this.startTime)/1000);
	}
	
}
