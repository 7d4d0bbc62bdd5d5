/*
 * Shows the detail of a past call order: it reads the ChatOrder from the launch intent, puts the
 * order's start date in the title and its service duration in a text view, and lists the order's
 * chat messages loaded from the local ChatMessageDAO. The done button is shown with an album icon
 * and opens ChatAlbumActivity for a result. When that screen reports a deletion, the messages are
 * reloaded from the DAO and the list scrolls to the end. onCreate runs initData before initView
 * and initListView because both of those read chatOrder. On destroy, the adapter's playback is
 * stopped.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.SipManager;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.common.po.ChatMessageDAO;
import com.gartevik.ve.common.util.Utils;
import com.gartevik.ve.module.chat.activity.ChatGesturePhotoActivity;
import com.gartevik.ve.module.chat.activity.TranslatorDetailActivity;
import com.gartevik.ve.module.chat.adapter.HistoryMessageAdapter;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.po.ChatOrder;

import java.util.List;

/**
 *
 * @ClassName: TranslatorHistoryDetailActivity
 * @Description: 译员端历史服务订单详细信息
 *
 */
public class TranslatorHistoryDetailActivity extends HttpActivity {

    public static final String ACTION_UPDATA_PHOTO = "action_updata_photo";

    private ChatOrder      chatOrder;

    private HistoryMessageAdapter mAdapter;
    private List<ChatMessage>     messages;
    /**
     * The adapter always gets CHAT_USER as the side; nothing in this class changes it.
     */
    private SipManager.ChatSite   chatSite = SipManager.ChatSite.CHAT_USER;
    private ChatMessageDAO  chatMessageDAO;

    private ListView        mListView;
    private TextView        tvDuration;                                  // 服务时长
    
    /**
     * The "chatOrder" key must match the key read in initData, where the extra is read back with
     * getSerializableExtra.
     */
    public static Intent newInstance(Context context ,ChatOrder chatOrder) {
        Intent intent = new Intent(context, TranslatorHistoryDetailActivity.class);
        intent.putExtra("chatOrder", chatOrder);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translatorside_activity_history_detail);
        // This must run first, because initView and initListView both dereference the chatOrder it
        // sets.
        initData();
        initView();
        initListView();
    }

    private void initData() {
    	// The activity must be launched with the chatOrder extra, for example through newInstance;
    	// without it chatOrder is null and the next line throws a NullPointerException.
    	chatOrder = (ChatOrder) getIntent().getSerializableExtra("chatOrder");
    	setTitle(Utils.getData("yyyy-MM-dd", chatOrder.getStartTime()));
    	hiddenDoneButton(false);
    	getBtnDone().setImageResource(R.drawable.album_icon);
    	getBtnDone().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TranslatorHistoryDetailActivity.this, ChatAlbumActivity.class);
		        intent.putExtra("chatOrder", chatOrder);
				// The result comes back to onActivityResult under ChatAlbumActivity.REQUEST_CODE.
				startActivityForResult(intent, ChatAlbumActivity.REQUEST_CODE);
			}
		});
    }

    private void initView() {
        mListView   = (ListView) findViewById(R.id.listView);
        // The duration text below takes end minus start as milliseconds and divides by 1000 before
        // secToTime; for example, start 1000 and end 91000 give 90000 / 1000 = 90 seconds.
        tvDuration = (TextView) findViewById(R.id.tvDuration);      // 服务时长
       
        // 服务时长
        tvDuration.setText(getString(R.string.history_service_duration) + Utils.secToTime((int)(chatOrder.getEndTime() -  chatOrder.getStartTime()) / 1000)
        );
    }

    private void initListView() {
        chatMessageDAO = new ChatMessageDAO(getApplicationContext());
        // This loads only the messages of the current user for this order id; onActivityResult
        // repeats the same query after a deletion.
        messages = chatMessageDAO.findByOrderId(UserManager.getInstance().getUser(), chatOrder.getOrderID());
        mAdapter = new HistoryMessageAdapter(this, messages, chatOrder.getOrderID(), chatSite, mListView);
        mAdapter.setListener(new HistoryMessageAdapter.ChatAdapterListener() {

            @Override
            public void onClickUserIcon() {
            }

            @Override
            public void onClickTranslatorIcon() {
            	 startActivity(TranslatorDetailActivity.getIntent(TranslatorHistoryDetailActivity.this,
            			 chatOrder.getTranslator()));
            }

            @Override
            public void onClickPhoto(String photo) {
                Intent intent = ChatGesturePhotoActivity.getIntent(TranslatorHistoryDetailActivity.this, photo, false);
                // onActivityResult ignores request code 10, because it acts only on
                // ChatAlbumActivity.REQUEST_CODE.
                startActivityForResult(intent, 10);
            }
        });
        mListView.setAdapter(mAdapter);
        // This scrolls to the last row so the newest message is visible.
        mListView.setSelection(mListView.getCount() - 1);
    }

    @Override
    public void httpResponse(Response response) {
    }
    
    @Override
	protected void onActivityResult(int rquestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (rquestCode == ChatAlbumActivity.REQUEST_CODE) {
				// A missing extra defaults to false, so only an explicit true triggers a reload.
				boolean isDeleted = data.getBooleanExtra("isDeleted", false);
				if(isDeleted) {		// 从相册中删除了图片
					messages = chatMessageDAO.findByOrderId(UserManager.getInstance().getUser(), chatOrder.getOrderID());
		        	mAdapter.setData(messages);
		        	mListView.setSelection(mListView.getCount() - 1);
				}
			}
		}
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	 // The image loader configuration is checked on every start, before the adapter loads
    	 // photos.
    	 UniversalImageLoadTool.checkImageLoaderConfiguration(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops any playback the adapter started, so it does not outlive the screen.
        mAdapter.stopPlay();
    }
}
