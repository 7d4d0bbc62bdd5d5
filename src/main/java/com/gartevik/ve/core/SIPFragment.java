/*
 * Base fragment for screens that react to VoiceCore's VE, YP and service callbacks. Every callback
 * method is implemented here with an empty body, so a subclass overrides only the ones it needs.
 * onCreate builds two forwarding listeners, ypCallback and veCallback, which pass each call
 * unchanged to sipHandler. sipHandler is built around a Handler on the creating thread's looper.
 * That Handler sends each message it handles back to sipHandler.handleUIMessage, with this
 * fragment as both the VE and YP target. The listeners are added to the VoiceCore singleton in
 * onCreate and onResume and removed in onDestroy, all keyed by the runtime subclass's simple name.
 */
package com.gartevik.ve.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.gartevik.ve.service.ISIPService;

import java.lang.ref.WeakReference;

public abstract class SIPFragment extends Fragment implements VoiceCore.VEStateListener, VoiceCore.YPStateListener, VoiceCore.ServiceStateListener {
	public static final String TAG = SIPFragment.class.getSimpleName(); 

	/**
	 * Stays null until onCreate fetches the singleton, which is why onResume and onDestroy check
	 * it before using it.
	 */
	public VoiceCore voiceCore;
	/**
	 * Created in onCreate on the looper of the thread that runs onCreate, and emptied of pending
	 * messages in onDestroy.
	 */
	private MyHandler handler;
	private VoiceCore.VEStateListener veCallback;
	private VoiceCore.YPStateListener ypCallback;
	/**
	 * Built in onCreate from handler and shared by both forwarding listeners, which read this
	 * field on every call instead of holding their own copy.
	 */
	private SIPReceiveHandler sipHandler;

	/**
	 * Handler that keeps only a weak reference to the fragment; handleMessage in onCreate checks
	 * that reference before dispatching anything.
	 */
	private static class MyHandler extends Handler {  
        private final WeakReference<SIPFragment> mListenerReference;  
        public MyHandler(SIPFragment baseFragment , Looper looper) {  
            super(looper);  
            mListenerReference = new WeakReference<SIPFragment>(baseFragment);  
        }  

        public WeakReference<SIPFragment> getListenerReference() {
			return mListenerReference;
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both listener objects are built before sipHandler exists. This works only because their
		// methods read the sipHandler field when called, and nothing registers them with VoiceCore
		// until the end of onCreate, after it has been assigned.
		initVElisterner();
		initYPlisterner();
		
		// Looper.myLooper() ties message handling to the thread calling onCreate, so work routed
		// through this handler runs there rather than on the thread that delivered the callback.
		handler = new MyHandler(this , Looper.myLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// If the weak reference has been cleared, the message is dropped without being
				// handled.
				SIPFragment baseFragment = getListenerReference().get();
				if(null != baseFragment){
					// The fragment is passed in both listener slots, so handled messages go to
					// this class's overridable callback methods and not to ypCallback or
					// veCallback.
					handleUIMessage(msg, SIPFragment.this, SIPFragment.this);
				}
			}
		};
		sipHandler = new SIPReceiveHandler(handler);
		voiceCore = VoiceCore.getInstance();
		// Registered here as well as on resume, so the reply to a request the fragment sends while
		// its view is created is not lost.
		voiceCore.putServiceListener(getClass().getSimpleName(), this);
		voiceCore.putYPListener(getClass().getSimpleName(), ypCallback);
		voiceCore.putVEListener(getClass().getSimpleName(), veCallback);
	}

	/**
	 * Thin wrapper that lets the anonymous handler reach the private sipHandler with both target
	 * listeners.
	 */
	private void handleUIMessage(Message msg, VoiceCore.VEStateListener veListener, VoiceCore.YPStateListener ypListener) {
		sipHandler.handleUIMessage(msg, veListener, ypListener);
	}

