/*
 * Receives native SIP events and turns them into service state, sound, notifications and client
 * calls. on_incoming_call and on_call_state each lock the shared callback list, update
 * SIPService's callId and status, drive RingtoneHandler and SipNotifications, adjust the phone
 * state or audio focus, and then forward the raw event to every registered ICallback. A partial
 * wake lock is held from an outgoing, incoming or ringing event until disconnect. isIncomingCall
 * remembers the call direction, so a ringing event plays either the ringtone or the ringback.
 */
package com.gartevik.ve.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.dratevex.voiceeasy.VeClientJNICallBack;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.service.tool.Log;


public class VeClientCallBackImpl implements VeClientJNICallBack{

	private SIPService service;
	
	private static final String TAG =  VeClientCallBackImpl.class.getName();
	
	/**
	 * Starts true and returns to true on disconnect; only state 1 sets it false, so a state 3 with
	 * no prior state 1 is treated as incoming.
	 */
	private boolean isIncomingCall = true;
	
	private static final String IN_COMING_ACTION = "com.gartevik.ve.module.call.activity.InCallScreenActivity"; 
	
	private static final String INCOMING_CALL_INFO = "incoming_call_info";
	
	/**
	 * The same list object as the service's, captured at construction, so both synchronize on one
	 * monitor.
	 */
	private RemoteCallbackList<ICallback> callbacks;
	
	private PowerManager.WakeLock wakeLock;
	
	private TelephonyManager telephonyManager;
	
	private static final String ACTION_PHONE_STATE_CHANGED 
	= android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED;
	
