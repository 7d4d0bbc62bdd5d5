/*
 * Base fragment that wraps a subclass screen in a shared navigation frame and sends its HTTP
 * requests through one WebService. onCreateView inflates the common base layout. The subclass then
 * calls setContentView with its own layout, which builds the NavigationController that the UI
 * helpers delegate to, so most helpers must not run before that. The startRequest variants check
 * connectivity before sending. WebService reports back through the listener methods here, which
 * drive the progress bar and pass successful responses to the abstract httpResponse.
 */
package com.gartevik.ve.common.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.gartevik.ve.core.SIPFragment;

import java.lang.ref.WeakReference;

/**
 * @ClassName:       BaseFragment<br>
 * @Description:     父类（fragment）,实现全局方法<br>
 */
public abstract class BaseFragment extends SIPFragment implements WebService.WebServiceListener, TitlePopup.OnItemOnClickListener {

	public static final String TAG = BaseFragment.class.getSimpleName();
	public VEApplication application;
	public User currentUser;
	/**
	 * Message code for the delayed progress-bar timeout, and the only `what` value the handler
	 * acts on.
	 */
	private static final int TIMEOUT_NET = 0;
	private WebService webService;
	/**
	 * Stays null until setContentView runs after onCreateView. Only the helpers that check for
	 * null are safe to call before then; the rest throw NullPointerException.
	 */
	NavigationController navigationController;
	private LayoutInflater inflater;
	private View rootView;
	private YPToast toast;
	private boolean timeoutFlag;
	private MyHandler mHandler;

