/*
 * Keeps one shared connection to a SIP service bound through an Android service intent, exposes
 * that service's remote interface as plain methods, and relays events from two callback objects to
 * keyed listener maps. bind() stores the context, state listener and handler, creates the
 * connection and both callbacks, starts binding and then waits up to three seconds on a latch that
 * onServiceConnected releases. The fields sipService and connected hold the connection state.
 * onServiceConnected, onServiceDisconnected, the death recipient and unBind all write them. The
 * wrapper methods read sipService before each remote call and return a fixed fallback when it is
 * null or the call throws RemoteException. Events from the service arrive at the VE and YP
 * callback objects, which pass each one to every listener registered through putVEListener or
 * putYPListener.
 */
package com.gartevik.ve.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.gartevik.ve.service.ICallback;
import com.gartevik.ve.service.ISIPService;
import com.gartevik.ve.service.tool.Log;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Every method works on the fields of the instance it is called on. No constructor is declared, so
 * the default public one also exists, and any instance built with it has its own connection
 * separate from the one returned by getInstance.
 */
public class VoiceCore {

    /**
     * Uses the fully qualified class name, so log lines written with TAG carry the package prefix.
     */
    private static final String TAG = VoiceCore.class.getName();

    /**
     * Created lazily by getInstance and never reset to null, so the same instance lives for the
     * whole process.
     */
    private static VoiceCore m_instance = null;

    /**
     * The method is synchronized on the class, so two threads that both see null on the first call
     * still share a single instance.
     */
    public static synchronized VoiceCore getInstance() {
        if (m_instance == null)
            m_instance = new VoiceCore();
        return m_instance;
    }

    /**
     * Only its looper is used. Both callback constructors receive it, so the handler must be set
     * by bind before initYPCallback or initVECallback builds a callback. If neither callback
     * exists yet and this is null, getLooper throws NullPointerException.
     */
    private Handler recHandler;

    /**
     * A null value means no usable connection. Every wrapper below checks it before making a
     * remote call, except initVeClient and unInitVeClient.
     */
    public ISIPService sipService;
    /**
     * Set by initMyServiceConnection. unBind and the death recipient reset it to null, so the next
     * bind builds a fresh connection object.
     */
    private ServiceConnection serviceConnection;

    /**
     * A new latch with count 1 is made for each bind attempt. The single onServiceConnected that
     * follows opens it.
     */
    private CountDownLatch mConnectCountDownLatch;

    /**
     * Builds an intent from the action string plus an explicit package; Android rejects service
     * intents that are implicit, and the package is what keeps this one from being implicit. The
     * death recipient uses this method to restart the service.
     */
    public void startSipService(Context context) {
        Intent intent = new Intent("com.gartevik.ve.service.SIPService");
        intent.setPackage("com.gartevik.ve");
        context.startService(intent);
    }

    /**
     * Uses the same action and package as startSipService, so it targets the same service.
     */
    public void stopSipService(Context context) {
        Intent intent = new Intent("com.gartevik.ve.service.SIPService");
        intent.setPackage("com.gartevik.ve");
        context.stopService(intent);
    }

    /**
     * Registered on the service binder in onServiceConnected. If the service process dies, the
     * platform calls binderDied on a binder thread. It reads sipService and context as they were
     * at that moment.
     */
    private IBinder.DeathRecipient mBinderPoolDeathRecipient = new IBinder.DeathRecipient() {

        public void binderDied() {

            Log.i(TAG, "SIPService has died");

            // Detaches this recipient from the binder it was linked to. This line dereferences
            // sipService, so it depends on sipService still being set when binderDied runs.
            sipService.asBinder().unlinkToDeath(mBinderPoolDeathRecipient, 0);

            // Clears the flag so that the next bind() passes its guard and binds again.
            setConnected(false);

            sipService = null;

            // Clearing the connection makes the next bind create a new myServiceConnection instead
            // of reusing this one.
            serviceConnection = null;

            // Stops and then starts the service with the same intent. No rebinding happens here
            // and no state listener is called, so callers learn of the loss only from isConnected,
            // isBinding or the wrappers' fallback values until bind runs again.
            stopSipService(context);

            startSipService(context);
        }
    };

