/*
 * Runs a long-lived service that owns two native JNI clients, keeps the CPU and Wi-Fi awake, and
 * hands a binder to clients. onStartCommand first calls init, which builds the callback lists, JNI
 * objects, callback handlers and binder once. It then calls initVeClient, which posts native SIP
 * and media setup to one shared background HandlerThread through SipServiceExecutor and then
 * broadcasts a start action. State such as status, callId and the success flags is shared between
 * the binder, the native callback handlers and the executor tasks. onDestroy reverses this: it
 * posts native teardown to the executor and then runs unInit, which releases the locks, ringtones
 * and notification.
 */
package com.gartevik.ve.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dratevex.voiceeasy.VeClientJNI;
import com.dratevex.voiceeasy.YPClientJni;
import com.gartevik.ve.service.tool.Log;
import com.gartevik.ve.service.tool.SameThreadException;
import com.gartevik.ve.service.tool.SipRunnable;
import com.gartevik.ve.service.tool.SipWakeLock;

import java.lang.ref.WeakReference;

public class SIPService extends ForegroundService {

	private static final String TAG =  SIPService.class.getName();

	/**
	 * Holds the call state last reported by the native layer, and -1 means none; on_call_state
	 * stores the raw code here and puts it back to -1 on disconnect (6).
	 */
	private int status = -1; //  0:IDLE 1:Outgoing Call 2:Incoming Call 3:180 4:200 5:Calling 6:Disconnection  
	/**
	 * Reset to -1 by init and again on every bind.
	 */
	private int accountId = -1;
	/**
	 * -1 means no active call; unInitVeClient checks this to decide whether to release the call
	 * wake lock and report IDLE.
	 */
	private int callId = -1;
	
	/**
	 * Created in init before VeClientCallBackImpl, whose constructor captures this same list, so
	 * that order in init must be kept.
	 */
	private RemoteCallbackList<ICallback> callbacks;
	private ISIPServiceImpl serviceImpl;
	
	private RemoteCallbackList<YPICallback> ypCallbacks;

	/**
	 * Written by the native init task on the executor thread and cleared by the teardown task;
	 * initSuccessful decides whether a later initVeClient skips native setup.
	 */
	public boolean connectSucessful;
	public boolean initSuccessful;
	public boolean mediaSucessful;
	/**
	 * Guards init so that repeated start commands build the objects only once; unInit clears it,
	 * so the next init rebuilds everything.
	 */
	public boolean isInit;
	
	private SharedPreferences sharedPreferences;
	private VeClientJNI veClientJNI;
	private YPClientJni ypClientJni;
	
	private RingtoneHandler ringtoneHandler;
	private SipNotifications sipNotifications;
	
	private SipWakeLock sipWakeLock;
	/**
	 * Created lazily by getExecutor; the teardown task nulls it, so the next getExecutor builds a
	 * new handler on the same static thread.
	 */
	private SipServiceExecutor mExecutor ;
	
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	private PowerManager pman;
	private IBinder mCb;
	private MyServiceDeathHandler deathHandler;
	
	private VeClientCallBackImpl veCallBackImpl;
	private YPClientCallBackImpl ypCallBackImpl;
	
	/**
	 * Static, so every SipServiceExecutor instance, even across service instances, posts to this
	 * one thread.
	 */
	private static HandlerThread executorThread;
	
