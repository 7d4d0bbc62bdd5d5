/*
 * Carries the command server's events across process boundaries as one-way binder calls, one
 * method per event. A client extends Stub and hands out its binder, and whoever holds that binder
 * calls asInterface. That gives the Stub itself in the same process, or a Proxy wrapping the
 * remote binder. Each Proxy method writes DESCRIPTOR and its arguments into a pooled Parcel and
 * sends it under that method's transaction code. The client's onTransact checks the token, reads
 * the arguments back in the same order and calls its own implementation, and no reply is ever
 * written for an event.
 */
package com.gartevik.ve.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which SIPService hands the command server's events (YPClientJniCB) to its
 * clients. YPSIPCallbackImpl extends the Stub; the service keeps the clients in a
 * RemoteCallbackList. The methods are those of YPClientJniCB with byte bodies passed as Strings.
 */
public interface YPICallback extends IInterface {

	/**
	 * Client-side base class. Events go one way (FLAG_ONEWAY): the service sends them while it holds
	 * its callback list's lock and does not wait for the client.
	 */
	public static abstract class Stub extends Binder implements YPICallback {
		/**
		 * Used three ways: as the token each Proxy writes first, as the value enforceInterface
		 * checks in onTransact, and as the key that attachInterface and queryLocalInterface share.
		 * Both sides must hold the same string or calls are refused with SecurityException.
		 */
		private static final String DESCRIPTOR = "com.gartevik.ve.service.YPICallback";
		/**
		 * One code per method, in the order the methods are declared below. The proxy and the stub
		 * must agree on every number.
		 */
		static final int TRANSACTION_heartBeatCB = IBinder.FIRST_CALL_TRANSACTION + 0;
		/**
		 * FIRST_CALL_TRANSACTION is 1, so heartBeatCB above is code 1 and signInCB is code 2. Each
		 * later method adds one.
		 */
		static final int TRANSACTION_signInCB = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_signOutCB = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_reSignInCB = IBinder.FIRST_CALL_TRANSACTION + 3;
		/**
		 * Inserting a method anywhere in this list shifts every later code by one. A peer using a
		 * different list would then run the wrong method with misread arguments, so both processes
		 * must share this exact list.
		 */
		static final int TRANSACTION_partnetStatusCB = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_roomDistributeCB = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_onCalleeNotify = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_roomReadyCB = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_callCancelCB = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_callTerminateCB = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_callAstStatCB = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_videoCallCB = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_onOrderCreate = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_onOrderCompeteRspCode = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_onNewOrder = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_onOrderIsCompeted = IBinder.FIRST_CALL_TRANSACTION + 15;
		/**
		 * onReceiveMessage is code 17, the seventeenth method declared below.
		 */
		static final int TRANSACTION_onReceiveMessage = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_onOrderCloseRsp = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_onOrderClosed = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_onSendMessageRsp = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_onTranslatorNumberRsp = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_onOfficeStateChangeRsp = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_onChangeRoleTypeRsp = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_onAppSystemNotify = IBinder.FIRST_CALL_TRANSACTION + 23;
		static final int TRANSACTION_onAppInsufficientFunds = IBinder.FIRST_CALL_TRANSACTION + 24;
		static final int TRANSACTION_onReconnect = IBinder.FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_onUserStatusRsp = IBinder.FIRST_CALL_TRANSACTION + 26;
		static final int TRANSACTION_onOrderStatusRsp = IBinder.FIRST_CALL_TRANSACTION + 27;
		/**
		 * The last code is FIRST_CALL_TRANSACTION + 28, which is 29, so the 29 codes run from 1 to
		 * 29 without a gap.
		 */
		static final int TRANSACTION_onQueryMsgRsp = IBinder.FIRST_CALL_TRANSACTION + 28;