    /**
     * Does nothing when a connection is already up: the method is synchronized, and a second call
     * while connected returns at once. ServiceConnection callbacks are delivered on the main
     * thread. The latch can therefore only open early when bind runs on another thread. On the
     * main thread the full 3000 ms passes first, and connected is still false when it is checked.
     */
    public synchronized void bind(Context ctx,ServiceStateListener stateListener, Handler recHandler) {
        // The OR means that connected being true while sipService is null still counts as not
        // bound, and a new bind starts.
        if(!isConnected() || sipService == null) {
            mConnectCountDownLatch = new CountDownLatch(1);
            context = ctx;
            serviceStateListener = stateListener;
            // This must be assigned before the two init calls below, because they read
            // recHandler.getLooper(). Those init methods only create a callback when none exists,
            // so later binds with a different handler keep the looper from the first bind.
            this.recHandler = recHandler;
            // The connection object has to exist before bindService receives it on the next lines.
            initMyServiceConnection();
            initVECallback();
            initYPCallback();
            final Intent intent = new Intent("com.gartevik.ve.service.SIPService");
            intent.setPackage("com.gartevik.ve");
            Log.i("Robin","VoiceCore bindService");
            // BIND_AUTO_CREATE makes the platform create the service if it is not running. The
            // result arrives later through myServiceConnection.onServiceConnected.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            try {
                // The boolean that await returns on timeout is ignored. Success is judged only by
                // isConnected() after the wait.
                mConnectCountDownLatch.await(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // When no connection arrived within the wait, the service is stopped. The binding
            // request and serviceConnection are left as they are.
            if (!isConnected()) {
                stopSipService(context);
            }
        }
    }

    /**
     * Returns quietly if nothing was bound. unbindService does not trigger onServiceDisconnected,
     * so neither serviceStateListener nor the map listeners get a disconnect callback from here.
     * The state is reset directly instead. The context must be the one given to bind, because it
     * is the one that registered the binding.
     */
    public synchronized void unBind() {
        if (serviceConnection != null) {
            if (sipService != null) {
                // Unlinks first, so the death recipient will not restart the service after a
                // deliberate unbind.
                sipService.asBinder().unlinkToDeath(mBinderPoolDeathRecipient, 0);
            }
            context.unbindService(serviceConnection);
            setConnected(false);
            sipService = null;
            serviceConnection = null;
        }
    }

    /**
     * The single listener passed to bind. On connect and disconnect it is told before any listener
     * in serviceListenerMap.
     */
    private ServiceStateListener serviceStateListener;

    public interface ServiceStateListener {
        void onServiceConnected(ISIPService sipService);

        void onServiceDisconnected();
    }

    /**
     * Created on the first putServiceListener call. Because it is a ConcurrentHashMap, the
     * callback loops can iterate it while other threads add or remove listeners without getting
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, ServiceStateListener> serviceListenerMap;

    public ServiceStateListener getServiceStateListener() {
        return serviceStateListener;
    }

    public void setServiceStateListener(ServiceStateListener serviceStateListener) {
        this.serviceStateListener = serviceStateListener;
    }

    /**
     * A null listener is ignored. A second put under the same key replaces the previous listener.
     * A null key makes ConcurrentHashMap throw NullPointerException.
     */
    public void putServiceListener(String key, ServiceStateListener listener){
        if(serviceListenerMap == null) {
            serviceListenerMap = new ConcurrentHashMap<String, ServiceStateListener>();
        }
        if(listener != null) {
            serviceListenerMap.put(key, listener);
        }
    }

    /**
     * Removing an unknown key, or removing before any listener was added, does nothing.
     */
    public void removeServiceListener(String key){
        if(serviceListenerMap!=null&&serviceListenerMap.size()>0) {
            serviceListenerMap.remove(key);
        }
    }

    /**
     * Implemented by YP listeners. initYPCallback forwards each event's arguments strictly by
     * position, and parameter names in this interface do not always match those in the dispatcher.
     * Use argument order, not names, to tell what value arrives in each slot.
     */
    public interface YPStateListener {

        void signInCB(int errCode,String errMsg);
        void signOutCB(int errCode,String errMsg);
        void reSignInCB(String userId);
        void heartBeatCB(int timeStamp);
        void partnetStatusCB(int errCode, String errMsg, String[] partnerId, String[] onlineStatus, String[] callStatus, int parterCnt);
        void roomDistributeCB(int rspCode, String rspMsg, String roomNumber, String roomIP, String cdrID, String recordNumber,String parentCdrID);
        void callTerminateCB(String userId);
        void videoCallCB(String resultMsg,String userID,int result);
        void callCancelCB(int errCode, String errMsg);
        void callAstStatCB(String userId, int status);
        void calleeNotifyCB(String callerVesysID,String callerIP,String callNumber,String userId,String callerLang,String language,String caller_iso3_code,String cdr_id);
        void roomReadyCB();
        void orderCreateCB(int err_code,int translator_number,String err_msg,String order_id);
        void orderCompeteRspCodeCB(int err_code,String order_id,String err_msg);
        void newOrderCB(String user_id,String order_id,String partner_name,String partner_image,String lang_to,String lang_from,
                        String native_language,String secondary_languages,String iso3_code,int gender,int partner_id);
        void orderIsCompetedCB(String order_id,String partner_name,String partner_image,String partner_ve_sys_id,String partner_number,String partner_id);
        void receiveMessageCB(String session_id,String message_id,String message);
        void orderCloseRspCB(String order_id,int err_code,String err_msg);
        void orderClosedCB(String order_id,String msg);
        void sendMessageRspCB(String session_id, String message_id, int send_status, String msg,int send_time);
        void translatorNumberRspCB(String msg, int translator_number);
        void officeStateChangeRspCB(int status,int grade, int err_code,String msg);
        void changeRoleTypeRspCB(int role_type,int err_code,String msg);
        void appSystemNotifyCB(String msg,int msg_type);
        void appInsufficientFundsCB(String msg,int msgType) ;
        void reconnectCB(int msgType);
        void userStatusRspCB(String msg,int status,String ve_sys_id,int role_type);
        void orderStatusRspCB(int status,String partner_id, String partner_ve_sys_id, String partner_name, int partner_device_type, String partner_device_id, String session_id, String partner_image, String msg, int rspCode);
        void queryMsgRspCB(String sender[],String send_time[],String message_id[],String message_type[],String message[],int msgCnt,String last_msgid,String errMsg,int errCode);

    }

    /**
     * Filled by putYPListener and read by every event method in initYPCallback. Created on first
     * put, so it stays null until then.
     */
    private ConcurrentHashMap<String, YPStateListener> ypListenerMap;

    /**
     * Same rules as putServiceListener: null listeners are ignored, a repeated key replaces the
     * old listener, and a null key throws.
     */
    public void putYPListener(String key, YPStateListener listener){
        if(ypListenerMap == null) {
            ypListenerMap = new ConcurrentHashMap<String, YPStateListener>();
        }
        if(listener != null) {
            ypListenerMap.put(key, listener);
        }
    }

    /**
     * A missing key or an empty or absent map leaves nothing to remove.
     */
    public void removeYPListener(String key){
        if(ypListenerMap!=null&&ypListenerMap.size()>0) {
            ypListenerMap.remove(key);
        }
    }

    /**
     * Receives the call and registration events that the VE callback built in initVECallback
     * forwards.
     */
    public interface VEStateListener {

        void onRegState(int accountId,int code,int flg,String err);
        void onIncomingCall(int accountId, int callId, String remoteUri);
        void onCallState(int callId,int code);
        void on_log(String str,int len);

    }

    /**
     * Filled by putVEListener and read by each method of the VE callback. It stays null until the
     * first put.
     */
    private ConcurrentHashMap<String, VEStateListener> veListenerMap;

    /**
     * Same rules as the other put methods: a null listener is ignored and a repeated key replaces
     * the old entry.
     */
    public void putVEListener(String key, VEStateListener listener){
        if(veListenerMap == null) {
            veListenerMap = new ConcurrentHashMap<String, VEStateListener>();
        }
        if(listener != null) {
            veListenerMap.put(key, listener);
        }
    }

    public void removeVEListener(String key){
        if(veListenerMap!=null&&veListenerMap.size()>0) {
            veListenerMap.remove(key);
        }
    }

    /**
     * Set by bind or setContext. unBind and the death recipient use it, so it must still be able
     * to unbind and start services when they run.
     */
    private Context context;
    /**
     * Only onServiceConnected sets this to true. onServiceDisconnected, the death recipient,
     * unBind and direct setConnected calls set it to false.
     */
    private boolean connected;
    private YPSIPCallbackImpl ypCallback;
    private VESIPCallbackImpl veCallback;

    /**
     * Creates the YP callback on first use, so calling this before bind has set recHandler throws
     * from getLooper.
     */
    public YPSIPCallbackImpl getYpCallback() {
        initYPCallback();
        return ypCallback;
    }

    /**
     * A callback set here is kept, because initYPCallback only builds one when the field is null.
     */
    public void setYpCallback(YPSIPCallbackImpl ypCallback) {
        this.ypCallback = ypCallback;
    }

    /**
     * Lazily creates the VE callback, with the same precondition on recHandler. onServiceConnected
     * obtains the callback it registers through this method.
     */
    public VESIPCallbackImpl getVeCallback() {
        initVECallback();
        return veCallback;
    }

    public void setVeCallback(VESIPCallbackImpl veCallback) {
        this.veCallback = veCallback;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Checks only sipService, whereas isConnected checks the flag. The two can disagree after
     * setConnected is called directly, or in the short gap inside onServiceConnected before the
     * flag is set.
     */
    public boolean isBinding() {
        return sipService != null;
    }

    /**
     * Asks the service whether it is already initialised, so repeated calls start the client only
     * once. sipService is not null-checked here, so calling this while unbound throws
     * NullPointerException, which the RemoteException handler does not catch.
     */
    public void initVeClient() {
        try {
            if(!sipService.isInitSuccessful()) {
                sipService.initVeClient();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The mirror of initVeClient: it uninitialises only when the service reports success. It has
     * the same requirement that sipService is bound.
     */
    public void unInitVeClient() {
        try {
            if(sipService.isInitSuccessful()) {
                sipService.unInitVeClient();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while unbound. onServiceConnected already registers the VE callback itself, so
     * this method is for extra ICallback objects.
     */
    public void registerCallback(ICallback callback) {
        if (sipService != null) {
            try {
                sipService.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void unregisterCallback(ICallback callback) {
        if (sipService != null) {
            try {
                sipService.unregisterCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the service's result, or -1 when unbound or when the remote call fails.
     */
    public int RegisterServer(String account, String password, String statusServer) {
        if (sipService != null) {
            try {
                return sipService.RegisterServer(account, password, statusServer);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * The flag stays false both when unbound and when the remote call throws.
     */
    public boolean UnregisterServer(int accountId) {
        boolean flag = false;
        if (sipService != null) {
            try {
                flag = sipService.UnregisterServer(accountId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * The remote interface takes server before callMode, so those two are passed in a different
     * order from this method's parameter list. The fallback is 0, not the -1 that RegisterServer
     * and getAccountId use.
     */
    public int call(int accountId, String partnerId, String calleeId, String callMode, String server, String[] keys, String[] values) {
        if (sipService != null) {
            try {
                return sipService.call(accountId, partnerId, calleeId, server, callMode, keys, values);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * This and the call-control wrappers after it return false both when unbound and when the
     * remote call throws, so a false result does not tell the caller which of the two happened.
     */
    public boolean AnswerCall(int callId) {
        if (sipService != null) {
            try {
                return sipService.AnswerCall(callId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean HangupCall(int callId) {
        if (sipService != null) {
            try {
                return sipService.HangupCall(callId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    public boolean RejectCall(int callId) {
        if (sipService != null) {
            try {
                return sipService.RejectCall(callId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean SendDtmf(int callId, int dtmf) {
        if (sipService != null) {
            try {
                return sipService.SendDtmf(callId, dtmf);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Forwards to the service's getCallState. Returns -1 when there is no connection or the call
     * fails.
     */
    public int getCallStatus() {
        if (sipService != null) {
            try {
                return sipService.getCallState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns -1 for both the unbound case and a failed remote call, the same value RegisterServer
     * returns on failure.
     */
    public int getAccountId(){
        if (sipService != null) {
            try {
                return sipService.getAccountId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * The direction and flags values are passed on unchanged. This void wrapper, like the speaker,
     * mute and audio-mode wrappers below, does nothing while unbound, so the caller gets no signal
     * that the request was dropped.
     */
    public void adjustVolume(int direction, int flags) {
        if (sipService != null) {
            try {
                sipService.adjustVolume(direction, flags);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Speaker, mute and routing calls like this one each forward a single remote method and only
     * print a RemoteException.
     */
    public void OpenSpeaker() {
        if (sipService != null) {
            try {
                sipService.OpenSpeaker();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void CloseSpeaker() {
        if (sipService != null) {
            try {
                sipService.CloseSpeaker();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void OpenMute() {
        if (sipService != null) {
            try {
                sipService.OpenMute();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void CloseMute() {
        if (sipService != null) {
            try {
                sipService.CloseMute();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void changeToEarpieceMode() {
        if (sipService != null) {
            try {
                sipService.changeToEarpieceMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void changeToHeadsetMode() {
        if (sipService != null) {
            try {
                sipService.changeToHeadsetMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void changeToSpeakerMode() {
        if (sipService != null) {
            try {
                sipService.changeToSpeakerMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The video wrappers from here to viStopCamera return the service's boolean, or false when
     * unbound or on failure.
     */
    public boolean SendVideo() {
        if (sipService != null) {
            try {
                return sipService.SendVideo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean StopVideo() {
        if (sipService != null) {
            try {
                return sipService.StopVideo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The degree value reaches the service as given. This wrapper neither checks nor normalises
     * it.
     */
    public boolean viSetRotation(int degrees) {
        if (sipService != null) {
            try {
                return sipService.viSetRotation(degrees);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean viStartCamera(int cameraNum) {
        if (sipService != null) {
            try {
                return sipService.viStartCamera(cameraNum);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean viStopCamera() {
        if (sipService != null) {
            try {
                return sipService.viStopCamera();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Takes the call id in the same form that AnswerCall and HangupCall use.
     */
    public boolean RingBack(int call_id) {
        if (sipService != null) {
            try {
                return sipService.RingBack(call_id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns false both when no service is bound and when the remote call fails.
     */
    public boolean PjsipAccDel(int accountId) {
        if (sipService != null) {
            try {
                return sipService.PjsipAccDel(accountId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Makes sure the YP callback exists and gives it to the service together with the address.
     * This is the only place the YP callback is handed over, so YP listeners get events only after
     * connectServer has succeeded.
     */
    public boolean connectServer(String serviceIp, int servicePort) {
        if (sipService != null) {
            try {
                initYPCallback();
                return sipService.connectServer(ypCallback, serviceIp, servicePort);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Asks the service to drop the server connection; the YP callback and its listeners remain
     * registered on this side.
     */
    public boolean disConnectServer() {
        if (sipService != null) {
            try {
                return sipService.disConnectServer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The device_id and roleType values are passed unchanged. The result is only the remote call's
     * return value, or false.
     */
    public boolean signIn(String veSysId,String userId,String userToken,String devToken,int roleType, String device_id) {
        if (sipService != null) {
            try {
                return sipService.signIn(veSysId,userId,userToken,devToken,roleType,device_id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean signOut(String userId, int roleType, String veSysId, String device_id) {
        if (sipService != null) {
            try {
                return sipService.signOut(userId,roleType,veSysId,device_id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean partnerStat(String userId, String[] partnerId, int partnerCnt) {
        if (sipService != null) {
            try {
                return sipService.partnerStat(userId,partnerId,partnerCnt);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The log line is written before the null check, so it appears even when nothing is bound. It
     * lists every argument except order_id.
     */
    public boolean callRoom(String userId, String partnerId, String calledId, String srcLang, String dstLang, String callMode,String callCountryCode,String callCountry,String parentCdrId,String order_id) {
        Log.i("Robin","VoiceCore callRoom userId:"+userId+" partnerId:"+partnerId+" calledId:"+calledId+" srcLang:"+srcLang+" dstLang:"+dstLang+" callMode:"+callMode+" callCountryCode:"+callCountryCode+" callCountry:"+callCountry+" parentCdrId:"+parentCdrId);
        if (sipService != null) {
            try {
                return sipService.callRoom(userId, partnerId, calledId, srcLang, dstLang, callMode,callCountryCode,callCountry,parentCdrId,order_id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Like the other YP requests from here through queryMsg, this returns the service's boolean,
     * or false when unbound or when the call throws.
     */
    public boolean callCancel(String userId, String caller,String callee) {
        if (sipService != null) {
            try {
                return sipService.callCancel(userId,caller,callee);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean videoCall(int videoStatus) {
        if (sipService != null) {
            try {
                return sipService.videoCall(videoStatus);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Twelve arguments go to the service in exactly the order received here. Keep this order in
     * step with the remote interface when either one changes.
     */
    public boolean orderRequest(String userId,String veSysID,String mbName,String mbImage,int grade,String srcLang,String dstLang,String deviceID,String nativeLan,String secLan,int gender,String nationality){
        if (sipService != null) {
            try {
                return sipService.orderRequest(userId,veSysID,mbName,mbImage,grade,srcLang,dstLang,deviceID,nativeLan,secLan,gender,nationality);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Passes deviceType on as a String, in the same position it holds here.
     */
    public boolean competeOrderRequest(String partnerID, String orderID,String partnerName, String partnerImage, String veSysId,String deviceType,String deviceID) {
        if (sipService != null) {
            try {
                return sipService.competeOrderRequest(partnerID,orderID,partnerName,partnerImage,veSysId,deviceType,deviceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * msgType and msgSequence are sent as given. Any reply comes back through the YP callback, not
     * through this return value.
     */
    public boolean sendMessage(String sessionID, String senderID,String receiverID, String msg,int msgType, int msgSequence) {
        if (sipService != null) {
            try {
                return sipService.sendMessage(sessionID,senderID,receiverID,msg,msgType,msgSequence);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns false when unbound or when the remote call throws, so false alone does not say
     * whether the order was closed.
     */
    public boolean closeOrderRequest(String order_id, String user_id) {
        if (sipService != null) {
            try {
                return sipService.closeOrderRequest(order_id,user_id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public  boolean orderOnlineCount(String user_id,String src_lang,String dst_lang){
        if (sipService != null) {
            try {
                return sipService.orderOnlineCount(user_id,src_lang,dst_lang);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * status and grade go to the service as given. officeStateChangeRspCB in the YP callback
     * carries a status and grade of the same types.
     */
    public  boolean changeStatus(String user_id,int status,int grade,String partner_name,String src_lang,String dst_lang){
        if (sipService != null) {
            try {
                return sipService.changeStatus(user_id,status,grade,partner_name,src_lang,dst_lang);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * changeRoleTypeRspCB in the YP callback receives a role_type with the same int type.
     */
    public  boolean changeRoleType(String user_id,int role_type){
        if (sipService != null) {
            try {
                return sipService.changeRoleType(user_id,role_type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public  boolean userStatus(String user_id){
        if (sipService != null) {
            try {
                return sipService.userStatus(user_id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * orderStatusRspCB in the YP callback receives the status and partner fields that belong to
     * this query.
     */
    public  boolean orderStatus(String user_id,String order_id){
        if (sipService != null) {
            try {
                return sipService.orderStatus(user_id,order_id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * message_id and sender are passed unchanged. queryMsgRspCB later delivers the messages as
     * parallel arrays.
     */
    public  boolean queryMsg(String user_id,String session_id,String message_id,String sender){
        if (sipService != null) {
            try {
                return sipService.queryMsg(user_id,session_id,message_id,sender);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds the YP callback only once. Each event method logs its arguments and then calls the
     * matching method on every listener in ypListenerMap. recHandler must already be set, because
     * its looper is passed to the callback's constructor.
     */
    public void initYPCallback() {
        if (ypCallback == null) {
            ypCallback = new YPSIPCallbackImpl(new YPSIPEventListener() {
                @Override
                public void heartBeatCB(int timeStamp) {
                    Log.i("Robin", "[heartBeatCB] VoiceCore timeStamp:"+timeStamp);
                    // The null and size checks skip the loop before any listener is added. The
                    // iterator is weakly consistent, so listeners added or removed during dispatch
                    // may or may not be called, and it never throws.
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            // The entry can vanish between next() and get() if another thread
                            // removes that key, and this check skips such an entry. The listener
                            // is looked up again on the next line.
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).heartBeatCB(timeStamp);
                            }
                        }
                    }
                }

                @Override
                public void signInCB(int errCode, String errMsg) {
                    Log.i("Robin", "[signInCB] VoiceCore errCode:"+errCode+" errMsg:"+errMsg);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).signInCB(errCode,errMsg);
                            }
                        }
                    }
                }

                @Override
                public void signOutCB(int errCode, String errMsg) {
                    Log.i("Robin", "[signOutCB] VoiceCore errCode:"+errCode+" errMsg:"+errMsg);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).signOutCB(errCode,errMsg);
                            }
                        }
                    }
                }

                @Override
                public void reSignInCB(String userId) {
                    Log.i("Robin", "[reSignInCB] VoiceCore userId:"+userId);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).reSignInCB(userId);
                            }
                        }
                    }
                }

                // Arguments are forwarded by position. The third one, named userId here, fills the
                // listener's roomNumber slot, and recordPath fills recordNumber.
                @Override
                public void roomDistributeCB(int rspCode, String rspMsg, String userId, String roomIP, String cdrId, String recordPath,String parentCdrId) {
                    Log.i("Robin", "[roomDistributeCB]  VoiceCore:"+rspCode+" "+rspMsg+" "+userId+" "+roomIP+" "+cdrId+" "+recordPath+" "+parentCdrId);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).roomDistributeCB(rspCode,rspMsg,userId,roomIP,cdrId,recordPath,parentCdrId);
                            }
                        }
                    }
                }

                // The eight values are forwarded in order. The listener's names differ from the
                // ones used here: for example roomIP arrives as callerIP, and callMode arrives as
                // caller_iso3_code.
                @Override
                public void calleeNotifyCB(String userId, String roomIP, String device_token, String callee_id, String srcLang, String dstLang, String callMode, String parentCdrId) {
                    Log.i("Robin", "[calleeNotifyCB]  VoiceCore:"+userId+" "+roomIP+" "+device_token+" "+callee_id+" "+srcLang+" "+dstLang+" "+callMode+" "+parentCdrId);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).calleeNotifyCB(userId,roomIP,device_token,callee_id,srcLang,dstLang,callMode,parentCdrId);
                            }
                        }
                    }
                }

                @Override
                public void roomReadyCB() {
                    Log.i("Robin", "[roomReadyCB] VoiceCore");
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).roomReadyCB();
                            }
                        }
                    }
                }

                @Override
                public void partnetStatusCB(int errCode, String errMsg, String[] partnerId, String[] onlineStatus, String[] callStatus, int partnerCnt) {
                    // Only the code, message and count are logged. The three arrays are forwarded
                    // without being logged.
                    Log.i("Robin", "partnetStatusCB VoiceCore "+errCode+" "+errMsg+" "+partnerCnt);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).partnetStatusCB(errCode,errMsg,partnerId,onlineStatus,callStatus,partnerCnt);
                            }
                        }
                    }
                }

                @Override
                public void callTerminateCB(String userId) {
                    Log.i("Robin", "[callTerminateCB] VoiceCore userId:"+userId);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).callTerminateCB(userId);
                            }
                        }
                    }
                }

                // rspCode and rspMsg fill the listener's errCode and errMsg slots.
                @Override
                public void callCancelCB(int rspCode, String rspMsg) {
                    Log.i("Robin", "[callCancelCB] VoiceCore callCancelCB "+rspCode+" "+rspMsg);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).callCancelCB(rspCode,rspMsg);
                            }
                        }
                    }
                }

                @Override
                public void callAstStatCB(String userId, int userStatus) {
                    Log.i("Robin", "[callAstStatCB] VoiceCore callAstStatCB "+userId+" "+userStatus);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).callAstStatCB(userId,userStatus);
                            }
                        }
                    }
                }

                // By position, partnerId lands in the listener's userID slot, and the first
                // argument lands in resultMsg.
                @Override
                public void videoCallCB(String userId, String partnerId,int result) {
                    Log.i("Robin", "[videoCallCB]  VoiceCore videoCallCB:"+userId+" "+partnerId+" "+result);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).videoCallCB(userId,partnerId,result);
                            }
                        }
                    }
                }

                // partnersCount fills the listener's translator_number slot, and rspMsg fills
                // err_msg.
                @Override
                public void orderCreateCB(int rspCode, int partnersCount, String rspMsg, String order_id) {
                    Log.i("Robin", "[orderCreateCB]  VoiceCore orderCreateCB:"+rspCode+" "+partnersCount+" "+rspMsg+" "+order_id);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).orderCreateCB(rspCode,partnersCount,rspMsg,order_id);
                            }
                        }
                    }
                }

                // The second argument, named sessionID here, arrives in the listener's order_id
                // slot.
                @Override
                public void orderCompeteRspCodeCB(int rspCode, String sessionID, String rspMsg) {
                    Log.i("Robin", "[orderCompeteRspCodeCB]  VoiceCore orderCompeteRspCodeCB:"+rspCode+" "+sessionID+" "+rspMsg);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).orderCompeteRspCodeCB(rspCode,sessionID,rspMsg);
                            }
                        }
                    }
                }

                // All eleven values are forwarded by position. nationality arrives as iso3_code,
                // and grade fills the final int slot, named partner_id in YPStateListener.
                @Override
                public void newOrderCB(String userID, String OrderId,  String mbName,String mbImage,String srcLang, String dstLang,
                                       String nativeLan,String secLan,String nationality,int gender, int grade) {
                    Log.i("Robin", "[newOrderCB]  VoiceCore newOrderCB:"+userID+" "+OrderId+" "+mbName+" "+mbImage+" "+srcLang+" "+dstLang+" "+nativeLan+" "+secLan+" "+nationality+" "+gender+" "+grade);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).newOrderCB(userID,OrderId,mbName,mbImage,srcLang,dstLang,nativeLan,secLan,nationality,gender,grade);
                            }
                        }
                    }
                }

                // Positional forwarding maps sessionID to partner_ve_sys_id, userId to
                // partner_number, and mbVeSysID to partner_id.
                @Override
                public void orderIsCompetedCB(String orderID,String mbName,String mbImage,String sessionID,String userId,String mbVeSysID) {
                    Log.i("Robin", "[orderIsCompetedCB]  VoiceCore orderIsCompetedCB:"+orderID+" "+mbName+" "+mbImage+" "+sessionID+" "+userId+" "+mbVeSysID);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).orderIsCompetedCB(orderID,mbName,mbImage,sessionID,userId,mbVeSysID);
                            }
                        }
                    }
                }

                // The three strings keep their order, so msg, msgType and msgID arrive as
                // session_id, message_id and message.
                @Override
                public void receiveMessageCB(String msg, String msgType, String msgID) {
                    Log.i("Robin", "[receiveMessageCB]  VoiceCore receiveMessageCB:"+msg+" "+msgType+" "+msgID);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).receiveMessageCB(msg,msgType,msgID);
                            }
                        }
                    }
                }

                @Override
                public void orderCloseRspCB(String OrderId, int rspCode, String rspMsg) {
                    Log.i("Robin", "[orderCloseRspCB]  VoiceCore orderCloseRspCB:"+OrderId+" "+rspCode+" "+rspMsg);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).orderCloseRspCB(OrderId,rspCode,rspMsg);
                            }
                        }
                    }
                }

                @Override
                public void orderClosedCB(String order_id, String reason) {
                    Log.i("Robin", "[orderClosedCB]  VoiceCore orderClosedCB:"+order_id+" "+reason);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).orderClosedCB(order_id,reason);
                            }
                        }
                    }
                }

                // sequence fills the listener's send_status slot, and rspCode fills send_time.
                @Override
                public void sendMessageRspCB(String sessionID, String messageID, int sequence, String msg,int rspCode) {
                    Log.i("Robin", "[sendMessageRspCB]  VoiceCore sendMessageRspCB:"+sessionID+" "+messageID+" "+sequence+" "+msg+" "+rspCode);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).sendMessageRspCB(sessionID,messageID,sequence,msg,rspCode);
                            }
                        }
                    }
                }

                @Override
                public void translatorNumberRspCB(String rsp_msg, int partners_count) {
                    Log.i("Robin", "[translatorNumberRspCB]  VoiceCore translatorNumberRspCB:"+rsp_msg+" "+partners_count);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).translatorNumberRspCB(rsp_msg,partners_count);
                            }
                        }
                    }
                }

                @Override
                public void officeStateChangeRspCB(int status,int grade, int rspCode, String rsp_msg) {
                    Log.i("Robin", "[officeStateChangeRspCB] VoiceCore  officeStateChangeRspCB: status:"+status+" grade:"+grade+" rspCode:"+rspCode+" rsp_msg:"+rsp_msg);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).officeStateChangeRspCB(status,grade,rspCode,rsp_msg);
                            }
                        }
                    }
                }

                @Override
                public void changeRoleTypeRspCB(int role_type, int rspCode, String rsp_msg) {
                    Log.i("Robin", "[onChangeRoleTypeRsp] VoiceCore onChangeRoleTypeRsp: role_type:"+role_type+" rspCode:"+rspCode+" rsp_msg:"+rsp_msg);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).changeRoleTypeRspCB(role_type,rspCode,rsp_msg);
                            }
                        }
                    }
                }

                // The int named send_time here is delivered as msg_type.
                @Override
                public void appSystemNotifyCB(String message, int send_time) {
                    Log.i("Robin", "[appSystemNotifyCB]  VoiceCore appSystemNotifyCB:"+message+" "+send_time);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).appSystemNotifyCB(message,send_time);
                            }
                        }
                    }
                }

                // left_time arrives in the listener's msgType slot, and the order id arrives in
                // msg.
                @Override
                public void appInsufficientFundsCB(String order_id, int left_time) {
                    Log.i("Robin", "[appInsufficientFundsCB]  VoiceCore appInsufficientFundsCB:"+order_id+" "+left_time);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).appInsufficientFundsCB(order_id,left_time);
                            }
                        }
                    }
                }

                @Override
                public void reconnectCB(int type) {
                    Log.i("Robin", "[reconnectCB]  VoiceCore reconnectCB:"+type);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).reconnectCB(type);
                            }
                        }
                    }
                }

                // Forwarded by position: userId goes to msg, msg goes to ve_sys_id, and rspCode
                // goes to role_type.
                @Override
                public void userStatusRspCB(String userId, int status, String msg, int rspCode) {
                    Log.i("Robin", "[userStatusRspCB]  VoiceCore userStatusRspCB:"+userId+" "+status+" "+msg+" "+rspCode);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).userStatusRspCB(userId,status,msg,rspCode);
                            }
                        }
                    }
                }

                @Override
                public void orderStatusRspCB(int status,String partner_id, String partner_ve_sys_id, String partner_name, int partner_device_type, String partner_device_id, String session_id, String partner_image, String msg, int rspCode) {
                    Log.i("Robin", "[orderStatusRspCB]  VoiceCore orderStatusRspCB:"+status+" "+partner_id+" "+partner_ve_sys_id+" "+partner_name+" "+partner_device_type+" "+partner_device_id+" "+session_id+" "+partner_image+" "+msg+" "+rspCode);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).orderStatusRspCB(status,partner_id,partner_ve_sys_id,partner_name,partner_device_type,partner_device_id,session_id,partner_image,msg,rspCode);
                            }
                        }
                    }
                }

                // Logs at debug level, unlike the other events. The five arrays are handed on
                // without being checked against msgCnt.
                @Override
                public void queryMsgRspCB(String sender[],String send_time[],String message_id[],String message_type[],String message[],int msgCnt,String last_msgid,String errMsg,int errCode) {
                    Log.d("Robin", "[queryMsgRspCB]  VoiceCore queryMsgRspCB:"+msgCnt+" "+last_msgid+" "+errMsg+" "+errCode);
                    if(ypListenerMap != null&&ypListenerMap.size()>0) {
                        Iterator<String> it = ypListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(ypListenerMap.get(key) != null) {
                                ypListenerMap.get(key).queryMsgRspCB(sender,send_time,message_id,message_type,message,msgCnt,last_msgid,errMsg,errCode);
                            }
                        }
                    }
                }
            }, recHandler.getLooper());
        }
    }

    /**
     * Builds the VE callback only once, with recHandler's looper. Each method logs and then relays
     * to every listener in veListenerMap. onServiceConnected registers this callback with the
     * service.
     */
    public void initVECallback() {
        if (veCallback == null) {
            veCallback = new VESIPCallbackImpl(new VESIPEventListener() {
                @Override
                public void onCallState(int callId, int status) {
                    Log.i("Robin", "[onCallState]  VoiceCore onCallState:"+callId+" "+status);
                    // Same pattern as the YP dispatch: no listeners means nothing is called, and
                    // an entry removed during iteration is skipped.
                    if(veListenerMap != null&&veListenerMap.size()>0) {
                        Iterator<String> it = veListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(veListenerMap.get(key) != null) {
                                veListenerMap.get(key).onCallState(callId,status);
                            }
                        }
                    }
                }

                @Override
                public void onIncomingCall(int accountId, int callId, String remoteUri) {
                    Log.i("Robin", "[onIncomingCall]  VoiceCore onIncomingCall:"+accountId+" "+callId+" "+remoteUri);
                    if(veListenerMap != null&&veListenerMap.size()>0) {
                        Iterator<String> it = veListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(veListenerMap.get(key) != null) {
                                veListenerMap.get(key).onIncomingCall(accountId,callId,remoteUri);
                            }
                        }
                    }
                }

                @Override
                public void onRegState(int accountId,int code,int flg, String err) {
                    Log.i("Robin", "[onRegState]  VoiceCore onRegState:"+accountId+" "+code+" "+flg+" "+err);
                    if(veListenerMap != null&&veListenerMap.size()>0) {
                        Iterator<String> it = veListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(veListenerMap.get(key) != null) {
                                veListenerMap.get(key).onRegState(accountId,code,flg,err);
                            }
                        }
                    }
                }

                // Every log line the service reports is logged again here before being relayed, so
                // it shows up twice in the logs.
                @Override
                public void on_log(String str,int len) {
                    Log.i("Robin", "[on_log]  VoiceCore on_log:"+str+" "+len);
                    if(veListenerMap != null&&veListenerMap.size()>0) {
                        Iterator<String> it = veListenerMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if(veListenerMap.get(key) != null) {
                                veListenerMap.get(key).on_log(str,len);
                            }
                        }
                    }
                }

            }, recHandler.getLooper());
        }
    }

    /**
     * Creates the connection only when none exists. unBind and the death recipient reset it to
     * null, which lets the next bind start with a new one.
     */
    public void initMyServiceConnection() {
        if (serviceConnection == null) {
            serviceConnection = new myServiceConnection();
        }
    }

    /**
     * An inner class, so it reads and writes the outer instance's sipService, connected, listeners
     * and latch directly.
     */
    public class myServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName componentName,IBinder iBinder) {
            Log.i(TAG, "SIPService onServiceConnected");

            // Converts the raw binder into the ISIPService interface that every wrapper method
            // uses.
            sipService = ISIPService.Stub.asInterface(iBinder);

            try {
                // If the binder is already dead, linkToDeath throws RemoteException. The VE
                // callback registration on the next line is then skipped, but the code below still
                // marks the service as connected.
                iBinder.linkToDeath(mBinderPoolDeathRecipient, 0);
                sipService.registerCallback(getVeCallback());
            } catch (RemoteException e) {
                Log.i(TAG, "error", e);
                e.printStackTrace();
            }

            // Set before the listeners run, so code inside onServiceConnected callbacks already
            // sees isConnected() as true.
            setConnected(true);

            // The listener passed to bind runs first, and then every listener in the map gets the
            // same service object.
            if(serviceStateListener != null) {
                serviceStateListener.onServiceConnected(sipService);
            }
            if(serviceListenerMap != null&&serviceListenerMap.size()>0) {
                Iterator<String> it = serviceListenerMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    ServiceStateListener listener = serviceListenerMap.get(key);
                    if(listener != null) {
                        listener.onServiceConnected(sipService);
                    }
                }
            }
            // Counted down last, so a bind() waiting on another thread returns only after all
            // listeners have been notified. On later reconnects the latch is already at zero, and
            // countDown then has no effect.
            mConnectCountDownLatch.countDown();
        }

        /**
         * The platform calls this when the service process goes away while the binding stays
         * registered. serviceConnection is not cleared, so the platform may call
         * onServiceConnected again on this same object when the service comes back.
         */
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "SIPService onServiceDisconnected");

            // Clears connected and sipService before notifying, so listeners and wrappers already
            // see the unbound state during the callbacks.
            setConnected(false);

            sipService = null;

            // Notifies the listener passed to bind first, then every listener in the map, in the
            // same order as on connect.
            if(serviceStateListener != null) {
                serviceStateListener.onServiceDisconnected();
            }
            if(serviceListenerMap != null&&serviceListenerMap.size()>0) {
                Iterator<String> it = serviceListenerMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    ServiceStateListener listener = serviceListenerMap.get(key);
                    if(listener != null) {
                        listener.onServiceDisconnected();
                    }
                }
            }
        }
    }

}
