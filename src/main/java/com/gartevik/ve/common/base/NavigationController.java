/*
 * Builds and controls the shared frame around a screen's content: a navigation bar with title,
 * online icon, back, menu, done and other-action buttons, plus a search bar, shadow layer,
 * progress bar, loading-error page and loading dialog. The constructor takes the inflated frame
 * and the screen's own view. initView looks up each widget by id, wires default button behaviour
 * and places the content view in the frame. After that the class offers getters, listener setters
 * and show/hide toggles over those widgets, plus two flags, isShowProgress and isShowMenu, that
 * change how showProgressBar and the menu button behave.
 */
package com.gartevik.ve.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.view.ActionItem;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.TitlePopup;

public class NavigationController {
	/**
	 * Created in initView, set to null by HideLoadingDialog, and recreated by the
	 * ShowLoadingDialog methods when null.
	 */
	private ProgressDialog progressDlg;
	private View rootView;
	private View contentView;
	private Context context;
	// UI
	private View navigationBar;
	private TextView tvTitle;
	public ImageView ivTitleOnline;
	private TitlePopup titlePopup;
	// navigationBar UI
	private LinearLayout mShadow;
	private ProgressBar progressBar;
	private ImageButton btnBack, btnMenu, btnOtherAction, btnDone, btn_search;
	private VEClearEditText et_search_key;
	private LinearLayout ll_search_bar;
	private TextView tvDone;
	/**
	 * Gates only the showing calls; hideProgressBar and showProgressBar(false) hide the bar
	 * regardless.
	 */
	private boolean isShowProgress = true;// 是否显示进度条
	/**
	 * When false, the menu button skips the popup and calls onMenuClickListener instead.
	 */
	private boolean isShowMenu = true;// 是否显示弹出菜单，默认显示
	/**
	 * initView hands this field to the popup while it is still null, so a listener only reaches
	 * the popup through setOnItemOnClickListener.
	 */
	private TitlePopup.OnItemOnClickListener onItemOnClickListener;
	private RelativeLayout loadingError;// 加载出错提示页面
	private Button btnLoadingError;// 重新联网刷新页面
	private View.OnClickListener onMenuClickListener;// 点击菜单按钮后的监听事件

	/**
	 * context builds the popup and dialogs, and the default back action finishes it only if it is
	 * an Activity. rootView must hold every id that initView looks up. contentView must not have a
	 * parent yet, because it is added to the frame.
	 */
	public NavigationController(Context context, View rootView,
			View contentView) {
		super();
		this.rootView = rootView;
		this.context = context;
		this.contentView = contentView;
		initView();
	}

	public ImageButton getBtnBack() {
		return btnBack;
	}

	/**
	 * Replaces only the reference: listeners and visibility set on the old button are not carried
	 * over, and later setters act on the new one.
	 */
	public void setBtnBack(ImageButton btnBack) {
		this.btnBack = btnBack;
	}

	public boolean isShowProgress() {
		return isShowProgress;
	}

	public void setShowProgress(boolean isShowProgress) {
		this.isShowProgress = isShowProgress;
	}

	public boolean isShowMenu() {
		return isShowMenu;
	}

	public void setShowMenu(boolean isShowMenu) {
		this.isShowMenu = isShowMenu;
	}

