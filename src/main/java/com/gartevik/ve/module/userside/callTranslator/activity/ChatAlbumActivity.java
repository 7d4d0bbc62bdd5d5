/*
 * Lists the photos sent in one chat order as a grid and lets the user select and delete some of
 * them. initData reads the order from the intent extra "chatOrder" and queries its photo messages,
 * then initView builds a ChatPhotoAdapter over that list and wires the buttons, so the two must
 * run in that order. The title-bar button toggles isDeleteMode, which is kept in step with the
 * adapter's own delete mode and with the bottom select-all/delete bar through switchEdit.
 * Confirmed deletes mark each photo deleted in storage, remove its file and drop it from the grid.
 * Back returns RESULT_OK with "isDeleted" to report whether anything was removed.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.ChatMessageDAO;
import com.gartevik.ve.common.po.ChatPhotoDAO;
import com.gartevik.ve.common.util.ViewUtil;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.chat.activity.ChatGesturePhotoActivity;
import com.gartevik.ve.module.chat.adapter.ChatPhotoAdapter;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.po.ChatOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已发送图片列表
 * 
 * 
 */
public class ChatAlbumActivity extends HttpActivity implements View.OnClickListener {
	public static final int REQUEST_CODE = 34;
	/** 聊天消息列表的key */
    public static final String PHOTO_LIST_KEY = "photo_list";
	public static final int PHOTO_REQUEST_SCRAWL = 10;/*涂鸦请求码*/
	public static final int TEMP_PHOTO_SELECT = 2066;
	private static final String TAG = "ChatPhotoFragment";
	private GridView photoGridView;
	private ChatPhotoAdapter adapter;
	private ChatMessageDAO chatMessageDAO;
	private LinearLayout llEditBtn;
	private Button btnSelectAll,btnDelete;
	private List<ChatMessage> chatMessages;
	private ChatPhotoDAO chatPhotoDAO;
	private ChatOrder chatOrder;
	/**
	 * True while the grid is in select-for-delete mode; every change is followed by
	 * adapter.setDeleteMode with the same value so both sides agree.
	 */
	private boolean isDeleteMode;
	private ChatMessageDAO messageDao;
	/** 相册是否有变更（是否有照片被删除） */
	private boolean isDeleted = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_fragment_temp_photo);
		initData();
		initView();
	}
	
	private void initView(){
		photoGridView = (GridView) findViewById(R.id.photoGridView);
		llEditBtn = (LinearLayout) findViewById(R.id.llEditBtn);
		llEditBtn.setVisibility(View.GONE);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnSelectAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnSelectAll.setText(getString(R.string.common_selete_all));
		btnDelete.setText(getString(R.string.common_delete));
		
		// Guarantees a non-null list for the adapter; an empty query result is also replaced by a
		// fresh empty list.
		if(chatMessages==null||chatMessages.size()==0){
			chatMessages = new ArrayList<ChatMessage>();
		}
		
		setTitle(getString(R.string.chat_album));
		hiddenDoneTextView(false);
		getTvDone().setText(getString(R.string.common_edit));
		getTvDone().setOnClickListener(this);
		getBtnBack().setOnClickListener(this);
		
		// With no photos the edit button is disabled and dimmed, since there is nothing to select.
		if(chatMessages.size()<=0)
		{
		   getTvDone().setEnabled(false);
		   getTvDone().setTextColor(getResources().getColor(R.color.translate_white));
		}else{
			getTvDone().setEnabled(true);
			getTvDone().setTextColor(getResources().getColor(R.color.white));
		}
		
		hiddenBackButton(false);
		setOnBackListener(this);
		// Edit mode starts off. The adapter reports selection changes through onPhotoSelected,
		// which refreshes the buttons, and a photo tap opens the gesture photo screen with
		// PHOTO_REQUEST_SCRAWL.
		isDeleteMode = false;
		adapter = new ChatPhotoAdapter(this, photoGridView, chatMessages,false);
		adapter.setTempPhotoAdapterListener(new ChatPhotoAdapter.TempPhotoAdapterListener() {
			
			@Override
			public void onPhotoSelected(int childSize, boolean isCheckAll) {
				updateCountShow(childSize, isCheckAll);
			}
			
			@Override
			public void onPhotoDelete(ChatMessage tempPhoto) {
				
			}
			
			@Override
			public void onClickPhoto(String filePath) {
				startActivityForResult(ChatGesturePhotoActivity.getIntent(ChatAlbumActivity.this, filePath, false), PHOTO_REQUEST_SCRAWL);
			}
		});
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		photoGridView.setAdapter(adapter);
		photoGridView.setSelector(new ColorDrawable(0));
	}
	
	public void initData(){
		chatOrder = (ChatOrder) getIntent().getSerializableExtra("chatOrder");
		chatPhotoDAO = new ChatPhotoDAO(getApplicationContext());
		chatMessageDAO = new ChatMessageDAO(this);
		messageDao = new ChatMessageDAO(getApplicationContext());
		// The query is scoped to the current user and this order's id; the result becomes
		// chatMessages, which initView reads.
		chatMessages = messageDao.findPhotoByOrderId(UserManager.getInstance().getUser(), chatOrder.getOrderID());
	}
	
	
	
	/**
	 * 底部按钮名字更新
	 * @param childSize
	 * @param isCheckAll
	 */
	public void updateCountShow(int childSize,boolean isCheckAll) {
		// In delete mode, only the delete button's look and clickability follow the selection
		// count. Outside delete mode, the edit button is enabled only while the adapter still
		// holds photos. The select-all label follows isCheckAll in both modes.
		if(isDeleteMode)
		{
			if(adapter.getDeleteArray().size()>0){
				//删除按钮变可点击，
				btnDelete.setBackgroundResource(R.drawable.common_select_red_btn_no_conor_bg);
				btnDelete.setTextColor(getResources().getColor(R.color.white));
				btnDelete.setClickable(true);
			}else{
				//删除按钮变不可点击
				btnDelete.setBackgroundResource(R.drawable.common_select_deepgray_btn_no_cornor_bg);
				btnDelete.setTextColor(getResources().getColor(R.color.common_btn_deepgray_text));
				btnDelete.setClickable(false);
			}
		}else{
			if(adapter.getTempPhotoArray().size()<=0)
			{
			   getTvDone().setEnabled(false);
			   getTvDone().setTextColor(getResources().getColor(R.color.translate_white));
			}else{
				getTvDone().setEnabled(true);
				getTvDone().setTextColor(getResources().getColor(R.color.white));
			}
		}
		
		if(isCheckAll){
			btnSelectAll.setText(getString(R.string.common_unselete_all));
		}else{
			btnSelectAll.setText(getString(R.string.common_selete_all));
		}
	}

	@Override
	public void httpResponse(Response response) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSelectAll:{
			if(!adapter.isSelectAll()){
				adapter.checkAll();
			}else{
				adapter.uncheckAll();
			}
			
		}
			break;
		case R.id.btnDelete:{
			// The confirmation dialog opens only when at least one photo is selected, and that
			// count fills its message.
			if(adapter.getDeleteArray().size()>0)
				showDeleteDialog(adapter.getDeleteArray().size());
		}
			
			break;
		case R.id.btnBack:{
			// Back first leaves delete mode; only outside delete mode does it finish and report
			// isDeleted to the caller.
			if(isDeleteMode){
				switchEdit(false);
				isDeleteMode = false;
				adapter.setDeleteMode(isDeleteMode);
			}else{
				Intent data = new Intent();
				data.putExtra("isDeleted", isDeleted);
				setResult(RESULT_OK, data);
				
				finish();
			}
		}
			break;
		case R.id.tvDone:{
			if(!isDeleteMode){
				switchEdit(true);
				isDeleteMode = true;
				adapter.setDeleteMode(isDeleteMode);
			}else{
				switchEdit(false);
				isDeleteMode = false;
				adapter.setDeleteMode(isDeleteMode);
			}
		}
			break;
		}
	}
	
	/** 
	 * 删除图片的弹框
	 * 
	 * @param picNum
	 *            删除图片的张数
	 */
	private void showDeleteDialog(int picNum) {
		final VEDialog dialog = new VEDialog(this, R.style.common_dialog);
		dialog.setMessage(getString(R.string.common_delete_photo_dialog_alert,picNum));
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
				// For each selected photo, flag it deleted, remove its file, then save the flag
				// through chatPhotoDAO, so storage keeps a deleted record even though the file is
				// gone.
				List<ChatMessage> deleteArray = adapter.getDeleteArray();
				for(int i = 0;i< deleteArray.size();i++)
				{
					ChatMessage tempPhoto = deleteArray.get(i);
					tempPhoto.getTempPhoto().setDelete(true);
					deleteTempFile(tempPhoto.getTempPhoto().getFilePath());
					//在数据库中保存删除标记
					updateSql(tempPhoto);
				}
				// Set once any confirmed delete runs. The removed items then leave the grid, and
				// the selection is cleared before the adapter redraws.
				isDeleted = true;
				adapter.getTempPhotoArray().removeAll(deleteArray);
				adapter.getDeleteArray().clear();
				adapter.notifyDataSetChanged();
				switchEdit(false);
				
				isDeleteMode = false;
				adapter.setDeleteMode(isDeleteMode);
				// Runs after delete mode is switched off, so it takes the non-delete branch. For
				// example, deleting all 3 of 3 photos leaves the adapter list empty and disables
				// the edit button.
				updateCountShow(0, false);
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * 在文件夹中删除临时照片的文件
	 */
	public void deleteTempFile(String tempFilePath) {
		// Null or empty paths are skipped and a missing file is ignored; a failed delete is only
		// logged, not reported to the caller.
		if(tempFilePath == null || "".equals(tempFilePath))
			return;
		File file = new File(tempFilePath);
		if(file.exists())
		{
			boolean isSuccess = file.delete();
			Log.i(TAG, "deleteTempFile :"+tempFilePath+" isSuccess:"+isSuccess);
		}
	}
	
	/**
	 * 更新临时照片的sql
	 */
	public void updateSql(ChatMessage tempPhoto)
	{
		chatPhotoDAO.saveOrUpdate(tempPhoto.getTempPhoto());
	}
	
	/**
	 * 切换编辑状态
	 */
	public void switchEdit(boolean edit){
		// Edit mode relabels the title button as cancel, hides back and shows the
		// select-all/delete bar. Leaving it restores the edit label and the back button and hides
		// the bar.
		if(edit){
			getTvDone().setText(getString(R.string.common_dialog_cancel));
			getTvDone().setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			getTvDone().setCompoundDrawablePadding(ViewUtil.dip2px(this, 0));
			hiddenBackButton(true);
			llEditBtn.setVisibility(View.VISIBLE);
		}else{
			getTvDone().setText(getString(R.string.common_edit));
			getTvDone().setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			getTvDone().setCompoundDrawablePadding(ViewUtil.dip2px(this, 0));
			hiddenBackButton(false);
			llEditBtn.setVisibility(View.GONE);
		}
			
	}
}