	/**
	 * When true, SipServiceExecutor.execute drops tasks without running them; init sets it back to
	 * false.
	 */
	private static boolean isExceuteInit = false;
	
	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}
	
	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public RemoteCallbackList<ICallback> getCallbacks() {
		return callbacks;
	}

	public void setCallbacks(RemoteCallbackList<ICallback> callbacks) {
		this.callbacks = callbacks;
	}

	public RemoteCallbackList<YPICallback> getYpCallbacks() {
		return ypCallbacks;
	}

	public void setYpCallbacks(RemoteCallbackList<YPICallback> ypCallbacks) {
		this.ypCallbacks = ypCallbacks;
	}
	
	public boolean isConnectSucessful() {
		return connectSucessful;
	}

	public void setConnectSucessful(boolean connectSucessful) {
		this.connectSucessful = connectSucessful;
	}

	public boolean isInitSuccessful() {
		return initSuccessful;
	}

	public void setInitSuccessful(boolean initSuccessful) {
		this.initSuccessful = initSuccessful;
	}

	public boolean isMediaSucessful() {
		return mediaSucessful;
	}

	public void setMediaSucessful(boolean mediaSucessful) {
		this.mediaSucessful = mediaSucessful;
	}
	
	/**
	 * Rebuilds the handler on demand, because unInit nulls the field and native callbacks can
	 * still arrive afterwards.
	 */
	public RingtoneHandler getRingtoneHandler() {
		if (ringtoneHandler == null) {
			ringtoneHandler = new RingtoneHandler(this);
		}
		return ringtoneHandler;
	}
	
	public SipNotifications getSipNotifications() {
		if(sipNotifications == null){
			sipNotifications = new SipNotifications(this);
		}
		return sipNotifications;
	}
	
	public VeClientCallBackImpl getVeCallBackImpl() {
		return veCallBackImpl;
	}

	public void setVeCallBackImpl(VeClientCallBackImpl veCallBackImpl) {
		this.veCallBackImpl = veCallBackImpl;
	}
	
	public YPClientCallBackImpl getYpCallBackImpl() {
		return ypCallBackImpl;
	}

	public void setYpCallBackImpl(YPClientCallBackImpl ypCallBackImpl) {
		this.ypCallBackImpl = ypCallBackImpl;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.i("Dicky", "SIPService is create");
		
		Log.i(TAG, "SIPService is create");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {

		Log.i("Dicky", "SIPService onStart");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.i("Dicky", "SIPService onStartCommand " + flags);
		
		Log.i(TAG, "SIPService is start");
		
		// init is a no-op after the first call, but initVeClient runs on every start command; once
		// native init has succeeded it only rebroadcasts start.
		init();
	
		initVeClient();
		
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which repeats init and the native setup.
        return START_REDELIVER_INTENT;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		Log.i("Dicky", "SIPService onBind");
		
		Log.i(TAG, "SIPService is bind");
		
		accountId = -1;
		
		// serviceImpl is created only by init, so the service must have had a start command before
		// a bind returns a usable binder.
		return serviceImpl;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.i("Dicky", "SIPService onRebind");
	}
	
	@Override
	public void onDestroy() {
		
		Log.i("Dicky", "SIPService is destroy");
		
		Log.i(TAG, "SIPService is destroy");
		
		// Native teardown is only posted here and runs later on the executor thread, so unInit
		// below finishes first on the calling thread.
		unInitVeClient();
		unInit();
		
		super.onDestroy();

	}
	
	public void init() {
		
		if (!isInit) {
			
			Log.i("Dicky", "SIPService init");
			
			status = -1; 
			accountId  = -1;
			callId = -1;
			
			isExceuteInit = false;
			
			callbacks = new RemoteCallbackList<ICallback>();
			ypCallbacks = new RemoteCallbackList<YPICallback>();
			
			veClientJNI = new VeClientJNI();
			ypClientJni = new YPClientJni();
			
			veCallBackImpl = new VeClientCallBackImpl(this);
			ypCallBackImpl = new YPClientCallBackImpl(this);
			
			serviceImpl = new ISIPServiceImpl(this, veClientJNI, ypClientJni);
			
			sharedPreferences = getSharedPreferences("voip_setting", MODE_PRIVATE);
			
			ringtoneHandler = new RingtoneHandler(this);
			
			sipNotifications = new SipNotifications(this);
			// Removes any leftover notification with id 10, the same id initforg uses for the
			// foreground notification.
			sipNotifications.cancel();
			
			pman = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// This lock is held per queued task by SipServiceExecutor, separate from the
			// service-wide wake lock below.
			sipWakeLock = new SipWakeLock(pman);
			
			
			
			WifiManager wman = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = wman.createWifiLock(TAG);
			// The lock is not reference counted, so a single release frees it no matter how often
			// acquire ran.
			wifiLock.setReferenceCounted(false);
			
			WifiInfo winfo = wman.getConnectionInfo();
			// The Wi-Fi lock is taken only when getConnectionInfo returns a value; the CPU wake
			// lock below is taken regardless.
			if (winfo != null && wifiLock != null) {
				if (!wifiLock.isHeld()) {
					wifiLock.acquire();
				}
			}
			
			wakeLock = pman.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			wakeLock.setReferenceCounted(false);
			if (wakeLock != null) {
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
			}
			isInit = true;
		}
	}
	
	public void unInit() {
		
		Log.i("Dicky", "SIPService unInit");
		
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
		}
		
		if(ringtoneHandler != null){
			ringtoneHandler.stopAllRingtone();
			ringtoneHandler = null;
		}
		
		if(sipNotifications != null){
			sipNotifications.cancel();
			sipNotifications = null;
		}
		
		// Cleared last, so a following init recreates the handler, notifications and both locks.
		isInit = false;
	}
	
	public void initVeClient(){
		
		Log.i("Dicky", "SIPService initVeClient");
		
		getExecutor().execute(new SipRunnable() {
			
			@Override
			protected void doRun() throws SameThreadException {
				
				Log.i("Dicky", "SIPService initVeClient connectSucessful " + connectSucessful);
				Log.i("Dicky", "SIPService initVeClient initSuccessful " + initSuccessful);
				Log.i("Dicky", "SIPService initVeClient mediaSucessful "+ mediaSucessful);
				
				// A previous successful run skips native setup, so repeated start commands do not
				// init twice; the start broadcast goes out in both branches.
				if (initSuccessful) {
					
					sendSipStartBroadcast();
					
				} else {
					
					// Media init runs after SIP init even if SIP init returned false, and the
					// start broadcast follows whatever either call returns.
					Log.i("Dicky", "=======start native init");
					Log.d(TAG, "=======start native init");
					
					/* sip init */
					initSuccessful = veClientJNI.sipInit(SIPService.this, veCallBackImpl, false, true);
					
					/* media init*/
					mediaSucessful = veClientJNI.mediaInit(SIPService.this);
					
					Log.d(TAG, "=======end native init");
					
					Log.i("Dicky", "=======end native init connectSucessful:" + connectSucessful);
					Log.i("Dicky", "=======end native init initSuccessful:" + initSuccessful);
					Log.i("Dicky", "=======end native init mediaSucessful:" + mediaSucessful);
					
					sendSipStartBroadcast();
					
				}
			}
		});
		
	}
	
	public void unInitVeClient(){
		
		Log.i("Dicky", "SIPService unInitVeClient");
		
		getExecutor().execute(new SipRunnable() {
			
			@Override
			protected void doRun() throws SameThreadException {
				
				// Only with an active call does teardown release the call wake lock and report the
				// IDLE phone state.
				if(callId != -1){
					veCallBackImpl.releaseWakeLock();
					veCallBackImpl.broadCastAndroidCallState("IDLE", null);
				}

				ypClientJni.disConnectCmd();
				
				veClientJNI.sipDeInit();
				
				veClientJNI.mediaUnInit();
				
				if (mExecutor != null) {
				    // Dropping the handler makes the next getExecutor create a new one; messages
				    // already queued still run on the shared thread.
				    mExecutor = null;
				}
				
				if (sipWakeLock != null) {
					// Once this is null, execute and executeInternal skip the per-task lock,
					// including this task's own finally block, until init builds a new one.
					sipWakeLock.reset();
					sipWakeLock = null;
				}
				
				// Clearing all three flags makes the next initVeClient redo the full native setup.
				connectSucessful = false;
				
				initSuccessful = false;
				
				mediaSucessful = false;
			}
		});
	}
	
	public void sendSipStartBroadcast(){
		
		Log.i("Dicky", "SIPService sendSipStartBroadcast");
		
		Intent intent = new Intent();
		
		intent.setAction("com.gartevik.ve.yesposervice.start.sipserver");
		
		// Sent without a permission, so any registered receiver of this action gets it.
		sendBroadcast(intent);
	}
	
	/**
	 * Each new executor calls createLooper, which reuses the running thread, so tasks still run
	 * one at a time in post order.
	 */
	public SipServiceExecutor getExecutor() {
			if (mExecutor == null) {
			    mExecutor = new SipServiceExecutor(this);
			}
		return mExecutor;
	}
	
	private static Looper createLooper() {
        if (executorThread == null) {
        	
        	Log.i("Dicky", "SIPService createLooper");
        	
        	Log.d(TAG, "Creating new handler thread");
        	executorThread = new HandlerThread("SipService.Executor");
        	executorThread.start();
        }
        return executorThread.getLooper();
    }
	
	/**
	 * Stops the shared thread and clears the field, so the next createLooper starts a fresh
	 * thread.
	 */
	private static void quitLooper() {
        if (executorThread != null) {
        	
        	Log.i("Dicky", "SIPService quitLooper");
        	
            Log.d(TAG, "quitLooper");
            executorThread.quit();
            executorThread = null;
        }
    }
	
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}
	
	/**
	 * When the client process dies, this unlinks and empties both callback lists, then rebroadcasts
	 * start. The lists stay usable, so a reconnecting client can register again.
	 */
	public class MyServiceDeathHandler implements IBinder.DeathRecipient {

		/**
		 * The binder argument is not kept here; notifyProcessDied stores it in mCb.
		 */
		public MyServiceDeathHandler(IBinder cb) {
		}

		@Override
		public void binderDied() {
			
			Log.i(TAG, "client has died");
			unNotifyProcessDied();
			if (callbacks != null) {
				clearCallbacks(callbacks);
			}
			
			if (ypCallbacks != null) {
				clearCallbacks(ypCallbacks);
			}
			
			sendSipStartBroadcast();
		}

	}
	
	/**
	 * Unregisters every callback of the list and leaves it open for new registrations.
	 */
	private static <T extends IInterface> void clearCallbacks(RemoteCallbackList<T> list) {
		// Locks the list like VeClientCallBackImpl does, so clearing cannot overlap a broadcast
		// from the native callbacks.
		synchronized (list) {
			int n = list.beginBroadcast();
			try {
				for (int i = 0; i < n; i++) {
					list.unregister(list.getBroadcastItem(i));
				}
			} finally {
				// finishBroadcast must run even if unregister throws, or every later
				// beginBroadcast on this list fails with IllegalStateException.
				list.finishBroadcast();
			}
		}
	}
	
	/**
	 * Watches only one client binder at a time: any earlier link is removed first. Returns false
	 * when linkToDeath throws RemoteException, as it does if the binder's process is already dead,
	 * and mCb then stays null.
	 */
	public boolean notifyProcessDied(IBinder cb) {
		
		try {
			unNotifyProcessDied();
			deathHandler = new MyServiceDeathHandler(cb);
			cb.linkToDeath(deathHandler, 0);
			mCb = cb;
		} catch (RemoteException e) {
			return false;
		}
		return true;
	}

	public void unNotifyProcessDied() {
		if (mCb != null) {
			mCb.unlinkToDeath(deathHandler, 0);
			mCb = null;
		}
	}
	
	/**
	 * Handler on the shared executor thread; it holds the service weakly, so a queued task does
	 * not keep a destroyed service reachable.
	 */
	public static class SipServiceExecutor extends Handler {
		
		WeakReference<SIPService> handlerService;
        
        SipServiceExecutor(SIPService s) {
            super(SIPService.createLooper());
            handlerService = new WeakReference<SIPService>(s);
        }

        /**
         * Acquires the service's per-task wake lock keyed by the task before posting it, and
         * executeInternal releases it with the same task after run, so the device stays awake from
         * post to completion.
         */
        public void execute(Runnable task) {  
        	if(!isExceuteInit){
        		
        		SIPService s = handlerService.get();
        		if (s != null) 
        		{
        			if(s.sipWakeLock != null){
                        s.sipWakeLock.acquire(task);
                    }
        		}
        		
        		Thread thread = Thread.currentThread();  
        		Log.i("Dicky", "Thread\uff1a" + thread.getId() + "  Name:" + thread.getName());
            	Log.d(TAG, "Thread\uff1a" + thread.getId() + "  Name:"+ thread.getName()); 
                
                // The what value is ignored; handleMessage dispatches only on obj.
                Message.obtain(this, 0 /* don't care */, task).sendToTarget();
        	}
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Runnable) {
                executeInternal((Runnable) msg.obj);
            } else {
            	Log.w(TAG, "can't handle msg: " + msg);
            }
        }

        private void executeInternal(Runnable task) {
            try { 
            	Thread thread = Thread.currentThread();  
            	Log.i("Dicky", "Thread\uff1a" + thread.getId() + "  Name:" + thread.getName());
            	
                task.run();
            } catch (Throwable t) {
            	Log.e(TAG, "run task: " + task, t);
            } finally {
            	SIPService s = handlerService.get();
            	
                if (s != null) {
                	if(s.sipWakeLock != null){
                		s.sipWakeLock.release(task);
                	}
                }
            }
        }
    }
}
