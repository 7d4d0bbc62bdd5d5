/*
 * Base activity that runs every screen in portrait with no title bar, wraps whatever content a
 * subclass sets in a shared navigation frame, and animates transitions. onCreate registers the
 * activity in ActivityContainer and onDestroy removes it. Both setContentView overloads end in the
 * View one. That overload installs the base layout and builds the NavigationController the UI
 * helpers delegate to, so those helpers need setContentView to have run first. Starting an
 * activity slides left and finish slides right, unless a Trans is passed.
 */
package com.gartevik.ve.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.ve.R;
import com.gartevik.ve.common.util.ActivityContainer;
import com.gartevik.ve.common.view.ActionItem;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.TitlePopup;
import com.gartevik.ve.common.view.Trans;
import com.gartevik.ve.common.view.dialog.YPToast;

/**
 * @ClassName:       BaseFragmentActivity<br>
 * @Description:	 父类（FragmentActivity）,实现全局方法<br>
 */
public class BaseFragmentActivity extends FragmentActivity implements
		TitlePopup.OnItemOnClickListener {
	
	
	private YPToast toast;
	/**
	 * Null until setContentView runs; the setter lets callers replace it, and only the
	 * null-guarded helpers tolerate it being absent.
	 */
	private NavigationController navigationController;
	
	
	public NavigationController getNavigationController() {
		return navigationController;
	}

	public void setNavigationController(NavigationController navigationController) {
		this.navigationController = navigationController;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// super.onCreate and any subclass setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// Paired with popActivity in onDestroy, so the container holds only activities that have
		// not been destroyed.
		ActivityContainer.getInstance().addActivity(this);
		toast = YPToast.getInstance(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent and sent through the View overload, so both paths build the
		// navigation frame the same way.
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(view);
	}

	@Override
	public void setContentView(View view) {
		// The subclass view is not set directly. The base layout becomes the window content, and
		// the subclass view goes to NavigationController along with the android.R.id.content
		// container.
		super.setContentView(R.layout.common_activity_ui_base);
		navigationController = new NavigationController(
				BaseFragmentActivity.this, this.getWindow().getDecorView()
						.findViewById(android.R.id.content), view);
		navigationController
				.setOnItemOnClickListener(BaseFragmentActivity.this);
		// The loading-error view retries through refresh; this is a no-op here, but HttpActivity
		// overrides it to replay its request.
		setOnLoadingErrorListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	/**
	 * 刷新
	 */
	public void refresh() {

	}

	public void showOnlineFlag(boolean flag) {
		navigationController.showOnlineFlag(flag);
	}

	public TitlePopup getTitlePopup() {
		return navigationController.getTitlePopup();
	}

	protected void addPopItem(ActionItem actionItem) {
		navigationController.addPopItem(actionItem);
	}

	public void onPopMenuItemClick(ActionItem item, int position) {

	}

	public void showSearchBar() {
		navigationController.showSearchBar();
	}

	public void hideSearchBar() {
		navigationController.hideSearchBar();
	}

	// ////////////////SHADOW/////////
	public void showShadow() {
		navigationController.showShadow();
	}

	public void hideShadow() {
		navigationController.hideShadow();
	}
	// ////////////////Progress/////
	public void showProgressBar() {
		navigationController.showProgressBar();
	}

	public void hideProgressBar() {
		navigationController.hideProgressBar();
	}

	// ////////////////Loading
	// Dialog/////////////////////////////////////////////////////////////////////////
	public void ShowLoadingDialog(String msg) {
		navigationController.ShowLoadingDialog(msg);
	}

	public void ShowLoadingDialog(int id) {
		navigationController.ShowLoadingDialog(id);
	}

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

	protected void setTitle(String title) {
		navigationController.setTitle(title);
	}

	protected void setTitle(String title, int color) {
		navigationController.setTitle(title, color);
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
		// Inverted because NavigationController takes a show flag: true here means
		// setShowProgress(false).
		navigationController.setShowProgress(!isHidden);
	}

	public void hiddenDoneTextView(boolean isHidden) {
		navigationController.hiddenDoneTextView(isHidden);
	}

	public void hiddenLoadingErrors(boolean isHidden) {
		// Null-guarded so request code can call it before setContentView has built the controller.
		if (navigationController != null) {
			navigationController.hiddenLoadingError(isHidden);
		}
	}

	public void setOnLoadingErrorListener(android.view.View.OnClickListener onClickListener) {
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

	public void setNavConBgColor(int t)
	{
		navigationController.setNavBarBgColor(t);
	}

	/**
	 * 显示
	 */
	public void showToast(CharSequence msg){
		// Shares one YPToast and resets message, duration and type on every call.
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
		showToast(getResources().getString(resName), dura, type);
	}

	protected void hideSoftInput(Context context) {
		// Needs a focused view for its window token; with nothing focused the call does nothing.
		if(getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	protected void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) BaseFragmentActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard shown until it is hidden explicitly.
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}

	public void initMenuItem() {
		// Removes all popup actions; requires navigationController to exist.
		getTitlePopup().cleanAction();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from ActivityContainer, balancing the addActivity call in
		// onCreate.
		ActivityContainer.getInstance().popActivity(this);
		super.onDestroy();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void overridePendingTransition(Trans trans) {
		// Index 0 of the Trans array is used as the enter animation and index 1 as the exit
		// animation.
		int[] anims = trans.getEnterAndExitAnim();
		overridePendingTransition(anims[0], anims[1]);
	}
	
	public void startActivity(Intent intent, Trans trans) {
		// The animation override must follow the start call, because it applies to the transition
		// just requested.
		super.startActivity(intent);
		overridePendingTransition(trans);
	}

	public void startActivityForResult(Intent intent, int requestCode, Trans trans) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(trans);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Plain starts default to SLIDE_LEFT, so every launch animates unless the Trans overload
		// is used.
		overridePendingTransition(Trans.SLIDE_LEFT);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(Trans.SLIDE_LEFT);
	}

	@Override
	public void finish() {
		// Closing applies SLIDE_RIGHT after finish, mirroring the slide-left used on launch.
		super.finish();
		overridePendingTransition(Trans.SLIDE_RIGHT);
	}
	
}