	/**
	 * Most lookups are used without a null check, so an id missing from rootView throws when that
	 * widget is first used.
	 */
	private void initView() {
		navigationBar = rootView.findViewById(R.id.navigationBar);
		titlePopup = new TitlePopup(context);
		ll_search_bar = (LinearLayout) rootView
				.findViewById(R.id.ll_search_bar);
		btn_search = (ImageButton) rootView.findViewById(R.id.btn_search);
		et_search_key = (VEClearEditText) rootView
				.findViewById(R.id.et_search_key);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.loading_process_dialog_progressBar);
		btnBack = (ImageButton) rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a context that is not an Activity, the back button does nothing until
				// setOnBackListener replaces this listener.
				if (context instanceof Activity) {
					Activity act = (Activity) context;
					act.finish();
				}
			}
		});
		btnOtherAction = (ImageButton) rootView
				.findViewById(R.id.btnOtherAction);
		btnDone = (ImageButton) rootView.findViewById(R.id.btnDone);
		btnMenu = (ImageButton) rootView.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When isShowMenu is true, the popup anchors to the pressed button, which stays
				// selected until the popup's dismiss listener clears it. Otherwise the click goes
				// to onMenuClickListener if one is set.
				if (isShowMenu) {
					titlePopup.show(v);
					btnMenu.setSelected(true);
				} else {
					if (onMenuClickListener != null) {
						onMenuClickListener.onClick(v);
					}
				}
			}
		});
		tvDone = (TextView) rootView.findViewById(R.id.tvDone);
		titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				btnMenu.setSelected(false);
			}
		});
		titlePopup.setItemOnClickListener(onItemOnClickListener);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitleNav);
		ivTitleOnline = (ImageView) rootView.findViewById(R.id.ivTitleOnline);
		// contentView
		LinearLayout content = (LinearLayout) rootView
				.findViewById(R.id.content);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Inserted at index 0, before any children the content layout already holds, and filling
		// it in both directions.
		content.addView(contentView, 0, params);
		// shadow_layout
		mShadow = (LinearLayout) rootView
				.findViewById(R.id.ll_base_activity_shadow);
		progressDlg = new ProgressDialog(context);
		loadingError = (RelativeLayout) rootView
				.findViewById(R.id.loadingError);
		btnLoadingError = (Button) rootView.findViewById(R.id.btnLoadingError);
	}

	// network connection status , change icon when offline
	public void showOnlineFlag(boolean isOnLine) {
		if (isOnLine) {
			ivTitleOnline.setVisibility(View.VISIBLE);
		} else {
			ivTitleOnline.setVisibility(View.GONE);
		}
	}

	/**
	 * get title popu window
	 * 
	 * @return
	 */
	public TitlePopup getTitlePopup() {
		return titlePopup;
	}

	/**
	 * add one item to popu window
	 * 
	 * @param item
	 */
	public void addPopItem(ActionItem item) {
		titlePopup.addAction(item);
	}

	/**
	 * show search bar
	 */
	public void showSearchBar() {
		ll_search_bar.setVisibility(View.VISIBLE);
	}

	/**
	 * hide search bar
	 */
	public void hideSearchBar() {
		ll_search_bar.setVisibility(View.GONE);
	}

	/**
	 * show bg shadow
	 */
	public void showShadow() {
		mShadow.setVisibility(View.VISIBLE);
	}

	/**
	 * hide bg shadow
	 */
	public void hideShadow() {
		mShadow.setVisibility(View.GONE);
	}

	/**
	 * SHOW PROGRESSBAR
	 */
	public void showProgressBar() {
		// Silently does nothing while isShowProgress is false.
		if (isShowProgress) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * HIDE PROGRESSBAR
	 */
	public void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * show loading dialog
	 * 
	 * @param message
	 */
	public void ShowLoadingDialog(String message) {
		// Reuses the dialog until HideLoadingDialog drops it, so show, hide, show builds a second
		// dialog. Being non-cancelable, it cannot be closed with the back key, only by
		// HideLoadingDialog.
		if (progressDlg == null) {
			progressDlg = new ProgressDialog(context);
		}
		progressDlg.setMessage(message);
		progressDlg.setCancelable(false);
		progressDlg.show();
	}

	/**
	 * show loading dialog
	 * 
	 * @param messageId
	 */
	public void ShowLoadingDialog(int messageId) {
		// Same as the String overload, but the text comes from a string resource resolved through
		// context.
		if (progressDlg == null) {
			progressDlg = new ProgressDialog(context);
		}
		progressDlg.setMessage(context.getString(messageId));
		progressDlg.setCancelable(false);
		progressDlg.show();
	}

	/**
	 * HIDE LoadingDialog
	 */
	public void HideLoadingDialog() {
		// Nulling the field makes the next ShowLoadingDialog build a fresh dialog; a second call
		// here does nothing.
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * get other button
	 * 
	 * @return ImageButton obj
	 */
	public ImageButton getBtnOther() {
		return btnOtherAction;
	}

	/**
	 * get done button
	 * 
	 * @return ImageButton obj
	 */
	public ImageButton getBtnDone() {
		return btnDone;
	}

	/**
	 * get menu button
	 * 
	 * @return ImageButton obj
	 */
	public ImageButton getBtnMenu() {
		return btnMenu;
	}

	/**
	 * get search button
	 * 
	 * @return ImageButton obj
	 */
	public ImageButton getSearchBtn() {
		return btn_search;
	}

	/**
	 * get done text view
	 * 
	 * @return TextView obj
	 */
	public TextView getTvDone() {
		return tvDone;
	}

	public void setTvDone(TextView tvDone) {
		this.tvDone = tvDone;
	}

	/**
	 * get search EdixText obj
	 * 
	 * @return VEClearEditText obj
	 */
	public VEClearEditText getSearchClearEditText() {
		return et_search_key;
	}

	/**
	 * set title
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * set title
	 */
	public void setTitle(String title, int color) {
		// The color is set before the text and stays in place for later one-argument setTitle
		// calls.
		tvTitle.setTextColor(color);
		tvTitle.setText(title);
	}

	/**
	 * set back button listener ,default finish current activity
	 * 
	 * @param listener
	 */
	public void setOnBackListener(View.OnClickListener listener) {
		// Replaces the default finish action wired in initView.
		btnBack.setOnClickListener(listener);
	}

	/**
	 * set search btn button listener
	 */
	public void setOnSearchListener(View.OnClickListener listener) {
		btn_search.setOnClickListener(listener);
	}

	/**
	 * set other button listener
	 * 
	 * @param listener
	 */
	public void setOnOtherActionListener(View.OnClickListener listener) {
		btnOtherAction.setOnClickListener(listener);
	}

	/**
	 * set done button listener
	 * 
	 * @param listener
	 */
	public void setOnDoneListener(View.OnClickListener listener) {
		btnDone.setOnClickListener(listener);
	}

	/**
	 * set menu button listener
	 */
	public void setOnMenuListener(View.OnClickListener listener) {
		// Only stored; it runs on menu clicks only while isShowMenu is false.
		onMenuClickListener = listener;
	}

	/**
	 * hidden navigationbar
	 * 
	 * @param isHidden
	 */
	public void hiddenNavigationBar(boolean isHidden) {
		if (isHidden) {
			navigationBar.setVisibility(View.GONE);
		} else {
			navigationBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * hidden Other Button
	 * 
	 * @param isHidden
	 */
	public void hiddenOtherButton(boolean isHidden) {
		if (isHidden) {
			btnOtherAction.setVisibility(View.GONE);
		} else {
			btnOtherAction.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * hidden done Button
	 * 
	 * @param isHidden
	 */
	public void hiddenDoneButton(boolean isHidden) {
		if (isHidden) {
			btnDone.setVisibility(View.GONE);
		} else {
			btnDone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * hidden menu button
	 * 
	 * @param isHidden
	 */
	public void hiddenMenuButton(boolean isHidden) {
		if (isHidden) {
			btnMenu.setVisibility(View.GONE);
		} else {
			btnMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * hidden Back Button
	 * 
	 * @param isHidden
	 */
	public void hiddenBackButton(boolean isHidden) {
		if (isHidden) {
			// INVISIBLE rather than GONE, unlike the other toggles, so the back button keeps its
			// space in the bar.
			btnBack.setVisibility(View.INVISIBLE);
		} else {
			btnBack.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * hidden done text view
	 * 
	 * @param isHidden
	 */
	public void hiddenDoneTextView(boolean isHidden) {
		if (isHidden) {
			tvDone.setVisibility(View.GONE);
		} else {
			tvDone.setVisibility(View.VISIBLE);
		}
	}

	public View getRootView() {
		return rootView;
	}

	public void setRootView(View rootView) {
		// Swaps only the field; the widgets found in initView still belong to the old root.
		this.rootView = rootView;
	}

	public TitlePopup.OnItemOnClickListener getOnItemOnClickListener() {
		return onItemOnClickListener;
	}

	/**
	 * Null-checked variant of the two methods above: true shows the bar only if isShowProgress
	 * allows, false always hides it.
	 */
	public void showProgressBar(boolean isShow) {
		if (progressBar != null) {
			if (isShow) {
				if (isShowProgress)
					progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	public void setOnItemOnClickListener(
			TitlePopup.OnItemOnClickListener onItemOnClickListener) {
		// Sets the field and the popup together; this is the only path by which popup item clicks
		// reach a listener.
		this.onItemOnClickListener = onItemOnClickListener;
		titlePopup.setItemOnClickListener(onItemOnClickListener);
	}

	/**
	 * 是否隐藏加载出错提示页面
	 * 
	 * @param isHidden
	 */
	public void hiddenLoadingError(boolean isHidden) {
		if (isHidden) {
			loadingError.setVisibility(View.GONE);
		} else {
			loadingError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置加载失败时按钮监听
	 * 
	 * @param listener
	 */
	public void setOnLoadingErrorListener(View.OnClickListener listener) {
		btnLoadingError.setOnClickListener(listener);
	}

	public void setNavBarBgColor(int color) {
		navigationBar.setBackgroundColor(color);
	}

}
