package com.gartevik.ve.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which SIPService hands the call engine's events (VeClientJNICallBack) to
 * its clients. VESIPCallbackImpl extends the Stub; the service keeps the clients in a
 * RemoteCallbackList.
 */
public interface ICallback extends IInterface {

	/**
	 * Client-side base class. Events go one way (FLAG_ONEWAY): the service sends them while it holds
	 * its callback list's lock and does not wait for the client.
	 */
	public static abstract class Stub extends Binder implements ICallback {
		private static final String DESCRIPTOR = "com.gartevik.ve.service.ICallback";
		/**
		 * One code per method, in the order the methods are declared below. The proxy and the stub
		 * must agree on every number.
		 */
		static final int TRANSACTION_onCallState = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onIncomingCall = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onRegState = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_on_log = IBinder.FIRST_CALL_TRANSACTION + 3;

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
		public static ICallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ICallback) {
				return (ICallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Reads the arguments in the order the Proxy wrote them and calls the method. There is no
		 * reply: every call is one way.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onCallState: {
				data.enforceInterface(DESCRIPTOR);
				int callId = data.readInt();
				int state = data.readInt();
				this.onCallState(callId, state);
				return true;
			}
			case TRANSACTION_onIncomingCall: {
				data.enforceInterface(DESCRIPTOR);
				int accountid = data.readInt();
				int callId = data.readInt();
				String remote = data.readString();
				this.onIncomingCall(accountid, callId, remote);
				return true;
			}
			case TRANSACTION_onRegState: {
				data.enforceInterface(DESCRIPTOR);
				int accountid = data.readInt();
				int stateCode = data.readInt();
				int expiration = data.readInt();
				String reason = data.readString();
				this.onRegState(accountid, stateCode, expiration, reason);
				return true;
			}
			case TRANSACTION_on_log: {
				data.enforceInterface(DESCRIPTOR);
				String log = data.readString();
				int len = data.readInt();
				this.on_log(log, len);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onCallState(int callId, int state) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(callId);
					_data.writeInt(state);
					mRemote.transact(Stub.TRANSACTION_onCallState, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onIncomingCall(int accountid, int callId, String remote) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(accountid);
					_data.writeInt(callId);
					_data.writeString(remote);
					mRemote.transact(Stub.TRANSACTION_onIncomingCall, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onRegState(int accountid, int stateCode, int expiration, String reason) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(accountid);
					_data.writeInt(stateCode);
					_data.writeInt(expiration);
					_data.writeString(reason);
					mRemote.transact(Stub.TRANSACTION_onRegState, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void on_log(String log, int len) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(log);
					_data.writeInt(len);
					mRemote.transact(Stub.TRANSACTION_on_log, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	/**
	 * state: 0 idle, 1 outgoing, 2 incoming, 3 ringing, 5 confirmed, 6 disconnected.
	 */
	public void onCallState(int callId, int state) throws RemoteException;

	/**
	 * remote is the caller's SIP address, like "Name" <sip:id@host>.
	 */
	public void onIncomingCall(int accountid, int callId, String remote) throws RemoteException;

	public void onRegState(int accountid, int stateCode, int expiration, String reason) throws RemoteException;

	public void on_log(String log, int len) throws RemoteException;
}
