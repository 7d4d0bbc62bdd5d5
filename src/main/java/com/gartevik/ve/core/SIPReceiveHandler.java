/*
 * Relays call and platform events from two SDK listener interfaces to a Handler, then turns them
 * back into listener calls on the Handler's side. Each callback packs its arguments into a Bundle
 * under fixed string keys, tags the Message with an event code in msg.what, and sends it through
 * the Handler given to the constructor. Each handleUIMessage overload takes such a Message, reads
 * the same keys back by code, and forwards them to whichever listener is passed in, skipping the
 * call if that listener is null. The keys and codes written by a callback must match the keys and
 * codes read in both overloads, or the receiver gets defaults instead of the data.
 */
package com.gartevik.ve.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * One object serves both listener roles, and both roles share the one Handler and one space of
 * event codes, so a Message from either SDK can be decoded by the same switch.
 */
public class SIPReceiveHandler implements  VESIPEventListener, YPSIPEventListener{

	
	private final static String TAG = SIPReceiveHandler.class.getName();
	
	private Context context;	
	
	/**
	 * Target of every callback's Message. When it is null, every callback returns without doing
	 * anything, so events are dropped rather than failing.
	 */
	private Handler handler;

	/**
	 * 构造函数
	 * @param handler
	 */
	public SIPReceiveHandler(Handler handler) {		
		// Accepts null. Each callback checks for null before use, so passing null turns the whole
		// relay into a no-op.
		this.handler = handler;
	}
	
