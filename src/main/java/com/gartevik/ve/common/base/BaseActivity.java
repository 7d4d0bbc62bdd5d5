/*
 * Abstract base for the app's screens. It forces portrait and no title, registers each activity in
 * ActivityContainer, wraps every content view in a common layout driven by a NavigationController,
 * and routes HTTP requests through a WebService whose callbacks return to this class. Subclasses
 * call setContentView before using any navigation method, start requests through one of the
 * startRequest variants, and receive results in httpResponse. A progress bar shows while a request
 * runs. It is hidden on response, error or failure, or after a five-second timeout posted on a
 * main-looper handler.
 */
package com.gartevik.ve.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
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
import com.gartevik.ve.common.util.ActivityContainer;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.util.NetworkUtil;
import com.gartevik.ve.common.view.ActionItem;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.TitlePopup;
import com.gartevik.ve.common.view.Trans;
import com.gartevik.ve.common.view.dialog.YPToast;
import com.gartevik.ve.core.SIPActivity;

import java.lang.ref.WeakReference;

/**
 * NewApi lint warnings are suppressed for the whole class, so API-level checks on calls here are
 * not reported.
 */
@SuppressLint("NewApi")
public abstract class BaseActivity extends SIPActivity implements WebService.WebServiceListener, TitlePopup.OnItemOnClickListener {
	/**
	 * Toast instance reused by every showToast overload.
	 */
	private YPToast toast;
	
	private boolean timeoutFlag;
	/**
	 * Message code for the request timeout that requestDidStart posts and the handler built in
	 * onCreate handles.
	 */
	private static final int TIMEOUT_NET = 0;
	public VEApplication app;
	/**
	 * Snapshot taken in onCreate; later changes to the cached user do not update it.
	 */
	public User currentUser;
	/**
	 * Null until setContentView runs. Most wrappers below call it without a check and throw before
	 * then; only the loading-error and show-menu methods test for null.
	 */
	private NavigationController navigationController;

	private MyHandler mHandler;


	/**
	 * Window feature and orientation are requested before super.onCreate; the no-title feature has
	 * to be requested before any content is set, and subclasses set content after this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置当前Activity里面只支持竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// 将当前Activity添加到容器
		ActivityContainer.getInstance().addActivity(this);
		toast = YPToast.getInstance(this);

		// Gives the main-process instance once the application has started there.
		app = VEApplication.getInstance();
		currentUser = UserManager.getInstance().getUser();
		// Each activity gets its own WebService with itself as listener, so request callbacks land
		// in the methods below.
		webService = new WebService(this);
		webService.setWebServiceListener(this);

		// Handler on the main looper: TIMEOUT_NET hides the progress bar, and other codes are
		// ignored.
		mHandler = new MyHandler(this, getMainLooper()) {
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
			}
		};
	}

	private WebService webService;

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause paired in every activity, and this
		// base does that for all subclasses.
		MobclickAgent.onResume(this);

		Log.i("Tracer", getClass().getSimpleName() + " TopActivity:" + ContextUtil.getTopActivity(this) + " NumRunning:"
				+ ContextUtil.getActivityNumRunning(this) + " NumActivities:" + ContextUtil.getNumActivities(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 将指定的Activity从容器中删除，如果它存在的话，否则什么都不做
		ActivityContainer.getInstance().popActivity(this);

		// Drops any pending timeout so timeoutNet does not run after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public NavigationController getNavigationController() {
		return navigationController;
	}

	public void setNavigationController(NavigationController navigationController) {
		this.navigationController = navigationController;
	}

	/**
	 * setContentView
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, so the root's layout params are not resolved against a
		// container; the view is then wrapped by setContentView(View).
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(view);
	}

	@Override
	public void setContentView(View view) {
		// Every page uses the common base layout. The caller's view goes to a new
		// NavigationController together with the content frame, and this activity receives the
		// pop-menu clicks.
		super.setContentView(R.layout.common_activity_ui_base);
		navigationController = new NavigationController(this, this.getWindow().getDecorView().findViewById(android.R.id.content), view);
		navigationController.setOnItemOnClickListener(this);

		// A click on the error view retries the last request through refresh, which a subclass can
		// override.
		setOnLoadingErrorListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	public void refresh() {
		reLoadrequest();
	}

	/**
	 * 显示在线离线的标志
	 */
	public void showOnlineFlag(boolean isOnLine) {
		navigationController.showOnlineFlag(isOnLine);
	}

	public TitlePopup getTitlePopup() {
		return navigationController.getTitlePopup();
	}

	protected void addPopItem(ActionItem item) {
		navigationController.addPopItem(item);
	}

	/** 在导航栏下面显示查找条 */
	public void showSearchBar() {
		navigationController.showSearchBar();
	}

	/** 隐藏查找条 */
	public void hideSearchBar() {
		navigationController.hideSearchBar();
	}

	public void showShadow() {
		navigationController.showShadow();
	}

	public void hideShadow() {
		navigationController.hideShadow();
	}

