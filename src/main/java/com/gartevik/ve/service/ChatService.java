/*
 * Provides a service that can be started or bound. Both paths run init, which builds the binder
 * once per lifetime. onDestroy clears the flag so a later init builds a fresh binder.
 */
package com.gartevik.ve.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gartevik.common.util.Log;

public class ChatService extends ChatForegroundService {

	private static final String TAG = "ChatService";
	
	public boolean isInit;

	private IBinder ibinder;
	

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand " + flags);
		init();
		// Asks the system to restart the service and redeliver the last intent if the process is
		// killed.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "onBind");
		// ChatMainActivity binds without starting the service, so the binder is made here too.
		init();
		return ibinder;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		isInit = false;
		super.onDestroy();
	}

	public void init() {
		if(isInit) return ;
		ibinder = new MyBinder();
		isInit = true;
	}
	
	private final class MyBinder extends Binder implements IDataSyncService {

		@Override
		public void checkPay() {
			
		}
		
	}

}