	/**
	 * Handler tied to a given Looper that holds the fragment only weakly; its handleMessage is
	 * supplied by the anonymous subclass built in onCreate.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<BaseFragment> mActivityReference;
		public MyHandler(BaseFragment fragment, Looper lp){
			super(lp);
			mActivityReference = new WeakReference<BaseFragment>(fragment);
		}

		public WeakReference<BaseFragment> getActivityReference(){
			return mActivityReference;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = VEApplication.getInstance();
		currentUser = UserManager.getInstance().getUser();
		// Each fragment owns its own WebService and registers itself as the listener, so every
		// callback below belongs to this fragment's requests.
		webService = new WebService(getActivity());
		webService.setWebServiceListener(this);
		toast = YPToast.getInstance(getActivity());
		// Built on the activity's main looper, so timeoutNet changes views on the UI thread.
		mHandler = new MyHandler(this, getActivity().getMainLooper()){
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

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onDestroy(){
		// Drops any pending timeout message so timeoutNet cannot run after the fragment is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The fragment's root is the base frame, not the subclass content; setContentView later
		// hands this rootView and the content view to NavigationController.
		rootView = inflater.inflate(R.layout.common_fragment_ui_base, container, false);
		return rootView;
	}

	/**
	 * 替换内容布局
	 * 
	 * @param layoutId
	 */
	protected void setContentView(int layoutId) {
		// If onCreateView has not run yet, nothing happens and navigationController stays null.
		if (rootView != null) {
			// Inflated with no parent, so the content layout's root layout params are not resolved
			// here.
			View contentView = inflater.inflate(layoutId, null);
			navigationController = new NavigationController(getActivity(), rootView, contentView);
			navigationController.setOnItemOnClickListener(this);
			// Tapping the loading-error view calls refresh, which replays the request WebService
			// last holds.
			setOnLoadingErrorListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refresh();
				}
			});
		}
	}

	/**
	 * 刷新方法
	 */
	public void refresh() {
		reLoadrequest();
	}

	public void showOnlineFlag(boolean flag) {
		navigationController.showOnlineFlag(flag);
	}

	/**
	 * 获取下拉条对象
	 */
	public TitlePopup getTitlePopup() {
		return navigationController.getTitlePopup();
	}
	/**
	 * 添加下拉条
	 * @param actionItem
	 */
	protected void addPopItem(ActionItem actionItem) {
		navigationController.addPopItem(actionItem);
	}

	public void onPopMenuItemClick(ActionItem item, int position) {
	}

	/**
	 * 显示搜索栏
	 */
	public void showSearchBar() {
		navigationController.showSearchBar();
	}

	/**
	 * 隐藏搜索栏
	 */
	public void hideSearchBar() {
		navigationController.hideSearchBar();
	}

	/**
	 * 显示阴影
	 */
	public void showShadow() {
		navigationController.showShadow();
	}

	/**
	 * 隐藏阴影
	 */
	public void hideShadow() {
		navigationController.hideShadow();
	}

	/**
	 * 显示进度条
	 */
	public void showProgressBar() {
		navigationController.showProgressBar();
	}

	/**
	 * 关闭进度条
	 */
	public void hideProgressBar() {
		navigationController.hideProgressBar();
	}

	/**
	 * 显示加载对话框
	 * @param title
	 */
	public void ShowLoadingDialog(String title) {
		navigationController.ShowLoadingDialog(title);
	}

	public void ShowLoadingDialog(int strId) {
		navigationController.ShowLoadingDialog(strId);
	}

	/**
	 * 隐藏加载对话框
	 */

	public void HideLoadingDialog() {
		navigationController.HideLoadingDialog();
	}

	public ImageButton getBtnOther() {
		return navigationController.getBtnOther();
	}

	public ImageButton getBtnDone() {
		return navigationController.getBtnDone();
	}

	public ImageButton getBtnMenu() {
		return navigationController.getBtnMenu();
	}

	public ImageButton getSearchBtn() {
		return navigationController.getSearchBtn();
	}

	public TextView getTvDone() {
		return navigationController.getTvDone();
	}

	public ImageButton getBtnBack() {
		return navigationController.getBtnBack();
	}


	public VEClearEditText getSearchClearEditText() {
		return navigationController.getSearchClearEditText();
	}

	/**
	 * 设置标题
	 * @param title
	 */
	protected void setTitle(String title) {
		navigationController.setTitle(title);
	}

	protected void setOnBackListener(View.OnClickListener onClick) {
		navigationController.setOnBackListener(onClick);
	}

	public void setOnSearchListener(View.OnClickListener onClick) {
		navigationController.setOnSearchListener(onClick);
	}

	protected void setOnOtherActionListener(View.OnClickListener onClick) {
		navigationController.setOnOtherActionListener(onClick);
	}

	protected void setOnDoneListener(View.OnClickListener onClick) {
		navigationController.setOnDoneListener(onClick);
	}

	public void setOnMenuListener(View.OnClickListener onClick) {
		navigationController.setOnMenuListener(onClick);
	}

	/**
	 * 隐藏导航条
	 * 
	 * @param isHidden
	 */
	public void hiddenNavigationBar(boolean isHidden) {
		navigationController.hiddenNavigationBar(isHidden);
	}

	public void hiddenOtherButton(boolean isHidden) {
		navigationController.hiddenOtherButton(isHidden);
	}

	public void hiddenDoneButton(boolean isHidden) {
		navigationController.hiddenDoneButton(isHidden);
	}

	public void hiddenMenuButton(boolean isHidden) {
		navigationController.hiddenMenuButton(isHidden);
	}

	public void hiddenBackButton(boolean isHidden) {
		navigationController.hiddenBackButton(isHidden);
	}

	public void hiddenProgressBar(boolean isHidden) {
		// NavigationController takes a show flag, so the argument is inverted:
		// hiddenProgressBar(true) calls setShowProgress(false).
		navigationController.setShowProgress(!isHidden);
	}

	public void hiddenDoneTextView(boolean isHidden) {
		navigationController.hiddenDoneTextView(isHidden);
	}

	public void hiddenLoadingErrors(boolean isHidden) {
		// Null-guarded because the startRequest variants and reLoadrequest call this even when
		// setContentView has not built the controller.
		if (navigationController != null) {
			navigationController.hiddenLoadingError(isHidden);
		}
	}

	public void setOnLoadingErrorListener(View.OnClickListener onClickListener) {
		if (navigationController != null) {
			navigationController.setOnLoadingErrorListener(onClickListener);
		}
	}

	public boolean isShowMenu() {
		if (navigationController != null) {
			return navigationController.isShowMenu();
		}
		return false;
	}

	public void setShowMenu(boolean isShowMenu) {
		if (navigationController != null) {
			navigationController.setShowMenu(isShowMenu);
		}
	}

	/**
	 * 初始化下拉条Item
	 */
	public void initMenuItem() {
		// Empties the popup's actions, typically before adding new ones with addPopItem; needs
		// navigationController to exist.
		getTitlePopup().cleanAction();
	}
	/**
	 * 显示toast
	 */
	public void showToast(CharSequence msg){
		// Reuses the shared YPToast and resets message, duration and type on every call, so
		// settings from an earlier toast never carry over.
		toast.setMessage(msg);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setType(YPToast.NOMAL);
		toast.show();
	}
	public void showToast(CharSequence msg, int dura){
		toast.setMessage(msg);
		toast.setDuration(dura);
		toast.setType(YPToast.NOMAL);
		toast.show();

	}
	public void showToast(CharSequence msg, int dura, int type) {
		toast.setMessage(msg);
		toast.setDuration(dura);
		toast.setType(type);
		toast.show();
	}
	public void showToast(int resName, int dura, int type) {
		// Resolves the string resource, then uses the CharSequence overload.
		showToast(getResources().getString(resName), dura, type);
	}

	protected void hideSoftInput(Context context) {
		// Acts only when a view in the activity has focus, because that view's window token is
		// needed; the context argument only supplies the InputMethodManager.
		if(getActivity().getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	protected void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly; if nothing has focus, a
		// null view is passed.
		imm.showSoftInput(getActivity().getCurrentFocus(),
				InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 开启请求，显示错误信息
	 * @param request
	 */
	public void startRequestShowErrors(HttpRequest request) {
		// When offline, the request is only stored in WebService, not sent, and the error view is
		// shown; a later refresh can replay the stored request.
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			webService.startRequest(request);
			hiddenLoadingErrors(true);
		} else {
			webService.setHttpRequest(request);
			hiddenLoadingErrors(false);
		}
	}

	/**
	 * 开启请求，隐藏错误信息
	 * @param request
	 */
	public void startRequestHideErrors(HttpRequest request) {
		// Same as startRequestShowErrors, except that when offline it stores the request and
		// leaves the error view as it is.
		if (NetworkUtil.isNetworkConnected(getActivity())) {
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
		// When offline, it stores the request and shows a warning toast instead of the error view.
		if (NetworkUtil.isNetworkConnected(getActivity())) {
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
		// Replays the request WebService holds, whether it was sent before or stored while
		// offline; if still offline, only the error view is shown.
		if (NetworkUtil.isNetworkConnected(getActivity())) {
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
		// Clearing first keeps a single pending timeout. With requests starting at 0 s and 3 s,
		// the bar is hidden at 8 s, not 5 s.
		mHandler.removeMessages(TIMEOUT_NET);
		mHandler.sendEmptyMessageDelayed(TIMEOUT_NET, 5*1000);
	}

	public void timeoutNet() {
		hideProgressBar();
	}

	@Override
	public void requestResponse(Response response) {
		hideProgressBar();
		// A successful reply shows the network works, so a stored not-OK state is reset and
		// NetworkUtil is notified before the subclass sees the data.
		if(!NetworkUtil.isNetWorkOK(getActivity())){
			NetworkUtil.setNetWorkOK(true);
			NetworkUtil.onNetworkchange(getActivity());
		}
		// Only this success path reaches httpResponse; requestDidError and requestDidFailed just
		// hide the progress bar.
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

	public abstract void httpResponse(Response response);

	public void setNavConBgColor(int t) 
	{
		navigationController.setNavBarBgColor(t);
	}
}