		/**
		 * Registers this object under DESCRIPTOR, so that asInterface in the same process returns it
		 * and the calls stay plain Java calls.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null in gives null out; a binder of this process gives the local Stub, any other a Proxy.
		 */
		public static YPICallback asInterface(IBinder obj) {
			// A null binder gives null rather than a Proxy, so callers must check the result
			// before use.
			if (obj == null) {
				return null;
			}
			// queryLocalInterface returns the object registered by attachInterface only when the
			// binder lives in this process. For a binder from another process it returns null.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof YPICallback) {
				// In the same process the Stub is returned as it is. Calls are then plain Java
				// calls on the caller's thread, no Parcel is used, and String arrays are passed by
				// reference rather than copied.
				return (YPICallback) iin;
			}
			// Each call with a remote binder builds a new Proxy; none is cached here.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is the Binder object itself, so this is what crosses to other processes. A
			// Proxy instead returns the remote binder it wraps.
			return this;
		}

		/**
		 * Reads the arguments in the order the Proxy wrote them and calls the method. There is no
		 * reply: every call is one way.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// When called from another process this runs on a binder thread, not the main thread,
			// so implementations that touch views must post their work. code is a TRANSACTION_
			// value or a system code.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers a remote getInterfaceDescriptor() request. It is the only case that
				// writes to reply, since every event code is sent one way.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_heartBeatCB: {
				// enforceInterface consumes the token the Proxy wrote first and throws
				// SecurityException if it is not DESCRIPTOR, so the reads below start at the first
				// argument.
				data.enforceInterface(DESCRIPTOR);
				// Every case must read exactly the types, in the order, that its Proxy method
				// wrote. One mismatched read shifts all later values in the parcel.
				int timeStamp = data.readInt();
				this.heartBeatCB(timeStamp);
				return true;
			}
			case TRANSACTION_signInCB: {
				data.enforceInterface(DESCRIPTOR);
				// errCode is read before errMsg, the order in which signInCB's Proxy writes them.
				int errCode = data.readInt();
				String errMsg = data.readString();
				this.signInCB(errCode, errMsg);
				return true;
			}
			case TRANSACTION_signOutCB: {
				data.enforceInterface(DESCRIPTOR);
				int errCode = data.readInt();
				String errMsg = data.readString();
				this.signOutCB(errCode, errMsg);
				return true;
			}
			case TRANSACTION_reSignInCB: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				this.reSignInCB(userId);
				return true;
			}
			case TRANSACTION_partnetStatusCB: {
				data.enforceInterface(DESCRIPTOR);
				int errCode = data.readInt();
				String errMsg = data.readString();
				// createStringArray gives null when a null array was written, and a new array
				// otherwise. The three arrays come in the order partnerId, onlineStatus,
				// callStatus.
				String[] partnerId = data.createStringArray();
				String[] onlineStatus = data.createStringArray();
				String[] callStatus = data.createStringArray();
				// The count follows the arrays and is read as its own int, not taken from any
				// array's length.
				int partnerCnt = data.readInt();
				this.partnetStatusCB(errCode, errMsg, partnerId, onlineStatus, callStatus, partnerCnt);
				return true;
			}
			case TRANSACTION_roomDistributeCB: {
				data.enforceInterface(DESCRIPTOR);
				// One int then six Strings, seven values in the same order as the parameters.
				int rspCode = data.readInt();
				String rspMsg = data.readString();
				String userId = data.readString();
				String roomIP = data.readString();
				String cdrId = data.readString();
				String recordPath = data.readString();
				String parentCdrId = data.readString();
				this.roomDistributeCB(rspCode, rspMsg, userId, roomIP, cdrId, recordPath, parentCdrId);
				return true;
			}
			case TRANSACTION_onCalleeNotify: {
				data.enforceInterface(DESCRIPTOR);
				// All eight values are Strings, so a change of order on one side would not fail a
				// read. It would quietly hand each field the value of another.
				String userId = data.readString();
				String roomIP = data.readString();
				String device_token = data.readString();
				String callee_id = data.readString();
				String srcLang = data.readString();
				String dstLang = data.readString();
				String callMode = data.readString();
				String parentCdrId = data.readString();
				this.onCalleeNotify(userId, roomIP, device_token, callee_id, srcLang, dstLang, callMode, parentCdrId);
				return true;
			}
			case TRANSACTION_roomReadyCB: {
				// roomReadyCB has no arguments, yet the token is still checked before the call.
				data.enforceInterface(DESCRIPTOR);
				this.roomReadyCB();
				return true;
			}
			case TRANSACTION_callCancelCB: {
				data.enforceInterface(DESCRIPTOR);
				int rspCode = data.readInt();
				String rspMsg = data.readString();
				this.callCancelCB(rspCode, rspMsg);
				return true;
			}
			case TRANSACTION_callTerminateCB: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				this.callTerminateCB(userId);
				return true;
			}
			case TRANSACTION_callAstStatCB: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				int userStatus = data.readInt();
				this.callAstStatCB(userId, userStatus);
				return true;
			}
			case TRANSACTION_videoCallCB: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				String partnerId = data.readString();
				// result is the only int and comes after both Strings.
				int result = data.readInt();
				this.videoCallCB(userId, partnerId, result);
				return true;
			}
			case TRANSACTION_onOrderCreate: {
				// Both ints, rspCode and partnersCount, come before the two Strings. Reads follow
				// the parameter list, not a grouping by type or name.
				data.enforceInterface(DESCRIPTOR);
				int rspCode = data.readInt();
				int partnersCount = data.readInt();
				String rspMsg = data.readString();
				String order_id = data.readString();
				this.onOrderCreate(rspCode, partnersCount, rspMsg, order_id);
				return true;
			}
			case TRANSACTION_onOrderCompeteRspCode: {
				data.enforceInterface(DESCRIPTOR);
				int rspCode = data.readInt();
				String sessionID = data.readString();
				String rspMsg = data.readString();
				this.onOrderCompeteRspCode(rspCode, sessionID, rspMsg);
				return true;
			}
			case TRANSACTION_onNewOrder: {
				data.enforceInterface(DESCRIPTOR);
				// Nine Strings come first, then gender and grade as ints: eleven values in all.
				String userID = data.readString();
				String OrderId = data.readString();
				String mbName = data.readString();
				String mbImage = data.readString();
				String srcLang = data.readString();
				String dstLang = data.readString();
				String nativeLan = data.readString();
				String secLan = data.readString();
				String nationality = data.readString();
				int gender = data.readInt();
				int grade = data.readInt();
				this.onNewOrder(userID, OrderId, mbName, mbImage, srcLang, dstLang, nativeLan, secLan, nationality, gender, grade);
				return true;
			}
			case TRANSACTION_onOrderIsCompeted: {
				data.enforceInterface(DESCRIPTOR);
				String orderID = data.readString();
				String mbName = data.readString();
				String mbImage = data.readString();
				String sessionID = data.readString();
				String userId = data.readString();
				String mbVeSysID = data.readString();
				this.onOrderIsCompeted(orderID, mbName, mbImage, sessionID, userId, mbVeSysID);
				return true;
			}
			case TRANSACTION_onReceiveMessage: {
				data.enforceInterface(DESCRIPTOR);
				String message = data.readString();
				String msgType = data.readString();
				String msgID = data.readString();
				this.onReceiveMessage(message, msgType, msgID);
				return true;
			}
			case TRANSACTION_onOrderCloseRsp: {
				data.enforceInterface(DESCRIPTOR);
				int rspCode = data.readInt();
				String OrderId = data.readString();
				String rspMsg = data.readString();
				this.onOrderCloseRsp(rspCode, OrderId, rspMsg);
				return true;
			}
			case TRANSACTION_onOrderClosed: {
				data.enforceInterface(DESCRIPTOR);
				String order_id = data.readString();
				String reason = data.readString();
				this.onOrderClosed(order_id, reason);
				return true;
			}
			case TRANSACTION_onSendMessageRsp: {
				data.enforceInterface(DESCRIPTOR);
				// Types alternate here as String, String, int, String, int, matching
				// onSendMessageRsp's parameter order.
				String sessionID = data.readString();
				String messageID = data.readString();
				int msgSequence = data.readInt();
				String message = data.readString();
				int rspCode = data.readInt();
				this.onSendMessageRsp(sessionID, messageID, msgSequence, message, rspCode);
				return true;
			}
			case TRANSACTION_onTranslatorNumberRsp: {
				data.enforceInterface(DESCRIPTOR);
				String rsp_msg = data.readString();
				int partners_count = data.readInt();
				this.onTranslatorNumberRsp(rsp_msg, partners_count);
				return true;
			}
			case TRANSACTION_onOfficeStateChangeRsp: {
				data.enforceInterface(DESCRIPTOR);
				int status = data.readInt();
				int grade = data.readInt();
				int rspCode = data.readInt();
				String rsp_msg = data.readString();
				this.onOfficeStateChangeRsp(status, grade, rspCode, rsp_msg);
				return true;
			}
			case TRANSACTION_onChangeRoleTypeRsp: {
				data.enforceInterface(DESCRIPTOR);
				int role_type = data.readInt();
				int rspCode = data.readInt();
				String rsp_msg = data.readString();
				this.onChangeRoleTypeRsp(role_type, rspCode, rsp_msg);
				return true;
			}
			case TRANSACTION_onAppSystemNotify: {
				data.enforceInterface(DESCRIPTOR);
				String message = data.readString();
				// send_time is an int in this event, while onQueryMsgRsp carries its send_time
				// values as Strings.
				int send_time = data.readInt();
				this.onAppSystemNotify(message, send_time);
				return true;
			}
			case TRANSACTION_onAppInsufficientFunds: {
				data.enforceInterface(DESCRIPTOR);
				String order_id = data.readString();
				// left_time is read as an int after order_id.
				int left_time = data.readInt();
				this.onAppInsufficientFunds(order_id, left_time);
				return true;
			}
			case TRANSACTION_onReconnect: {
				data.enforceInterface(DESCRIPTOR);
				// The single int type is the whole payload of onReconnect.
				int type = data.readInt();
				this.onReconnect(type);
				return true;
			}
			case TRANSACTION_onUserStatusRsp: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				// Types alternate String, int, String, int for this event.
				int status = data.readInt();
				String msg = data.readString();
				int rspCode = data.readInt();
				this.onUserStatusRsp(userId, status, msg, rspCode);
				return true;
			}
			case TRANSACTION_onOrderStatusRsp: {
				data.enforceInterface(DESCRIPTOR);
				// Ten values: status as an int, three Strings, partner_device_type as an int, four
				// Strings, and rspCode as the final int.
				int status = data.readInt();
				String partner_id = data.readString();
				String partner_ve_sys_id = data.readString();
				String partner_name = data.readString();
				int partner_device_type = data.readInt();
				String partner_device_id = data.readString();
				String session_id = data.readString();
				String partner_image = data.readString();
				String msg = data.readString();
				int rspCode = data.readInt();
				this.onOrderStatusRsp(status, partner_id, partner_ve_sys_id, partner_name, partner_device_type, partner_device_id, session_id, partner_image, msg, rspCode);
				return true;
			}
			case TRANSACTION_onQueryMsgRsp: {
				data.enforceInterface(DESCRIPTOR);
				// Five arrays are read in turn, each with its own length prefix. Nothing here
				// requires them to share a length or to match msgCnt.
				String[] sender = data.createStringArray();
				String[] send_time = data.createStringArray();
				String[] message_id = data.createStringArray();
				String[] message_type = data.createStringArray();
				String[] message = data.createStringArray();
				int msgCnt = data.readInt();
				// last_msgid follows msgCnt, then errMsg, with errCode as the final int in the
				// parcel.
				String last_msgid = data.readString();
				String errMsg = data.readString();
				int errCode = data.readInt();
				this.onQueryMsgRsp(sender, send_time, message_id, message_type, message, msgCnt, last_msgid, errMsg, errCode);
				return true;
			}
			}
			// Any other code goes to Binder.onTransact, which handles system requests and returns
			// false for a code it does not know.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements YPICallback {
			/**
			 * The binder of the client's Stub in its own process; every event is sent through it.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the wrapped remote binder, the value a RemoteCallbackList keys its
				// entries on.
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				// Gives the same DESCRIPTOR the Stub returns for INTERFACE_TRANSACTION, without
				// making a binder call.
				return DESCRIPTOR;
			}

			@Override
			public void heartBeatCB(int timeStamp) throws RemoteException {
				// Parcel.obtain takes a parcel from a shared pool. The finally block returns it
				// with recycle even when transact throws, and the parcel must not be used after
				// that.
				Parcel _data = Parcel.obtain();
				try {
					// The token must be written first, since enforceInterface on the receiving
					// side reads it before any argument.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(timeStamp);
					// FLAG_ONEWAY makes transact return without waiting for the Stub to run, which
					// is why reply is null. One-way calls to the same binder are delivered one at
					// a time in the order sent. A RemoteException such as DeadObjectException can
					// still be thrown when the client's process is gone.
					mRemote.transact(Stub.TRANSACTION_heartBeatCB, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void signInCB(int errCode, String errMsg) throws RemoteException {
				// Each method below follows this same pattern: obtain a parcel, write the token,
				// write the arguments in parameter order, send one way, recycle.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(errCode);
					_data.writeString(errMsg);
					mRemote.transact(Stub.TRANSACTION_signInCB, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void signOutCB(int errCode, String errMsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(errCode);
					_data.writeString(errMsg);
					mRemote.transact(Stub.TRANSACTION_signOutCB, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void reSignInCB(String userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					mRemote.transact(Stub.TRANSACTION_reSignInCB, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void partnetStatusCB(int errCode, String errMsg, String[] partnerId, String[] onlineStatus, String[] callStatus, int partnerCnt) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(errCode);
					_data.writeString(errMsg);
					// writeStringArray writes the length and then each String. A null array is
					// written as length -1 and comes back as null from createStringArray.
					_data.writeStringArray(partnerId);
					_data.writeStringArray(onlineStatus);
					_data.writeStringArray(callStatus);
					// partnerCnt goes after the arrays, where the Stub's readInt expects it.
					_data.writeInt(partnerCnt);
					mRemote.transact(Stub.TRANSACTION_partnetStatusCB, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void roomDistributeCB(int rspCode, String rspMsg, String userId, String roomIP, String cdrId, String recordPath, String parentCdrId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// rspCode is the only int and is written first, ahead of the six Strings.
					_data.writeInt(rspCode);
					_data.writeString(rspMsg);
					_data.writeString(userId);
					_data.writeString(roomIP);
					_data.writeString(cdrId);
					_data.writeString(recordPath);
					_data.writeString(parentCdrId);
					mRemote.transact(Stub.TRANSACTION_roomDistributeCB, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onCalleeNotify(String userId, String roomIP, String device_token, String callee_id, String srcLang, String dstLang, String callMode, String parentCdrId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					// These eight Strings are matched only by position, so this list and the
					// Stub's reads must change together.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					_data.writeString(roomIP);
					_data.writeString(device_token);
					_data.writeString(callee_id);
					_data.writeString(srcLang);
					_data.writeString(dstLang);
					_data.writeString(callMode);
					_data.writeString(parentCdrId);
					mRemote.transact(Stub.TRANSACTION_onCalleeNotify, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void roomReadyCB() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					// Only the token is written, and the Stub still needs it to pass
					// enforceInterface.
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_roomReadyCB, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void callCancelCB(int rspCode, String rspMsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(rspCode);
					_data.writeString(rspMsg);
					mRemote.transact(Stub.TRANSACTION_callCancelCB, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void callTerminateCB(String userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					mRemote.transact(Stub.TRANSACTION_callTerminateCB, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void callAstStatCB(String userId, int userStatus) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					_data.writeInt(userStatus);
					mRemote.transact(Stub.TRANSACTION_callAstStatCB, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void videoCallCB(String userId, String partnerId, int result) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					_data.writeString(partnerId);
					_data.writeInt(result);
					mRemote.transact(Stub.TRANSACTION_videoCallCB, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onOrderCreate(int rspCode, int partnersCount, String rspMsg, String order_id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The two ints go first, then rspMsg and order_id, matching the Stub's reads.
					_data.writeInt(rspCode);
					_data.writeInt(partnersCount);
					_data.writeString(rspMsg);
					_data.writeString(order_id);
					mRemote.transact(Stub.TRANSACTION_onOrderCreate, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onOrderCompeteRspCode(int rspCode, String sessionID, String rspMsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(rspCode);
					_data.writeString(sessionID);
					_data.writeString(rspMsg);
					mRemote.transact(Stub.TRANSACTION_onOrderCompeteRspCode, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onNewOrder(String userID, String OrderId, String mbName, String mbImage, String srcLang, String dstLang, String nativeLan, String secLan, String nationality, int gender, int grade) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userID);
					_data.writeString(OrderId);
					_data.writeString(mbName);
					_data.writeString(mbImage);
					_data.writeString(srcLang);
					_data.writeString(dstLang);
					_data.writeString(nativeLan);
					_data.writeString(secLan);
					_data.writeString(nationality);
					// gender and grade are written last, after the nine Strings, matching the
					// Stub's two final readInt calls.
					_data.writeInt(gender);
					_data.writeInt(grade);
					mRemote.transact(Stub.TRANSACTION_onNewOrder, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onOrderIsCompeted(String orderID, String mbName, String mbImage, String sessionID, String userId, String mbVeSysID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(orderID);
					_data.writeString(mbName);
					_data.writeString(mbImage);
					_data.writeString(sessionID);
					_data.writeString(userId);
					_data.writeString(mbVeSysID);
					mRemote.transact(Stub.TRANSACTION_onOrderIsCompeted, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onReceiveMessage(String message, String msgType, String msgID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(message);
					_data.writeString(msgType);
					_data.writeString(msgID);
					mRemote.transact(Stub.TRANSACTION_onReceiveMessage, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onOrderCloseRsp(int rspCode, String OrderId, String rspMsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(rspCode);
					_data.writeString(OrderId);
					_data.writeString(rspMsg);
					mRemote.transact(Stub.TRANSACTION_onOrderCloseRsp, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onOrderClosed(String order_id, String reason) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(order_id);
					_data.writeString(reason);
					mRemote.transact(Stub.TRANSACTION_onOrderClosed, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onSendMessageRsp(String sessionID, String messageID, int msgSequence, String message, int rspCode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sessionID);
					_data.writeString(messageID);
					_data.writeInt(msgSequence);
					_data.writeString(message);
					_data.writeInt(rspCode);
					mRemote.transact(Stub.TRANSACTION_onSendMessageRsp, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onTranslatorNumberRsp(String rsp_msg, int partners_count) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(rsp_msg);
					_data.writeInt(partners_count);
					mRemote.transact(Stub.TRANSACTION_onTranslatorNumberRsp, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onOfficeStateChangeRsp(int status, int grade, int rspCode, String rsp_msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(status);
					_data.writeInt(grade);
					_data.writeInt(rspCode);
					_data.writeString(rsp_msg);
					mRemote.transact(Stub.TRANSACTION_onOfficeStateChangeRsp, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onChangeRoleTypeRsp(int role_type, int rspCode, String rsp_msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(role_type);
					_data.writeInt(rspCode);
					_data.writeString(rsp_msg);
					mRemote.transact(Stub.TRANSACTION_onChangeRoleTypeRsp, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onAppSystemNotify(String message, int send_time) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(message);
					// send_time goes as an int, matching readInt in the Stub.
					_data.writeInt(send_time);
					mRemote.transact(Stub.TRANSACTION_onAppSystemNotify, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onAppInsufficientFunds(String order_id, int left_time) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(order_id);
					_data.writeInt(left_time);
					mRemote.transact(Stub.TRANSACTION_onAppInsufficientFunds, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onReconnect(int type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					mRemote.transact(Stub.TRANSACTION_onReconnect, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onUserStatusRsp(String userId, int status, String msg, int rspCode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					_data.writeInt(status);
					_data.writeString(msg);
					_data.writeInt(rspCode);
					mRemote.transact(Stub.TRANSACTION_onUserStatusRsp, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onOrderStatusRsp(int status, String partner_id, String partner_ve_sys_id, String partner_name, int partner_device_type, String partner_device_id, String session_id, String partner_image, String msg, int rspCode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(status);
					_data.writeString(partner_id);
					_data.writeString(partner_ve_sys_id);
					_data.writeString(partner_name);
					// partner_device_type is the only int among the partner fields and sits
					// between partner_name and partner_device_id.
					_data.writeInt(partner_device_type);
					_data.writeString(partner_device_id);
					_data.writeString(session_id);
					_data.writeString(partner_image);
					_data.writeString(msg);
					_data.writeInt(rspCode);
					mRemote.transact(Stub.TRANSACTION_onOrderStatusRsp, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onQueryMsgRsp(String[] sender, String[] send_time, String[] message_id, String[] message_type, String[] message, int msgCnt, String last_msgid, String errMsg, int errCode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Each array carries its own length prefix, so arrays of different lengths
					// still arrive intact. msgCnt is sent separately after all five.
					_data.writeStringArray(sender);
					_data.writeStringArray(send_time);
					_data.writeStringArray(message_id);
					_data.writeStringArray(message_type);
					_data.writeStringArray(message);
					_data.writeInt(msgCnt);
					_data.writeString(last_msgid);
					_data.writeString(errMsg);
					_data.writeInt(errCode);
					mRemote.transact(Stub.TRANSACTION_onQueryMsgRsp, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	/**
	 * timeStamp is the server time in Unix seconds.
	 */
	public void heartBeatCB(int timeStamp) throws RemoteException;

