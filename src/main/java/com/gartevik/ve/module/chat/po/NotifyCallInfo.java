/*
 * Holds the values of one call notification, such as user, room, device token, callee, the
 * language pair, mode and parent id. It is plain Serializable data, not an ORMLite table. It can
 * be built empty and filled through setters, or filled at once by the eight-argument constructor.
 */
package com.gartevik.ve.module.chat.po;

import java.io.Serializable;

public class NotifyCallInfo implements Serializable {
	

    private static final long serialVersionUID = 1043414623412196056L;

	private String userId;
	
	private String roomIP;
	
	private String device_token;
	
	private String callee_id;
	
	private String srcLang;
	
	private String dstLang;
	
	private String callMode;
	
	private String parentCdrId;

	/**
	 * Leaves every field null until a setter assigns it.
	 */
	public NotifyCallInfo(){
	    
	}
	
	/**
	 * The parameters follow the field order. All eight are Strings, so the compiler does not catch
	 * two arguments given in the wrong order.
	 */
	public NotifyCallInfo(String userId, String roomIP, String device_token,
				String callee_id, String srcLang, String dstLang, String callMode,
				String parentCdrId) {
			super();
			this.userId = userId;
			this.roomIP = roomIP;
			this.device_token = device_token;
			this.callee_id = callee_id;
			this.srcLang = srcLang;
			this.dstLang = dstLang;
			this.callMode = callMode;
			this.parentCdrId = parentCdrId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRoomIP() {
		return roomIP;
	}

	public void setRoomIP(String roomIP) {
		this.roomIP = roomIP;
	}

	public String getDevice_token() {
		return device_token;
	}

	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}

	public String getCallee_id() {
		return callee_id;
	}

	public void setCallee_id(String callee_id) {
		this.callee_id = callee_id;
	}

	public String getSrcLang() {
		return srcLang;
	}

	public void setSrcLang(String srcLang) {
		this.srcLang = srcLang;
	}

	public String getDstLang() {
		return dstLang;
	}

	public void setDstLang(String dstLang) {
		this.dstLang = dstLang;
	}

	public String getCallMode() {
		return callMode;
	}

	public void setCallMode(String callMode) {
		this.callMode = callMode;
	}

	public String getParentCdrId() {
		return parentCdrId;
	}

	public void setParentCdrId(String parentCdrId) {
		this.parentCdrId = parentCdrId;
	}
	

}