	/**界面操作后返回*/
	//ve sdk
	private final static int ON_CALL_STATE = 0x65;		
	/**
	 * The VE codes run from 0x65 to 0x68 (101 to 104) and the YP codes from 0x00 to 0x1c (0 to
	 * 28). Because the two ranges do not overlap, one msg.what value names exactly one event
	 * across both SDKs. A new code must differ from every existing one.
	 */
	private final static int ON_INCOMING_CALL = 0x66;		
	private final static int ON_REG_STATE = 0x67;
	private final static int ON_LOG = 0x68;
	//云平台 sdk	
	private static final int ON_HEARTBEATCB = 0x00;
	/**
	 * ON_HEARTBEATCB is 0, which is also the what of a freshly created Message. A Message handed
	 * to handleUIMessage with what left at 0 is therefore decoded as a heartbeat, and timeStamp
	 * reads as 0.
	 */
	private static final int ON_SIGNINCB = 0x01;
	private static final int ON_SIGNOUTCB = 0x02;
	private static final int ON_RESIGNINCB = 0x03;
	private static final int ON_PARTNETSTATUSCB = 0x04;
	private static final int ON_ROOMDISTRIBUTECB = 0x05;
	private static final int ON_ROOMREADYCB = 0x06;
	private static final int ON_CALLCANCELCB = 0x07;
	private static final int ON_CALLTERMINATECB = 0x08;
	private static final int ON_CALLASTSTATCB = 0x09;
	private static final int ON_VIDEOCALLCB = 0x0a;
	private static final int ON_ORDERCREATE = 0x0b;
	private static final int ON_ORDERCOMPETERSPCODE = 0x0c;
	private static final int ON_NEWORDER = 0x0d;
	private static final int ON_ORDERISCOMPETED = 0x0e;
	private static final int ON_RECEIVEMESSAGE = 0x0f;
	private static final int ON_ORDERCLOSERSP = 0x10;
	private static final int ON_ORDERCLOSED = 0x11;
	private static final int ON_SENDMESSAGERSP = 0x12;
	private static final int ON_TRANSLATORNUMBERRSP = 0x13;
	private static final int ON_OFFICESTATECHANGERSP = 0x14;
	private static final int ON_APPSYSTEMNOTIFY = 0x15;
	private static final int ON_APPINSUFFICIENTFUNDS = 0x16;
	private static final int ON_CALLEENOTIFY = 0x17;
	private static final int ON_RECONNECT = 0x18;
	private static final int ON_USERSTATUSRSP = 0x19;
	private static final int ON_ORDERSTATUSRSP = 0x1a;
	private static final int ON_QUERYMSGRSP = 0x1b;
	private static final int ON_CHANGEROLETYPERSP = 0x1c;
	

	
	/**
	 * Decodes a Message built by one of the callbacks below and replays it on the given listeners.
	 * VE codes go to veListener and YP codes go to ypListener. A null listener means that event is
	 * read and then discarded.
	 */
	public void handleUIMessage(Message msg, VESIPEventListener veListener, YPSIPEventListener ypListener){
		// Message.getData creates an empty Bundle when none was set, so bundle is never null here.
		// A missing int key reads as 0 and a missing String or array key reads as null.
		Bundle bundle = msg.getData();
		// All locals are declared once for the whole switch, and each case assigns the ones it
		// uses before passing them on. No value carries over from one case to another.
		int errCode, rspCode, type, status, partners_count, send_time, msgCnt, partner_device_type, grade, role_type;
		int callId, st, userStatus, partnerCnt, timeStamp, left_time, result, messageCount, flg;
		String errMsg, userId, partnerId, log, reason, rspMsg, roomIP, cdrId;
		String recordPath, parentCdrId, srcLang, dstLang, order_id, nativeLan, secLan;
		String nationality, str, OrderId, mbName, mbImage, sessionID, mbVeSysID;
		String msgType, msgID, rsp_msg, messageID, last_msgid, remote,device_token;
		String callee_id,callMode,userID,partner_id,partner_ve_sys_id, partner_name, partner_device_id, partner_image;
		int accountid, len;
		String[] partnerId_array, onlineStatus, callStatus, senderArray, sendTimeArray,msgIDArray,msgTypeArray,messageArray;
		// There is no default branch, so a what value that matches none of the codes is ignored
		// without any listener call.
		switch (msg.what) {

		case ON_CALL_STATE:
			// Reads "callId" and "state", the keys written by onCallState. Renaming a key on one
			// side alone makes the listener receive 0.
			callId = bundle.getInt("callId");
			st = bundle.getInt("state");
			// The Bundle is read even when the listener is null. Only the forwarding call is
			// skipped.
			if(veListener != null){
				veListener.onCallState(callId, st);
			}
			break;
			
		case ON_INCOMING_CALL:
			 accountid = bundle.getInt("accountid");
			 callId = bundle.getInt("callId");
			 remote = bundle.getString("remote");
			if(veListener != null){
				veListener.onIncomingCall(accountid, callId, remote);
			}
			 break;
			 
		case ON_REG_STATE:
			 accountid = bundle.getInt("accountid");
			 // The keys here are "code" and "reason", not "rspCode"/"rspMsg" as in the YP cases.
			 // flg is passed third to match the onRegState parameter order (accountid, code, flg,
			 // reason).
			 rspCode = bundle.getInt("code");
			 rspMsg = bundle.getString("reason");
			 flg = bundle.getInt("flg");
			if(veListener != null){
				veListener.onRegState(accountid, rspCode, flg, rspMsg);
			}
			break;
			
		case ON_LOG:
			log = bundle.getString("log");
			// len travels separately from log, and nothing compares it with the string's length.
			len = bundle.getInt("len");
			if(veListener != null){
				veListener.on_log(log, len);
			}
			break;
			
			/********************SDK******************************/
		case ON_HEARTBEATCB:
			// A heartbeat carries only the int timeStamp. If the key is absent the listener gets
			// 0.
			timeStamp = bundle.getInt("timeStamp");
			if(ypListener != null){
				ypListener.heartBeatCB(timeStamp);
			}
			break;
		
		case ON_SIGNINCB:
			errCode = bundle.getInt("errCode");
			errMsg = bundle.getString("errMsg");
			if(ypListener != null){
				ypListener.signInCB(errCode, errMsg);
			}
			break;
			
		case ON_SIGNOUTCB:
			errCode = bundle.getInt("errCode");
			errMsg = bundle.getString("errMsg");
			if(ypListener != null){
				ypListener.signOutCB(errCode, errMsg);
			}
			break;

		case ON_RESIGNINCB:
			userId = bundle.getString("userId");
			if(ypListener != null){
				ypListener.reSignInCB(userId);
			}
			break;
	
		case ON_PARTNETSTATUSCB:
			errCode = bundle.getInt("errCode");
			errMsg = bundle.getString("errMsg");
			// The three status arrays are forwarded as read. Each can be null if its key was
			// stored as null.
			partnerId_array = bundle.getStringArray("partnerId");
			onlineStatus = bundle.getStringArray("onlineStatus");
			callStatus = bundle.getStringArray("callStatus");
			// partnerCnt comes from its own key and is not checked against the array lengths. A
			// receiver should not assume the two agree.
			partnerCnt = bundle.getInt("partnerCnt");
			if(ypListener != null){
				ypListener.partnetStatusCB(errCode, errMsg, partnerId_array, onlineStatus, callStatus, partnerCnt);
			}
			break;

		case ON_ROOMDISTRIBUTECB:
			// All seven room-distribution fields are read under the same names that
			// roomDistributeCB writes, and passed in the same order.
			rspCode = bundle.getInt("rspCode");
			rspMsg = bundle.getString("rspMsg");
			userId = bundle.getString("userId");
			roomIP = bundle.getString("roomIP");
			cdrId = bundle.getString("cdrId");
			recordPath = bundle.getString("recordPath");
			parentCdrId = bundle.getString("parentCdrId");
			if(ypListener != null){
				ypListener.roomDistributeCB(rspCode, rspMsg, userId, roomIP, cdrId, recordPath, parentCdrId);
			}
			break;

		// The keys are read in a different order than they are passed. The forwarding call follows
		// the calleeNotifyCB parameter order: userId, roomIP, device_token, callee_id, srcLang,
		// dstLang, callMode, parentCdrId.
		case ON_CALLEENOTIFY:
			userId = bundle.getString("userId");
			roomIP = bundle.getString("roomIP");
			srcLang = bundle.getString("srcLang");
			dstLang = bundle.getString("dstLang");
			parentCdrId = bundle.getString("parentCdrId");
			device_token = bundle.getString("device_token");
			callee_id = bundle.getString("callee_id");
			callMode = bundle.getString("callMode");
			if(ypListener != null){
				ypListener.calleeNotifyCB(userId, roomIP,device_token,callee_id,srcLang,dstLang,callMode,parentCdrId);
			}
			break;
		case ON_ROOMREADYCB:
			// Room-ready carries no payload, so nothing is read from the Bundle.
			if(ypListener != null){
				ypListener.roomReadyCB();
			}
			break;
			
		case ON_CALLCANCELCB:
			rspMsg = bundle.getString("rspMsg");
			// The Bundle is keyed, so reading rspMsg before rspCode makes no difference. Only the
			// argument order in the call matters.
			rspCode = bundle.getInt("rspCode");
			if(ypListener != null){
				ypListener.callCancelCB(rspCode, rspMsg);
			}
			break;

		case ON_CALLTERMINATECB:
			userId = bundle.getString("userId");
			if(ypListener != null){
				ypListener.callTerminateCB(userId);
			}
			break;

		case ON_CALLASTSTATCB:
			userId = bundle.getString("userId");
			userStatus = bundle.getInt("userStatus");
			if(ypListener != null){
				ypListener.callAstStatCB(userId, userStatus);
			}
			break;
		case ON_VIDEOCALLCB:
			userId = bundle.getString("userId");
			partnerId = bundle.getString("partnerId");
			result = bundle.getInt("result");
			if(ypListener != null){
				ypListener.videoCallCB(userId, partnerId, result);
			}
			break;
		case ON_ORDERCREATE:
			rspCode = bundle.getInt("rspCode");
			// The "partnersCount" key is read into the local messageCount and passed as the second
			// argument of orderCreateCB.
			messageCount = bundle.getInt("partnersCount");
			rspMsg = bundle.getString("rspMsg");
			order_id = bundle.getString("order_id");
			if(ypListener != null){
				ypListener.orderCreateCB(rspCode, messageCount, rspMsg, order_id);
			}
			break;
		case ON_ORDERCOMPETERSPCODE:
			rspCode = bundle.getInt("rspCode");
			sessionID = bundle.getString("sessionID");
			rspMsg = bundle.getString("rspMsg");
			if(ypListener != null){
				ypListener.orderCompeteRspCodeCB(rspCode, sessionID, rspMsg);
			}
			break;
		case ON_NEWORDER:
			userID = bundle.getString("userID");
			OrderId = bundle.getString("OrderId");
			mbName = bundle.getString("mbName");
			mbImage = bundle.getString("mbImage");
			srcLang = bundle.getString("srcLang");
			dstLang = bundle.getString("dstLang");
			nativeLan = bundle.getString("nativeLan");
			secLan = bundle.getString("secLan");
			nationality = bundle.getString("nationality");
			// The "gender" key is read into the local type and passed as the tenth argument of
			// newOrderCB.
			type = bundle.getInt("gender");
			grade = bundle.getInt("grade");
			if(ypListener != null){
				ypListener.newOrderCB(userID,OrderId,mbName,mbImage,srcLang,dstLang,nativeLan,secLan,nationality,type,grade);
			}
			break;
		case ON_ORDERISCOMPETED:
			// This event uses the key "orderID", while order-close responses use "OrderId" and
			// order-closed uses "order_id". Each case must keep its own spelling to match its
			// callback.
			str = bundle.getString("orderID");
			mbName = bundle.getString("mbName");
			mbImage = bundle.getString("mbImage");
			sessionID = bundle.getString("sessionID");
			userId = bundle.getString("userId");
			mbVeSysID = bundle.getString("mbVeSysID");
			if(ypListener != null){
				ypListener.orderIsCompetedCB(str,mbName,mbImage,sessionID,userId,mbVeSysID);
			}
			break;
		case ON_RECEIVEMESSAGE:
			str = bundle.getString("message");
			msgType = bundle.getString("msgType");
			msgID = bundle.getString("msgID");
			if(ypListener != null){
				ypListener.receiveMessageCB(str,msgType,msgID);
			}
			break;
		case ON_ORDERCLOSERSP:
			rspCode = bundle.getInt("rspCode");
			// "OrderId" matches the key written by orderCloseRspCB. The id is passed first, even
			// though it is the second key read.
			str = bundle.getString("OrderId");
			rspMsg = bundle.getString("rspMsg");
			if(ypListener != null){
				ypListener.orderCloseRspCB(str,rspCode,rspMsg);
			}
			break;
		case ON_ORDERCLOSED:
			str = bundle.getString("order_id");
			reason = bundle.getString("reason");
			if(ypListener != null){
				ypListener.orderClosedCB(str,reason);
			}
			break;
		case ON_SENDMESSAGERSP:
			sessionID = bundle.getString("sessionID");
			messageID = bundle.getString("messageID");
			// The "msgSequence" key is read into messageCount and passed third to
			// sendMessageRspCB.
			messageCount = bundle.getInt("msgSequence");
			str = bundle.getString("message");
			rspCode = bundle.getInt("rspCode");
			if(ypListener != null){
				ypListener.sendMessageRspCB(sessionID, messageID, messageCount, str, rspCode);
			}
			break;
		case ON_TRANSLATORNUMBERRSP:
			// The YP response text in this case and the next two uses the key "rsp_msg", not
			// "rspMsg".
			rsp_msg = bundle.getString("rsp_msg");
			partners_count = bundle.getInt("partners_count");
			if(ypListener != null){
				ypListener.translatorNumberRspCB(rsp_msg,partners_count);
			}
			break;
		case ON_OFFICESTATECHANGERSP:
			status = bundle.getInt("status");
			grade = bundle.getInt("grade");
			rspCode = bundle.getInt("rspCode");
			rsp_msg = bundle.getString("rsp_msg");
			if(ypListener != null){
				ypListener.officeStateChangeRspCB(status,grade,rspCode,rsp_msg);
			}
			break;
		case ON_CHANGEROLETYPERSP:
			role_type = bundle.getInt("role_type");
			rspCode = bundle.getInt("rspCode");
			rsp_msg = bundle.getString("rsp_msg");
			if(ypListener != null){
				ypListener.changeRoleTypeRspCB(role_type,rspCode,rsp_msg);
			}
			break;
		case ON_APPSYSTEMNOTIFY:
			str = bundle.getString("message");
			send_time = bundle.getInt("send_time");
			if(ypListener != null){
				ypListener.appSystemNotifyCB(str,send_time);
			}
			break;
		case ON_APPINSUFFICIENTFUNDS:
			str = bundle.getString("order_id");
			left_time = bundle.getInt("left_time");
			if(ypListener != null){
				ypListener.appInsufficientFundsCB(str,left_time);
			}
			break;
		case ON_RECONNECT:
			type = bundle.getInt("type");
			if(ypListener != null){
				ypListener.reconnectCB(type);
			}
			break;
		case ON_USERSTATUSRSP:
			userId = bundle.getString("userId");
			status  = bundle.getInt("status");
			// The text for this status response travels under the key "msg1", as written by
			// userStatusRspCB.
			str = bundle.getString("msg1");
			rspCode = bundle.getInt("rspCode");
			if(ypListener != null){
				ypListener.userStatusRspCB(userId, status, str, rspCode);
			}
			break;
		case ON_ORDERSTATUSRSP:
			status = bundle.getInt("status");
			partner_id = bundle.getString("partner_id");
			partner_ve_sys_id = bundle.getString("partner_ve_sys_id");
			partner_name = bundle.getString("partner_name");
			partner_device_type = bundle.getInt("partner_device_type");
			partner_device_id = bundle.getString("partner_device_id");
			// The Bundle key is "session_id" while the local is sessionID. The value lands as the
			// seventh argument of orderStatusRspCB.
			sessionID = bundle.getString("session_id");
			partner_image = bundle.getString("partner_image");
			str = bundle.getString("msg1");
			rspCode = bundle.getInt("rspCode");
			if(ypListener != null){
				ypListener.orderStatusRspCB(status, partner_id, partner_ve_sys_id, partner_name, partner_device_type, partner_device_id, sessionID, partner_image, str, rspCode);
			}
			break;
		case ON_QUERYMSGRSP:
			// The five message arrays are read independently. msgCnt, read below, is forwarded as
			// its own value and is not compared with any array's length.
			senderArray = bundle.getStringArray("sender");
			sendTimeArray = bundle.getStringArray("send_time");
			msgIDArray = bundle.getStringArray("message_id");
			msgTypeArray = bundle.getStringArray("message_type");
			messageArray = bundle.getStringArray("message");
			msgCnt = bundle.getInt("msgCnt");
			last_msgid = bundle.getString("last_msgid");
			errMsg = bundle.getString("errMsg");
			errCode = bundle.getInt("errCode");
			if(ypListener != null){
				ypListener.queryMsgRspCB(senderArray, sendTimeArray, msgIDArray, msgTypeArray, messageArray, msgCnt, last_msgid, errMsg, errCode);
			}
			break;

		}
	}