	/**
	 * errCode 0 means signed in.
	 */
	public void signInCB(int errCode, String errMsg) throws RemoteException;

	/**
	 * Sent as code 3; the parcel holds errCode then errMsg, laid out like signInCB.
	 */
	public void signOutCB(int errCode, String errMsg) throws RemoteException;

	/**
	 * The same user signed in elsewhere.
	 */
	public void reSignInCB(String userId) throws RemoteException;

	/**
	 * Sent as code 5; each of the three arrays may arrive as null when it was sent null.
	 */
	public void partnetStatusCB(int errCode, String errMsg, String[] partnerId, String[] onlineStatus, String[] callStatus, int partnerCnt) throws RemoteException;

	/**
	 * Sent as code 6; rspCode is the only int and is followed by six Strings.
	 */
	public void roomDistributeCB(int rspCode, String rspMsg, String userId, String roomIP, String cdrId, String recordPath, String parentCdrId) throws RemoteException;

	/**
	 * Sent as code 7; its eight Strings are matched by position only.
	 */
	public void onCalleeNotify(String userId, String roomIP, String device_token, String callee_id, String srcLang, String dstLang, String callMode, String parentCdrId) throws RemoteException;

	/**
	 * Sent as code 8 with no arguments, so the call itself is the whole event.
	 */
	public void roomReadyCB() throws RemoteException;