	public void showProgressBar() {
		navigationController.showProgressBar();
	}

	public void hideProgressBar() {
		navigationController.hideProgressBar();
	}

	public void ShowLoadingDialog(String message) {
		navigationController.ShowLoadingDialog(message);
	}

	public void ShowLoadingDialog(int resId) {
		navigationController.ShowLoadingDialog(resId);
	}

	public void HideLoadingDialog() {
		navigationController.HideLoadingDialog();
	}

	/**
	 * getBtnOther
	 */
	public ImageButton getBtnOther() {
		return navigationController.getBtnOther();
	}

	/**
	 * getBtnDone
	 */
	public ImageButton getBtnDone() {
		return navigationController.getBtnDone();
	}

	/**
	 * getBtnMenu
	 */
	public ImageButton getBtnMenu() {
		return navigationController.getBtnMenu();
	}

	public ImageButton getSearchBtn() {
		return navigationController.getSearchBtn();
	}

	/**
	 * getTvDone
	 */
	public TextView getTvDone() {
		return navigationController.getTvDone();
	}

	/**
	 * @return 返回BackBtn对象
	 */
	public ImageButton getBtnBack() {
		return navigationController.getBtnBack();
	}

	/**
	 * @return 返回SearchClearEditText对象
	 */
	public VEClearEditText getSearchClearEditText() {
		return navigationController.getSearchClearEditText();
	}

	/**
	 * 设置标题
	 */
	protected void setTitle(String title) {
		navigationController.setTitle(title);
	}

	/**
	 * 为返回按钮设置事件
	 */
	protected void setOnBackListener(View.OnClickListener listener) {
		navigationController.setOnBackListener(listener);
	}

	public void setOnSearchListener(View.OnClickListener listener) {
		navigationController.setOnSearchListener(listener);
	}

	/**
	 * 为其他按钮设置事件
	 */
	protected void setOnOtherActionListener(View.OnClickListener listener) {
		navigationController.setOnOtherActionListener(listener);
	}

	/**
	 * setOnDoneListener
	 */
	protected void setOnDoneListener(View.OnClickListener listener) {
		navigationController.setOnDoneListener(listener);
	}

	/**
	 * setOnMenuListener
	 */
	public void setOnMenuListener(View.OnClickListener listener) {
		navigationController.setOnMenuListener(listener);
	}

	/**
	 * hiddenNavigationBar
	 */
	public void hiddenNavigationBar(boolean isHidden) {
		navigationController.hiddenNavigationBar(isHidden);
	}

	/**
	 * hiddenOtherButton
	 */
	public void hiddenOtherButton(boolean isHidden) {
		navigationController.hiddenOtherButton(isHidden);
	}

	/**
	 * hiddenDoneButton
	 */
	public void hiddenDoneButton(boolean isHidden) {
		navigationController.hiddenDoneButton(isHidden);
	}

	/**
	 * hiddenMenuButton
	 */
	public void hiddenMenuButton(boolean isHidden) {
		navigationController.hiddenMenuButton(isHidden);
	}

	/**
	 * hiddenBackButton
	 */
	public void hiddenBackButton(boolean isHidden) {
		navigationController.hiddenBackButton(isHidden);
	}

	/**
	 * hiddenProgressBar
	 */
	public void hiddenProgressBar(boolean isHidden) {
		// The flag is inverted: hiding maps to setShowProgress(false).
		navigationController.setShowProgress(!isHidden);
	}

	/**
	 * hiddenDoneTextView
	 */
	public void hiddenDoneTextView(boolean isHidden) {
		navigationController.hiddenDoneTextView(isHidden);
	}

	/**
	 * hiddenLoadingErrors
	 */
	public void hiddenLoadingErrors(boolean isHidden) {
		// Does nothing before setContentView has created the controller.
		if (navigationController != null) {
			navigationController.hiddenLoadingError(isHidden);
		}
	}

	/**
	 * setOnLoadingErrorListener
	 */
	public void setOnLoadingErrorListener(View.OnClickListener listener) {
		if (navigationController != null) {
			navigationController.setOnLoadingErrorListener(listener);
		}
	}

	public boolean isShowMenu() {
		if (navigationController != null) {
			return navigationController.isShowMenu();
		}
		return false;
	}

	/**
	 * setShowMenu
	 */
	public void setShowMenu(boolean isShowMenu) {
		if (navigationController != null) {
			navigationController.setShowMenu(isShowMenu);
		}
	}

	/**
	 * Each overload sets message, duration and type again, so no setting carries over from an
	 * earlier call.
	 */
	public void showToast(CharSequence msg) {
		toast.setMessage(msg);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setType(YPToast.NOMAL);
		toast.show();
	}

	public void showToast(CharSequence msg, int duration) {
		toast.setMessage(msg);
		toast.setDuration(duration);
		toast.setType(YPToast.NOMAL);
		toast.show();
	}

	public void showToast(CharSequence msg, int duration, int type) {
		toast.setMessage(msg);
		toast.setDuration(duration);
		toast.setType(type);
		toast.show();
	}