	/**
	 * 绘制数据接收后返回（Handler）
	 * @param msg
	 * @param veListener
	 * @param ypListener
	 */
	public void handleUIMessage(final Message msg,VoiceCore.VEStateListener veListener, VoiceCore.YPStateListener ypListener) {

		// Performs the same key-for-key decoding as the overload above, but dispatches to
		// VoiceCore.VEStateListener and VoiceCore.YPStateListener. A new event code or key has to
		// be added to both switches, as well as to its callback, or one listener type never sees
		// it.
		Bundle bundle = msg.getData();
		int errCode, rspCode, type, status, partners_count, send_time, msgCnt, partner_device_type, grade, role_type;
		int callId, st, userStatus, partnerCnt, timeStamp, left_time, result, messageCount, flg;
		String errMsg, userId, partnerId, log, reason, rspMsg, roomIP, cdrId;
		String recordPath, parentCdrId, srcLang, dstLang, order_id, nativeLan, secLan;
		String nationality, str, OrderId, mbName, mbImage, sessionID, mbVeSysID;
		String msgType, msgID, rsp_msg, messageID, last_msgid, remote,device_token;
		String callee_id,callMode,userID,partner_id,partner_ve_sys_id, partner_name, partner_device_id, partner_image;
		int accountid, len;
		String[] partnerId_array, onlineStatus, callStatus, senderArray, sendTimeArray,msgIDArray,msgTypeArray,messageArray;
		// As in the first overload, an unrecognised what value falls through every case and
		// produces no call.
		switch (msg.what) {

			case ON_CALL_STATE:
				callId = bundle.getInt("callId");
				st = bundle.getInt("state");
				if(veListener != null){
					veListener.onCallState(callId, st);
				}
				break;

			case ON_INCOMING_CALL:
				accountid = bundle.getInt("accountid");
				callId = bundle.getInt("callId");
				remote = bundle.getString("remote");
				if(veListener != null){
					veListener.onIncomingCall(accountid, callId, remote);
				}
				break;

			case ON_REG_STATE:
				accountid = bundle.getInt("accountid");
				// The VE registration case again maps "code" and "reason" into rspCode and rspMsg,
				// with flg third in the call.
				rspCode = bundle.getInt("code");
				rspMsg = bundle.getString("reason");
				flg = bundle.getInt("flg");
				if(veListener != null){
					veListener.onRegState(accountid, rspCode, flg, rspMsg);
				}
				break;

			case ON_LOG:
				log = bundle.getString("log");
				len = bundle.getInt("len");
				if(veListener != null){
					veListener.on_log(log, len);
				}
				break;

			/********************SDK******************************/
			case ON_HEARTBEATCB:
				timeStamp = bundle.getInt("timeStamp");
				if(ypListener != null){
					ypListener.heartBeatCB(timeStamp);
				}
				break;

			case ON_SIGNINCB:
				errCode = bundle.getInt("errCode");
				errMsg = bundle.getString("errMsg");
				if(ypListener != null){
					ypListener.signInCB(errCode, errMsg);
				}
				break;

			case ON_SIGNOUTCB:
				errCode = bundle.getInt("errCode");
				errMsg = bundle.getString("errMsg");
				if(ypListener != null){
					ypListener.signOutCB(errCode, errMsg);
				}
				break;

			case ON_RESIGNINCB:
				userId = bundle.getString("userId");
				if(ypListener != null){
					ypListener.reSignInCB(userId);
				}
				break;

			case ON_PARTNETSTATUSCB:
				errCode = bundle.getInt("errCode");
				errMsg = bundle.getString("errMsg");
				partnerId_array = bundle.getStringArray("partnerId");
				onlineStatus = bundle.getStringArray("onlineStatus");
				callStatus = bundle.getStringArray("callStatus");
				partnerCnt = bundle.getInt("partnerCnt");
				if(ypListener != null){
					// This forwards the same arrays and separate count as the first overload, with
					// the same lack of any length check.
					ypListener.partnetStatusCB(errCode, errMsg, partnerId_array, onlineStatus, callStatus, partnerCnt);
				}
				break;

			case ON_ROOMDISTRIBUTECB:
				rspCode = bundle.getInt("rspCode");
				rspMsg = bundle.getString("rspMsg");
				userId = bundle.getString("userId");
				roomIP = bundle.getString("roomIP");
				cdrId = bundle.getString("cdrId");
				recordPath = bundle.getString("recordPath");
				parentCdrId = bundle.getString("parentCdrId");
				if(ypListener != null){
					ypListener.roomDistributeCB(rspCode, rspMsg, userId, roomIP, cdrId, recordPath, parentCdrId);
				}
				break;

			case ON_CALLEENOTIFY:
				userId = bundle.getString("userId");
				roomIP = bundle.getString("roomIP");
				srcLang = bundle.getString("srcLang");
				dstLang = bundle.getString("dstLang");
				parentCdrId = bundle.getString("parentCdrId");
				device_token = bundle.getString("device_token");
				callee_id = bundle.getString("callee_id");
				callMode = bundle.getString("callMode");
				if(ypListener != null){
					ypListener.calleeNotifyCB(userId, roomIP,device_token,callee_id,srcLang,dstLang,callMode,parentCdrId);
				}
				break;
			case ON_ROOMREADYCB:
				if(ypListener != null){
					ypListener.roomReadyCB();
				}
				break;

			case ON_CALLCANCELCB:
				rspMsg = bundle.getString("rspMsg");
				rspCode = bundle.getInt("rspCode");
				if(ypListener != null){
					ypListener.callCancelCB(rspCode, rspMsg);
				}
				break;

			case ON_CALLTERMINATECB:
				userId = bundle.getString("userId");
				if(ypListener != null){
					ypListener.callTerminateCB(userId);
				}
				break;

			case ON_CALLASTSTATCB:
				userId = bundle.getString("userId");
				userStatus = bundle.getInt("userStatus");
				if(ypListener != null){
					ypListener.callAstStatCB(userId, userStatus);
				}
				break;
			case ON_VIDEOCALLCB:
				userId = bundle.getString("userId");
				partnerId = bundle.getString("partnerId");
				result = bundle.getInt("result");
				if(ypListener != null){
					ypListener.videoCallCB(userId, partnerId, result);
				}
				break;
			case ON_ORDERCREATE:
				rspCode = bundle.getInt("rspCode");
				// The "partnersCount" key again goes into messageCount for orderCreateCB.
				messageCount = bundle.getInt("partnersCount");
				rspMsg = bundle.getString("rspMsg");
				order_id = bundle.getString("order_id");
				if(ypListener != null){
					ypListener.orderCreateCB(rspCode, messageCount, rspMsg, order_id);
				}
				break;
			case ON_ORDERCOMPETERSPCODE:
				rspCode = bundle.getInt("rspCode");
				sessionID = bundle.getString("sessionID");
				rspMsg = bundle.getString("rspMsg");
				if(ypListener != null){
					ypListener.orderCompeteRspCodeCB(rspCode, sessionID, rspMsg);
				}
				break;
			case ON_NEWORDER:
				userID = bundle.getString("userID");
				OrderId = bundle.getString("OrderId");
				mbName = bundle.getString("mbName");
				mbImage = bundle.getString("mbImage");
				srcLang = bundle.getString("srcLang");
				dstLang = bundle.getString("dstLang");
				nativeLan = bundle.getString("nativeLan");
				secLan = bundle.getString("secLan");
				nationality = bundle.getString("nationality");
				// The "gender" key is read into type for newOrderCB, as in the first overload.
				type = bundle.getInt("gender");
				grade = bundle.getInt("grade");
				if(ypListener != null){
					ypListener.newOrderCB(userID,OrderId,mbName,mbImage,srcLang,dstLang,nativeLan,secLan,nationality,type,grade);
				}
				break;
			case ON_ORDERISCOMPETED:
				str = bundle.getString("orderID");
				mbName = bundle.getString("mbName");
				mbImage = bundle.getString("mbImage");
				sessionID = bundle.getString("sessionID");
				userId = bundle.getString("userId");
				mbVeSysID = bundle.getString("mbVeSysID");
				if(ypListener != null){
					ypListener.orderIsCompetedCB(str,mbName,mbImage,sessionID,userId,mbVeSysID);
				}
				break;
			case ON_RECEIVEMESSAGE:
				str = bundle.getString("message");
				msgType = bundle.getString("msgType");
				msgID = bundle.getString("msgID");
				if(ypListener != null){
					ypListener.receiveMessageCB(str,msgType,msgID);
				}
				break;
			case ON_ORDERCLOSERSP:
				rspCode = bundle.getInt("rspCode");
				str = bundle.getString("OrderId");
				rspMsg = bundle.getString("rspMsg");
				if(ypListener != null){
					ypListener.orderCloseRspCB(str,rspCode,rspMsg);
				}
				break;
			case ON_ORDERCLOSED:
				str = bundle.getString("order_id");
				reason = bundle.getString("reason");
				if(ypListener != null){
					ypListener.orderClosedCB(str,reason);
				}
				break;
			case ON_SENDMESSAGERSP:
				sessionID = bundle.getString("sessionID");
				messageID = bundle.getString("messageID");
				messageCount = bundle.getInt("msgSequence");
				str = bundle.getString("message");
				rspCode = bundle.getInt("rspCode");
				if(ypListener != null){
					ypListener.sendMessageRspCB(sessionID, messageID, messageCount, str, rspCode);
				}
				break;
			case ON_TRANSLATORNUMBERRSP:
				rsp_msg = bundle.getString("rsp_msg");
				partners_count = bundle.getInt("partners_count");
				if(ypListener != null){
					ypListener.translatorNumberRspCB(rsp_msg,partners_count);
				}
				break;
			case ON_OFFICESTATECHANGERSP:
				status = bundle.getInt("status");
				grade = bundle.getInt("grade");
				rspCode = bundle.getInt("rspCode");
				rsp_msg = bundle.getString("rsp_msg");
				if(ypListener != null){
					ypListener.officeStateChangeRspCB(status,grade,rspCode,rsp_msg);
				}
				break;
			case ON_CHANGEROLETYPERSP:
				role_type = bundle.getInt("role_type");
				rspCode = bundle.getInt("rspCode");
				rsp_msg = bundle.getString("rsp_msg");
				if(ypListener != null){
					ypListener.changeRoleTypeRspCB(role_type,rspCode,rsp_msg);
				}
				break;
			case ON_APPSYSTEMNOTIFY:
				str = bundle.getString("message");
				send_time = bundle.getInt("send_time");
				if(ypListener != null){
					ypListener.appSystemNotifyCB(str,send_time);
				}
				break;
			case ON_APPINSUFFICIENTFUNDS:
				str = bundle.getString("order_id");
				left_time = bundle.getInt("left_time");
				if(ypListener != null){
					ypListener.appInsufficientFundsCB(str,left_time);
				}
				break;
			case ON_RECONNECT:
				type = bundle.getInt("type");
				if(ypListener != null){
					ypListener.reconnectCB(type);
				}
				break;
			case ON_USERSTATUSRSP:
				userId = bundle.getString("userId");
				status  = bundle.getInt("status");
				str = bundle.getString("msg1");
				rspCode = bundle.getInt("rspCode");
				if(ypListener != null){
					ypListener.userStatusRspCB(userId, status, str, rspCode);
				}
				break;
			case ON_ORDERSTATUSRSP:
				status = bundle.getInt("status");
				partner_id = bundle.getString("partner_id");
				partner_ve_sys_id = bundle.getString("partner_ve_sys_id");
				partner_name = bundle.getString("partner_name");
				partner_device_type = bundle.getInt("partner_device_type");
				partner_device_id = bundle.getString("partner_device_id");
				// The "session_id" key feeds sessionID for orderStatusRspCB.
				sessionID = bundle.getString("session_id");
				partner_image = bundle.getString("partner_image");
				str = bundle.getString("msg1");
				rspCode = bundle.getInt("rspCode");
				if(ypListener != null){
					ypListener.orderStatusRspCB(status, partner_id, partner_ve_sys_id, partner_name, partner_device_type, partner_device_id, sessionID, partner_image, str, rspCode);
				}
				break;
			case ON_QUERYMSGRSP:
				senderArray = bundle.getStringArray("sender");
				sendTimeArray = bundle.getStringArray("send_time");
				msgIDArray = bundle.getStringArray("message_id");
				msgTypeArray = bundle.getStringArray("message_type");
				messageArray = bundle.getStringArray("message");
				msgCnt = bundle.getInt("msgCnt");
				last_msgid = bundle.getString("last_msgid");
				errMsg = bundle.getString("errMsg");
				errCode = bundle.getInt("errCode");
				if(ypListener != null){
					// The nine query-result values are forwarded in the order of the queryMsgRspCB
					// parameters, the same order that callback writes them.
					ypListener.queryMsgRspCB(senderArray, sendTimeArray, msgIDArray, msgTypeArray, messageArray, msgCnt, last_msgid, errMsg, errCode);
				}
				break;

		}
	}


