/*
 * Exposes the voice service to bound clients as a binder stub and turns each remote request into
 * work on the service's executor. Requests go two ways: SIP and media calls go to VeClientJNI, and
 * connection, sign-in, order and messaging commands go to YPClientJni; a few read-only queries
 * just return state held by SIPService. Some methods read the queued work's value back through
 * getResult and return it, while the rest queue the work and return false at once. Client
 * callbacks are kept in two RemoteCallbackLists taken from the service, and each access to them is
 * guarded by a lock on the list object.
 */
package com.gartevik.ve.service;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dratevex.voiceeasy.VeClientJNI;
import com.dratevex.voiceeasy.YPClientJni;
import com.gartevik.ve.service.tool.Log;
import com.gartevik.ve.service.tool.ReturnRunnable;
import com.gartevik.ve.service.tool.SameThreadException;
import com.gartevik.ve.service.tool.SipRunnable;

import java.util.Arrays;

public class ISIPServiceImpl extends ISIPService.Stub {

	private final static String TAG = ISIPServiceImpl.class.getName();

	/**
	 * Owner of call state, account id, executor, ringtone handler and notifications; every method
	 * below reaches these through it.
	 */
	private SIPService service;

	/**
	 * Read by the queued runnables when they run, not when they are created, so a later
	 * setVeClientJNI also changes work already queued but not yet run.
	 */
	private VeClientJNI veClientJNI;

	/**
	 * Listeners for SIP events, filled by registerCallback and emptied by unregisterCallback;
	 * obtained once from the service in the constructor.
	 */
	private RemoteCallbackList<ICallback> callbacks;

	/**
	 * Listeners for YPClientJni events, added in connectServer and all dropped in
	 * disConnectServer.
	 */
	private RemoteCallbackList<YPICallback> ypCallbacks;

	private YPClientJni ypClientJni;

	/**
	 * The two callback lists are fetched here, so the service must already have them set up when
	 * this stub is built.
	 */
	public ISIPServiceImpl(SIPService service, VeClientJNI veClientJNI,
			YPClientJni ypClientJni) {
		this.service = service;
		this.callbacks = service.getCallbacks();
		this.ypCallbacks = service.getYpCallbacks();
		this.veClientJNI = veClientJNI;
		this.ypClientJni = ypClientJni;
	}

	/**
	 * @return the veClientJNI
	 */
	public VeClientJNI getVeClientJNI() {
		return veClientJNI;
	}

	/**
	 * @param veClientJNI
	 *            the veClientJNI to set
	 */
	public void setVeClientJNI(VeClientJNI veClientJNI) {
		this.veClientJNI = veClientJNI;
	}

	/**
	 * @return the ypClientJni
	 */
	public YPClientJni getYpClientJni() {
		return ypClientJni;
	}

	/**
	 * @param ypClientJni
	 *            the ypClientJni to set
	 */
	public void setYpClientJni(YPClientJni ypClientJni) {
		this.ypClientJni = ypClientJni;
	}

	/**
	 * These read-only queries answer straight from SIPService on the binder thread, without going
	 * through the executor.
	 */
	@Override
	public int getCallState() throws RemoteException {
		return service.getStatus();
	}

	@Override
	public int getCurrentCallId() throws RemoteException {
		return service.getCallId();
	}

	@Override
	public boolean isInitSuccessful() throws RemoteException {
		return service.isInitSuccessful();
	}

	@Override
	public int getAccountId() throws RemoteException {
		return service.getAccountId();
	}

	@Override
	public void initVeClient() throws RemoteException {
		service.initVeClient();
	}

	@Override
	public void unInitVeClient() throws RemoteException {
		service.unInitVeClient();
	}

