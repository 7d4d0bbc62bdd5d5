/*
 * Adds the same request handling as BaseFragment on top of BaseFragmentActivity. One WebService
 * per activity reports through the listener methods here, which drive the progress bar and pass
 * successful responses to the abstract httpResponse. The startRequest variants check connectivity
 * first; when offline they only store the request, so refresh can replay it through reLoadrequest.
 * A main-looper handler hides the progress bar five seconds after the latest request start.
 * onResume and onPause report the session to MobclickAgent.
 */
package com.gartevik.ve.common.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.http.HTTPError;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.http.WebService;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.util.NetworkUtil;
import com.gartevik.ve.common.view.dialog.YPToast;

import java.lang.ref.WeakReference;

/**
 * @ClassName:       HttpActivity<br>
 * @Description:     父类（FragmentActivity<br>
 */
@SuppressLint("NewApi") 
public abstract class HttpActivity extends BaseFragmentActivity implements WebService.WebServiceListener{

	public VEApplication app;
	public User currentUser;
	private WebService webService;
	private static final int TIMEOUT_NET = 0;
	private boolean timeoutFlag;
	private MyHandler mHandler;

	private static class MyHandler extends Handler{

		private final WeakReference<HttpActivity> mActivityReference;
		public MyHandler(HttpActivity activity, Looper looper){
			super(looper);
			mActivityReference = new WeakReference<HttpActivity>(activity);
		}

		public WeakReference<HttpActivity> getActivityReference(){
			return mActivityReference;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = VEApplication.getInstance();
		currentUser = UserManager.getInstance().getUser();
		webService = new WebService(this);
		webService.setWebServiceListener(this);
		// Runs on the main looper so timeoutNet changes views on the UI thread; its pending
		// messages are cleared in onDestroy.
		mHandler = new MyHandler(this, this.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TIMEOUT_NET:
					timeoutNet();

					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause, so each visible period is reported as one session.
		MobclickAgent.onResume(this);
		// Logs the activity's class name together with the top activity and the running and total
		// activity counts from ContextUtil.
		Log.i("Avery", this.getClass().getSimpleName() + " TopActivity:" + ContextUtil.getTopActivity(this) + " NumRunning:" + ContextUtil.getActivityNumRunning(this) + " NumActivities:" + ContextUtil.getNumActivities(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy(){
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void refresh() {
		// Replays the stored request, then runs the base no-op; the loading-error view set up in
		// BaseFragmentActivity.setContentView calls this.
		reLoadrequest();
		super.refresh();
	}

	/**
	 * 开启请求，显示错误信息
	 * @param request
	 */
	public void startRequestShowErrors(HttpRequest request) {
		if (NetworkUtil.isNetworkConnected(this)) {
			webService.startRequest(request);
			hiddenLoadingErrors(true);
		} else {
			// When offline, the request is stored without sending so reLoadrequest can send it
			// later, and the error view is shown.
			webService.setHttpRequest(request);
			hiddenLoadingErrors(false);
		}
	}

	/**
	 * 开启请求，隐藏错误信息
	 * @param request
	 */
	public void startRequestHideErrors(HttpRequest request) {
		if (NetworkUtil.isNetworkConnected(this)) {
			webService.startRequest(request);
			hiddenLoadingErrors(true);
		} else {
			webService.setHttpRequest(request);
		}
	}

	/**
	 * 开起请求，显示网络不可用信息
	 * @param request
	 */
	public void startRequest(HttpRequest request) {
		if (NetworkUtil.isNetworkConnected(this)) {
			webService.startRequest(request);
			hiddenLoadingErrors(true);
		} else {
			webService.setHttpRequest(request);
			showToast(getString(R.string.common_network_unreachable), Toast.LENGTH_SHORT, YPToast.WARM);
		}
	}

	/**
	 * 重新发起请求
	 */
	public void reLoadrequest() {
		if (NetworkUtil.isNetworkConnected(this)) {
			webService.reLoadrequest();
			hiddenLoadingErrors(true);
		} else {
			hiddenLoadingErrors(false);
		}
	}

	public WebService getWebService() {
		return webService;
	}

	public void setWebService(WebService webService) {
		this.webService = webService;
	}

	@Override
	public void requestDidStart(HttpRequest request) {
		showProgressBar();
		// Keeps a single pending timeout. With starts at 0 s and 3 s, the progress bar is hidden
		// at 8 s.
		mHandler.removeMessages(TIMEOUT_NET);
		mHandler.sendEmptyMessageDelayed(TIMEOUT_NET, 5*1000);
	}

	public void timeoutNet() {
		hideProgressBar();
	}

	@Override
	public void requestResponse(Response response) {
		hideProgressBar();
		// A successful reply resets a stored not-OK network state and notifies NetworkUtil before
		// httpResponse runs.
		if(!NetworkUtil.isNetWorkOK(this)){
			NetworkUtil.setNetWorkOK(true);
			NetworkUtil.onNetworkchange(this);
		}
		httpResponse(response);
	}

	@Override
	public void requestDidError(HTTPError error, Response response) {
		hideProgressBar();
	}

	@Override
	public void requestDidFailed(HttpRequest request, String errorMessage) {
		hideProgressBar();
	}

	/**
	 * 服务器交互时回调
	 * @param resp
	 */
	public abstract void httpResponse(Response resp);
}
