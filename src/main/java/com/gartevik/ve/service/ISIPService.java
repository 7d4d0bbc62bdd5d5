/*
 * Defines a Binder IPC contract for a calling, video, messaging and order service, so that one
 * process can drive an implementation living in another. A caller obtains an ISIPService through
 * Stub.asInterface, which returns the local Stub when the service shares its process and otherwise
 * wraps the remote binder in a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel in a fixed order, sends it under one transaction code and reads back an
 * exception header and an optional result. On the service side, Stub.onTransact switches on that
 * code, reads the arguments in the same order, calls the concrete implementation and writes the
 * reply. Both sides must agree on the descriptor, the codes and the field order, or the data
 * arrives scrambled.
 */
package com.gartevik.ve.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Contract shared by the local implementation and the remote Proxy. Every method declares
 * RemoteException because any call may cross a process boundary.
 */
public interface ISIPService extends IInterface {

	/**
	 * Base class a service extends to receive calls. It decodes incoming Parcels and dispatches
	 * them to the abstract interface methods that the concrete subclass implements.
	 */
	public static abstract class Stub extends Binder implements ISIPService {
		/**
		 * Identity of this interface on the wire. The Proxy writes it as the token of each
		 * request, onTransact checks it, and queryLocalInterface uses it as the lookup key, so
		 * both processes must use the identical string.
		 */
		private static final String DESCRIPTOR = "com.gartevik.ve.service.ISIPService";
		/**
		 * Transaction codes, one distinct value from 1 to 49 for each interface method. The Proxy
		 * sends these numbers and onTransact switches on them, so changing or reusing one makes an
		 * older peer run a different method with misread arguments.
		 */
		static final int TRANSACTION_AnswerCall = 9;
		static final int TRANSACTION_CloseMute = 16;
		static final int TRANSACTION_CloseSpeaker = 14;
		static final int TRANSACTION_HangupCall = 11;
		static final int TRANSACTION_OpenMute = 15;
		static final int TRANSACTION_OpenSpeaker = 13;
		static final int TRANSACTION_PjsipAccDel = 27;
		static final int TRANSACTION_RegisterServer = 6;
		static final int TRANSACTION_RejectCall = 10;
		static final int TRANSACTION_RingBack = 26;
		static final int TRANSACTION_SendDtmf = 12;
		static final int TRANSACTION_SendVideo = 21;
		static final int TRANSACTION_StopVideo = 22;
		static final int TRANSACTION_UnregisterServer = 7;
		static final int TRANSACTION_adjustVolume = 20;
		static final int TRANSACTION_call = 8;
		static final int TRANSACTION_callCancel = 38;
		static final int TRANSACTION_callRoom = 37;
		static final int TRANSACTION_changeRoleType = 46;
		static final int TRANSACTION_changeStatus = 45;
		static final int TRANSACTION_changeToEarpieceMode = 17;
		static final int TRANSACTION_changeToHeadsetMode = 18;
		static final int TRANSACTION_changeToSpeakerMode = 19;
		static final int TRANSACTION_closeOrderRequest = 43;
		static final int TRANSACTION_competeOrderRequest = 41;
		static final int TRANSACTION_connectServer = 32;
		static final int TRANSACTION_disConnectServer = 33;
		static final int TRANSACTION_getAccountId = 30;
		static final int TRANSACTION_getCallState = 28;
		static final int TRANSACTION_getCurrentCallId = 29;
		static final int TRANSACTION_initVeClient = 1;
		static final int TRANSACTION_isInitSuccessful = 31;
		static final int TRANSACTION_notifyProcessDied = 3;
		static final int TRANSACTION_orderOnlineCount = 44;
		static final int TRANSACTION_orderRequest = 40;
		static final int TRANSACTION_orderStatus = 48;
		static final int TRANSACTION_partnerStat = 36;
		static final int TRANSACTION_queryMsg = 49;
		static final int TRANSACTION_registerCallback = 5;
		static final int TRANSACTION_sendMessage = 42;
		static final int TRANSACTION_signIn = 34;
		static final int TRANSACTION_signOut = 35;
		static final int TRANSACTION_unInitVeClient = 2;
		static final int TRANSACTION_unregisterCallback = 4;
		static final int TRANSACTION_userStatus = 47;
		static final int TRANSACTION_viSetRotation = 23;
		static final int TRANSACTION_viStartCamera = 24;
		static final int TRANSACTION_viStopCamera = 25;
		static final int TRANSACTION_videoCall = 39;

		/**
		 * Registers this object under DESCRIPTOR so that queryLocalInterface on the same binder
		 * inside this process returns it directly instead of null.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Turns a binder from a service connection into an ISIPService the caller can use without
		 * knowing where the implementation lives.
		 */
		public static ISIPService asInterface(IBinder obj) {
			// A null binder, as from a connection that delivered none, gives a null interface
			// rather than a Proxy around nothing.
			if (obj == null) {
				return null;
			}
			// Inside the service's own process this finds the Stub registered by the constructor,
			// so calls become plain Java calls with no parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISIPService) {
				return ((ISIPService) iin);
			} else {
				// Any other binder is taken to be remote and every call on the result is
				// marshalled through transact.
				return new Proxy(obj);
			}
		}