	/**
	 * Sent as code 9; rspCode then rspMsg.
	 */
	public void callCancelCB(int rspCode, String rspMsg) throws RemoteException;

	/**
	 * Sent as code 10 with a single String.
	 */
	public void callTerminateCB(String userId) throws RemoteException;

	/**
	 * userStatus 3 means the callee answered.
	 */
	public void callAstStatCB(String userId, int userStatus) throws RemoteException;

	/**
	 * Sent as code 12; two Strings then the int result.
	 */
	public void videoCallCB(String userId, String partnerId, int result) throws RemoteException;

	/**
	 * Sent as code 13; two ints, then two Strings.
	 */
	public void onOrderCreate(int rspCode, int partnersCount, String rspMsg, String order_id) throws RemoteException;

	/**
	 * Sent as code 14; rspCode, then sessionID and rspMsg.
	 */
	public void onOrderCompeteRspCode(int rspCode, String sessionID, String rspMsg) throws RemoteException;

	/**
	 * Sent as code 15; nine Strings followed by the ints gender and grade.
	 */
	public void onNewOrder(String userID, String OrderId, String mbName, String mbImage, String srcLang, String dstLang, String nativeLan, String secLan, String nationality, int gender, int grade) throws RemoteException;

	/**
	 * Sent as code 16; six Strings.
	 */
	public void onOrderIsCompeted(String orderID, String mbName, String mbImage, String sessionID, String userId, String mbVeSysID) throws RemoteException;