	/**
	 * Registers the same three objects under the same keys as onCreate, so a screen that comes
	 * back to the foreground is registered again.
	 */
	public void onResume() {
		super.onResume();
		if(null != voiceCore){
			voiceCore.putServiceListener(getClass().getSimpleName(), this);
			voiceCore.putYPListener(getClass().getSimpleName(), ypCallback );
			voiceCore.putVEListener(getClass().getSimpleName(), veCallback );
		}
	};

	/**
	 * Unregistering happens before super.onDestroy, so VoiceCore stops calling in before the
	 * fragment is torn down.
	 */
	public void onDestroy() {
		if(null != voiceCore){
			voiceCore.removeServiceListener(getClass().getSimpleName());
			voiceCore.removeYPListener(getClass().getSimpleName());
			voiceCore.removeVEListener(getClass().getSimpleName());
		}
		// A null token removes every pending callback and message, so nothing queued before
		// destruction reaches the fragment's methods afterwards.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Builds the listener only once, because the null check makes repeated calls do nothing. Each
	 * of its methods passes its arguments unchanged, in the same order, to the sipHandler method
	 * with the same name, and returns nothing of its own.
	 */
	public void initYPlisterner() {
		if(null == ypCallback){
			ypCallback = new VoiceCore.YPStateListener(){
				@Override
				public void heartBeatCB(int timeStamp) {
					sipHandler.heartBeatCB(timeStamp);
				}

				@Override
				public void signInCB(int errCode, String errMsg) {
					sipHandler.signInCB(errCode,errMsg);
				}

				@Override
				public void signOutCB(int errCode, String errMsg) {
					sipHandler.signOutCB(errCode,errMsg);
				}

				@Override
				public void reSignInCB(String userId) {
					sipHandler.reSignInCB(userId);
				}

				@Override
				public void roomDistributeCB(int rspCode, String rspMsg,
											 String userId, String roomIP, String cdrId, String recordPath,
											 String parentCdrId) {
					sipHandler.roomDistributeCB(rspCode, rspMsg, userId, roomIP, cdrId, recordPath, parentCdrId);
				}

				@Override
				public void calleeNotifyCB(String userId, String roomIP, String device_token,
										   String callee_id, String srcLang, String dstLang, String callMode, String parentCdrId) {
					sipHandler.calleeNotifyCB(userId, roomIP, device_token, callee_id, srcLang, dstLang, callMode, parentCdrId);
				}

				@Override
				public void roomReadyCB() {
					sipHandler.roomReadyCB();
				}

				@Override
				public void partnetStatusCB(int errCode, String errMsg,
											String[] partnerId, String[] onlineStatus, String[] callStatus,
											int partnerCnt) {
					// All three arrays and partnerCnt are passed on as received; this class does
					// not check the count against the array lengths.
					sipHandler.partnetStatusCB(errCode, errMsg, partnerId, onlineStatus, callStatus, partnerCnt);

				}

				@Override
				public void callTerminateCB(String userId) {
					sipHandler.callTerminateCB(userId);
				}

				@Override
				public void callCancelCB(int rspCode, String rspMsg) {
					sipHandler.callCancelCB(rspCode, rspMsg);
				}

				@Override
				public void callAstStatCB(String userId, int userStatus) {
					sipHandler.callAstStatCB(userId, userStatus);
				}

				@Override
				public void videoCallCB(String userId, String partnerId, int result) {
					sipHandler.videoCallCB(userId, partnerId, result);
				}

				@Override
				public void orderCreateCB(final int rspCode, final int partnersCount,
										  final String rspMsg, final String order_id) {
					sipHandler.orderCreateCB(rspCode, partnersCount, rspMsg, order_id);
				}

				@Override
				public void orderCompeteRspCodeCB(int rspCode, String sessionID,
												  String rspMsg) {
					sipHandler.orderCompeteRspCodeCB(rspCode, sessionID, rspMsg);

				}

				@Override
				public void newOrderCB(String userID, String OrderId,
									   String mbName, String mbImage, String srcLang, String dstLang,
									   String nativeLan, String secLan, String nationality, int gender, int grade) {
					sipHandler.newOrderCB(userID, OrderId, mbName, mbImage, srcLang, dstLang, nativeLan, secLan, nationality, gender, grade);
				}

				@Override
				public void orderIsCompetedCB(String orderID, String mbName, String mbImage, String sessionID, String userId, String mbVeSysID) {
					sipHandler.orderIsCompetedCB(orderID, mbName, mbImage, sessionID, userId, mbVeSysID);
				}

				@Override
				public void receiveMessageCB(String msg1, String msgType, String msgID) {
					sipHandler.receiveMessageCB(msg1, msgType, msgID);

				}

				@Override
				public void orderCloseRspCB(String OrderId, int rspCode, String rspMsg) {
					sipHandler.orderCloseRspCB(OrderId, rspCode, rspMsg);
				}

				@Override
				public void orderClosedCB(String order_id, String reason) {
					sipHandler.orderClosedCB(order_id, reason);
				}

				@Override
				public void sendMessageRspCB(String sessionID, String messageID, int sequence, String msg1, int rspCode) {
					sipHandler.sendMessageRspCB(sessionID, messageID, sequence, msg1, rspCode);

				}

				@Override
				public void translatorNumberRspCB(String rsp_msg, int partners_count) {
					sipHandler.translatorNumberRspCB(rsp_msg, partners_count);
				}

				@Override
				public void officeStateChangeRspCB(int status, int grade, int rspCode, String rsp_msg) {
					sipHandler.officeStateChangeRspCB(status, grade, rspCode, rsp_msg);
				}

				@Override
				public void changeRoleTypeRspCB(int role_type, int rspCode, String rsp_msg) {
					sipHandler.changeRoleTypeRspCB(role_type, rspCode, rsp_msg);
				}

				@Override
				public void appSystemNotifyCB(String message, int send_time) {
					sipHandler.appSystemNotifyCB(message, send_time);
				}

				@Override
				public void appInsufficientFundsCB(String order_id, int left_time) {
					sipHandler.appInsufficientFundsCB(order_id, left_time);
				}

				@Override
				public void reconnectCB(int type) {
					sipHandler.reconnectCB(type);
				}

				@Override
				public void userStatusRspCB(String userId, int status, String msg,
											int rspCode) {
					sipHandler.userStatusRspCB(userId, status, msg, rspCode);
				}

				@Override
				public void orderStatusRspCB(int status, String partner_id,
											 String partner_ve_sys_id, String partner_name,
											 int partner_device_type, String partner_device_id, String session_id,
											 String partner_image, String msg, int rspCode) {
					sipHandler.orderStatusRspCB(status, partner_id, partner_ve_sys_id, partner_name, partner_device_type, partner_device_id, session_id,
							partner_image, msg, rspCode);
				}

				@Override
				public void queryMsgRspCB(String[] sender, String[] send_time,
										  String[] message_id, String[] message_type, String[] message,
										  int msgCnt, String last_msgid, String errMsg, int errCode) {
					// msgCnt and the five parallel arrays are forwarded without any check on their
					// lengths.
					sipHandler.queryMsgRspCB(sender, send_time, message_id, message_type, message, msgCnt, last_msgid, errMsg, errCode);
				}
				
			};
		}
	}

	/**
	 * Same one-time construction as initYPlisterner, covering the four VE engine callbacks.
	 */
	public void initVElisterner() {
		if(null == veCallback ){
			veCallback = new VoiceCore.VEStateListener(){
				@Override
				public void onRegState(final int accountid, final int stateCode, final int format,final String
						reason) {
					sipHandler.onRegState(accountid, stateCode, format, reason);
				}

				@Override
				public void onIncomingCall(final int accountid,final int callId,final String remoteid) {
					sipHandler.onIncomingCall(accountid, callId, remoteid);

				}

				@Override
				public void onCallState(final int callId, final int voice_code) {
					sipHandler.onCallState(callId, voice_code);
				}

				@Override
				public void on_log(String log,int len) {
					// Log lines follow the same path as the other VE callbacks rather than being
					// handled here.
					sipHandler.on_log(log, len);
				}
				
			};
		}
	}

	/**
	 * The default VE callbacks do nothing. They are reached when handleUIMessage receives this
	 * fragment as the VE target, and a subclass overrides them to react.
	 */
	@Override
	public void onRegState(int accountid, int stateCode, int format,
			String reason) {

	}

	@Override
	public void onIncomingCall(int accountid, int callId, String remoteid) {
	}

	@Override
	public void onCallState(int callId, int voice_code) {

	}

	@Override
	public void on_log(String log,int len) {

	}
	
	/**
	 * Service connection hooks for the fragment, which onCreate and onResume register as the
	 * service listener. They are empty by default.
	 */
	public void onServiceConnected(ISIPService mISIPService){}

	public void onServiceDisconnected(){}

	/**
	 * The default YP callbacks do nothing either. They are reached through handleUIMessage with
	 * this fragment as the YP target, not directly from VoiceCore.
	 */
	@Override
	public void heartBeatCB(int timeStamp){
	}

	@Override
	public void signInCB(int errCode, String errMsg){
	}

	@Override
	public void signOutCB(int errCode, String errMsg){
	}

	@Override
	public void reSignInCB(String userId){

	}

	@Override
	public void partnetStatusCB(int errCode, String errMsg,
			String[] partnerId, String[] onlineStatus, String[] callStatus,
			int partnerCnt){

	}

	@Override
	public void roomDistributeCB(int rspCode, String rspMsg, String userId,
			String roomIP, String cdrId, String recordPath,
			String parentCdrId){

	}

	@Override
	public void calleeNotifyCB(String userId, String roomIP, String device_token,
			String callee_id, String srcLang, String dstLang, String callMode, String parentCdrId){

	}

	@Override
	public void roomReadyCB(){

	}

	@Override
	public void callCancelCB(int rspCode, String rspMsg){

	}

	@Override
	public void callTerminateCB(String userId){

	}

	@Override
	public void callAstStatCB(String userId, int userStatus){

	}

	@Override
	public void videoCallCB(String userId, String partnerId, int result){

	}

	@Override
	public void orderCreateCB(int rspCode, int partnersCount, String rspMsg,
			String order_id){

	}

	@Override
	public void orderCompeteRspCodeCB(int rspCode, String sessionID,
			String rspMsg){

	}

	@Override
	public void newOrderCB(String userID, String OrderId, String mbName,
			String mbImage, String srcLang, String dstLang, String nativeLan,
			String secLan, String nationality,int gender,int grade){

	}

	@Override
	public void orderIsCompetedCB(String orderID, String mbName, String mbImage,
			String sessionID, String userId, String mbVeSysID){

	}

	@Override
	public void receiveMessageCB(String msg1, String msgType, String msgID){

	}

	@Override
	public void orderCloseRspCB(String OrderId, int rspCode, String rspMsg){

	}

	@Override
	public void orderClosedCB(String order_id, String reason){

	}

	@Override
	public void sendMessageRspCB(String sessionID, String messageID, int sequence,
			String msg1, int rspCode){

	}

	@Override
	public void translatorNumberRspCB(String rsp_msg, int partners_count){

	}

	@Override
	public void officeStateChangeRspCB(int status, int grade, int rspCode, String rsp_msg){

	}


	public void changeRoleTypeRspCB(int role_type, int rspCode, String rsp_msg){

	}

	public void appSystemNotifyCB(String message, int send_time){

	}

	public void appInsufficientFundsCB(String order_id, int left_time){

	}

	public void reconnectCB(int type){

	}

	@Override
	public void userStatusRspCB(String userId, int status, String msg, int rspCode){

	}

	@Override
	public void orderStatusRspCB(int status, String partner_id,
			String partner_ve_sys_id, String partner_name,
			int partner_device_type, String partner_device_id,
			String session_id, String partner_image, String msg, int rspCode){

	}

	/**
	 * The last default; a subclass that overrides it receives the message arrays exactly as
	 * sipHandler hands them over.
	 */
	@Override
	public void queryMsgRspCB(String[] sender, String[] send_time,
			String[] message_id, String[] message_type, String[] message,
			int msgCnt, String last_msgid, String errMsg, int errCode){

	}

}