	public VeClientCallBackImpl(SIPService service){
		super();
		this.service = service;
		this.callbacks = service.getCallbacks();
		
		telephonyManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Reports idle at startup with an empty number: below KitKat as a broadcast, and from
		// KitKat on by abandoning audio focus.
		broadCastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE, "");
	}

	public SIPService getService() {
		return service;
	}

	public void setService(SIPService service) {
		this.service = service;
	}
	
	public RemoteCallbackList<ICallback> getCallbacks() {
		return callbacks;
	}

	public void setCallbacks(RemoteCallbackList<ICallback> callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Creates the lock on first use or after releaseWakeLock nulled it; because it is not
	 * reference counted, repeated calls from states 1, 3 and incoming calls keep a single hold.
	 */
	public synchronized void acquireWakeLock(){

		if(wakeLock == null){
			PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK ,"com.gartevik.ve.service.SIPService");  
			wakeLock.setReferenceCounted(false);  
		}
		if(!wakeLock.isHeld()){
			wakeLock.acquire(); 
		} 
	}
	
	/**
	 * Releasing also nulls the lock, so the next acquire builds a new one.
	 */
	public synchronized void releaseWakeLock(){
		if (wakeLock != null && wakeLock.isHeld())  
        {  
			wakeLock.release();
			wakeLock = null;
        }  
	}
	
	@Override
	public void on_incoming_call(int accountid, int callId, String remote) {
		
		Log.d(TAG, "[on_incoming_call]  AccountId:" + accountid + "  callId:" + callId + "  remote:" + remote);
		
		synchronized (callbacks) {
			try {
				// N is the number of registered clients at this moment; the local work runs inside
				// the broadcast, so the finally block closes it even if ringtone or notification
				// code throws.
				int N = callbacks.beginBroadcast();
				
				acquireWakeLock();
				isIncomingCall = true;
				service.setCallId(callId);
				service.setStatus(2); // incoming call
				
				service.getRingtoneHandler().playRingtone();
				service.getSipNotifications().initforg(SipNotifications.NOTIF_INCOMING);
				
				Log.d(TAG, "SipNotifications.NOTIF_INCOMING");
				
				// The call id, not the remote address, is sent as the incoming number.
				broadCastAndroidCallState(TelephonyManager.EXTRA_STATE_RINGING, callId + "");
				
				for (int i = 0; i < N; i++) {
					ICallback  cb = callbacks.getBroadcastItem(i);
					// A RemoteException from one client is logged and the remaining clients
					// are still called.
					try {
						cb.onIncomingCall(accountid, callId, remote);
					} catch (RemoteException re) { 
						re.printStackTrace();
					}
				}
			} finally {
				callbacks.finishBroadcast();
			}
		}
		
	}
	
	@Override
	public void on_call_state(int callID, int callStatus) {
		
		Log.d(TAG, "[on_call_state]  CallId:" + callID+ "   State:" + callStatus);
		
		synchronized (callbacks) {
			try {
				int N = callbacks.beginBroadcast();
				
				service.setCallId(callID);
				service.setStatus(callStatus);
				
				switch (callStatus) {
				case 6: // disconnected
					
					// calledTone plays only if the notification last showed a connected call, so a
					// call that ends before state 5 gets no tone.
					if(service.getSipNotifications().getCurrentState() == SipNotifications.NOTIF_CALLING){
						service.getRingtoneHandler().calledTone();
					}
					
					service.getRingtoneHandler().stopRingtone();
					service.getRingtoneHandler().resetMode();
					service.getRingtoneHandler().setSpeakerphoneOn(false);
					service.getRingtoneHandler().setMicrophoneMute(false);
					
					// Reset after the raw values were stored above, so clients still receive 6 and
					// the original callID while the service already reads -1.
					service.setCallId(-1);
					service.setStatus(-1);
					releaseWakeLock();

					service.getSipNotifications().initforg(SipNotifications.NOTIF_DISSCONNET);

					Log.d(TAG, "SipNotifications.NOTIF_DISSCONNET");
					broadCastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE, callID + "");
					// Direction goes back to incoming, so the next ringing event without an
					// outgoing state plays the ringtone.
					isIncomingCall = true;
					break;
				case 5: // confirmed
					
					service.getRingtoneHandler().stopRingtone();
					service.getRingtoneHandler().resetSpeakerphoneOn();
					
					service.getSipNotifications().initforg(SipNotifications.NOTIF_CALLING);
					
					Log.d(TAG, "SipNotifications.NOTIF_CALLING");
					broadCastAndroidCallState(TelephonyManager.EXTRA_STATE_OFFHOOK, callID + "");
					break;
				case 1: // outgoing
					
					isIncomingCall = false;
					acquireWakeLock();
					service.getRingtoneHandler().resetMode();
					service.getRingtoneHandler().setSpeakerphoneOn(false);
					service.getRingtoneHandler().setMicrophoneMute(false);
					
					service.getSipNotifications().initforg(SipNotifications.NOTIF_OUTGOING);
					
					Log.d(TAG, "SipNotifications.NOTIF_OUTGOING");
					// An outgoing call also reports RINGING, which from KitKat on requests
					// ring-stream audio focus.
					broadCastAndroidCallState(TelephonyManager.EXTRA_STATE_RINGING, callID + "");
					break;
				case 3: // ringing
					
					acquireWakeLock();
					
					if(isIncomingCall){
						Log.d(TAG, "playRingtone");
						service.getRingtoneHandler().playRingtone();
						service.getSipNotifications().initforg(SipNotifications.NOTIF_INCOMING);
					}else{
						Log.d(TAG, "playRingback");
						service.getRingtoneHandler().playRingback();
						service.getSipNotifications().initforg(SipNotifications.NOTIF_OUTGOING);
						Log.d(TAG, "SipNotifications.NOTIF_OUTGOING");
					}
					break;
				}
				
				// Codes other than 1, 3, 5 and 6, such as 4, only update callId and status before
				// being forwarded here.
				for (int i = 0; i < N; i++) {
					ICallback  cb = callbacks.getBroadcastItem(i);
					try {
						cb.onCallState(callID, callStatus);
					} catch (RemoteException re) { 
						re.printStackTrace();
					}
				}
				
			} finally {
				callbacks.finishBroadcast();
			}
		}

	}

	@Override
	public void on_reg_state2(int accountId, int status, int code, String info) {
		
		// Registration results are only logged and are not forwarded to any client.
		Log.d(TAG, "[on_reg_state] accountid:" + accountId + "  code:" + status + "  flg:" + code +"  reason:" + info);
		
		Log.i("Dicky", "VeClientCallBackImpl onRegState " + accountId);
	
	}

	@Override
	public void on_log(String text, int level) {
		
	}

	/**
	 * Below KitKat, sends a phone-state broadcast guarded by READ_PHONE_STATE and tagged with the
	 * "GarteVik" extra. From KitKat on, nothing is broadcast.
	 */
	public void broadCastAndroidCallState(String state, String number) {	
		
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
			Intent intent = new Intent(ACTION_PHONE_STATE_CHANGED);		
			intent.putExtra(TelephonyManager.EXTRA_STATE, state);
			if(number != null){
				intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
			}
			intent.putExtra("GarteVik", true);
			service.sendBroadcast(intent, Manifest.permission.READ_PHONE_STATE);
			Log.i("Dicky", "broadCastAndroidCallState:" + state + " SDK_INT:" + Build.VERSION.SDK_INT);
		}else{
			// From KitKat on, only audio focus is adjusted
			Log.i("Dicky", "broadCastAndroidCallState:" + state);
			if(state != null && state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
				AudioManager audioManager = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
		        audioManager.abandonAudioFocus(null);
			}else if(state != null && state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
				AudioManager audioManager = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
				audioManager.requestAudioFocus(null, AudioManager.STREAM_RING,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}else if(state != null && state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
				AudioManager audioManager = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
				audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}
		}
	}
	
	/**
	 * Stores the call id, then starts the call screen in a new task with a ComingCall extra
	 * carrying the account, call id, remote and whether the app was in the background.
	 */
	private void onInComingCall(int accountid, int callId, String remote){
		
		service.setCallId(callId);
		
		Intent intent = new Intent(IN_COMING_ACTION);  
		
		ComingCall call = new ComingCall();
		call.setAccountId(accountid);
		call.setCallId(callId);
		call.setRemote(remote);
		boolean isback = isRunOnBack();
		call.setFromBackground(isback);
		
		intent.putExtra(INCOMING_CALL_INFO, call);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		service.startActivity(intent);
	}
	
	/**
	 * Returns true when this process is not at foreground importance, as ContextUtil decides.
	 */
	public boolean isRunOnBack(){
		return ContextUtil.isRunOnBack();
	}
}
