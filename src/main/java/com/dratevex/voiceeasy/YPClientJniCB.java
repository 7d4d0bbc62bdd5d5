/*
 * Callback interface for the native GarteVikSDK code, implemented by the object handed to
 * YPClientJni.connectCmd. Several names pair with commands in YPClientJni, such as signInCB with
 * signInCmd, onOrderCloseRsp with closeOrderRequest and onUserStatusRsp with userStatus. Others
 * carry heartbeats, new, competed or closed orders, incoming calls and messages, and reconnect
 * notices. Every parameter is a primitive, a String or an array of these, so implementations
 * receive no shared model objects.
 */
package com.dratevex.voiceeasy;

public interface YPClientJniCB
{
  public abstract void heartBeatCB(int time);
  
  public abstract void signInCB(int result, String obj);

  public abstract void signOutCB(int result, String obj);

  public abstract void reSignInCB(String fromUserId);
  
  /**
   * Order data arrives as three String arrays (ids, expire times, reject counts) plus a single
   * partnerId and userStatus for the whole report; values such as expire times come as text and
   * must be parsed before use as numbers.
   */
  public abstract void partnetStatusCB(int result, String partnerId,
			String[] orderIds, String[] expireTimes, String[] reJectCounts, int userStatus);

  public abstract void videoCallCB(String sipNumber, String orderId,int userType);
  
  public abstract void callTerminateCB(String sipNumber);
  
  public abstract void callAstStatCB(String orderId,int status);
  
  /**
   * Query results come column by column, one array per field with priority as an array of byte
   * arrays, while msgType, the time range and type_id apply to the whole reply.
   */
  public abstract void onQueryMsgRsp(String[] msgId, String[] from_id, String[] to_id,
			String[] content, byte[][] priority, int msgType, String startTime, String endTime,
			int type_id);
  
  public abstract void onChangeRoleTypeRsp(int result, int role_type, String message);
  
  public abstract void onOfficeStateChangeRsp(int level, int agent_id,
			int agent_type, String nickname);
  
	public abstract void onOrderStatusRsp(int user_level, String fromUserId,
			String orderId, String JsonString,int orderId2, String tel, String name,
			String address, String desc, int timeStamp);
  
	public abstract void onNewOrder(String order_id, String order_type, String user_id,
			String address, String tel, String desc, String travel_time,
			String return_time, String exp_company,
			int status, int priority);
	
	public abstract void onOrderCreate(int result, int ret,
			String order_id, String message);
	
	public abstract void onOrderCloseRsp(int ret_code,String order_id,String message);
	
	public abstract void callCancelCB(int ret_code,String message);
	
	public abstract void roomDistributeCB(int result, String msg, String order_id,
			String user_id, String nickname,String sipnumber,String userRole);
	
	public abstract void onOrderCompeteRspCode(int ret_code,String order_id,String message);
	
	public abstract void roomReadyCB();
	
	public abstract void onOrderIsCompeted(String orderId, String userId,String orderType,String orderRole,String customerName,String customerPhone);
	
	public abstract void onOrderClosed(String order_id, String reason);
	
	public abstract void onAppInsufficientFunds(String user_name, int code);
	
	public abstract void onAppSystemNotify(String user_name, int code);
	
	public abstract void onTranslatorNumberRsp(String extension,int userLevel);
	
	/**
	 * Content arrives as raw bytes, so the implementation picks the charset when turning it into
	 * text.
	 */
	public abstract void onReceiveMessage(String fromId, String toId, byte[] content);
	
	public abstract void onSendMessageRsp(String msgId, String toId, int result, String errorString,
			int type_id);
	
	public abstract void onReconnect(int len);
	
	public abstract void onUserStatusRsp(String orderId, int code,String context,int timestamp);
	
	public abstract void onCalleeNotify(String orderId, String userId,String orderType,String name,String sipNumber,String sex,String phone,String tel);	
}
