/*
 * Keeps a SIP connection in step with the device's network state as a started Android service. On
 * first start it registers a receiver whose broadcasts are posted to a background handler thread,
 * where connectivity changes and custom actions become SipManager messages. A daemon timer reads
 * the kernel route table every five minutes and, on a change, reruns the connectivity check on
 * that same thread. A second handler thread runs refresh every 180 seconds and requests a
 * reconnect when the last heartbeat looks stale. onDestroy unregisters the receiver, quits both
 * threads and cancels the timer.
 */
package com.gartevik.ve.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.gartevik.common.util.Log;
import com.gartevik.common.util.TimeExchange;
import com.gartevik.ve.SipManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GartevikService extends Service {

	private static final String THIS_FILE = "GartevikService Device State";
	public static final String ACTION_SIPSERVER_REGISTER = "com.gartevik.ve.yesposervice.register.sipserver";
	public static final String ACTION_ONLINECHANGE = "com.gartevik.ve.yesposervice.onlinechange";
	public static final String ACTION_NETWORKCHANGE = "com.gartevik.ve.yesposervice.networkchange";
	public static final String ACTION_SIPSERVER_START = "com.gartevik.ve.yesposervice.start.sipserver";
	
	 public static final String ACTION_VPN_CONNECTIVITY = "vpn.connectivity";
	 /**
	  * Non-null once registered, so repeated onStartCommand calls register the receiver only once.
	  */
	 private GartevikReceiver mReceiver = null;
	/**
	 * Thread that runs all broadcast handling and route-change checks, so mConnected, mNetworkType
	 * and isNetWorkConnected are only touched there.
	 */
	private MyHandler mHandler = null;
	private HandlerThread mhandlerThread = null;
	private boolean mConnected = false;
	/**
	 * Last filtered route table; the timer thread reads it too, hence every access goes through
	 * mRoutesLock.
	 */
	private String mRoutes = "";
	private final Object mRoutesLock = new Object();
	private static final String PROC_NET_ROUTE = "/proc/net/route";
	/**
	 * Type name of the last connected network, or the string "null" when disconnected; it starts
	 * as a real null, so the first check always counts as a change.
	 */
	private String mNetworkType;
	private Timer pollingTimer = null;
	/**
	 * Set by the first CONNECTIVITY_ACTION handled, so only that one is flagged as the initial
	 * sticky broadcast.
	 */
	private boolean hasStartedWifi = false;
	/**
	 * What SipManager was last told about the network, so ACTION_NETWORKCHANGE sends CONNECTSERVER
	 * or DISCONNECTSERVER only on a transition.
	 */
	private boolean isNetWorkConnected = false;
	private boolean isFirst=true;
	/**
	 * Heartbeat thread and handler, kept apart from mHandler so a slow refresh does not delay
	 * broadcast handling.
	 */
	private HandlerThread myHandlerThread;
	private MyHandler myHandler;
	public class GartevikReceiver extends BroadcastReceiver {
		private final String TAG = "GartevikReceiver";
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.i("Dicky",TAG + " onReceive.intent.getAction() = "  + intent.getAction());
            
			// onReceive runs on the main thread, so the work moves to mHandler; the sticky flag is
			// also computed there, which keeps hasStartedWifi on one thread.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					onReceiveInternal(context, intent, compatIsInitialStickyBroadcast(intent));
				}
			});
		}
		
	}
	private Runnable mRunnable;
	/**
	 * Creates the thread, handler and runnable lazily, then removes any pending run before
	 * posting, so a repeated call restarts the 180000 ms (3 minute) countdown rather than stacking
	 * loops.
	 */
	public void startMonitorHeartbeat() {
		if (myHandlerThread == null) {
			myHandlerThread = new HandlerThread("heartbeatThread");
			myHandlerThread.start();

		}

		if(myHandler ==null)
		{
			myHandler = new MyHandler(this, myHandlerThread.getLooper()) {

				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
				};
			};
		}

		if(mRunnable == null)
		{
			mRunnable =new Runnable() {

				@Override
				public void run() {
					refresh();
					// Copies the field first, so once stopMonitorHeartbeat nulls myHandler the
					// loop ends without a null dereference.
					Handler handler = myHandler;
					if (handler != null) {
						handler.postDelayed(this, 180000);
					}
				}
			};
		}
		myHandler.removeCallbacks(mRunnable);
		
		myHandler.postDelayed(mRunnable, 180000);
		
	}


	
	

	
    /**
     * Removes the pending heartbeat before quitting its thread; startMonitorHeartbeat can then
     * rebuild everything.
     */
    public void stopMonitorHeartbeat()
    {
    	  if (myHandler != null&&mRunnable!=null) {
    	      myHandler.removeCallbacks(mRunnable);
    		  myHandler = null;
    		  mRunnable =null;
    	  }

       if(myHandlerThread!=null){
           myHandlerThread.quit();
           myHandlerThread = null;
       }
    	
    }
	/**
	 * Runs on the heartbeat thread; it does nothing once the heartbeat handler has been cleared,
	 * and only checks the server while the network is up and the user is logged in.
	 */
	public void refresh() {
		
			MyHandler handler = myHandler;
			if (handler == null) {
				return;
			}
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);

			if (NetworkUtil.isNetWorkOK(this)) {
				if (VEApplication.getInstance().getGlobalConstant()
						.isLogined()) {
					VEApplication.getInstance().getSipManager().checkIsOnline();
					String heartbeat = VEApplication.getInstance().getSipManager()
							.getHeartbeatTimeStamp();
					// Built as a decimal string because compareHeartbeatTimeStamp parses both
					// arguments with Long.valueOf.
					String current = ""
							+ (TimeExchange.DateToTimestampInt(new Date()) + VEApplication.getInstance()
									.getSipManager().getTimeDiff());
					boolean isTimeout = compareHeartbeatTimeStamp(heartbeat,
							current);
					Log.i("Dicky", "GartevikService refresh heartbeat:" + heartbeat
							+ " current:" + current + " isTimeout:" + isTimeout);
					if (isTimeout) {
						VEApplication.getInstance().getSipManager().sendMessageDelayed(SipManager.RECONNECTSERVER);
					}
				}
			}
		
	}


	@Override
	public void onCreate() {
		super.onCreate();
	
		Log.i("Dicky", "GartevikService onCreate");
	}

	/**
	 * Setup is guarded so it survives repeated starts; START_REDELIVER_INTENT asks the system to
	 * recreate the service and redeliver the last intent if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Dicky", "GartevikService onStartCommand " + flags);
		
		if (mReceiver == null) {
			Log.i("Dicky", "GartevikService registerReceiver");
			 mReceiver = new GartevikReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(ACTION_VPN_CONNECTIVITY );
			filter.addAction(ACTION_SIPSERVER_REGISTER );
			filter.addAction(ACTION_SIPSERVER_START );
			filter.addAction(ACTION_NETWORKCHANGE );
			registerReceiver(mReceiver, filter);
			
		}

		if (mhandlerThread == null) {
			mhandlerThread = new HandlerThread("updataContactThread");
			mhandlerThread.start();
		}

		if (mHandler == null) {
			// Runnables posted to this handler run whatever handleMessage does; only messages
			// reach the switch.
			mHandler = new MyHandler(this, mhandlerThread.getLooper()) {

				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 0:
						if(getReference().get()!=null)
						return;
					}
				}
			};
		}

		// Both calls are safe to repeat: startMonitoring checks pollingTimer, and
		// startMonitorHeartbeat cancels its pending run.
		startMonitoring();
		startMonitorHeartbeat();

		return START_REDELIVER_INTENT;
	}
    @Override
    public void onDestroy() {
    	Log.i("Dicky", "GartevikService onDestroy");
		// The receiver goes first so no new work is posted to mHandler while it is being torn
		// down.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (mhandlerThread != null) {
			mhandlerThread.quit();
			mhandlerThread = null;
		}
		// The timer is cancelled after mHandler is nulled, and a tick running in between sees the
		// null handler and posts nothing.
		stopMonitoring();
		stopMonitorHeartbeat();
		super.onDestroy();   
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Holds the service only weakly, so queued messages do not keep a destroyed service reachable.
	 */
	public static class MyHandler extends Handler {
		private final WeakReference<GartevikService> reference;

		public MyHandler(GartevikService serviceHelper, Looper looper) {
			super(looper);
			reference = new WeakReference<GartevikService>(serviceHelper);
		}

		public WeakReference<GartevikService> getReference() {
			return reference;
		}

	}

	/**
	 * Returns true only for the first CONNECTIVITY_ACTION handled after the service is created;
	 * every later broadcast gets false.
	 */
	public boolean compatIsInitialStickyBroadcast(Intent it) {
		boolean isInitialSticky = false;

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(it.getAction()) && !hasStartedWifi) {
			hasStartedWifi = true;
			isInitialSticky = true;
		}

		return isInitialSticky;
	}

	//接受网络状态的改变
	private void onReceiveInternal(Context context, Intent intent, boolean isSticky) {
		// Dispatches on the handler thread; CONNECTIVITY_ACTION passes the active network, while
		// the VPN action passes null so onConnectivityChanged looks it up.
		String action = intent.getAction();
		Log.i("Dicky", "Internal receive " + action);
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			onConnectivityChanged(activeNetwork, isSticky);
		
		} else if (action.equals(ACTION_VPN_CONNECTIVITY)) {
			onConnectivityChanged(null, isSticky);
		}
		 else if (ACTION_SIPSERVER_REGISTER.equals(intent.getAction())) {
			 if (NetworkUtil.isNetWorkOK(context)) {
					VEApplication.getInstance().getSipManager().sendMessageDelayed(SipManager.RECONNECTSERVER);
					isNetWorkConnected=true;

				} else {
					isNetWorkConnected=false;
			}

		}
		else if (ACTION_SIPSERVER_START.equals(intent.getAction())) {
			 if (NetworkUtil.isNetWorkOK(context)) {
					VEApplication.getInstance().getSipManager().sendMessage(SipManager.BINDSERVICE);
					isNetWorkConnected=true;
				} else {
					isNetWorkConnected=false;
			}

		}
		else if (ACTION_NETWORKCHANGE.equals(intent.getAction())) {
			 if (NetworkUtil.isNetWorkOK(context)) {
				 if(!isNetWorkConnected){
					 VEApplication.getInstance().getSipManager().sendMessage(SipManager.CONNECTSERVER);
					 isNetWorkConnected=true;
				 }
				else {
					 VEApplication.getInstance().getSipManager().sendMessageDelayed(SipManager.RECONNECTSERVER);
				}
			} else {
				if(isNetWorkConnected){
				VEApplication.getInstance().getSipManager().sendMessage(SipManager.DISCONNECTSERVER);
				isNetWorkConnected=false;
				}
			}

		}
	}

	
	//网络状态的改变
	private void onConnectivityChanged(NetworkInfo info, boolean isSticky) {
		// Re-read the active network when needed, then check whether the
		// network state or the routes have changed
		if (info == null || info.isConnected() || !info.getTypeName().equals(mNetworkType)) {
			// The timer and VPN paths pass null, so the active network is read fresh here.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cm.getActiveNetworkInfo();
		}
		boolean isConnected = (info != null && info.isConnected());
		// For example "WIFI" or "MOBILE" while connected; a disconnected network becomes "null" so
		// equals comparisons never see a real null.
		String newRoute = isConnected ? info.getTypeName() : "null";

		String newRoutes = dumpRoutes();
		String oldRoutes;
		synchronized (mRoutesLock) {
			oldRoutes = mRoutes;
		}

		// Any difference counts: connected flag, network type or filtered route table. WIFI to
		// MOBILE logs the type change; same type with new routes logs the route change.
		if (isConnected != mConnected || !newRoute.equals(mNetworkType)
				|| !newRoutes.equals(oldRoutes)) {
			if (!newRoute.equals(mNetworkType)) {
				Log.i("Dicky", "onConnectivityChanged(): " + mNetworkType + " -> " + newRoute);
				
			} else {
				Log.i("Dicky", "Route changed : " + mRoutes + " -> " + newRoutes);
			}

			synchronized (mRoutesLock) {
				mRoutes = newRoutes;
			}

			// State is stored before NetworkUtil is notified, so a re-entrant check sees the new
			// values.
			mConnected = isConnected;
			mNetworkType = newRoute;

			// Send event
			if (isConnected) {
				NetworkUtil.setNetWorkOK(true);
				NetworkUtil.onNetworkchange(GartevikService.this);
			} else {
				NetworkUtil.setNetWorkOK(false);
				NetworkUtil.onNetworkchange(GartevikService.this);
			}
		}
	}

	/**
	 * Opening happens in try and reading in finally, so the file is read only if it opened; any
	 * failure leaves routes empty and the method returns "".
	 */
	private String dumpRoutes() {
		String routes = "";
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(PROC_NET_ROUTE);
		} catch (FileNotFoundException e) {
			Log.e("Dicky", "No route file found routes", e);
		} catch (IOException e) {
			Log.e("Dicky", "Unable to read route file", e);
		} finally {
			if (fileReader != null) {
				try {

					StringBuffer fileData = new StringBuffer();
					BufferedReader reader = new BufferedReader(fileReader);
					String line = null;
					while ((line = reader.readLine()) != null) {
						fileData.append(line + "\n");
					}
					routes = fileData.toString();
					reader.close();

				} catch (FileNotFoundException e) {
					Log.e("Dicky", "No route file found routes", e);
				} catch (IOException e) {
					Log.e("Dicky", "Unable to read route file", e);
				} finally {
					try {
						fileReader.close();
					} catch (IOException e) {
						Log.e("Dicky", "Unable to close route file", e);
					}
				}
			}
		}

		String filteredRoutes = "";

		String[] routesPerIface = null;
		if (!TextUtils.isEmpty(routes)) {
			routesPerIface = routes.split("\n");
			int i = 0;
			List<String> routesArrayPerIface = new ArrayList<String>();

			for (String line1 : routesPerIface) {
				boolean lineOk = true;

				// Skip the header line
				if (i > 0) {
					String[] ent = line1.split("\t");
					if (ent.length > 8) {
						String maskStr = ent[7];

						if (maskStr.matches("^[0-9A-F]{8}$")) {
							// ent[7] is the Mask column. For "00FFFFFF" the first pair is 0x00, so
							// the line is kept; for "FFFFFFFF" it is 0xFF = 255 > 192, so the line
							// is dropped.
							int lastMaskPart = Integer.parseInt(maskStr.substring(0, 2), 16);

							// Drop routes whose first mask byte in the file is above 0xC0
							if (lastMaskPart > 0xC0) {
								lineOk = false;
							}
						} else {
							Log.w("Dicky",
									"The route mask does not looks like a mask"
											+ maskStr);
						}
					}
				}
				if (lineOk) {
					routesArrayPerIface.add(line1);
				}

				i++;
			}
			// Joined without a trailing newline; both sides of every comparison come from this
			// method, so they match in format.
			filteredRoutes = TextUtils.join("\n", routesArrayPerIface);
		}

		 return filteredRoutes;

	}

	/**
	 * The timer thread is a daemon, first runs at once (new Date()) and then every 5 * 60 * 1000 =
	 * 300000 ms. It only compares and posts, leaving state updates to the mHandler thread.
	 */
	public void startMonitoring() {
		if (pollingTimer == null) {
			int pollingIntervalMin = 5;
			Log.i("Dicky", "Start monitoring of route file ? "
					+ pollingIntervalMin);
			if (pollingIntervalMin > 0) {
				pollingTimer = new Timer("RouteChangeMonitor", true);
				pollingTimer.scheduleAtFixedRate(new TimerTask() {
					public void run() {

						String routes = dumpRoutes();
						String oldRoutes;
						synchronized (mRoutesLock) {
							oldRoutes = mRoutes;
						}
						// mRoutes starts as "", so the first tick posts a check whenever the route
						// file yields any lines.
						if (!routes.equalsIgnoreCase(oldRoutes)) {
							Log.i("Dicky", "Route changed");
							MyHandler handler = mHandler;
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										onConnectivityChanged(null, false);
									}
								});
							}
						}
					}
				}, new Date(), pollingIntervalMin * 60 * 1000);
			}
		}
	}

	public void stopMonitoring() {
		if (pollingTimer != null) {
			// cancel stops future runs and purge drops the cancelled task; nulling the field lets
			// startMonitoring create a new timer.
			pollingTimer.cancel();
			pollingTimer.purge();
			pollingTimer = null;
		}
	}
	/**
	 * Both timestamps are parsed as seconds, and the result is a timeout unless both fall in the
	 * same month, day of month and HOUR_OF_DAY field and are under 5 minutes apart. For example,
	 * 10:02 against 10:06 gives 4, so no timeout, but 10:58 against 11:01 gives a timeout because
	 * the hour differs.
	 */
	public static boolean compareHeartbeatTimeStamp(String heatbeatTimeStamp,
			String currentTimeStamp) {
		Long hb_time = null;

		try {
			hb_time = Long.valueOf(heatbeatTimeStamp);
		} catch (NumberFormatException e) {

		}
		Long cur_time = null;

		try {
			cur_time = Long.valueOf(currentTimeStamp);
		} catch (NumberFormatException e) {

		}
		// Calendar.getInstance uses the default time zone, so the field comparisons below are in
		// local time.
		Calendar heartbeat = Calendar.getInstance();
		heartbeat.setTimeInMillis(hb_time * 1000);

		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(cur_time * 1000);

		boolean isTimeout = true;
		if (current.get(Calendar.MONTH) == heartbeat.get(Calendar.MONTH)
				&& current.get(Calendar.DAY_OF_MONTH) == heartbeat
				.get(Calendar.DAY_OF_MONTH)
				&& current.get(Calendar.HOUR_OF_DAY) == heartbeat
				.get(Calendar.HOUR_OF_DAY)) {
			Log.i("Dicky", "GartevikService compareHeartbeatTimeStamp:"
					+ "currentminute:" + current.get(Calendar.MINUTE)
					+ " heartbeatminute:" + heartbeat.get(Calendar.MINUTE));
			// A heartbeat minute later than the current minute gives a negative difference, which
			// also counts as no timeout.
			if ((current.get(Calendar.MINUTE) - heartbeat.get(Calendar.MINUTE)) < 5) {
				isTimeout = false;
			} else {
				isTimeout = true;
			}
		} else {
			isTimeout = true;
		}
		return isTimeout;

	}
}
