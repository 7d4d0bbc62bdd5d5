/*
 * Lists the current user's stored call orders from ChatOrderDAO. Tapping a row opens its detail
 * screen, and long-pressing asks to delete it locally. A row's detail button requests a cost
 * breakdown from the server, which is passed to a fee dialog. The chatOrders list is shared by the
 * click handlers and the delete path. The position field carries the long-pressed row from the
 * long press to the later confirm click.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.common.po.ChatOrderDAO;
import com.gartevik.ve.common.view.dialog.CommonTextViewDialog;
import com.gartevik.ve.common.view.dialog.TranslateFeeHistoryDialog;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.userside.callTranslator.adapter.TranslateHistoryAdapter;
import com.gartevik.ve.module.userside.callTranslator.po.ChatFeeDetail;

import java.util.ArrayList;
import java.util.List;

public class TranslateHistoryActivity extends HttpActivity implements View.OnClickListener {
	private TranslateHistoryAdapter mAdapter;
	private ListView mListView;
	private View emptyView;
	/**
	 * Starts empty for the adapter and is replaced in initData. delChatRecord removes from
	 * whichever list this field then holds before notifying the adapter.
	 */
	private List<ChatOrder> chatOrders = new ArrayList<ChatOrder>();
	private ChatOrderDAO chatOrderDAO;
	/**
	 * The order whose cost detail was last requested; it is paired with the reply in
	 * showDetailDialog.
	 */
	private String orderId;
	private CommonTextViewDialog delDialog;
	private TranslateFeeHistoryDialog detailDailog;
	/**
	 * Set on long press and read by delChatRecord once the user confirms.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_translate_history);
		setTitle(getString(R.string.translate_history));
		initView();
		initListener();
		initData();
		VEApplication.getInstance().sendCloseSideBroadcast();
	}

	private void initView() {
		detailDailog = new TranslateFeeHistoryDialog(this);
		mListView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.tv_empty);
		mAdapter = new TranslateHistoryAdapter(this, chatOrders);
		mListView.setAdapter(mAdapter);
		// The list view swaps in tv_empty whenever the adapter has no rows.
		mListView.setEmptyView(emptyView);
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = TranslatorHistoryDetailActivity.newInstance(TranslateHistoryActivity.this, chatOrders.get(position));
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				TranslateHistoryActivity.this.position = position;
				showDelDialog();
				// Returning true consumes the long press, so the row's click handler does not also
				// open the detail screen.
				return true;
			}
		});
		mAdapter.setOnDetailClick(new TranslateHistoryAdapter.onDetailClick() {

			@Override
			public void clickPosition(int position) {
				// Stored so the later cost-detail reply can be shown with this order's id.
				orderId = chatOrders.get(position).getOrderID();
				HttpRequest request = HttpManager.memberExpenseDetail(orderId);
				startRequest(request);
			}
		});
	}

	private void showDetailDialog(ChatFeeDetail chatFeeDetail) {
		detailDailog.setDetail(chatFeeDetail, orderId);

	}

	private void showDelDialog() {

		// A new dialog is built on each long press. Passing this as the listener sends its confirm
		// click to onClick.
		delDialog = new CommonTextViewDialog(this, this);
		delDialog.setDescribe(getString(R.string.history_this_record));
		delDialog.show();
	}

	private void initData() {

		chatOrderDAO = new ChatOrderDAO(this);
		chatOrders = chatOrderDAO.findByUser(UserManager.getInstance().getUser(), 1);
		mAdapter.updataHistory(chatOrders);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tvDescribe is the confirm view inside the delete dialog.
		case R.id.tvDescribe:
			delChatRecord();
			break;

		default:
			break;
		}
	}

	private void delChatRecord() {

		// The order is read before removal so it can still be deleted from the database
		// afterwards.
		ChatOrder chatOrder = chatOrders.get(position);
		chatOrders.remove(position);
		chatOrderDAO.delete(chatOrder);
		// Refreshes the list before the dialog closes, so the removed row disappears at once.
		mAdapter.notifyDataSetChanged();
		delDialog.dismiss();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only on create, so the image loader configuration is checked
		// again each time the screen returns.
		UniversalImageLoadTool.checkImageLoaderConfiguration(this);
	}

	@Override
	public void httpResponse(Response response) {
		try {
			if (response.match("/user/meetrecordcostinfo")) {
				String result = response.getResultStr();
				// An empty reply shows nothing, and a parse failure is caught and only logged.
				if(!TextUtils.isEmpty(result)){
					ChatFeeDetail chatFeeDetail = JSONObject.parseObject(result, ChatFeeDetail.class);
					showDetailDialog(chatFeeDetail);
				}
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
