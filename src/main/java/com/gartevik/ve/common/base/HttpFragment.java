/*
 * Base fragment that wraps a subclass's layout in a shared frame with a navigation bar, and sends
 * HTTP requests through a WebService whose callbacks come back to it. onCreate builds the
 * WebService, the toast and a main-looper handler, and onCreateView inflates the frame. A subclass
 * must then call setContentView, which creates the NavigationController that most UI helpers here
 * delegate to. Requests go through the startRequest variants, which check connectivity and either
 * send the request or store it and show an error page or a warning toast. The request callbacks
 * drive the progress bar, a five-second timeout message also hides it, and successful responses
 * reach the abstract httpResponse.
 */
package com.gartevik.ve.common.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.http.HTTPError;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.http.WebService;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.NetworkUtil;
import com.gartevik.ve.common.view.ActionItem;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.TitlePopup;
import com.gartevik.ve.common.view.dialog.YPToast;

import java.lang.ref.WeakReference;

/**
 * Registers itself as the WebService's listener for request start, response, error and failure,
 * and as the title popup's item listener, whose default handler here does nothing.
 */
public abstract class HttpFragment extends Fragment implements WebService.WebServiceListener,
		TitlePopup.OnItemOnClickListener {
	/**
	 * Both fields are read once in onCreate from singletons, and nothing in this class refreshes
	 * them afterwards.
	 */
	public VEApplication application;
	public User currentUser;
	/**
	 * Created in onCreate with this fragment as its listener; setWebService replaces it, and this
	 * class does not register itself with the replacement.
	 */
	private WebService webService;
	private YPToast toast;
	private LayoutInflater inflater;// 视图容器
	/**
	 * Stays null until setContentView runs after onCreateView. Most helpers below dereference it
	 * without a check, so calling them earlier throws NullPointerException. The loading-error and
	 * menu-flag helpers check it for null first.
	 */
	NavigationController navigationController;
	private View rootView;
	private boolean timeoutFlag;
	private final static int TIMEOUT_NET = 0;
	private MyHandler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = VEApplication.getInstance();
		currentUser = UserManager.getInstance().getUser();
		webService = new WebService(getActivity());
		webService.setWebServiceListener(this);
		toast = YPToast.getInstance(getActivity());
		// Bound to the activity's main looper, so timeoutNet runs on the UI thread whatever thread
		// sent the message.
		mHandler = new MyHandler(HttpFragment.this, getActivity()
				.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TIMEOUT_NET:
					HttpFragment.this.timeoutNet();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated with container only for layout params and not attached, since the fragment
		// framework attaches the returned view.
		rootView = inflater.inflate(R.layout.common_fragment_ui_base, container,
				false);
		return rootView;
	}

	/**
	 * Needs rootView and the stored inflater, so call it after onCreateView, for example from a
	 * subclass's onCreateView after super. Called earlier, it silently does nothing and
	 * navigationController stays null.
	 */
	protected void setContentView(int layoutResId) {
		if (rootView != null) {
			// Inflated with no parent; NavigationController then adds it to the frame's content
			// area.
			View contentView = inflater.inflate(layoutResId, null);
			navigationController = new NavigationController(getActivity(),
					rootView, contentView);
			navigationController.setOnItemOnClickListener(this);
			// The error page's retry button leads through refresh to reLoadrequest.
			setOnLoadingErrorListener(new View.OnClickListener() {
				public void onClick(View v) {
					refresh();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Drops any pending timeout message, so timeoutNet cannot run after the fragment is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Subclasses can override this to change what the error page's retry button does.
	 */
	public void refresh() {
		reLoadrequest();
	}

	/**
	 * Handler on the main looper that keeps only a weak reference to the fragment
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<HttpFragment> mActivityReference;

		public MyHandler(HttpFragment activity, Looper looper) {
			super(looper);
			mActivityReference = new WeakReference<HttpFragment>(activity);
		}

		public WeakReference<HttpFragment> getActivityReference() {
			return mActivityReference;
		}
	}

	// network connection status , change icon when offline
	public void showOnlineFlag(boolean isOnLine) {
		navigationController.showOnlineFlag(isOnLine);
	}

	/**
	 * get title popu window
	 * 
	 * @return
	 */
	public TitlePopup getTitlePopup() {
		return navigationController.getTitlePopup();
	}

	/**
	 * add one item to popu window
	 * 
	 * @param item
	 */
	protected void addPopItem(ActionItem item) {
		navigationController.addPopItem(item);
	}

	/**
	 * show search bar
	 */
	public void showSearchBar() {
		navigationController.showSearchBar();
	}

	/**
	 * hide search bar
	 */
	public void hideSearchBar() {
		navigationController.hideSearchBar();
	}

	/**
	 * show bg shadow
	 */
	public void showShadow() {
		navigationController.showShadow();
	}

	/**
	 * hide bg shadow
	 */
	public void hideShadow() {
		navigationController.hideShadow();
	}

	/**
	 * SHOW PROGRESSBAR
	 */
	public void showProgressBar() {
		navigationController.showProgressBar();
	}

	/**
	 * HIDE PROGRESSBAR
	 */
	public void hideProgressBar() {
		navigationController.hideProgressBar();
	}

	/**
	 * show loading dialog
	 * 
	 * @param message
	 */
	public void ShowLoadingDialog(String message) {
		navigationController.ShowLoadingDialog(message);
	}

	/**
	 * show loading dialog
	 * 
	 * @param messageId
	 */
	public void ShowLoadingDialog(int messageId) {
		navigationController.ShowLoadingDialog(messageId);
	}

	/**
	 * HIDE LoadingDialog
	 */
	public void HideLoadingDialog() {
		navigationController.HideLoadingDialog();
	}

	/**
	 * get other button
	 * 
	 * @return ImageButton obj
	 */
	public ImageButton getBtnOther() {
		return navigationController.getBtnOther();
	}

	/**
	 * get done button
	 * 
	 * @return ImageButton obj
	 */
	public ImageButton getBtnDone() {
		return navigationController.getBtnDone();
	}

	/**
	 * get menu button
	 * 
	 * @return ImageButton obj
	 */
	public ImageButton getBtnMenu() {
		return navigationController.getBtnMenu();
	}

	/**
	 * get search button
	 * 
	 * @return ImageButton obj
	 */
	public ImageButton getSearchBtn() {
		return navigationController.getSearchBtn();
	}

	/**
	 * get done text view
	 * 
	 * @return TextView obj
	 */
	public TextView getTvDone() {
		return navigationController.getTvDone();
	}

	/**
	 * get back btn
	 * 
	 * @return ImageButton obj
	 */
	public ImageButton getBtnBack() {
		return navigationController.getBtnBack();
	}

	/**
	 * get search EdixText obj
	 * 
	 * @return VEClearEditText obj
	 */
	public VEClearEditText getSearchClearEditText() {
		return navigationController.getSearchClearEditText();
	}

	/**
	 * set title
	 */
	protected void setTitle(String title) {
		navigationController.setTitle(title);
	}

	/**
	 * set back button listener ,default finish current activity
	 * 
	 * @param listener
	 */
	protected void setOnBackListener(View.OnClickListener listener) {
		navigationController.setOnBackListener(listener);
	}

	/**
	 * set search btn button listener
	 */
	public void setOnSearchListener(View.OnClickListener listener) {
		navigationController.setOnSearchListener(listener);
	}

	/**
	 * set other button listener
	 * 
	 * @param listener
	 */
	protected void setOnOtherActionListener(View.OnClickListener listener) {
		navigationController.setOnOtherActionListener(listener);
	}

	/**
	 * set done button listener
	 * 
	 * @param listener
	 */
	protected void setOnDoneListener(View.OnClickListener listener) {
		navigationController.setOnDoneListener(listener);
	}

	/**
	 * set menu button listener
	 */
	public void setOnMenuListener(View.OnClickListener listener) {
		navigationController.setOnMenuListener(listener);
	}

	/**
	 * hidden navigationbar
	 * 
	 * @param isHidden
	 */
	public void hiddenNavigationBar(boolean isHidden) {
		navigationController.hiddenNavigationBar(isHidden);
	}

	/**
	 * hidden Other Button
	 * 
	 * @param isHidden
	 */
	public void hiddenOtherButton(boolean isHidden) {
		navigationController.hiddenOtherButton(isHidden);
	}

	/**
	 * hidden done Button
	 * 
	 * @param isHidden
	 */
	public void hiddenDoneButton(boolean isHidden) {
		navigationController.hiddenDoneButton(isHidden);
	}

	/**
	 * hidden menu button
	 * 
	 * @param isHidden
	 */
	public void hiddenMenuButton(boolean isHidden) {
		navigationController.hiddenMenuButton(isHidden);
	}

	/**
	 * hidden Back Button
	 * 
	 * @param isHidden
	 */
	public void hiddenBackButton(boolean isHidden) {
		navigationController.hiddenBackButton(isHidden);
	}

	/**
	 * hidden progressbar
	 * 
	 * @param isHidden
	 */
	public void hiddenProgressBar(boolean isHidden) {
		// Only flips the flag that later showProgressBar calls check; a bar that is already
		// visible stays visible until hideProgressBar runs.
		navigationController.setShowProgress(!isHidden);
	}

	/**
	 * hidden done text view
	 * 
	 * @param isHidden
	 */
	public void hiddenDoneTextView(boolean isHidden) {
		navigationController.hiddenDoneTextView(isHidden);
	}

	/**
	 * Null-checked, so the startRequest variants can call it before setContentView has run.
	 */
	public void hiddenLoadingErrors(boolean isHidden) {
		if (navigationController != null) {
			navigationController.hiddenLoadingError(isHidden);
		}
	}

	public void setOnLoadingErrorListener(View.OnClickListener listener) {
		if (navigationController != null) {
			navigationController.setOnLoadingErrorListener(listener);
		}
	}

	public boolean isShowMenu() {
		return navigationController != null ? navigationController.isShowMenu()
				: false;
	}

	public void setShowMenu(boolean isShowMenu) {
		if (navigationController != null)
			navigationController.setShowMenu(isShowMenu);
	}

	/**
	 * Each overload sets message, duration and type on the single toast from onCreate and then
	 * shows it; this one uses LENGTH_SHORT and type NOMAL.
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

	/**
	 * @param type
	 *            toast type
	 */
	public void showToast(CharSequence msg, int duration, int type) {
		toast.setMessage(msg);
		toast.setDuration(duration);
		toast.setType(type);
		toast.show();
	}

	/**
	 * @param strResId
	 *            text content resource id
	 * @param duration
	 * @param type
	 *            toast type
	 */
	public void showToast(int strResId, int duration, int type) {
		showToast(getResources().getString(strResId), duration, type);
	}

	/**
	 * hide the input soft set
	 * 
	 * @param context
	 */
	protected void hideSoftInput(Context context) {
		// Does nothing when no view in the activity has focus; the context argument only supplies
		// the InputMethodManager.
		if (this.getActivity().getCurrentFocus() != null) {
			InputMethodManager im = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(this.getActivity().getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	protected void showSoftInput() {
		InputMethodManager im = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(this.getActivity().getCurrentFocus(),
				InputMethodManager.SHOW_FORCED);
	}

	/**
	 * clear the items of the popup menu
	 */
	public void initMenuItem() {
		getTitlePopup().cleanAction();
	}

	/**
	 * Empty default. setContentView registers this fragment as the popup's item listener, so
	 * subclasses override this to react to items added with addPopItem.
	 */
	@Override
	public void onPopMenuItemClick(ActionItem acitionItem, int position) {

	}

	/**
	 * The three request entry points share one shape: when connected, start the request and hide
	 * the error page; when offline, store it in the WebService without sending it. Offline, this
	 * one shows the error page, startRequestHideErrors leaves the page as it is, and startRequest
	 * shows a warning toast.
	 */
	public void startRequestShowErrors(HttpRequest httpRequest) {
		if (NetworkUtil.isNetworkConnected(this.getActivity())) {
			this.webService.startRequest(httpRequest);
			hiddenLoadingErrors(true);
		} else {
			// Stored rather than sent; a tap on the error page's retry button later reaches
			// webService.reLoadrequest.
			this.webService.setHttpRequest(httpRequest);
			hiddenLoadingErrors(false);
		}
	}

	public void startRequestHideErrors(HttpRequest httpRequest) {
		if (NetworkUtil.isNetworkConnected(this.getActivity())) {
			this.webService.startRequest(httpRequest);
			hiddenLoadingErrors(true);
		} else {
			this.webService.setHttpRequest(httpRequest);
		}
	}

	/**
	 * start request
	 * 
	 * @param httpRequest
	 */
	public void startRequest(HttpRequest httpRequest) {
		if (NetworkUtil.isNetworkConnected(this.getActivity())) {
			this.webService.startRequest(httpRequest);
			hiddenLoadingErrors(true);
		} else {
			this.webService.setHttpRequest(httpRequest);
			showToast(getString(R.string.common_network_unreachable),
					Toast.LENGTH_SHORT, YPToast.WARM);
		}
	}

	/**
	 * reload request, if have No Netperformance
	 */
	public void reLoadrequest() {
		// Offline, this sends nothing and only shows the error page again, so retry taps keep the
		// page up until the network returns.
		if (NetworkUtil.isNetworkConnected(this.getActivity())) {
			this.webService.reLoadrequest();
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

	/**
	 * 请求开始时接口调用
	 */
	@Override
	public void requestDidStart(HttpRequest httpRequest) {
		showProgressBar();
		// The timeout is replaced rather than added, so only the latest start counts: requests
		// starting at 0 s and 3 s leave a single timeout at 8 s.
		mHandler.removeMessages(TIMEOUT_NET);
		mHandler.sendEmptyMessageDelayed(TIMEOUT_NET, 5 * 1000);
	}

	/**
	 * 超时回调
	 */
	public void timeoutNet() {
		// Runs five seconds after the latest request start. Nothing cancels the message when a
		// response arrives, so it may run after the bar is already hidden, which just hides it
		// again.
		hideProgressBar();
	}

	/**
	 * 请求成功后处理
	 */
	@Override
	public void requestResponse(Response response) {
		hideProgressBar();
		// A success while NetworkUtil records the network as down sets the flag back to OK and
		// runs its change handling. This happens before the subclass sees the response.
		if (!NetworkUtil.isNetWorkOK(getActivity())) {
			NetworkUtil.setNetWorkOK(true);
			NetworkUtil.onNetworkchange(getActivity());
		}
		httpResponse(response);
	}

	/**
	 * 请求失败
	 */
	@Override
	public void requestDidError(HTTPError error, Response response) {
		// Errors and failures only hide the progress bar; subclasses override these callbacks for
		// anything more.
		hideProgressBar();
	}

	/**
	 * 处理请求返回的数据
	 * 
	 * @param response
	 */
	public abstract void httpResponse(Response response);

	/**
	 * 请求失败
	 */
	@Override
	public void requestDidFailed(HttpRequest iHttpRequest, String message) {
		hideProgressBar();
	}

	public void setNavConBgColor(int color) {
		navigationController.setNavBarBgColor(color);
	}
}
