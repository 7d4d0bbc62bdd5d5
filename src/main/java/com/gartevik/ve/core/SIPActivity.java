/*
 * Base activity that connects a screen to the VoiceCore singleton. On create it builds two
 * forwarding listeners, a Handler on the creating thread's Looper, and a SIPReceiveHandler that is
 * given that Handler. It then registers itself as the service listener and the two forwarders as
 * the YP and VE listeners, all under the runtime class's simple name. Each YP and VE callback is
 * passed unchanged to sipHandler. Messages that reach the Handler go back to
 * sipHandler.handleUIMessage with the activity as both listener types. onResume registers again,
 * and onDestroy removes all three listeners and any pending messages.
 */
package com.gartevik.ve.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.gartevik.ve.service.ISIPService;

import java.lang.ref.WeakReference;

public class SIPActivity extends FragmentActivity implements
		VoiceCore.ServiceStateListener, VoiceCore.YPStateListener, VoiceCore.VEStateListener{
	public static final String TAG = SIPActivity.class.getSimpleName();

	/**
	 * Built in onCreate around handler; every forwarded callback and every handled message passes
	 * through it.
	 */
	private SIPReceiveHandler sipHandler;
	private MyHandler handler;
	/**
	 * 与语音服务器交互中心
	 */
	public VoiceCore voiceCore;
	/**
	 * Built once by initYPlisterner and registered in place of the activity, so VoiceCore's YP
	 * callbacks reach sipHandler rather than this class's own YP methods.
	 */
	private VoiceCore.YPStateListener ypCallback;
	/**
	 * Built once by initVElisterner and registered as the VE listener, so VE events go to
	 * sipHandler in the same way.
	 */
	private VoiceCore.VEStateListener veCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both forwarders must exist before the put calls below, or null listeners would be
		// registered; they read sipHandler only when a callback fires, so it may be assigned after
		// them.
		initVElisterner();
		initYPlisterner();
		// Looper.myLooper() returns the looper of the thread running onCreate, which is Android's
		// main thread, so handleMessage runs there.
		handler = new MyHandler(this, Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A cleared weak reference means the activity has been collected, and the message
				// is then dropped.
				SIPActivity activity = getListenerReference().get();
				if (activity == null) {
					return;
				} else {
					// The activity is passed as both the VE and the YP listener, so the message
					// ends in its own overridable callback methods, not in the forwarders.
					activity.handleUIMessage(msg,activity,activity);
				}
			}
		};
		// Assigned after the forwarders exist but before any registration, which is the point from
		// which callbacks can arrive.
		sipHandler = new SIPReceiveHandler(handler);
		voiceCore=VoiceCore.getInstance();
		// Registered here as well as on resume, so the reply to a request the screen sends while
		// it is created is not lost.
		voiceCore.putServiceListener(getClass().getSimpleName(), this);
		voiceCore.putYPListener(getClass().getSimpleName(), ypCallback);
		voiceCore.putVEListener(getClass().getSimpleName(), veCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keys and listener objects are the same as in onCreate, because the forwarders are
		// built only once.
		if (null != voiceCore) {
			voiceCore.putServiceListener(getClass().getSimpleName(), this);
			voiceCore.putYPListener(getClass().getSimpleName(), ypCallback);
			voiceCore.putVEListener(getClass().getSimpleName(), veCallback);
		}
	}

	@Override
	protected void onDestroy() {
		// Removal uses the same simple-name keys as registration and happens before
		// super.onDestroy.
		if (null != voiceCore) {
			voiceCore.removeServiceListener(getClass().getSimpleName());
			voiceCore.removeYPListener(getClass().getSimpleName());
			voiceCore.removeVEListener(getClass().getSimpleName());
		}
		if (null != handler) {
			// A null token removes every pending callback and message, so none is delivered after
			// destroy.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Hands the message on; the handler in onCreate supplies the activity for both listener
	 * arguments.
	 */
	private void handleUIMessage(Message msg,VoiceCore.VEStateListener veListener,VoiceCore.YPStateListener ypListener) {
		sipHandler.handleUIMessage(msg, veListener, ypListener);
	}

	/**
	 * The VE methods on the activity do nothing here; the activity is what handleUIMessage
	 * receives as the VE listener, so overriding them in a subclass sets what runs for VE
	 * messages.
	 */
	public void onRegState(int accountid, int code, int flg, String reason) {

	}

	public void onIncomingCall(int accountid, int callId, String remote){

	}

	public void onCallState(int callId, int state) {

	}

	public void on_log(String log, int len){

	}

	/**
	 * Holds the activity only through a WeakReference, which handleMessage checks before each use.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<SIPActivity> mListenerReference;

		/**
		 * The looper passed in decides which thread handleMessage runs on.
		 */
		public MyHandler(SIPActivity activity, Looper looper) {
			super(looper);
			mListenerReference = new WeakReference<SIPActivity>(activity);
		}

		public WeakReference<SIPActivity> getListenerReference() {
			return mListenerReference;
		}
	}

	/**
	 * Service-state callbacks are registered with the activity itself, not through a forwarder, so
	 * they bypass sipHandler; here they do nothing.
	 */
	@Override
	public void onServiceConnected(ISIPService service) {
		
	}

	@Override
	public void onServiceDisconnected() {
		
	}

	/**
	 * The YP methods below are empty; VoiceCore is given ypCallback, not the activity, as its YP
	 * listener, and the activity appears as a YP listener only in the handleUIMessage call.
	 */
	@Override
	public void heartBeatCB(int timeStamp) {
		
	}

	@Override
	public void signInCB(int errCode, String errMsg) {
		
	}

	@Override
	public void signOutCB(int errCode, String errMsg) {
		
		
	}

	@Override
	public void reSignInCB(String userId) {
		
		
	}

	@Override
	public void roomDistributeCB(int rspCode, String rspMsg, String userId,
			String roomIP, String cdrId, String recordPath, String parentCdrId) {
		
		
	}

	@Override
	public void calleeNotifyCB(String userId, String roomIP,
			String device_token, String callee_id, String srcLang,
			String dstLang, String callMode, String parentCdrId) {
		
		
	}

	@Override
	public void roomReadyCB() {
		
		
	}

	@Override
	public void partnetStatusCB(int errCode, String errMsg,
			String[] partnerId, String[] onlineStatus, String[] callStatus,
			int partnerCnt) {
		
		
	}

	@Override
	public void callTerminateCB(String userId) {
		
		
	}

	@Override
	public void callCancelCB(int rspCode, String rspMsg) {


	}

	@Override
	public void callAstStatCB(String userId, int userStatus) {

		
	}

	@Override
	public void videoCallCB(String userId, String partnerId, int result) {
		
		
	}

	@Override
	public void orderCreateCB(int rspCode, int partnersCount, String rspMsg,String order_id) {
		
		
	}

	@Override
	public void orderCompeteRspCodeCB(int rspCode, String sessionID,
			String rspMsg) {
		
		
	}

	@Override
	public void newOrderCB(String userID, String OrderId, String mbName,
			String mbImage, String srcLang, String dstLang, String nativeLan,
			String secLan, String nationality, int gender, int grade) {
		
		
	}

	@Override
	public void orderIsCompetedCB(String orderID, String mbName,
			String mbImage, String sessionID, String userId, String mbVeSysID) {
		
		
	}

	@Override
	public void receiveMessageCB(String msg, String msgType, String msgID) {
		
		
	}

	@Override
	public void orderCloseRspCB(String OrderId, int rspCode, String rspMsg) {
		
		
	}

	@Override
	public void orderClosedCB(String order_id, String reason) {
		
		
	}

	@Override
	public void sendMessageRspCB(String sessionID, String messageID,
			int sequence, String msg, int rspCode) {
		
		
	}

	@Override
	public void translatorNumberRspCB(String rsp_msg, int partners_count) {
		
		
	}

	@Override
	public void officeStateChangeRspCB(int status, int grade, int rspCode,
			String rsp_msg) {
		
		
	}

	@Override
	public void changeRoleTypeRspCB(int role_type, int rspCode, String rsp_msg) {
		
		
	}

	@Override
	public void appSystemNotifyCB(String message, int send_time) {

	}

	@Override
	public void appInsufficientFundsCB(String order_id, int left_time) {

	}

	/**
	 * This empty reconnectCB is separate from ypCallback's reconnectCB, which forwards to
	 * sipHandler.
	 */
	@Override
	public void reconnectCB(int type) {

	}

	@Override
	public void userStatusRspCB(String userId, int status, String msg, int rspCode) {

	}

	@Override
	public void orderStatusRspCB(int status, String partner_id,
			String partner_ve_sys_id, String partner_name,
			int partner_device_type, String partner_device_id,
			String session_id, String partner_image, String msg,
			int rspCode) {

	}

	@Override
	public void queryMsgRspCB(String[] sender, String[] send_time, String[] message_id,
			String[] message_type, String[] message, int msgCnt,
			String last_msgid, String errMsg, int errCode) {

	}
	
	
	/**
	 * ypCallback:YP回调，均转发给sipHandler处理
	 */
	public void initYPlisterner() {
		// The null check makes repeated calls keep the first forwarder, so onCreate and onResume
		// register the same object.
		if (ypCallback == null) {
			// Each method of this forwarder passes its arguments unchanged to the same-named
			// method on sipHandler, with no filtering and no change of thread.
			ypCallback = new VoiceCore.YPStateListener() {
				
				@Override
				public void changeRoleTypeRspCB(int role_type, int rspCode, String rsp_msg) {
					sipHandler.changeRoleTypeRspCB(role_type, rspCode, rsp_msg);
				}
				
				@Override
				public void officeStateChangeRspCB(int status, int grade, int rspCode,
						String rsp_msg) {
					sipHandler.officeStateChangeRspCB(status, grade, rspCode, rsp_msg);
				}
				
				@Override
				public void translatorNumberRspCB(String rsp_msg,
						int partners_count) {
					sipHandler.translatorNumberRspCB(rsp_msg, partners_count);
				}
				
				@Override
				public void signOutCB(int errCode, String errMsg) {
					sipHandler.signOutCB(errCode, errMsg);
				}
				
				@Override
				public void signInCB(int errCode, String errMsg) {
					sipHandler.signInCB(errCode, errMsg);
				}
				
				@Override
				public void sendMessageRspCB(String sessionID,
						String messageID, int sequence, String msg, int rspCode) {
					sipHandler.sendMessageRspCB(sessionID, messageID, sequence, msg, rspCode);
				}
				
				@Override
				public void roomReadyCB() {
					sipHandler.roomReadyCB();
				}
				
				@Override
				public void roomDistributeCB(int rspCode, String rspMsg,
						String userId, String roomIP, String cdrId,
						String recordPath, String parentCdrId) {
					sipHandler.roomDistributeCB(rspCode, rspMsg, userId, roomIP, cdrId, recordPath, parentCdrId);
				}
				
				@Override
				public void reconnectCB(int type) {
					sipHandler.reconnectCB(type);
				}
				
				@Override
				public void reSignInCB(String userId) {
					sipHandler.reSignInCB(userId);
				}
				
				@Override
				public void receiveMessageCB(String msg1, String msgType,
						String msgID) {
					sipHandler.receiveMessageCB(msg1, msgType, msgID);
				}
				
				@Override
				public void queryMsgRspCB(String[] sender, String[] send_time, String[] message_id,
						String[] message_type, String[] message, int msgCnt,
						String last_msgid, String errMsg, int errCode) {
					// The arrays are forwarded as the same references, not as copies.
					sipHandler.queryMsgRspCB(sender, send_time, message_id, message_type, message, msgCnt, last_msgid, errMsg, errCode);
				}
				
				@Override
				public void partnetStatusCB(int errCode, String errMsg,
						String[] partnerId, String[] onlineStatus,
						String[] callStatus, int partnerCnt) {
					sipHandler.partnetStatusCB(errCode, errMsg, partnerId, onlineStatus, callStatus, partnerCnt);
				}
				
				@Override
				public void orderStatusRspCB(int status, String partner_id,
						String partner_ve_sys_id, String partner_name,
						int partner_device_type, String partner_device_id,
						String session_id, String partner_image, String msg,
						int rspCode) {
					sipHandler.orderStatusRspCB(status, partner_id, partner_ve_sys_id, partner_name, partner_device_type, partner_device_id, session_id, partner_image, msg, rspCode);
				}
				
				@Override
				public void orderIsCompetedCB(String orderID, String mbName,
						String mbImage, String sessionID, String userId, String mbVeSysID) {
					sipHandler.orderIsCompetedCB(orderID, mbName, mbImage, sessionID, userId, mbVeSysID);
				}
				
				@Override
				public void orderCreateCB(int rspCode, int partnersCount, String rspMsg, String order_id) {
					sipHandler.orderCreateCB(rspCode, partnersCount, rspMsg, order_id);
				}
				
				@Override
				public void orderCompeteRspCodeCB(int rspCode, String sessionID,
						String rspMsg) {
					sipHandler.orderCompeteRspCodeCB(rspCode, sessionID, rspMsg);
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
				public void newOrderCB(String userID, String OrderId, String mbName,
						String mbImage, String srcLang, String dstLang,
						String nativeLan, String secLan, String nationality, int gender, int grade) {
					sipHandler.newOrderCB(userID, OrderId, mbName, mbImage, srcLang, dstLang, nativeLan, secLan, nationality, gender, grade);
				}
				
				@Override
				public void heartBeatCB(int timeStamp) {
					// Heartbeats are forwarded like the rest of the callbacks, and the timestamp
					// is not checked here.
					sipHandler.heartBeatCB(timeStamp);
				}
				
				@Override
				public void calleeNotifyCB(String userId, String roomIP,
						String device_token, String callee_id, String srcLang,
						String dstLang, String callMode, String parentCdrId) {
					sipHandler.calleeNotifyCB(userId, roomIP, device_token, callee_id, srcLang, dstLang, callMode, parentCdrId);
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
				public void appSystemNotifyCB(String message, int send_time) {
					sipHandler.appSystemNotifyCB(message, send_time);
				}

				@Override
				public void appInsufficientFundsCB(String order_id, int left_time) {
					sipHandler.appInsufficientFundsCB(order_id, left_time);
				}

				@Override
				public void userStatusRspCB(String userId, int status, String msg, int rspCode) {
					sipHandler.userStatusRspCB(userId, status, msg, rspCode);
				}
			};
		}
	}
	
	/**
	 * veCallback:语音通道相关回调，均转发给sipHandler处理
	 */
	public void initVElisterner() {
		// Uses the same build-once pattern as initYPlisterner and is the first call in onCreate.
		if (veCallback == null) {
			veCallback = new VoiceCore.VEStateListener() {

				@Override
				public void onRegState(int accountid, int code, int flg, String reason){
					// The four VE callbacks go to sipHandler unchanged; the activity's own VE
					// methods are not called from here.
					sipHandler.onRegState(accountid, code, flg, reason);
				}

				@Override
				public void onIncomingCall(int accountid, int callId, String remote){
					sipHandler.onIncomingCall(accountid, callId, remote);
				}

				@Override
				public void onCallState(int callId, int state){
					sipHandler.onCallState(callId, state);
				}
				
				@Override
				public void on_log(String log, int len) {
					// The log text and its length arrive as separate arguments and are forwarded
					// as they are.
					sipHandler.on_log(log, len);
				}
			};
		}
	}

}