	/**
	 * VESDK
	 * @param callId
	 * @param state
	 */
	@Override
	public void onCallState(int callId, int state) {
		// Send state back to UI        
		if(null != handler){
		    // obtainMessage takes a Message from the shared pool with this handler already set as
		    // its target. Only what and the data Bundle are filled in afterwards.
		    Message msg = handler.obtainMessage();
    		msg.what = ON_CALL_STATE;  
    		Bundle b = new Bundle();
    		b.putInt("callId", callId);
    		b.putInt("state", state);  
    		msg.setData(b);
    		// sendMessage queues the Message, so the listener call made by handleUIMessage runs
    		// later on the thread of the handler's Looper, not on the thread that called
    		// onCallState. If that Looper has quit, sendMessage returns false and the event is not
    		// delivered.
    		handler.sendMessage(msg);  
		}
		
	}

	/**
	 * The account id, call id and remote string are queued under "accountid", "callId" and
	 * "remote", the keys ON_INCOMING_CALL reads back.
	 */
	@Override
	public void onIncomingCall(int accountid, int callId, String remote) {
		// Send state back to UI        
		if(null != handler){
		    Message msg = handler.obtainMessage();
    		msg.what = ON_INCOMING_CALL;  
    		Bundle b = new Bundle();
    		b.putInt("accountid", accountid);
    		b.putInt("callId", callId);
    		b.putString("remote", remote);  
    		msg.setData(b);
    		handler.sendMessage(msg);  
		}
	}