	/**
	 * message is the body decoded from the bytes the server sent.
	 */
	public void onReceiveMessage(String message, String msgType, String msgID) throws RemoteException;

	/**
	 * Sent as code 18; rspCode, then OrderId and rspMsg.
	 */
	public void onOrderCloseRsp(int rspCode, String OrderId, String rspMsg) throws RemoteException;

	/**
	 * Sent as code 19; two Strings.
	 */
	public void onOrderClosed(String order_id, String reason) throws RemoteException;

	/**
	 * Sent as code 20; Strings and ints alternate in the order of the parameters.
	 */
	public void onSendMessageRsp(String sessionID, String messageID, int msgSequence, String message, int rspCode) throws RemoteException;

	/**
	 * Sent as code 21; a String then an int.
	 */
	public void onTranslatorNumberRsp(String rsp_msg, int partners_count) throws RemoteException;

	/**
	 * Sent as code 22; three ints, then rsp_msg.
	 */
	public void onOfficeStateChangeRsp(int status, int grade, int rspCode, String rsp_msg) throws RemoteException;

	/**
	 * Sent as code 23; two ints, then rsp_msg.
	 */
	public void onChangeRoleTypeRsp(int role_type, int rspCode, String rsp_msg) throws RemoteException;

	/**
	 * Sent as code 24; send_time travels as an int.
	 */
	public void onAppSystemNotify(String message, int send_time) throws RemoteException;

	/**
	 * Sent as code 25; order_id then the int left_time.
	 */
	public void onAppInsufficientFunds(String order_id, int left_time) throws RemoteException;

	/**
	 * Sent as code 26 with one int argument.
	 */
	public void onReconnect(int type) throws RemoteException;

	/**
	 * Sent as code 27; String, int, String, int.
	 */
	public void onUserStatusRsp(String userId, int status, String msg, int rspCode) throws RemoteException;

	/**
	 * Sent as code 28; ten values mixing ints and Strings, in parameter order.
	 */
	public void onOrderStatusRsp(int status, String partner_id, String partner_ve_sys_id, String partner_name, int partner_device_type, String partner_device_id, String session_id, String partner_image, String msg, int rspCode) throws RemoteException;

	/**
	 * message holds the bodies decoded from the bytes the server sent.
	 */
	public void onQueryMsgRsp(String[] sender, String[] send_time, String[] message_id, String[] message_type, String[] message, int msgCnt, String last_msgid, String errMsg, int errCode) throws RemoteException;
}