		/**
		 * A Stub is its own binder, so handing it to another process exposes this object.
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * arg0 is the transaction code, arg1 the request Parcel positioned at the interface token,
		 * arg2 the reply Parcel, and arg3 the call flags. Returning true marks the code as
		 * handled.
		 */
		@Override
		public boolean onTransact(int arg0, Parcel arg1, Parcel arg2, int arg3)
				throws RemoteException {
			switch (arg0) {
			// Answers the framework's descriptor query without checking a token, because that
			// request carries none.
			case INTERFACE_TRANSACTION: {
				arg2.writeString(DESCRIPTOR);
				return true;
			}
			// Argument-less void methods only need the token checked and an empty success header
			// written.
			case TRANSACTION_initVeClient: {
				// Consumes the token that the Proxy wrote first and throws SecurityException when
				// it does not equal DESCRIPTOR, so a request built for another interface never
				// reaches the implementation.
				arg1.enforceInterface(DESCRIPTOR);
				this.initVeClient();
				// Written only after the implementation returns, so the Proxy's readException
				// finds a success header before any result value.
				arg2.writeNoException();
				return true;
			}
			case TRANSACTION_unInitVeClient: {
				arg1.enforceInterface(DESCRIPTOR);
				this.unInitVeClient();
				arg2.writeNoException();
				return true;
			}
			// The argument is passed as a raw IBinder, not wrapped in an interface, so the
			// implementation receives the binder object itself.
			case TRANSACTION_notifyProcessDied: {
				arg1.enforceInterface(DESCRIPTOR);
				IBinder client = arg1.readStrongBinder();
				boolean result = this.notifyProcessDied(client);
				arg2.writeNoException();
				// Booleans travel as an int, 1 for true and 0 for false. The Proxy treats any
				// nonzero value as true.
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// The callback arrives as a binder and is converted with ICallback.Stub.asInterface,
			// giving the same kind of object the Proxy turned into a binder.
			case TRANSACTION_unregisterCallback: {
				arg1.enforceInterface(DESCRIPTOR);
				ICallback cb = ICallback.Stub.asInterface(arg1
						.readStrongBinder());
				this.unregisterCallback(cb);
				arg2.writeNoException();
				return true;
			}
			// Mirrors unregisterCallback: same binder field, same conversion, no reply value
			// beyond the exception header.
			case TRANSACTION_registerCallback: {
				arg1.enforceInterface(DESCRIPTOR);
				ICallback cb = ICallback.Stub.asInterface(arg1
						.readStrongBinder());
				this.registerCallback(cb);
				arg2.writeNoException();
				return true;
			}
			// The three strings are read in the order userName, passWord, strServer, which must
			// match the writes in Proxy.RegisterServer.
			case TRANSACTION_RegisterServer: {
				arg1.enforceInterface(DESCRIPTOR);
				String userName = arg1.readString();
				String passWord = arg1.readString();
				String strServer = arg1.readString();
				int result = this.RegisterServer(userName, passWord, strServer);
				arg2.writeNoException();
				// The int result is passed through unchanged, so its meaning is set only by the
				// implementation.
				arg2.writeInt(result);
				return true;
			}
			case TRANSACTION_UnregisterServer: {
				arg1.enforceInterface(DESCRIPTOR);
				int acc_id = arg1.readInt();
				boolean result = this.UnregisterServer(acc_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// Reads one int and then four strings positionally; the Stub's local names differ from
			// the Proxy parameters, and only order and type bind them.
			case TRANSACTION_call: {
				arg1.enforceInterface(DESCRIPTOR);
				int acc_id = arg1.readInt();
				String str1 = arg1.readString();
				String str2 = arg1.readString();
				String str3 = arg1.readString();
				String str4 = arg1.readString();
				// Each array is read as a length followed by the elements, so a null array written
				// by the Proxy comes back as null rather than as an empty array.
				String[] hdrNames = arg1.createStringArray();
				String[] hdrValues = arg1.createStringArray();
				int result = this.call(acc_id, str1, str2, str3, str4, hdrNames,
						hdrValues);
				arg2.writeNoException();
				arg2.writeInt(result);
				return true;
			}
			case TRANSACTION_AnswerCall: {
				arg1.enforceInterface(DESCRIPTOR);
				int call_id = arg1.readInt();
				boolean result = this.AnswerCall(call_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_RejectCall: {
				arg1.enforceInterface(DESCRIPTOR);
				int call_id = arg1.readInt();
				boolean result = this.RejectCall(call_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_HangupCall: {
				arg1.enforceInterface(DESCRIPTOR);
				int call_id = arg1.readInt();
				boolean result = this.HangupCall(call_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// Both call_id and digit are ints, read in that order; the digit reaches the
			// implementation as an int, not a char.
			case TRANSACTION_SendDtmf: {
				arg1.enforceInterface(DESCRIPTOR);
				int call_id = arg1.readInt();
				int digit = arg1.readInt();
				boolean result = this.SendDtmf(call_id, digit);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// Speaker and mute toggles carry no arguments and return nothing, so a failure on the
			// service side can only surface as an exception.
			case TRANSACTION_OpenSpeaker: {
				arg1.enforceInterface(DESCRIPTOR);
				this.OpenSpeaker();
				arg2.writeNoException();
				return true;
			}
			case TRANSACTION_CloseSpeaker: {
				arg1.enforceInterface(DESCRIPTOR);
				this.CloseSpeaker();
				arg2.writeNoException();
				return true;
			}
			case TRANSACTION_OpenMute: {
				arg1.enforceInterface(DESCRIPTOR);
				this.OpenMute();
				arg2.writeNoException();
				return true;
			}
			case TRANSACTION_CloseMute: {
				arg1.enforceInterface(DESCRIPTOR);
				this.CloseMute();
				arg2.writeNoException();
				return true;
			}
			// The three audio route switches follow the same no-argument, no-result shape as the
			// speaker and mute calls.
			case TRANSACTION_changeToEarpieceMode: {
				arg1.enforceInterface(DESCRIPTOR);
				this.changeToEarpieceMode();
				arg2.writeNoException();
				return true;
			}
			case TRANSACTION_changeToHeadsetMode: {
				arg1.enforceInterface(DESCRIPTOR);
				this.changeToHeadsetMode();
				arg2.writeNoException();
				return true;
			}
			case TRANSACTION_changeToSpeakerMode: {
				arg1.enforceInterface(DESCRIPTOR);
				this.changeToSpeakerMode();
				arg2.writeNoException();
				return true;
			}
			// direction is read before flags; swapping the writes in the Proxy would swap their
			// meaning without any error.
			case TRANSACTION_adjustVolume: {
				arg1.enforceInterface(DESCRIPTOR);
				int direction = arg1.readInt();
				int flags = arg1.readInt();
				this.adjustVolume(direction, flags);
				arg2.writeNoException();
				return true;
			}
			// SendVideo and StopVideo take no arguments and report success as a boolean encoded as
			// an int.
			case TRANSACTION_SendVideo: {
				arg1.enforceInterface(DESCRIPTOR);
				boolean result = this.SendVideo();
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_StopVideo: {
				arg1.enforceInterface(DESCRIPTOR);
				boolean result = this.StopVideo();
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// The single int is read as the rotation value; the Proxy sends it under the name
			// a_num, and the binding is purely by position.
			case TRANSACTION_viSetRotation: {
				arg1.enforceInterface(DESCRIPTOR);
				int angle = arg1.readInt();
				boolean result = this.viSetRotation(angle);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// The int read here reaches the implementation as viStartCamera's only parameter.
			case TRANSACTION_viStartCamera: {
				arg1.enforceInterface(DESCRIPTOR);
				int camerId = arg1.readInt();
				boolean result = this.viStartCamera(camerId);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_viStopCamera: {
				arg1.enforceInterface(DESCRIPTOR);
				boolean result = this.viStopCamera();
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// RingBack and PjsipAccDel each take a single int id and reply with a boolean.
			case TRANSACTION_RingBack: {
				arg1.enforceInterface(DESCRIPTOR);
				int call_id = arg1.readInt();
				boolean result = this.RingBack(call_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_PjsipAccDel: {
				arg1.enforceInterface(DESCRIPTOR);
				int acc_id = arg1.readInt();
				boolean result = this.PjsipAccDel(acc_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// The three getters take no arguments and return the implementation's int value
			// unchanged in the reply.
			case TRANSACTION_getCallState: {
				arg1.enforceInterface(DESCRIPTOR);
				int result = this.getCallState();
				arg2.writeNoException();
				arg2.writeInt(result);
				return true;
			}
			case TRANSACTION_getCurrentCallId: {
				arg1.enforceInterface(DESCRIPTOR);
				int result = this.getCurrentCallId();
				arg2.writeNoException();
				arg2.writeInt(result);
				return true;
			}
			case TRANSACTION_getAccountId: {
				arg1.enforceInterface(DESCRIPTOR);
				int result = this.getAccountId();
				arg2.writeNoException();
				arg2.writeInt(result);
				return true;
			}
			// Lets a client query an init result without arguments; the value is whatever the
			// implementation reports.
			case TRANSACTION_isInitSuccessful: {
				arg1.enforceInterface(DESCRIPTOR);
				boolean result = this.isInitSuccessful();
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// Field order is callback binder, host string, port int. The callback is converted
			// with YPICallback.Stub.asInterface before the call.
			case TRANSACTION_connectServer: {
				arg1.enforceInterface(DESCRIPTOR);
				YPICallback callback = YPICallback.Stub.asInterface(arg1
						.readStrongBinder());
				String host = arg1.readString();
				int port = arg1.readInt();
				boolean result = this.connectServer(callback, host, port);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_disConnectServer: {
				arg1.enforceInterface(DESCRIPTOR);
				boolean result = this.disConnectServer();
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// signIn reads four strings, then the int device_type, then the device_id string;
			// inserting or moving a field misaligns every later read.
			case TRANSACTION_signIn: {
				arg1.enforceInterface(DESCRIPTOR);
				String pub_key = arg1.readString();
				String user_id = arg1.readString();
				String token = arg1.readString();
				String openfire_sub_domain = arg1.readString();
				int device_type = arg1.readInt();
				String device_id = arg1.readString();
				boolean result = this.signIn(pub_key, user_id, token,
						openfire_sub_domain, device_type, device_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// signOut uses a different order from signIn: user_id first, then the int device_type,
			// then pub_key and device_id.
			case TRANSACTION_signOut: {
				arg1.enforceInterface(DESCRIPTOR);
				String user_id = arg1.readString();
				int device_type = arg1.readInt();
				String pub_key = arg1.readString();
				String device_id = arg1.readString();
				boolean result = this
						.signOut(user_id, device_type, pub_key, device_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// total_partner is sent as its own int alongside the array, and nothing here checks
			// that it equals the array's length.
			case TRANSACTION_partnerStat: {
				arg1.enforceInterface(DESCRIPTOR);
				String user_id = arg1.readString();
				String[] partners = arg1.createStringArray();
				int total_partner = arg1.readInt();
				boolean result = this
						.partnerStat(user_id, partners, total_partner);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// Ten strings are read back in the exact order Proxy.callRoom writes them, from
			// user_id to order_id.
			case TRANSACTION_callRoom: {
				arg1.enforceInterface(DESCRIPTOR);
				String user_id = arg1.readString();
				String partner_id = arg1.readString();
				String room_name = arg1.readString();
				String src_lang = arg1.readString();
				String dst_lang = arg1.readString();
				String call_mode = arg1.readString();
				String call_country_code = arg1.readString();
				String call_country = arg1.readString();
				String parent_cdr_id = arg1.readString();
				String order_id = arg1.readString();
				boolean result = this.callRoom(user_id, partner_id, room_name,
						src_lang, dst_lang, call_mode, call_country_code,
						call_country, parent_cdr_id, order_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// The three strings user_id, caller and callee are read in the order the Proxy writes
			// them.
			case TRANSACTION_callCancel: {
				arg1.enforceInterface(DESCRIPTOR);
				String user_id = arg1.readString();
				String caller = arg1.readString();
				String callee = arg1.readString();
				boolean result = this.callCancel(user_id, caller, callee);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// video_status is passed through as a raw int; any value the caller sends reaches the
			// implementation.
			case TRANSACTION_videoCall: {
				arg1.enforceInterface(DESCRIPTOR);
				int video_status = arg1.readInt();
				boolean result = this.videoCall(video_status);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// Twelve fields with ints at the fifth and eleventh positions, grade and platform. The
			// first string is named user_id here and target_id in the Proxy; only position links
			// them.
			case TRANSACTION_orderRequest: {
				arg1.enforceInterface(DESCRIPTOR);
				String user_id = arg1.readString();
				String ve_sys_id = arg1.readString();
				String mb_name = arg1.readString();
				String mb_image = arg1.readString();
				int grade = arg1.readInt();
				String src_lang = arg1.readString();
				String dst_lang = arg1.readString();
				String device_id = arg1.readString();
				String login_user = arg1.readString();
				String login_time = arg1.readString();
				int platform = arg1.readInt();
				String order_channel = arg1.readString();
				boolean result = this.orderRequest(user_id, ve_sys_id, mb_name,
						mb_image, grade, src_lang, dst_lang, device_id,
						login_user, login_time, platform, order_channel);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// All seven fields are strings, so platform travels as a string here even though
			// orderRequest and sendMessage send a platform as an int.
			case TRANSACTION_competeOrderRequest: {
				arg1.enforceInterface(DESCRIPTOR);
				String partner_id = arg1.readString();
				String order_id = arg1.readString();
				String partner_name = arg1.readString();
				String partner_mage = arg1.readString();
				String ve_sys_id = arg1.readString();
				String device_id = arg1.readString();
				String platform = arg1.readString();
				boolean result = this.competeOrderRequest(partner_id, order_id,
						partner_name, partner_mage, ve_sys_id, device_id,
						platform);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// Four strings followed by two ints, message_type then platform.
			case TRANSACTION_sendMessage: {
				arg1.enforceInterface(DESCRIPTOR);
				String session_id = arg1.readString();
				String sender = arg1.readString();
				String receiver = arg1.readString();
				String message = arg1.readString();
				int message_type = arg1.readInt();
				int platform = arg1.readInt();
				boolean result = this.sendMessage(session_id, sender, receiver,
						message, message_type, platform);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// order_id is read before user_id, the reverse of most other calls here, and the Proxy
			// writes them in the same reversed order.
			case TRANSACTION_closeOrderRequest: {
				arg1.enforceInterface(DESCRIPTOR);
				String order_id = arg1.readString();
				String user_id = arg1.readString();
				boolean result = this.closeOrderRequest(order_id, user_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// Only a boolean comes back, so any count must reach the client some other way than
			// this reply.
			case TRANSACTION_orderOnlineCount: {
				arg1.enforceInterface(DESCRIPTOR);
				String user_id = arg1.readString();
				String src_lang = arg1.readString();
				String dst_lang = arg1.readString();
				boolean result = this.orderOnlineCount(user_id, src_lang,
						dst_lang);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// Reads user_id, two ints and three strings. The Proxy calls the ints online_status
			// and reservation_level and the last string mb_status, while these locals say status,
			// level and platform.
			case TRANSACTION_changeStatus: {
				arg1.enforceInterface(DESCRIPTOR);
				String user_id = arg1.readString();
				int status = arg1.readInt();
				int level = arg1.readInt();
				String login_user = arg1.readString();
				String login_time = arg1.readString();
				String platform = arg1.readString();
				boolean result = this.changeStatus(user_id, status, level,
						login_user, login_time, platform);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// user_id string then role_type int, returning a boolean.
			case TRANSACTION_changeRoleType: {
				arg1.enforceInterface(DESCRIPTOR);
				String user_id = arg1.readString();
				int role_type = arg1.readInt();
				boolean result = this.changeRoleType(user_id, role_type);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// Single-string request with a boolean reply.
			case TRANSACTION_userStatus: {
				arg1.enforceInterface(DESCRIPTOR);
				String user_id = arg1.readString();
				boolean result = this.userStatus(user_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// order_ids is a single string; any list inside it is passed through without being
			// split here.
			case TRANSACTION_orderStatus: {
				arg1.enforceInterface(DESCRIPTOR);
				String user_id = arg1.readString();
				String order_ids = arg1.readString();
				boolean result = this.orderStatus(user_id, order_ids);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			// Four strings read in the order user_id, session_id, sequence, order_id.
			case TRANSACTION_queryMsg: {
				arg1.enforceInterface(DESCRIPTOR);
				String user_id = arg1.readString();
				String session_id = arg1.readString();
				String sequence = arg1.readString();
				String order_id = arg1.readString();
				boolean result = this.queryMsg(user_id, session_id, sequence,
						order_id);
				arg2.writeNoException();
				arg2.writeInt(result ? 1 : 0);
				return true;
			}
			}
			// Codes not listed above go to the Binder base class, which handles framework-defined
			// codes and otherwise reports the transaction as not handled.
			return super.onTransact(arg0, arg1, arg2, arg3);
		}

		private static class Proxy implements ISIPService {
			/**
			 * Binder of the remote Stub; every method sends its transaction through it.
			 */
			private IBinder mRemote;

			/**
			 * Built only by asInterface, after queryLocalInterface has failed to find a local
			 * Stub.
			 */
			Proxy(IBinder remote) {
				mRemote = remote;
			}

			/**
			 * Returns the remote binder, so passing this Proxy on to another process hands over
			 * the original service binder.
			 */
			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Reports the same DESCRIPTOR the Stub checks. Not part of ISIPService, so callers
			 * reach it only through a Proxy reference.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Every Proxy method follows one sequence: obtain two Parcels, write the token and the
			 * arguments, transact, read the exception header and any result, then recycle both
			 * Parcels.
			 */
			@Override
			public void initVeClient() throws RemoteException {
				// Parcels come from a shared pool, which is why both are returned in the finally
				// block instead of being left for garbage collection.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// Must be the first write, since onTransact's enforceInterface reads the token
					// before any argument.
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes a two-way call: the calling thread blocks until the service's
					// onTransact returns and fills _reply.
					mRemote.transact(Stub.TRANSACTION_initVeClient, _data,
							_reply, 0);
					// Rethrows any exception the service side wrote into the reply header; on
					// success it just consumes the header.
					_reply.readException();
				} finally {
					// Runs even when transact or readException throws, so the pooled Parcels are
					// released on every path; neither may be used afterwards.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unInitVeClient() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_unInitVeClient, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Sends the given binder as-is, so the service receives the very object the caller
			 * holds.
			 */
			@Override
			public boolean notifyProcessDied(IBinder clientDead)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(clientDead);
					mRemote.transact(Stub.TRANSACTION_notifyProcessDied, _data,
							_reply, 0);
					_reply.readException();
					// Reads the result only after the header; reading it first would take the
					// header's int as the boolean.
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * A null callback is sent as a null binder rather than calling asBinder on null.
			 */
			@Override
			public void unregisterCallback(ICallback cb)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregisterCallback,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Same encoding as unregisterCallback; the service distinguishes the two only by the
			 * transaction code.
			 */
			@Override
			public void registerCallback(ICallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The three strings are written in the order RegisterServer in onTransact reads them,
			 * and the int reply is returned unchanged.
			 */
			@Override
			public int RegisterServer(String userName, String passWord,
					String strServer) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					_data.writeString(passWord);
					_data.writeString(strServer);
					mRemote.transact(Stub.TRANSACTION_RegisterServer, _data,
							_reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The parameter is named account_id here and acc_id in onTransact; one int links them
			 * by position.
			 */
			@Override
			public boolean UnregisterServer(int account_id)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(account_id);
					mRemote.transact(Stub.TRANSACTION_UnregisterServer, _data,
							_reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Writes one int, four strings and two string arrays; the Stub reads them in this same
			 * order and returns the implementation's int.
			 */
			@Override
			public int call(int acc_id, String contact, String hangup_timer,
					String ext_id, String payCode, String[] hdrNames,
					String[] hdrValues) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(acc_id);
					_data.writeString(contact);
					_data.writeString(hangup_timer);
					_data.writeString(ext_id);
					_data.writeString(payCode);
					// Each array goes out as a length and its elements, and a null array is
					// encoded so the Stub reads it back as null.
					_data.writeStringArray(hdrNames);
					_data.writeStringArray(hdrValues);
					mRemote.transact(Stub.TRANSACTION_call, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * AnswerCall, RejectCall and HangupCall share one shape: write the call_id, transact,
			 * return whether the reply int is nonzero.
			 */
			@Override
			public boolean AnswerCall(int call_id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(call_id);
					mRemote.transact(Stub.TRANSACTION_AnswerCall, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean RejectCall(int call_id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(call_id);
					mRemote.transact(Stub.TRANSACTION_RejectCall, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean HangupCall(int call_id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(call_id);
					mRemote.transact(Stub.TRANSACTION_HangupCall, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * call_id is written before digit, matching the two reads in onTransact.
			 */
			@Override
			public boolean SendDtmf(int call_id, int digit)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(call_id);
					_data.writeInt(digit);
					mRemote.transact(Stub.TRANSACTION_SendDtmf, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Void calls still read the exception header so that a failure in the service is
			 * rethrown here instead of being lost.
			 */
			@Override
			public void OpenSpeaker() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_OpenSpeaker, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void CloseSpeaker() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_CloseSpeaker, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void OpenMute() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_OpenMute, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void CloseMute() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_CloseMute, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The three route switches send only the token and differ solely in transaction code.
			 */
			@Override
			public void changeToEarpieceMode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_changeToEarpieceMode, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void changeToHeadsetMode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_changeToHeadsetMode, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void changeToSpeakerMode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_changeToSpeakerMode, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * direction then flags, in the order the Stub reads them.
			 */
			@Override
			public void adjustVolume(int direction, int flags)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(direction);
					_data.writeInt(flags);
					mRemote.transact(Stub.TRANSACTION_adjustVolume, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Sends only the token and decodes the reply int as a boolean, as StopVideo does.
			 */
			@Override
			public boolean SendVideo() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_SendVideo, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean StopVideo() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_StopVideo, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * a_num is written as the single int that the Stub reads as angle.
			 */
			@Override
			public boolean viSetRotation(int a_num) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(a_num);
					mRemote.transact(Stub.TRANSACTION_viSetRotation, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The int is forwarded as-is; the service receives exactly the value passed here.
			 */
			@Override
			public boolean viStartCamera(int a_num)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(a_num);
					mRemote.transact(Stub.TRANSACTION_viStartCamera, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * No arguments beyond the token; the boolean comes from the reply int.
			 */
			@Override
			public boolean viStopCamera()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_viStopCamera, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}


			/**
			 * One int id in, boolean out.
			 */
			@Override
			public boolean RingBack(int call_id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(call_id);
					mRemote.transact(Stub.TRANSACTION_RingBack, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Same single-int shape as RingBack, under its own transaction code.
			 */
			@Override
			public boolean PjsipAccDel(int acc_id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(acc_id);
					mRemote.transact(Stub.TRANSACTION_PjsipAccDel, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Returns the raw int from the reply with no decoding; getCurrentCallId and
			 * getAccountId below do the same.
			 */
			@Override
			public int getCallState() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCallState, _data, _reply,
							0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getCurrentCallId() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCurrentCallId, _data, _reply,
							0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getAccountId() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAccountId, _data, _reply,
							0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Decodes the reply int as a boolean like every other boolean method in this Proxy.
			 */
			@Override
			public boolean isInitSuccessful() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isInitSuccessful, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The callback binder is written first, then host and port, matching the Stub's reads
			 * for connectServer.
			 */
			@Override
			public boolean connectServer(YPICallback callback, String host,
					int port) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback becomes a null binder, which the Stub still passes through
					// YPICallback.Stub.asInterface.
					_data.writeStrongBinder(callback != null ? callback
							.asBinder() : null);
					_data.writeString(host);
					_data.writeInt(port);
					mRemote.transact(Stub.TRANSACTION_connectServer, _data,
							_reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Argument-less request with a boolean reply.
			 */
			@Override
			public boolean disConnectServer() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_disConnectServer, _data,
							_reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Implements the interface method without an override annotation. device_type is the
			 * only int and sits fifth, between the string for the sub domain and device_id.
			 */
			public boolean signIn(String pub_key, String user_id, String token,
					String openfire_sub_domain, int device_type, String device_id)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(pub_key);
					_data.writeString(user_id);
					_data.writeString(token);
					_data.writeString(openfire_sub_domain);
					_data.writeInt(device_type);
					_data.writeString(device_id);
					mRemote.transact(Stub.TRANSACTION_signIn, _data, _reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Writes user_id, the int device_type, pub_key, then device_id; this differs from
			 * signIn's order and must stay matched with the signOut case in onTransact.
			 */
			public boolean signOut(String user_id, int device_type,
					String pub_key, String device_id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user_id);
					_data.writeInt(device_type);
					_data.writeString(pub_key);
					_data.writeString(device_id);
					mRemote.transact(Stub.TRANSACTION_signOut, _data, _reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The array and the count are written separately, so the count sent is whatever the
			 * caller passes, independent of the array's length.
			 */
			public boolean partnerStat(String user_id, String[] partners,
					int total_partner) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user_id);
					_data.writeStringArray(partners);
					_data.writeInt(total_partner);
					mRemote.transact(Stub.TRANSACTION_partnerStat, _data,
							_reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Ten strings written in fixed order; any added field must be appended in the same
			 * place on both sides.
			 */
			public boolean callRoom(String user_id, String partner_id,
					String room_name, String src_lang, String dst_lang,
					String call_mode, String call_country_code,
					String call_country, String parent_cdr_id, String order_id)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user_id);
					_data.writeString(partner_id);
					_data.writeString(room_name);
					_data.writeString(src_lang);
					_data.writeString(dst_lang);
					_data.writeString(call_mode);
					_data.writeString(call_country_code);
					_data.writeString(call_country);
					_data.writeString(parent_cdr_id);
					_data.writeString(order_id);
					mRemote.transact(Stub.TRANSACTION_callRoom, _data, _reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Three strings in the order user_id, caller, callee.
			 */
			public boolean callCancel(String user_id, String caller,
					String callee) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user_id);
					_data.writeString(caller);
					_data.writeString(callee);
					mRemote.transact(Stub.TRANSACTION_callCancel, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * One int in, boolean out.
			 */
			public boolean videoCall(int video_status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(video_status);
					mRemote.transact(Stub.TRANSACTION_videoCall, _data, _reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Twelve fields in the same order the Stub reads them; grade and platform are written
			 * as ints and the rest as strings.
			 */
			public boolean orderRequest(String target_id, String ve_sys_id,
					String mb_name, String mb_image, int grade,
					String src_lang, String dst_lang, String device_id,
					String login_user, String login_time, int platform,
					String order_channel) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(target_id);
					_data.writeString(ve_sys_id);
					_data.writeString(mb_name);
					_data.writeString(mb_image);
					_data.writeInt(grade);
					_data.writeString(src_lang);
					_data.writeString(dst_lang);
					_data.writeString(device_id);
					_data.writeString(login_user);
					_data.writeString(login_time);
					_data.writeInt(platform);
					_data.writeString(order_channel);
					mRemote.transact(Stub.TRANSACTION_orderRequest, _data,
							_reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * platform is written as a string here, matching the Stub's readString for this code.
			 */
			public boolean competeOrderRequest(String partner_id,
					String order_id, String partner_name, String partner_mage,
					String ve_sys_id, String device_id, String platform)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(partner_id);
					_data.writeString(order_id);
					_data.writeString(partner_name);
					_data.writeString(partner_mage);
					_data.writeString(ve_sys_id);
					_data.writeString(device_id);
					_data.writeString(platform);
					mRemote.transact(Stub.TRANSACTION_competeOrderRequest,
							_data, _reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The four strings come first, then message_type and platform as ints.
			 */
			public boolean sendMessage(String session_id, String sender,
					String receiver, String message, int message_type,
					int platform) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(session_id);
					_data.writeString(sender);
					_data.writeString(receiver);
					_data.writeString(message);
					_data.writeInt(message_type);
					_data.writeInt(platform);
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data,
							_reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * order_id goes before user_id, matching the read order in onTransact.
			 */
			public boolean closeOrderRequest(String order_id, String user_id)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(order_id);
					_data.writeString(user_id);
					mRemote.transact(Stub.TRANSACTION_closeOrderRequest, _data,
							_reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Three strings with a boolean reply.
			 */
			public boolean orderOnlineCount(String user_id, String src_lang,
					String dst_lang) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user_id);
					_data.writeString(src_lang);
					_data.writeString(dst_lang);
					mRemote.transact(Stub.TRANSACTION_orderOnlineCount, _data,
							_reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The three strings after the two ints go out as login_user, login_time, mb_status,
			 * which the Stub reads into locals named login_user, login_time and platform.
			 */
			public boolean changeStatus(String user_id, int online_status,
					int reservation_level, String login_user, String login_time,
					String mb_status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user_id);
					_data.writeInt(online_status);
					_data.writeInt(reservation_level);
					_data.writeString(login_user);
					_data.writeString(login_time);
					_data.writeString(mb_status);
					mRemote.transact(Stub.TRANSACTION_changeStatus, _data,
							_reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * user_id string then role_type int.
			 */
			public boolean changeRoleType(String user_id, int role_type)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user_id);
					_data.writeInt(role_type);
					mRemote.transact(Stub.TRANSACTION_changeRoleType, _data,
							_reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * One string in, boolean out.
			 */
			public boolean userStatus(String user_id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user_id);
					mRemote.transact(Stub.TRANSACTION_userStatus, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Both values are sent as single strings.
			 */
			public boolean orderStatus(String user_id, String order_ids)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user_id);
					_data.writeString(order_ids);
					mRemote.transact(Stub.TRANSACTION_orderStatus, _data, _reply,
							0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Four strings written in the order the queryMsg case reads them.
			 */
			public boolean queryMsg(String user_id, String session_id,
					String sequence, String order_id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user_id);
					_data.writeString(session_id);
					_data.writeString(sequence);
					_data.writeString(order_id);
					mRemote.transact(Stub.TRANSACTION_queryMsg, _data, _reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}

	}

	/**
	 * Runs on the service side through Stub.onTransact or directly when the Stub is local; neither
	 * form sends arguments or returns a value.
	 */
	public void initVeClient() throws RemoteException;

	public void unInitVeClient() throws RemoteException;

	/**
	 * The binder passed here is delivered unwrapped to the implementation; the boolean result
	 * crosses the wire as 1 or 0.
	 */
	public boolean notifyProcessDied(IBinder clientDead)
			throws RemoteException;

	/**
	 * A null callback is encoded as a null binder by the Proxy.
	 */
	public void unregisterCallback(ICallback cb)
			throws RemoteException;

	public void registerCallback(ICallback cb) throws RemoteException;

	/**
	 * The returned int is relayed to the caller without interpretation.
	 */
	public int RegisterServer(String userName, String passWord,
			String strServer) throws RemoteException;

	public boolean UnregisterServer(int account_id)
			throws RemoteException;

	/**
	 * hdrNames and hdrValues travel as two separate arrays; nothing in the marshalling ties their
	 * lengths together.
	 */
	public int call(int acc_id, String contact, String hangup_timer,
					String ext_id, String payCode, String[] hdrNames,
					String[] hdrValues) throws RemoteException;

	public boolean AnswerCall(int call_id) throws RemoteException;

	public boolean RejectCall(int call_id) throws RemoteException;

	public boolean HangupCall(int call_id) throws RemoteException;

	/**
	 * digit is an int on the wire, not a char.
	 */
	public boolean SendDtmf(int call_id, int digit) throws RemoteException;

	public void OpenSpeaker() throws RemoteException;

	public void CloseSpeaker() throws RemoteException;

	public void OpenMute() throws RemoteException;

	public void CloseMute() throws RemoteException;

	public void changeToEarpieceMode() throws RemoteException;

	public void changeToHeadsetMode() throws RemoteException;

	public void changeToSpeakerMode() throws RemoteException;

	/**
	 * Both ints are forwarded unchanged in the order direction, flags.
	 */
	public void adjustVolume(int direction, int flags) throws RemoteException;

	public boolean StopVideo() throws RemoteException;

	public boolean SendVideo() throws RemoteException;

	/**
	 * The Stub names this value angle and the Proxy a_num; both refer to the same single int.
	 */
	public boolean viSetRotation(int angle) throws RemoteException;

	public boolean viStartCamera(int a_num) throws RemoteException;

	public boolean viStopCamera() throws RemoteException;

	public boolean RingBack(int call_id) throws RemoteException;

	public boolean PjsipAccDel(int acc_id) throws RemoteException;

	/**
	 * getCallState, getCurrentCallId and getAccountId return plain ints whose meaning is defined
	 * by the implementation.
	 */
	public int getCallState() throws RemoteException;

	public int getCurrentCallId() throws RemoteException;

	public int getAccountId() throws RemoteException;

	public boolean isInitSuccessful() throws RemoteException;

	/**
	 * The callback is the first field on the wire, before host and port.
	 */
	public boolean connectServer(YPICallback callback, String host, int port)
			throws RemoteException;

	public boolean disConnectServer() throws RemoteException;

	/**
	 * Wire order is four strings, the int device_type, then device_id.
	 */
	public boolean signIn(String pub_key, String user_id, String token, String openfire_sub_domain, int device_type, String device_id) throws RemoteException;

	public boolean signOut(String user_id, int device_type, String pub_key, String device_id) throws RemoteException;

	/**
	 * The array and total_partner are sent independently, so a caller may pass a count that
	 * differs from the array length.
	 */
	public boolean partnerStat(String user_id, String[] partners, int total_partner) throws RemoteException;

	/**
	 * All ten parameters are strings and travel in declaration order.
	 */
	public boolean callRoom(String user_id, String partner_id, String room_name, String src_lang, String dst_lang, String call_mode, String call_country_code, String call_country, String parent_cdr_id, String order_id) throws RemoteException;

	public boolean callCancel(String user_id, String caller, String callee) throws RemoteException;

	public boolean videoCall(int video_status) throws RemoteException;

	/**
	 * Parameter names here match the Proxy; the Stub reads the first string as user_id, which
	 * binds by position only.
	 */
	public boolean orderRequest(String target_id, String ve_sys_id, String mb_name, String mb_image, int grade, String src_lang, String dst_lang, String device_id, String login_user, String login_time, int platform, String order_channel) throws RemoteException;

	/**
	 * platform is a String here, unlike the int platform of orderRequest and sendMessage, and the
	 * wire encoding follows that type.
	 */
	public boolean competeOrderRequest(String partner_id, String order_id, String partner_name, String partner_mage, String ve_sys_id, String device_id, String platform) throws RemoteException;

	public boolean sendMessage(String session_id, String sender, String receiver, String message, int message_type, int platform) throws RemoteException;

	/**
	 * order_id precedes user_id in both the Proxy writes and the Stub reads.
	 */
	public boolean closeOrderRequest(String order_id, String user_id ) throws RemoteException;

	public boolean orderOnlineCount(String user_id, String src_lang, String dst_lang) throws RemoteException;

	/**
	 * The Stub reads the two ints into locals named status and level and the last string into one
	 * named platform; only position and type link them to these parameters.
	 */
	public boolean changeStatus(String user_id, int online_status, int reservation_level, String login_user, String login_time, String mb_status) throws RemoteException;

	public boolean changeRoleType(String user_id, int role_type) throws RemoteException;

	public boolean userStatus(String user_id) throws RemoteException;

	public boolean orderStatus(String user_id, String order_ids) throws RemoteException;

	/**
	 * The last method of the contract; adding another requires a new transaction code on both
	 * sides and a matching case in onTransact.
	 */
	public boolean queryMsg(String user_id, String session_id, String sequence, String order_id) throws RemoteException;
}