	/**
	 * The code and reason are stored as "code" and "reason". flg is stored last but is read back
	 * as the third call argument.
	 */
	@Override
	public void onRegState(int accountid, int code, int flg, String reason) {
		// Send state back to UI        
		if(null != handler){
		    Message msg = handler.obtainMessage();
    		msg.what = ON_REG_STATE;  
    		Bundle b = new Bundle();
    		b.putInt("accountid", accountid);
    		b.putInt("code", code);
    		b.putString("reason", reason);
    		b.putInt("flg", flg);
    		msg.setData(b);
    		handler.sendMessage(msg);  
		}
		
	}
	
	/**
	 * The log text and its length are passed through unchanged. Messages from one handler are
	 * delivered in the order they were sent, so log lines keep their order.
	 */
	@Override
	public void on_log(String log, int len) {
		// Send state back to UI        
		if(null != handler){
		    Message msg = handler.obtainMessage();
    		msg.what = ON_LOG;  
    		Bundle b = new Bundle();
    		b.putString("log", log);
    		b.putInt("len", len); 
    		msg.setData(b);
    		handler.sendMessage(msg);  
		}
	}
	
	
	/**
	 * YPSDK
	 */

	@Override
	public void heartBeatCB(int timeStamp) {
		// This has the same packing pattern as the VE callbacks, with the code ON_HEARTBEATCB and
		// the single int "timeStamp".
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_HEARTBEATCB; 
	        Bundle b = new Bundle(); 
	        b.putInt("timeStamp", timeStamp);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	/**
	 * The sign-in result travels as "errCode" and "errMsg". The sign-out callback below uses the
	 * same keys but a different code, so only msg.what tells them apart.
	 */
	@Override
	public void signInCB(int errCode, String errMsg) {
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_SIGNINCB; 
	        Bundle b = new Bundle(); 
	        b.putInt("errCode", errCode);
	        b.putString("errMsg", errMsg);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void signOutCB(int errCode, String errMsg) {
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_SIGNOUTCB; 
	        Bundle b = new Bundle(); 
	        b.putInt("errCode", errCode);
	        b.putString("errMsg", errMsg);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	/**
	 * Only "userId" is stored. The receiving case reads the same key.
	 */
	@Override
	public void reSignInCB(String userId) {
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_RESIGNINCB; 
	        Bundle b = new Bundle(); 
	        b.putString("userId", userId);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void partnetStatusCB(int errCode, String errMsg,
			String[] partnerId, String[] onlineStatus, String[] callStatus,
			int partnerCnt) {
		// The arrays are stored under "partnerId", "onlineStatus" and "callStatus" next to the
		// separate partnerCnt. Null arrays are stored as null and read back as null.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_PARTNETSTATUSCB; 
	        Bundle b = new Bundle(); 
	        b.putInt("errCode", errCode);
	        b.putString("errMsg", errMsg);
	        b.putStringArray("partnerId", partnerId);
	        b.putStringArray("onlineStatus", onlineStatus);
	        b.putStringArray("callStatus", callStatus);
	        b.putInt("partnerCnt", partnerCnt);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void roomDistributeCB(int rspCode, String rspMsg, String userId,
			String roomIP, String cdrId, String recordPath, String parentCdrId) {
		// The seven room-distribution values are stored under keys named exactly like the
		// parameters, which ON_ROOMDISTRIBUTECB reads back one for one.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_ROOMDISTRIBUTECB; 
	        Bundle b = new Bundle(); 
	        b.putInt("rspCode", rspCode);
	        b.putString("rspMsg", rspMsg);
	        b.putString("userId", userId);
	        b.putString("roomIP", roomIP);
	        b.putString("cdrId", cdrId);
	        b.putString("recordPath", recordPath);
	        b.putString("parentCdrId", parentCdrId);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}
	
	@Override
	public void calleeNotifyCB(String userId,String roomIP,String device_token,String callee_id,String srcLang,
							   String dstLang, String callMode,String parentCdrId) {
		// The eight string fields are all stored under their parameter names. The receiving case
		// reads them back in a different order but passes them in this parameter order.
		if(null != handler){
			Message msg = handler.obtainMessage();
			msg.what = ON_CALLEENOTIFY;
			Bundle b = new Bundle();
			b.putString("userId", userId);
			b.putString("roomIP", roomIP);
			b.putString("device_token", device_token);
			b.putString("callee_id", callee_id);
			b.putString("srcLang",srcLang);
			b.putString("dstLang",dstLang);
			b.putString("callMode",callMode);
			b.putString("parentCdrId", parentCdrId);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void roomReadyCB() {
		// An empty Bundle is still attached so the message has data like every other event, and
		// the decoder reads nothing from it.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_ROOMREADYCB; 
	        Bundle b = new Bundle(); 
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void callCancelCB(int rspCode, String rspMsg) {
		// The rspCode int and the rspMsg string are queued for ON_CALLCANCELCB.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_CALLCANCELCB; 
	        Bundle b = new Bundle(); 
	        b.putInt("rspCode", rspCode);
	        b.putString("rspMsg", rspMsg);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void callTerminateCB(String userId) {
		// Only the user id is sent. The receiver forwards it as the single argument of
		// callTerminateCB.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_CALLTERMINATECB; 
	        Bundle b = new Bundle(); 
	        b.putString("userId", userId);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void callAstStatCB(String userId, int userStatus) {
		// The user id and the int userStatus are queued under the same names the ON_CALLASTSTATCB
		// case reads.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_CALLASTSTATCB; 
	        Bundle b = new Bundle(); 
	        b.putString("userId", userId);
	        b.putInt("userStatus", userStatus);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void videoCallCB(String userId, String partnerId, int result) {
		// The result int comes back from "result". A missing key on the receiving side would read
		// as 0.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_VIDEOCALLCB; 
	        Bundle b = new Bundle(); 
	        b.putString("userId", userId);
	        b.putString("partnerId", partnerId);
	        b.putInt("result", result);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void orderCreateCB(int rspCode, int partnersCount, String rspMsg,
			String order_id) {
		// partnersCount is stored under "partnersCount", and the decoder reads it into its
		// messageCount local.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_ORDERCREATE; 
	        Bundle b = new Bundle(); 
	        b.putInt("rspCode", rspCode);
	        b.putInt("partnersCount", partnersCount);
	        b.putString("rspMsg", rspMsg);
	        b.putString("order_id", order_id);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void orderCompeteRspCodeCB(int rspCode, String sessionID,
			String rspMsg) {
		// The code, session id and text are stored for ON_ORDERCOMPETERSPCODE under "rspCode",
		// "sessionID" and "rspMsg".
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_ORDERCOMPETERSPCODE; 
	        Bundle b = new Bundle(); 
	        b.putInt("rspCode", rspCode);
	        b.putString("sessionID", sessionID);
	        b.putString("rspMsg", rspMsg);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void newOrderCB(String userID, String OrderId, String mbName,
			String mbImage, String srcLang, String dstLang, String nativeLan,
			String secLan, String nationality, int gender, int grade) {
		// The gender int is stored under "gender". Nine strings and two ints go out together for
		// ON_NEWORDER, and all eleven must be matched by reads in both decoders.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_NEWORDER; 
	        Bundle b = new Bundle(); 
	        b.putString("userID", userID);
	        b.putString("OrderId", OrderId);
	        b.putString("mbName", mbName);
	        b.putString("mbImage", mbImage);
	        b.putString("srcLang", srcLang);
	        b.putString("dstLang", dstLang);
	        b.putString("nativeLan", nativeLan);
	        b.putString("secLan", secLan);
	        b.putString("nationality", nationality);
	        b.putInt("gender", gender);
	        b.putInt("grade", grade);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void orderIsCompetedCB(String orderID, String mbName, String mbImage,String sessionID, String userId, String mbVeSysID) {
		// The order id is stored as "orderID", a spelling used only by this event, with five more
		// strings.
		if(null != handler){
			Message msg = handler.obtainMessage();
	        msg.what = ON_ORDERISCOMPETED; 
	        Bundle b = new Bundle(); 
	        b.putString("orderID", orderID);
	        b.putString("mbName", mbName);
	        b.putString("mbImage", mbImage);
	        b.putString("sessionID", sessionID);
	        b.putString("userId", userId);
	        b.putString("mbVeSysID", mbVeSysID);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void receiveMessageCB(String message, String msgType, String msgID) {
		// message, msgType and msgID are stored under their own names. The key "message" is reused
		// by other events, and the code alone separates them.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_RECEIVEMESSAGE; 
	        Bundle b = new Bundle(); 
	        b.putString("message", message);
	        b.putString("msgType", msgType);
	        b.putString("msgID", msgID);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void orderCloseRspCB(String OrderId, int rspCode, String rspMsg) {
		// The key "OrderId" here must stay in step with the ON_ORDERCLOSERSP case, which reads it
		// into str.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_ORDERCLOSERSP; 
	        Bundle b = new Bundle(); 
	        b.putString("OrderId", OrderId);
	        b.putInt("rspCode", rspCode);
	        b.putString("rspMsg", rspMsg);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void orderClosedCB(String order_id, String reason) {
		// The closed order's id goes under "order_id", the same key used by
		// appInsufficientFundsCB. Each event's code keeps them apart.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_ORDERCLOSED; 
	        Bundle b = new Bundle(); 
	        b.putString("order_id", order_id);
	        b.putString("reason", reason);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void sendMessageRspCB(String sessionID, String messageID,
			int msgSequence, String message, int rspCode) {
		// msgSequence is stored as "msgSequence" and reappears in the decoder's messageCount
		// local, third in the call.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_SENDMESSAGERSP; 
	        Bundle b = new Bundle(); 
	        b.putString("sessionID", sessionID);
	        b.putString("messageID", messageID);
	        b.putInt("msgSequence", msgSequence);
	        b.putString("message", message);
	        b.putInt("rspCode", rspCode);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void translatorNumberRspCB(String rsp_msg, int partners_count) {
		// The response text uses the key "rsp_msg" together with the "partners_count" int.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_TRANSLATORNUMBERRSP; 
	        Bundle b = new Bundle(); 
	        b.putString("rsp_msg", rsp_msg);
	        b.putInt("partners_count", partners_count);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void officeStateChangeRspCB(int status, int grade, int rspCode,String rsp_msg) {
		// status, grade and rspCode are stored as ints and the text as "rsp_msg", four values in
		// total.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_OFFICESTATECHANGERSP; 
	        Bundle b = new Bundle(); 
	        b.putInt("status", status);
	        b.putInt("grade", grade);
	        b.putInt("rspCode", rspCode);
	        b.putString("rsp_msg", rsp_msg);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void changeRoleTypeRspCB(int role_type, int rspCode, String rsp_msg) {
		// role_type and rspCode are ints and rsp_msg is a string, queued for ON_CHANGEROLETYPERSP.
		if(null != handler){
			Message msg = handler.obtainMessage();
			msg.what = ON_CHANGEROLETYPERSP;
			Bundle b = new Bundle();
			b.putInt("role_type", role_type);
			b.putInt("rspCode", rspCode);
			b.putString("rsp_msg", rsp_msg);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void appSystemNotifyCB(String message, int send_time) {
		// send_time is an int here, while the query response stores "send_time" as a string array.
		// Each decoder case reads it with the matching getter.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_APPSYSTEMNOTIFY; 
	        Bundle b = new Bundle(); 
	        b.putString("message", message);
	        b.putInt("send_time", send_time);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void appInsufficientFundsCB(String order_id, int left_time) {
		// The order id and the remaining-time int are queued. If left_time were missing, the
		// decoder would pass 0.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_APPINSUFFICIENTFUNDS; 
	        Bundle b = new Bundle(); 
	        b.putString("order_id", order_id);
	        b.putInt("left_time", left_time);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void reconnectCB(int type) {
		// The single reconnect type int is sent. The decoder reads it with the key "type".
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_RECONNECT; 
	        Bundle b = new Bundle(); 
	        b.putInt("type", type);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void userStatusRspCB(String userId, int status, String msg1,
			int rspCode) {
		// The text parameter msg1 is stored under "msg1", which the ON_USERSTATUSRSP case reads
		// into str.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_USERSTATUSRSP; 
	        Bundle b = new Bundle(); 
	        b.putString("userId", userId);
	        b.putInt("status", status);
	        b.putString("msg1", msg1);
	        b.putInt("rspCode", rspCode);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void orderStatusRspCB(int status, String partner_id,
			String partner_ve_sys_id, String partner_name,
			int partner_device_type, String partner_device_id,
			String session_id, String partner_image, String msg1,int rspCode) {
		// Ten values are stored. session_id keeps its underscore key, and partner_device_type is
		// the only int besides status and rspCode.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_ORDERSTATUSRSP; 
	        Bundle b = new Bundle(); 
	        b.putInt("status", status);
	        b.putString("partner_id", partner_id);
	        b.putString("partner_ve_sys_id", partner_ve_sys_id);
	        b.putString("partner_name", partner_name);
	        b.putInt("partner_device_type", partner_device_type);
	        b.putString("partner_device_id", partner_device_id);
	        b.putString("session_id", session_id);
	        b.putString("partner_image", partner_image);
	        b.putString("msg1", msg1);
	        b.putInt("rspCode", rspCode);
	        msg.setData(b);
	        handler.sendMessage(msg);  
		}
	}

	@Override
	public void queryMsgRspCB(String[] sender, String[] send_time, String[] message_id,
						String[] message_type, String[] message, int msgCnt,String last_msgid, String errMsg, int errCode) {
		// Five string arrays plus msgCnt, last_msgid, errMsg and errCode are packed together. Any
		// array passed as null reaches the listener as null.
		if(null != handler){ 
			Message msg = handler.obtainMessage();
	        msg.what = ON_QUERYMSGRSP; 
	        Bundle b = new Bundle();
	        b.putStringArray("sender", sender);
	        b.putStringArray("send_time", send_time);
	        b.putStringArray("message_id", message_id);
	        b.putStringArray("message_type", message_type);
	        b.putStringArray("message", message);
			// msgCnt is stored independently of the arrays, so the receiver gets the count exactly
			// as the SDK reported it.
			b.putInt("msgCnt", msgCnt);
			b.putString("last_msgid", last_msgid);
			b.putString("errMsg", errMsg);
			b.putInt("errCode", errCode);
	        msg.setData(b);
	        handler.sendMessage(msg);
		}
	}


}