	public void showToast(int strResId, int duration, int type) {
		// Resolves the resource id to text and uses the three-argument overload.
		showToast(getResources().getString(strResId), duration, type);
	}

	/**
	 * 隐藏软键盘
	 * @param context
	 */
	protected void hideSoftInput(Context context) {
		// Does nothing when no view has focus, because the window token comes from the focused
		// view.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * 显示软键盘
	 */
	protected void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}

	/**
	 * initMenuItem
	 */
	public void initMenuItem() {
		// Empties the title popup so a subclass can add its own items with addPopItem.
		getTitlePopup().cleanAction();
	}

	//TitlePopup的点击事件
	@Override
	public void onPopMenuItemClick(ActionItem item, int position) {

	}

	/**
	 * overridePendingTransition
	 * @param trans
	 */
	public void overridePendingTransition(Trans trans) {
		// Uses the pair from Trans as enter animation, then exit animation; the platform call only
		// takes effect right after startActivity or finish.
		int[] anims = trans.getEnterAndExitAnim();
		overridePendingTransition(anims[0], anims[1]);
	}

	/**
	 * Calls super.startActivity directly, so the default slide of the one-argument override is not
	 * applied as well.
	 */
	public void startActivity(Intent intent, Trans trans) {
		super.startActivity(intent);
		overridePendingTransition(trans);
	}

	public void startActivityForResult(Intent intent, int requestCode, Trans trans) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(trans);
	}

	@Override
	public void startActivity(Intent intent) {
		// Forward navigation slides left by default and finish slides right, so every screen gets
		// matching transitions unless a Trans is passed.
		super.startActivity(intent);
		overridePendingTransition(Trans.SLIDE_LEFT);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(Trans.SLIDE_LEFT);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(Trans.SLIDE_RIGHT);
	}

	public void startRequestShowErrors(HttpRequest httpRequest) {
		// Each of the three start methods sends only when connected. Offline they store the
		// request in the WebService so reLoadrequest can send it later. Their offline behavior
		// differs: this one shows the loading-error view, startRequestHideErrors changes nothing
		// visible, and startRequest shows a warning toast.
		if (NetworkUtil.isNetworkConnected(this)) {
			webService.startRequest(httpRequest);
			hiddenLoadingErrors(true);
		} else {
			webService.setHttpRequest(httpRequest);
			hiddenLoadingErrors(false);
		}
	}

	public void startRequestHideErrors(HttpRequest httpRequest) {
		if (NetworkUtil.isNetworkConnected(this)) {
			webService.startRequest(httpRequest);
			hiddenLoadingErrors(true);
		} else {
			webService.setHttpRequest(httpRequest);
		}
	}

	public void startRequest(HttpRequest httpRequest) {
		if (NetworkUtil.isNetworkConnected(this)) {
			webService.startRequest(httpRequest);
			hiddenLoadingErrors(true);
		} else {
			webService.setHttpRequest(httpRequest);
			showToast(getString(R.string.common_network_unreachable), Toast.LENGTH_SHORT, YPToast.WARM);
		}
	}

	public void reLoadrequest() {
		// Resends the WebService's stored request when connected; offline it shows the error view
		// again so the user can retry.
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
	public void requestDidStart(HttpRequest httpRequest) {
		// Each start restarts a single 5000 ms timer (1000 * 5). Any earlier pending timeout is
		// removed first, so the bar hides five seconds after the latest start if no callback hides
		// it sooner.
		showProgressBar();
		mHandler.removeMessages(TIMEOUT_NET);
		mHandler.sendEmptyMessageDelayed(TIMEOUT_NET, 1000 * 5);
	}

	public void timeoutNet(){
		hideProgressBar();
	}

	@Override
	public void requestResponse(Response response) {
		hideProgressBar();

		// A successful response shows the network works, so a stored not-OK state is cleared and a
		// network change is announced before the subclass sees the response.
		if (!NetworkUtil.isNetWorkOK(this)) {
			NetworkUtil.setNetWorkOK(true);
			NetworkUtil.onNetworkchange(this);
		}
		httpResponse(response);
	}

	/**
	 * Only successful responses reach subclasses; errors and failures stop at hiding the progress
	 * bar unless a subclass overrides those callbacks.
	 */
	public abstract void httpResponse(Response response);

	@Override
	public void requestDidError(HTTPError error, Response response) {
		hideProgressBar();
	}

	@Override
	public void requestDidFailed(HttpRequest httpRequest, String error) {
		hideProgressBar();
	}

	/**
	 * Keeps the activity only weakly. The handler built in onCreate is an anonymous subclass of
	 * this class that adds the message handling.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<BaseActivity> mActivityReference;

		public MyHandler(BaseActivity activity, Looper looper) {
			super(looper);
			mActivityReference = new WeakReference<BaseActivity>(activity);
		}

		public WeakReference<BaseActivity> getActivityReference() {
			return mActivityReference;
		}
	}

}
