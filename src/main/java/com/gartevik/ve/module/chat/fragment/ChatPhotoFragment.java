/*
 * Shows the photo messages of a chat in a grid, lets the user enter an edit mode to select and
 * delete photos, and opens a drawing screen when a photo is tapped. newInstance stores the message
 * list in the arguments, and onViewCreated then runs initView, which reads that list, builds the
 * adapter and wires the callbacks, followed by initData, which creates the DAOs. The flag
 * isDeleteMode, the adapter's delete mode and the title bar set by switchEdit are always changed
 * together, so they stay in step. Deleting, opening the drawing screen and leaving are all
 * reported to the host activity through PhotoListener.
 */
package com.gartevik.ve.module.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.BaseFragment;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.common.po.ChatMessageDAO;
import com.gartevik.ve.common.po.ChatPhotoDAO;
import com.gartevik.ve.common.util.ViewUtil;
import com.gartevik.ve.common.view.VEConfirmDialog;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.chat.activity.UserDrawActivity;
import com.gartevik.ve.module.chat.adapter.ChatPhotoAdapter;
import com.gartevik.ve.module.chat.po.ChatMessage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 临时图片界面
 */
public class ChatPhotoFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = "ChatPhotoFragment";
	public static final String PHOTO_LIST_KEY = "photo_list";//list集合的key
	public static final int TEMP_PHOTO_SELECT = 0x0812;//选择图片request
	/**
	 * Request code for the drawing screen; onActivityResult acts only on results that carry this
	 * code.
	 */
	public static final int PHOTO_REQUEST_SCRAWL = 10;//涂鸦requestCode
	private GridView photoGridView;
	private ChatPhotoAdapter adapter;
	/**
	 * True while the grid is in select-and-delete mode; it decides what the back and tvDone clicks
	 * do and how updateCountShow styles the buttons.
	 */
	private boolean isDeleteMode;
	private LinearLayout llEditBtn;
	private Button btnSelectAll;
	private Button btnDelete;
	/**
	 * Same list instance the adapter shows; initView guarantees it is non-null.
	 */
	private List<ChatMessage> list;
	private ChatMessageDAO messageDao;
	private ChatPhotoDAO chatPhotoDAO;
    private PhotoListener photoListener;
    private Activity mActivity;
	/**
	 * The list is cast to Serializable, so it must be a serializable implementation such as
	 * ArrayList or the cast throws ClassCastException.
	 */
	public static ChatPhotoFragment newInstance(List<ChatMessage> list){
		ChatPhotoFragment chatPhotoFragment = new ChatPhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(PHOTO_LIST_KEY, (Serializable)list);
		chatPhotoFragment.setArguments(bundle);
		return chatPhotoFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
        // The host activity must implement PhotoListener or this cast throws; the null check keeps
        // any listener already set across a re-attach.
        if(photoListener==null){
        	photoListener = (PhotoListener) activity;
        }
		Log.i(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View baseView = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.chat_fragment_temp_photo);
		return baseView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views are bound before the DAOs are created, and both happen after the layout from
		// onCreateView has been inflated.
		super.onViewCreated(view, savedInstanceState);
		Log.i(TAG, "onViewCreated");
		initView(view);
		initData();
	}

	/**
	 * 加载视图数据
	 * 
	 * @param view
	 */
	public void initView(View view) {
		photoGridView = (GridView) view.findViewById(R.id.photoGridView);
		llEditBtn = (LinearLayout) view.findViewById(R.id.llEditBtn);
		llEditBtn.setVisibility(View.GONE);
		btnSelectAll = (Button) view.findViewById(R.id.btnSelectAll);
		btnDelete = (Button) view.findViewById(R.id.btnDelete);
		btnSelectAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnSelectAll.setText(getString(R.string.common_selete_all));
		btnDelete.setText(getString(R.string.common_delete));
		
		Bundle bundle = getArguments();
		if(bundle!=null&&bundle.containsKey(PHOTO_LIST_KEY)){
			list = (List<ChatMessage>) bundle.getSerializable(PHOTO_LIST_KEY);
		}
		// A missing or empty argument list is replaced by a fresh ArrayList, so the adapter and
		// the size checks below never see null.
		if(list==null||list.size()==0){
			list = new ArrayList<ChatMessage>();
		}
		setTitle(getString(R.string.chat_album));
		hiddenDoneTextView(false);
		getTvDone().setText(getString(R.string.common_edit));
		getTvDone().setOnClickListener(this);
		// With no photos the edit action is disabled and dimmed, since there is nothing to select.
		if (list.size() <= 0) {
			getTvDone().setEnabled(false);
			getTvDone().setTextColor(
					getResources().getColor(R.color.translate_white));
		} else {
			getTvDone().setEnabled(true);
			getTvDone().setTextColor(getResources().getColor(R.color.white));
		}

		hiddenBackButton(false);
		setOnBackListener(this);
		
		isDeleteMode = false;
		adapter = new ChatPhotoAdapter(getActivity(), photoGridView, list,
				false);
		adapter.setTempPhotoAdapterListener(new ChatPhotoAdapter.TempPhotoAdapterListener() {

			@Override
			public void onPhotoSelected(int curSel, boolean selectALL) {
				updateCountShow(curSel, selectALL);
			}

			@Override
			public void onClickPhoto(String filePath) {
				// Tapping a photo opens the drawing screen on that file; the edited result comes
				// back in onActivityResult.
				startActivityForResult(UserDrawActivity.getIntent(getActivity(), filePath), PHOTO_REQUEST_SCRAWL);
			}

			@Override
			public void onPhotoDelete(ChatMessage chatMessage) {
				
			}
		});
		photoGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
					}
				});
		photoGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the grid scrolls or flings and resumes once it is
				// idle, which keeps scrolling smooth.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					UniversalImageLoadTool.resume();
				} else {
					UniversalImageLoadTool.pause();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		photoGridView.setAdapter(adapter);
		// A fully transparent drawable hides the grid's default press highlight.
		photoGridView.setSelector(new ColorDrawable(0));

	}
	
	public void initData(){
		messageDao = new ChatMessageDAO(getActivity());
		chatPhotoDAO = new ChatPhotoDAO(getActivity());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSelectAll:
			// One button toggles between checking and unchecking all, chosen by the adapter's
			// current select-all state.
			if (!adapter.isSelectAll()) {
				adapter.checkAll();
			} else {
				adapter.uncheckAll();
			}
			break;
		case R.id.btnDelete:
			// The confirm dialog opens only when at least one photo is selected; with nothing
			// selected the click does nothing.
			if (adapter.getDeleteArray().size() > 0) {
				showDeleteDialog(adapter.getDeleteArray().size());
			}
			break;
		// Back in edit mode only leaves edit mode; otherwise the host is asked to close the
		// screen, just as in pressBack.
		case R.id.btnBack:
			if (isDeleteMode) {
				switchEdit(false);
				isDeleteMode = false;
				adapter.setDeleteMode(isDeleteMode);
			} else {
				if(photoListener!=null){
					photoListener.onFinishChatPhoto();
				}
			}
			break;
		case R.id.tvDone:
			// tvDone reads "edit" or "cancel" and toggles the mode; title bar, flag and adapter
			// are updated in that order each time.
			if (isDeleteMode) {
				switchEdit(false);
				isDeleteMode = false;
				adapter.setDeleteMode(isDeleteMode);
			} else {
				switchEdit(true);
				isDeleteMode = true;
				adapter.setDeleteMode(isDeleteMode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hardware back follows the same rule as the title-bar back button: first leave edit mode,
	 * then close.
	 */
	public void pressBack() {
		if (isDeleteMode) {
			switchEdit(false);
			isDeleteMode = false;
			adapter.setDeleteMode(isDeleteMode);
		} else {
			if(photoListener!=null){
				photoListener.onFinishChatPhoto();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case PHOTO_REQUEST_SCRAWL:
			if (Activity.RESULT_OK==resultCode) {
				// The drawing screen returns the saved file path in the intent's action string,
				// not as an extra, and a non-null intent is expected on RESULT_OK.
				String path = intent.getAction();
				if(photoListener!=null){
					photoListener.onScrawPhoto(path);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Persists the message's temp photo record, including its delete flag, through the photo DAO
	 * created in initData.
	 */
	public void updateSql(ChatMessage chatMessage) {
		chatPhotoDAO.saveOrUpdate(chatMessage.getTempPhoto());
	}

	private void showDeleteDialog(int count) {

		final VEDialog dialog = new VEDialog(getActivity(),
				R.style.common_dialog);
		// The selected count is formatted into the message text, e.g. 3 selected photos fill the
		// string's placeholder with 3.
		dialog.setMessage(getString(
				R.string.common_delete_photo_dialog_alert, count));
		dialog.setCancelBtnTitle(getString(R.string.common_no));
		dialog.setDoneBtnTitle(getString(R.string.common_yes));
		dialog.setTitle(getString(R.string.common_alert));
		dialog.setCancelOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setDoneOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.getDeleteArray();
				List<ChatMessage> deleteArray = adapter.getDeleteArray();
				// For each selected message the photo is flagged deleted, its file removed, the
				// record saved and the host notified, before the grid changes.
				for (int i = 0; i < deleteArray.size(); i++) {
					ChatMessage chatMessage = deleteArray.get(i);
					chatMessage.getTempPhoto().setDelete(true);
					deleteTempFile(chatMessage.getTempPhoto().getFilePath());
					updateSql(chatMessage);
					if(photoListener!=null){
						photoListener.onDeletePhoto(chatMessage);
					}
				}
				// Only after the loop are the selected messages dropped from the adapter's array
				// and the selection cleared, so the loop walks a stable list.
				adapter.getTempPhotoArray().removeAll(deleteArray);
				adapter.getDeleteArray().clear();
				adapter.notifyDataSetChanged();
				switchEdit(false);
				isDeleteMode = false;
				adapter.setDeleteMode(isDeleteMode);
				// Since isDeleteMode is already false, this re-checks the edit action: deleting
				// all 3 of 3 photos leaves the array empty and disables it.
				updateCountShow(0, false);
				dialog.cancel();

			}
		});
		dialog.show();
	}

	public void deleteTempFile(String path) {
		// Null, empty or missing paths are skipped; a failed delete is only logged and does not
		// stop the caller's loop.
		if (path != null && !"".equals(path)) {
			File file = new File(path);
			if (file.exists()) {
				boolean isSuccess = file.delete();
				Log.i(TAG, "deleteTempFile :" + path + " isSuccess:" + isSuccess);
			}
		}
	}

	/**
	 * 更新界面显示
	 * 
	 * @param curSel
	 *            当前选中位置
	 * @param selectALL
	 *            当前是否为全选状态
	 */
	public void updateCountShow(int curSel, boolean selectALL) {
		// In edit mode the delete button is red and clickable only while the selection is
		// non-empty, and gray and inert otherwise.
		if (isDeleteMode) {
			if (adapter.getDeleteArray().size() > 0) {
				btnDelete
						.setBackgroundResource(R.drawable.common_select_red_btn_no_conor_bg);
				btnDelete.setTextColor(getResources().getColor(R.color.white));
				btnDelete.setClickable(true);
			} else {
				btnDelete
						.setBackgroundResource(R.drawable.common_select_deepgray_btn_no_cornor_bg);
				btnDelete.setTextColor(getResources().getColor(
						R.color.common_btn_deepgray_text));
				btnDelete.setClickable(false);
			}
		} else {
			// Outside edit mode only the edit action is updated, enabled exactly when the adapter
			// still holds photos.
			if (adapter.getTempPhotoArray().size() <= 0) {
				getTvDone().setEnabled(false);
				getTvDone().setTextColor(
						getResources().getColor(R.color.translate_white));
			} else {
				getTvDone().setEnabled(true);
				getTvDone().setTextColor(getResources().getColor(R.color.white));
			}
		}
		// The select-all label shows the opposite action of the current state, so in the
		// full-selection state it offers to unselect all.
		if (selectALL) {
			btnSelectAll.setText(getString(R.string.common_unselete_all));
		} else {
			btnSelectAll.setText(getString(R.string.common_selete_all));
		}
	}

	/**
	 * 切换编辑模式
	 * 
	 * @param isEdit
	 */
	public void switchEdit(boolean isEdit) {
		// Entering edit mode turns the title action into cancel, hides back and shows the
		// select/delete bar; leaving reverses all three.
		if (isEdit) {
			getTvDone().setText(getString(R.string.common_dialog_cancel));
			// Both branches clear the title action's drawables and padding, so it shows text only
			// in either mode.
			getTvDone().setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			getTvDone().setCompoundDrawablePadding(
					ViewUtil.dip2px(getActivity(), 0));

			hiddenBackButton(true);
			llEditBtn.setVisibility(View.VISIBLE);
		} else {
			getTvDone().setText(getString(R.string.common_edit));
			getTvDone().setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			getTvDone().setCompoundDrawablePadding(
					ViewUtil.dip2px(getActivity(), 0));

			hiddenBackButton(false);
			llEditBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 确认弹框
	 * 
	 * @param title
	 * @param message
	 * @param btnContent
	 */
	private void showConfirmDialog(String title, String message,
			String btnContent, final View.OnClickListener listener) {
		final VEConfirmDialog dialog = new VEConfirmDialog(getActivity(),
				R.style.common_dialog);
		// Null arguments leave the dialog's own defaults in place; the given listener runs before
		// the dialog is closed.
		if (title != null) {
			dialog.setTitle(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
		if (btnContent != null) {
			dialog.setDoneBtnTitle(btnContent);
		}
		dialog.setDoneOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	@Override
	public void httpResponse(Response response) {
		
	}

	@Override
	public void appSystemNotifyCB(String message, int destroy_time) {
		
	}
	
	@Override
	public void appInsufficientFundsCB(String order_id, int type) {
	
	}
	/**
	 * Callbacks the host activity must provide: closing the screen, one call per deleted message,
	 * and the path of a drawn photo.
	 */
	public interface PhotoListener{
		public void onFinishChatPhoto();
		public void onDeletePhoto(ChatMessage chatMessage);
		public void onScrawPhoto(String path);
	}

}