	/**
	 * Runs the service's own handling of the dead binder on the executor and hands its boolean
	 * back to the caller through getResult.
	 */
	@Override
	public boolean notifyProcessDied(final IBinder cb) {
		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean issuceece = service.notifyProcessDied(cb);
				return issuceece;
			}
		};
		service.getExecutor().execute(action);
		// The value from runWithReturn is cast straight to Boolean, so the queued work must return
		// a Boolean here.
		boolean result = (Boolean) action.getResult();
		return result;
	}

	/**
	 * A null listener is ignored; otherwise it is added only if no listener in the current
	 * snapshot equals it, so registering the same client twice leaves a single entry.
	 */
	@Override
	public void registerCallback(ICallback cb) throws RemoteException {
		if (cb != null) {
			synchronized (callbacks) {
				// RemoteCallbackList allows one broadcast at a time, and the lock on the list
				// keeps this scan from overlapping another broadcast or a register call on the
				// same list.
				int n = callbacks.beginBroadcast();
				boolean isExist = false;
				for (int i = 0; i < n; i++) {
					ICallback callback = callbacks.getBroadcastItem(i);
					if (callback.equals(cb)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					callbacks.register(cb);
				}
				// Every beginBroadcast must be matched by finishBroadcast, or the next broadcast
				// on this list fails; it runs whether or not the listener was found.
				callbacks.finishBroadcast();
			}
		}
	}

	/**
	 * Removes the listener under the same lock used for scanning, so it cannot race a running scan
	 * in registerCallback.
	 */
	@Override
	public void unregisterCallback(ICallback cb) throws RemoteException {
		if (cb != null) {
			synchronized (callbacks) {
				callbacks.unregister(cb);
			}
		}
	}

	/**
	 * Replaces any current SIP account with a new one and returns the id the native layer gives
	 * back; the whole sequence runs as one executor task, so no other queued work falls between
	 * the teardown and the new registration.
	 */
	@Override
	public int RegisterServer(final String account, final String password,
			final String statusServer) throws RemoteException {

		Log.d(TAG, "RegisterServer:" + account + " status:" + statusServer);
		Log.d("Morgan", "ISIPServiceImpl RegisterServer");

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				// Unregister if have accountId
				if (service.getAccountId() >= 0) {
					// A non-negative stored id counts as a live account: for example id 3 is
					// unregistered, then deleted, and the service id is set to -1 before
					// registering again.
					int id = service.getAccountId();
					boolean isSuccess1 = veClientJNI.sipUnReg(id);
					boolean isSuccess2 = veClientJNI.sipAccDel(id);
					service.setAccountId(-1);
					Log.i("Morgan", "UnregisterServer " + isSuccess1);
					Log.i("Morgan", "PjsipAccDel " + isSuccess2);
				}
				// Register
				int accountId = veClientJNI
						.sipReg(account, password, statusServer);
				// The new id is stored even if it is negative, which leaves the service marked as
				// having no account.
				service.setAccountId(accountId);
				return accountId;
			}
		};
		service.getExecutor().execute(action);
		// The int from sipReg is boxed as Integer by runWithReturn, so this cast matches.
		int result = (Integer) action.getResult();
		Log.d(TAG, "RegisterServer sip server result:" + result);
		Log.i("Morgan", "RegisterServer sip server result:" + result);
		return result;
	}

	/**
	 * Returns the result of deleting the account, not of unregistering it; for a negative id
	 * neither native call runs and the result is false.
	 */
	@Override
	public boolean UnregisterServer(final int accountId) throws RemoteException {

		Log.d(TAG, "UnregisterServer:" + accountId);

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean isSuccess1 = false;
				boolean isSuccess2 = false;
				if (accountId >= 0) {
					isSuccess1 = veClientJNI.sipUnReg(accountId);
					isSuccess2 = veClientJNI.sipAccDel(accountId);
					// The service id is reset to -1 for whatever non-negative id is passed, even
					// if it differs from the one the service holds.
					service.setAccountId(-1);
					Log.i("Morgan", "UnregisterServer " + isSuccess1);
					Log.i("Morgan", "PjsipAccDel " + isSuccess2);
				}
				return isSuccess2;
			}
		};
		service.getExecutor().execute(action);
		boolean result = (Boolean) action.getResult();
		Log.i("Morgan", "UnregisterServer result " + result);
		return result;
	}

	/**
	 * Places an outgoing SIP call through the native client and returns its int result, after
	 * logging every argument.
	 */
	@Override
	public int call(final int accountId, final String partnerId,
			final String calleeId, final String callMode,
			final String server, final String[] keys, final String[] values)
					throws RemoteException {

		StringBuffer sb = new StringBuffer();
		sb.append("\n-----------call---------------\n");
		sb.append("MakeCall account id:");
		sb.append(accountId + "\n");
		sb.append("partnerId:");
		sb.append(partnerId + "\n");
		sb.append("calleeId:");
		sb.append(calleeId + "\n");
		sb.append("callMode:");
		sb.append(callMode + "\n");
		sb.append("server:");
		sb.append(server + "\n");
		sb.append("keys:");
		// Arrays.asList throws on a null array, so keys and values must be non-null for this log
		// line to build.
		sb.append(Arrays.asList(keys).toString() + "\n");
		sb.append("values:");
		sb.append(Arrays.asList(values).toString() + "\n");
		sb.append("------------------------------\n");
		Log.d(TAG, sb.toString());

		// The native call receives the keys and values arrays as given, pairing them by position.
		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				int result = veClientJNI.sipCall(accountId, partnerId, calleeId,
						server, callMode, keys, values);
				Log.d(TAG, "Make Call:" + result);
				return result;
			}
		};
		service.getExecutor().execute(action);
		int result = (Integer) action.getResult();
		Log.d(TAG, "Make Call: result:" + result);
		Log.i("Morgan", "Make Call: result:" + result);
		return result;
	}

	/**
	 * Queues the answer and returns false at once; the native result is not read back.
	 */
	@Override
	public boolean AnswerCall(final int callId) throws RemoteException {
		Log.d(TAG, "AnswerCall:" + callId);
		service.getExecutor().execute(new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				return veClientJNI.sipAnsCall(callId);
			}
		});
		return false;
	}

	/**
	 * The ringtone is stopped on the binder thread before the reject is queued, so it goes quiet
	 * even while the executor is still busy.
	 */
	@Override
	public boolean RejectCall(final int callId) throws RemoteException {

		Log.d(TAG, "RejectCall:" + callId);
		service.getRingtoneHandler().stopRingtone();
		service.getExecutor().execute(new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				return veClientJNI.sipRejCall(callId);
			}
		});
		return false;
	}

	/**
	 * callId -1 hangs up the current call
	 */
	@Override
	public boolean HangupCall(final int callId) throws RemoteException {

		// Logs both the requested id and the service's current call id before choosing which one
		// to hang up.
		Log.d(TAG, "HangupCall:" + callId + " " + service.getCallId());

		int id;
		// For callId -1 with a current call of 5, id becomes 5; if there is no current call (also
		// -1), id stays -1 and is passed to the native hangup unchanged.
		if (callId == -1 && service.getCallId() != -1) {
			Log.d(TAG, "HangupCall:" + service.getCallId());
			id = service.getCallId();
		} else {
			id = callId;
		}

		// Call notifications are cleared right away on the binder thread, before the hangup itself
		// runs.
		service.getSipNotifications().cancel();
		// The chosen id is copied into a final local so the anonymous runnable can capture it.
		final int i = id;
		service.getExecutor().execute(new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = veClientJNI.sipHangCall(i);
				Log.d(TAG, "HangupCall:" + result);
				return result;
			}
		});
		// The native hangup result is only logged inside the task; the caller gets false.
		return false;
	}

	/**
	 * Sends the tone on the executor; like the other queued call actions it returns false without
	 * waiting.
	 */
	@Override
	public boolean SendDtmf(final int callId, final int dtmf)
			throws RemoteException {
		Log.d(TAG, "SendDtmf:" + callId + "  dtmf:" + dtmf);
		service.getExecutor().execute(new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				return veClientJNI.SipSendDtmf(callId, dtmf);
			}
		});
		return false;
	}

	/**
	 * Audio routing and mute changes go through the ringtone handler on the executor, so they
	 * follow any call actions queued before them.
	 */
	@Override
	public void OpenMute() throws RemoteException {
		service.getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				service.getRingtoneHandler().setMicrophoneMute(true);
			}
		});
	}

	@Override
	public void CloseMute() throws RemoteException {
		service.getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				service.getRingtoneHandler().setMicrophoneMute(false);
			}
		});
	}

	@Override
	public void OpenSpeaker() {
		service.getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				service.getRingtoneHandler().setSpeakerphoneOn(true);
			}
		});
	}

	@Override
	public void CloseSpeaker() {
		service.getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				service.getRingtoneHandler().setSpeakerphoneOn(false);
			}
		});
	}

	@Override
	public void changeToEarpieceMode() throws RemoteException {
		service.getExecutor().execute(new SipRunnable() {
			@Override
			protected void doRun() throws SameThreadException {
				service.getRingtoneHandler().changeToEarpieceMode();
			}
		});
	}

	@Override
	public void changeToHeadsetMode() throws RemoteException {
		service.getExecutor().execute(new SipRunnable() {

			@Override
			protected void doRun() throws SameThreadException {
				service.getRingtoneHandler().changeToHeadsetMode();
			}
		});
	}

	@Override
	public void changeToSpeakerMode() throws RemoteException {
		service.getExecutor().execute(new SipRunnable() {

			@Override
			protected void doRun() throws SameThreadException {
				service.getRingtoneHandler().changeToSpeakerMode();
			}
		});
	}

	@Override
	public void adjustVolume(final int direction, final int flags)
			throws RemoteException {
		service.getExecutor().execute(new SipRunnable() {

			@Override
			protected void doRun() throws SameThreadException {
				// Always adjusts the in-call stream chosen by RingtoneHandler, with direction and
				// flags passed through unchanged.
				service.getRingtoneHandler().adjustStreamVolume(
						RingtoneHandler.getInCallStream(), direction, flags);
			}
		});
	}

	/**
	 * Starts sending video on the executor; the native result appears only in the log.
	 */
	@Override
	public boolean SendVideo() throws RemoteException {
		Log.d(TAG, "SendVideo");
		service.getExecutor().execute(new ReturnRunnable() {

			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = veClientJNI.mediaSendVie();
				Log.d(TAG, "SendVideo:" + result);
				return result;
			}
		});
		return false;
	}

	@Override
	public boolean StopVideo() throws RemoteException {
		Log.d(TAG, "StopVideo:");
		service.getExecutor().execute(new ReturnRunnable() {

			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = veClientJNI.mediaStopVie();
				Log.d(TAG, "StopVideo:" + result);
				return result;
			}
		});
		return false;
	}

	/**
	 * degrees is passed through to the native camera rotation as given, with no range check here.
	 */
	@Override
	public boolean viSetRotation(final int degrees) throws RemoteException {
		Log.d(TAG, "viSetRotation: " + degrees);
		service.getExecutor().execute(new ReturnRunnable() {

			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = veClientJNI.mediaCamRot(degrees);
				Log.d(TAG, "viSetRotation:" + result);
				return result;
			}
		});
		return false;
	}

	@Override
	public boolean viStartCamera(final int cameraNum) throws RemoteException {
		Log.d(TAG, "viStartCamera:");
		service.getExecutor().execute(new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = veClientJNI.mediaOpenCam(cameraNum);
				Log.d(TAG, "viStartCamera:" + result);
				return result;
			}
		});
		return false;
	}

	@Override
	public boolean viStopCamera() throws RemoteException {
		Log.d(TAG, "viStopCamera:");
		service.getExecutor().execute(new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = veClientJNI.mediaCloseCam();
				Log.d(TAG, "viStopCamera:" + result);
				return result;
			}
		});
		return false;
	}

	/**
	 * The queued task makes no native call and just yields false.
	 */
	@Override
	public boolean RingBack(final int call_id) throws RemoteException {
		Log.d(TAG, "RingBack:" + call_id);
		service.getExecutor().execute(new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				return false;
			}
		});
		return false;
	}

	/**
	 * Deletes the account on the native side only; unlike UnregisterServer it neither unregisters
	 * first nor resets the service's account id.
	 */
	@Override
	public boolean PjsipAccDel(final int accountId) throws RemoteException {
		Log.d(TAG, "PjsipAccDel:" + accountId);
		service.getExecutor().execute(new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = veClientJNI.sipAccDel(accountId);
				Log.d(TAG, "PjsipAccDel:" + result);
				return result;
			}
		});
		return false;
	}

	/**
	 * Encapsulation yp client interface
	 */
	@Override
	public boolean connectServer(YPICallback cb, final String serviceIp,
			final int servicePort) throws RemoteException {
		// Adds cb to the listener list with the same duplicate check as registerCallback, then
		// connects; a null cb skips registration but still connects.
		Log.d(TAG, "[connectServer]:" + serviceIp + ":" + servicePort);
		if (cb != null) {
			synchronized (ypCallbacks) {
				// The lock and the beginBroadcast/finishBroadcast pair follow the same rules as in
				// registerCallback.
				int n = ypCallbacks.beginBroadcast();
				boolean isExist = false;
				for (int i = 0; i < n; i++) {
					YPICallback callback = ypCallbacks.getBroadcastItem(i);
					if (callback.equals(cb)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					ypCallbacks.register(cb);
				}
				ypCallbacks.finishBroadcast();
			}
		}
		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				// The native client is handed the service and the service's own callback object
				// rather than cb itself.
				boolean result = ypClientJni.connectCmd(service,
						service.getYpCallBackImpl(), serviceIp, servicePort);
				return result;
			}
		};
		service.getExecutor().execute(action);
		// Waits for the connect result through getResult and returns it, cast from the Boolean the
		// task produces.
		boolean result = (Boolean) action.getResult();
		return result;
	}

	@Override
	public boolean disConnectServer() throws RemoteException {
		Log.d(TAG, "[disConnectServer]");
		// Every listener in the snapshot is unregistered while the broadcast is open, so the list
		// is empty before the disconnect is queued.
		if (ypCallbacks != null) {
			synchronized (ypCallbacks) {
				int n = ypCallbacks.beginBroadcast();
				for (int i = 0; i < n; i++) {
					YPICallback callback = ypCallbacks.getBroadcastItem(i);
					ypCallbacks.unregister(callback);
				}
				ypCallbacks.finishBroadcast();
			}
		}
		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.disConnectCmd();
				return result;
			}
		};
		service.getExecutor().execute(action);
		boolean result = (Boolean) action.getResult();
		return result;
	}

	@Override
	public boolean signIn(final String veSysId, final String userId, final String userToken,
			final String devToken, final int roleType, final String device_id)
					throws RemoteException {
		// tokens are secrets and stay out of the log
		Log.d(TAG, "[signIn] userId:" + userId + " device_id:" + device_id);

		// Sign-in runs on the executor and its boolean result is returned through getResult.
		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.signInCmd(veSysId, userId, userToken,
						devToken, roleType, device_id);
				return result;
			}
		};
		service.getExecutor().execute(action);
		boolean result = (Boolean) action.getResult();
		return result;
	}

	@Override
	public boolean signOut(final String userId, final int roleType,
			final String veSysId, final String device_id) throws RemoteException {

		// Sign-out logs every argument, since none of them are tokens, and returns the native
		// result.
		Log.d(TAG, "[signOut] userId:" + userId + " roleType:"
				+ roleType + " veSysId:" + veSysId + " device_id:" + device_id);

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.signOutCmd(userId, roleType,
						veSysId, device_id);
				return result;
			}
		};
		service.getExecutor().execute(action);
		boolean result = (Boolean) action.getResult();
		return result;
	}

	@Override
	public boolean partnerStat(final String userId, final String[] partnerId,
			final int partnerCnt) throws RemoteException {

		// partnerId.length is read for the log, so partnerId must not be null here.
		Log.d(TAG, "[partnerStat] userId:" + userId
				+ " partnerId length:" + partnerId.length + " partnerCnt:"
				+ partnerCnt);

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.partnerStatCmd(userId, partnerId,
						partnerCnt);
				return result;
			}
		};
		service.getExecutor().execute(action);
		// From here on, YPClientJni commands are queued and false is returned without reading the
		// native result.
		return false;
	}

	@Override
	public boolean callRoom(final String userId, final String partnerId,
			final String calledId, final String srcLang, final String dstLang,
			final String callMode, final String callCountryCode,
			final String callCountry, final String parentCdrId,
			final String order_id) throws RemoteException {

		// Logs all ten arguments before the room call is queued.
		Log.d(TAG, "[callRoom] userId:" + userId + " partnerId:" + partnerId
				+ " calledId:" + calledId + " srcLang:" + srcLang + " dstLang:"
				+ dstLang + " callMode:" + callMode + " callCountryCode:"
				+ callCountryCode + " callCountry:" + callCountry
				+ " parentCdrId:" + parentCdrId + " order_id:" + order_id);

		ReturnRunnable action = new ReturnRunnable() {

			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.callRoomCmd(userId, partnerId,
						calledId, srcLang, dstLang, callMode, callCountryCode,
						callCountry, parentCdrId, order_id);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	@Override
	public boolean callCancel(final String userId, final String caller,
			final String callee) throws RemoteException {

		Log.d(TAG, "[callCancel] userId:" + userId + " caller:" + caller
				+ " callee:" + callee);

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.callCancelCmd(userId, caller,
						callee);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	@Override
	public boolean videoCall(final int videoStatus) throws RemoteException {

		Log.d(TAG, "[videoCall] videoStatus:" + videoStatus);

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.videoCallCmd(videoStatus);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	/**
	 * Forwards every order argument in the same order to the native client on the executor; the
	 * caller always gets false.
	 */
	@Override
	public boolean orderRequest(final String userId, final String veSysID,
			final String mbName, final String mbImage, final int grade,
			final String srcLang, final String dstLang, final String deviceID,
			final String nativeLan, final String secLan, final int gender,
			final String nationality) throws RemoteException {

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.orderRequest(userId, veSysID,
						mbName, mbImage, grade, srcLang, dstLang, deviceID,
						nativeLan, secLan, gender, nationality);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	@Override
	public boolean competeOrderRequest(final String partnerID,
			final String orderID, final String partnerName,
			final String partnerImage, final String veSysId,
			final String deviceType, final String deviceID)
					throws RemoteException {

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.competeOrderRequest(partnerID,
						orderID, partnerName, partnerImage, veSysId,
						deviceType, deviceID);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	@Override
	public boolean sendMessage(final String sessionID, final String senderID,
			final String receiverID, final String msg, final int msgType,
			final int msgSequence) throws RemoteException {

		// Message fields, including type and sequence number, are passed through unchanged to the
		// native client.
		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.sendMessage(sessionID, senderID,
						receiverID, msg, msgType, msgSequence);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	@Override
	public boolean closeOrderRequest(final String order_id, final String user_id)
			throws RemoteException {

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.closeOrderRequest(order_id,
						user_id);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	@Override
	public boolean orderOnlineCount(final String user_id,
			final String src_lang, final String dst_lang)
					throws RemoteException {

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni
						.orderOnlineCount(user_id, src_lang, dst_lang);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	@Override
	public boolean changeStatus(final String user_id, final int status,
			final int grade, final String partnerName, final String src_lang,
			final String dst_lang) throws RemoteException {

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.changeStatus(user_id, status,
						grade, partnerName, src_lang, dst_lang);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	@Override
	public boolean changeRoleType(final String user_id, final int role_type)
			throws RemoteException {

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.changeRoleType(user_id, role_type);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	@Override
	public boolean userStatus(final String user_id) throws RemoteException {

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.userStatus(user_id);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	@Override
	public boolean orderStatus(final String user_id, final String order_id)
			throws RemoteException {

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.orderStatus(user_id, order_id);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}

	/**
	 * Queues the message query with its four ids passed through as given, and returns false
	 * without waiting.
	 */
	@Override
	public boolean queryMsg(final String user_id, final String session_id,
			final String message_id, final String sender)
					throws RemoteException {

		ReturnRunnable action = new ReturnRunnable() {
			@Override
			protected Object runWithReturn() throws SameThreadException {
				boolean result = ypClientJni.queryMsg(user_id, session_id,
						message_id, sender);
				return result;
			}
		};
		service.getExecutor().execute(action);
		return false;
	}
}
