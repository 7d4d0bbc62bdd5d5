/*
 * Queries the server about each stored PayPal order and removes each order the server answers for.
 * init starts a background HandlerThread whose handler runs checkPayPalOrder once. That method
 * sends one queryorder request per stored order, and requestResponse deletes an order when a
 * PayResult parses. Bound clients can trigger the same check through the binder, and onDestroy
 * stops the thread and resets isInit so init can run again.
 */
package com.gartevik.ve.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.Log;
import com.gartevik.ve.common.http.HTTPError;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.http.WebService;
import com.gartevik.ve.common.util.ContactsManager;
import com.gartevik.ve.module.paypal.PPOrder;
import com.gartevik.ve.module.paypal.PPOrderDAO;
import com.gartevik.ve.module.paypal.PayResult;

import java.lang.ref.WeakReference;
import java.util.List;

public class DataSyncService extends Service implements WebService.WebServiceListener {

	private static final String TAG = "DataSyncService";

	public ContentObserver mObserver; 

	private ContentObserver mCallLogObserver;

	private static final int ELAPSE_TIME = 1000 * 10; // 10 seconds

	private ContactsManager contactsManager;

	private HandlerThread mhandlerThread;

	public boolean isInit;

	private MyHandler mHandler = null;

	private IBinder ibinder;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("DevTrace",  "DataSyncService onCreate");
		Log.i(TAG, "OnCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("DevTrace",  "DataSyncService onStartCommand " + flags); 
		init();
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i("DevTrace",  "DataSyncService onBind");
		// Binding creates only the binder and does not call init, so binding alone starts no
		// background thread and no first check.
		if (ibinder == null) ibinder = new MyBinder();
		return ibinder;
	}

	@Override
	public void onDestroy() {
		Log.i("DevTrace", "DataSyncService onDestroy");
		if (mHandler != null) {
			// Drops a queued check before the thread it would run on is stopped.
			mHandler.removeMessages(0);
			mHandler = null;
		}
		if (mhandlerThread != null) {
			mhandlerThread.quit();
			mhandlerThread = null;
		}
		isInit = false;
		super.onDestroy();
	}

	public void init() {
		// Repeated start commands reuse the running thread instead of starting another.
		if(isInit) return;
		ibinder = new MyBinder();
		mhandlerThread = new HandlerThread("updataContactThread");
		mhandlerThread.start();
		mHandler = new MyHandler(this, mhandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The handler keeps only a weak reference, so once the service is collected
					// the message does nothing.
					if (getReference().get() != null) {
						getReference().get().checkPayPalOrder();
					}
					break;
				}
			}
		};
		// Queues the first check at once, to run on the background thread.
		mHandler.sendEmptyMessage(0);
		isInit = true;
	}

	public static class MyHandler extends Handler {
		private final WeakReference<DataSyncService> reference;

		public WeakReference<DataSyncService> getReference() {
			return reference;
		}

		public MyHandler(DataSyncService dataSyncService, Looper myLooper) {
			super(myLooper);
			this.reference = new WeakReference<DataSyncService>(dataSyncService);
		}
	}

	public void checkPayPalOrder() {
		Log.d(TAG, "check Pay");
		List<PPOrder> list = (new PPOrderDAO(this)).findByAll();
		// Each order gets its own WebService and request, so responses arrive separately through
		// requestResponse.
		for(PPOrder order : list){
			HttpRequest request = HttpManager.queryorder(order.getOrderno(), order.getId());
			WebService service = new WebService(this);
			service.setWebServiceListener(this);
			service.startRequest(request);
		}
	}

	@Override
	public void requestDidStart(HttpRequest request) {

	}

	/**
	 * Failed or errored queries delete nothing, so those orders stay stored and are queried again
	 * on the next check.
	 */
	@Override
	public void requestDidFailed(HttpRequest request, String msg) {

	}

	@Override
	public void requestResponse(Response response) {
		if (response.match("/user/queryorder")) {//是支付确认的
			PayResult result = JSON.parseObject(response.getResultStr(), PayResult.class);
			if (result != null) {
				PPOrderDAO dao = new PPOrderDAO(this);
				dao.deleteForId(result.getPayment_id());
			}

		}
	}

	@Override
	public void requestDidError(HTTPError error, Response response) {

	}

	private final class MyBinder extends Binder implements IDataSyncService{

		@Override
		public void checkPay() {
			// Calls checkPayPalOrder directly instead of posting it to the handler thread.
			checkPayPalOrder();
		}
		
	}
}
