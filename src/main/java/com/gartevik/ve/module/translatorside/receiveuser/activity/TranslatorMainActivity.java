/*
 * Runs the translator's home screen: the translator's profile, languages, accepted-order count and
 * on-duty timer, a side drawer, and the controls for switching between accepting orders (state 1)
 * and paused (state 2) and for choosing which order grades to take. onCreate binds the views,
 * registers one broadcast receiver and builds a main-looper handler. The handler ticks the timer
 * once a second, retries the partner-info fetch, and runs an INIT_ORDER step that waits for
 * network and an online SIP session before pushing grade and state. Every state push goes through
 * changeState, which writes onto the shared Translator held by UserManager and asks SipManager to
 * send CHANGESTATUS. HTTP results come back in httpResponse, sorted by path. The on-duty seconds
 * are stored per user in DefaultPref on pause, save and destroy, and read back by initTime.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.view.ViewHelper;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.SipManager;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.BaseActivity;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.ConfigBaseNew;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;
import com.gartevik.ve.common.po.ServerList;
import com.gartevik.ve.common.po.Skill;
import com.gartevik.ve.common.po.Translator;
import com.gartevik.ve.common.util.ConfigUtil;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.common.util.NetworkUtil;
import com.gartevik.ve.common.util.NotificationUtil;
import com.gartevik.ve.common.util.UpdateAPKProcessor;
import com.gartevik.ve.common.util.Utils;
import com.gartevik.ve.common.util.ViewUtil;
import com.gartevik.ve.common.view.RDImageView;
import com.gartevik.ve.common.view.dialog.TranslatorChooseOrderTypeDialog;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.common.view.dialog.YPToast;
import com.gartevik.ve.common.view.drag.DragLayout;
import com.gartevik.ve.common.view.drag.DragRelativeLayout;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.login.LoginActivity;
import com.gartevik.ve.module.translatorside.receiveuser.po.NotificationDAO;
import com.gartevik.ve.module.translatorside.receiveuser.po.SystemNotification;
import com.gartevik.ve.module.user.HelpActivity;
import com.gartevik.ve.module.user.SettingActivity;
import com.gartevik.ve.module.user.UserChooseModeActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.RealizeTranslatorGradeActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;
import com.gartevik.ve.service.IDataSyncService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TranslatorMainActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Broadcast action; on receipt the receiver rereads the stored accepted-order count through
	 * initOrderNumber.
	 */
	public static final String ACTION_UPDATE_ORDER_NUMBER = "action_update_order_number";
	private static final String ACTION_SHOW_DOT = "ACTION_SHOW_DOT";
	/**
	 * Broadcast action; on receipt this screen is replaced by UserMainActivity through
	 * switchToUserMain.
	 */
	public static final String TRANSLATOR_ACTION_DESTROY = "translator_action_destroy";
	/**
	 * Handler message codes: CHECK_TRANSLATOR_INFO reruns getPartnerInfo, CLOSE_SIDE closes the
	 * drawer, INIT_ORDER makes the first state push, and RECKON_BY_TIME adds one second to the
	 * on-duty timer.
	 */
	private static final int CHECK_TRANSLATOR_INFO = 102;
	private static final String TAG = "TranslatorTranslatorMainActivity";
	private static final int CLOSE_SIDE = 0x55;
	private static final int INIT_ORDER = 0x77;
	private static final int RECKON_BY_TIME = 0x22;
	private static final int UPDATA_POINT = 0x12;

	private ImageView ivPoint;
	private ImageView ivNotificationPoint;
	private RDImageView ivPhoto;
	private TextView tvName;
	private ImageView ivNamePoint;
	private TextView tvVEID;
	private UpdateReceiver updateReceiver;
	private HttpRequest request;
	private RelativeLayout commission_layout;
	private RelativeLayout inform_layout;
	private RelativeLayout help_layout;
	private RelativeLayout setting_layout;
	private RelativeLayout switch_layout;
	private FrameLayout user_info_layout;
	/**
	 * Set by onPause and by the back key, cleared by onResume. While it is true, disposeTime skips
	 * redrawing, but times keeps counting.
	 */
	private boolean isInBackground = false;
	private int popupWindowHeight = 300;
	private TextView tv_head_title;
	private ImageView ivWorkState;
	private RDImageView ivTranslatorPhoto;
	private TextView tvTranslatorName;
	private RelativeLayout rl_choose_state;
	private ImageView iv_lan_arrow;
	private TextView tvStateName;
	private TextView tvOrderCount;
	private TextView tvLang_1;
	private TextView tvLang_2;
	private TextView tvOnGuard;
	
	private DragLayout mDragLayout;
	private DragRelativeLayout mMainView;
	private ImageView mHeader;
	
	private MyHandler mHandler;

	private List<String> list;
	private PopupWindow popupWindow;
	private ListView listView;
	private MyAdapter adapter;
	private VEDialog stopOrderDialog;
	private VEDialog chatFinishDialog;
	private ChatOrder chatOrder;
	private RelativeLayout rl_choose_order_type;
	private TextView tvOrderType;
	private TextView tvReceiveType;
	private TextView tv_realize_grade;

	/**
	 * Only 1 and 2 are handled by changBg and MyAdapter; it is read from the stored Translator in
	 * initStateData.
	 */
	private int receiveState = 2;  //2不接单 1接单
	/**
	 * Bit mask of order grades to accept: 1 noviciate, 2 general, 4 senior, so 7 means all three.
	 * A value of 0 blocks switching to accepting and blocks confirming the order-type dialog.
	 */
	private int translatorGrade = 0;
	public boolean switchFlag;
	
	private Intent serviceIntent;
	private LanguageDAO languageDao;
	private NotificationDAO notificationDao;
	/**
	 * The translator's own grade (1, 2 or 3), parsed from the first skill. onCheckedChanged keeps
	 * that grade's checkbox checked.
	 */
	private Integer sourceGrade;
	/**
	 * Seconds on duty. Each RECKON_BY_TIME tick adds one, and a date-change broadcast resets it to
	 * 0.
	 */
	private int times = 0;
	private IDataSyncService dataSyncService;
	private ServiceConnection connection;
	private SharedPreferences sharedPreferences;
	
	/**
	 * Set once INIT_ORDER has found an online session. Until then, an online-change broadcast runs
	 * INIT_ORDER at once instead of waiting for the 5 s retry.
	 */
	private boolean hasFirstInitOrder;
	private PowerManager powerManager;
	/**
	 * Created on demand in wakeLock() without reference counting, and set back to null after
	 * release, so the next switch to accepting builds a fresh lock.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Written by NotificationTask on its worker thread: true when any stored notification is
	 * unread. initTranslator reads it to decide whether the profile hint dot may be hidden.
	 */
	private boolean isShow = true;
	
	/**
	 * Milliseconds NotificationTask waits before showing or hiding the dots.
	 */
	private static final int UPDATE_NOTIFICATION_DELAY = 500;
	
	private TranslatorChooseOrderTypeDialog orderTypeDialog;
    private UpdateAPKProcessor updateProcessor;
	
	/**
	 * Every callback is empty, so drawer movement starts nothing here.
	 */
	private DragLayout.OnDragListener mDragListener = new DragLayout.OnDragListener() {
        
        @Override
        public void onOpen() {
        }
        
        @Override
        public void onDrag(float percent) {
        }
        
        @Override
        public void onClose() {
        }
        
        @Override
        public void onStartOpen(DragLayout.Direction direction) {
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.i("Dicky", "TranslatorMainActivity onCreate");
		this.setContentView(R.layout.common_activity_translator_main);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// On a recreate with saved state, the app's launcher intent is started with a cleared task
		// and this instance finishes. None of the setup below runs, so mHandler stays null, which
		// onDestroy checks for.
		if(savedInstanceState!=null){
			Log.i("Dicky", "TranslatorMainActivity onCreate savedInstanceState!=null:"+(savedInstanceState!=null));
			Intent i = getBaseContext().getPackageManager()
			        .getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(i);
			finish();
		}else{
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			languageDao = new LanguageDAO(this);
			list = new ArrayList<String>();
			// Runs on the main looper, so every branch may touch views. Messages posted here are
			// removed in onDestroy.
			mHandler = new MyHandler(this, this.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case CLOSE_SIDE:
						mDragLayout.close();
						break;
					// Removing any queued tick before posting the next one keeps a single
					// one-second chain. For example, if accepting is chosen while a tick is
					// queued, the extra message adds one second now, drops the queued tick and
					// schedules one more, so counting stays at one per second afterwards.
					case RECKON_BY_TIME:
						times++;
						disposeTime();
						mHandler.removeMessages(RECKON_BY_TIME);
						Message message = Message.obtain();
						message.what = RECKON_BY_TIME;
						mHandler.sendMessageDelayed(message, 1000L);
						break;
					case CHECK_TRANSLATOR_INFO:
						getPartnerInfo();
						break;
					// Repeats every 5 s until the network is up and the SIP session reports
					// online. Only then are the grade and state pushed.
					case INIT_ORDER:
					{
						if(!VEApplication.getInstance().getSipManager().checkNetwork()){
							mHandler.sendEmptyMessageDelayed(INIT_ORDER, 5000);
						}else{
							if(!VEApplication.getInstance().getSipManager().checkIsOnline(false)){
								mHandler.sendEmptyMessageDelayed(INIT_ORDER, 5000);
							}else{
								// Set before the push, so later online-change broadcasts no longer
								// force this step to rerun.
								hasFirstInitOrder = true;
								
								//判断是否有跑单
								if(VEApplication.getInstance().getSipManager().getOrderID()!=null){
									// A leftover order id is handed to the SIP handler as
									// CLOSEORDERREQUEST before the current grade and receive state are sent.
									Message mes = Message.obtain(VEApplication.getInstance().getSipManager().getSipHandler());
									mes.what = SipManager.CLOSEORDERREQUEST;
									mes.obj = VEApplication.getInstance().getSipManager().getOrderID();
									mes.sendToTarget();
								}
								// Sends the restored grade and state even when the state is paused
								// (2), so the server matches the stored choice.
								changeState(translatorGrade, receiveState);
							}
						}
					}
					break;
					
					default:
						break;
					}
				}
			};

			// Order matters: both view-binding methods must run before initTranslator and
			// initStateData, which fill those views. initStateData must fill list before changBg
			// reads it. initOrderTypeDialog sets translatorGrade before the delayed INIT_ORDER
			// reads it.
			hiddenProgressBar(true);
			hiddenNavigationBar(true);
			initBroadCast();
			initLeftContent();
			initMainContent();
			initTranslator();
			initStateData();
			initOrderTypeDialog();
			initOrderNumber();
			initTime();
			initNotification();
			checkUpdate(true);
			initLastFeedback();
			getPartnerInfo();
			// The first state push is delayed 5 s. An online-change broadcast can start it sooner.
			mHandler.sendEmptyMessageDelayed(INIT_ORDER, 5000);
		}
	}
	
	
	/**
	 * 获取Partnerinfo
	 */
	public void getPartnerInfo(){
		// Without network it retries in 5 s through CHECK_TRANSLATOR_INFO. The reply is handled
		// under /user/getpartnerinfo in httpResponse, which refreshes the views and the order-type
		// dialog.
		if(!VEApplication.getInstance().getSipManager().checkNetwork()){
			mHandler.sendEmptyMessageDelayed(CHECK_TRANSLATOR_INFO, 5000);
		}else{
			startRequestHideErrors(HttpManager.getPartnerInfo());
		}
	}

	private void initLeftContent() {
		user_info_layout = (FrameLayout) findViewById(R.id.user_info_layout);
		ivPhoto = (RDImageView) findViewById(R.id.ivPhoto);
		tvName = (TextView) findViewById(R.id.tvName);
		ivNamePoint = (ImageView) findViewById(R.id.ivNamePoint);
		tvVEID = (TextView) findViewById(R.id.tvVEID);
		commission_layout = (RelativeLayout) findViewById(R.id.commission_layout);
		inform_layout = (RelativeLayout) findViewById(R.id.inform_layout);
		help_layout = (RelativeLayout) findViewById(R.id.help_layout);
		setting_layout = (RelativeLayout) findViewById(R.id.setting_layout);
		switch_layout = (RelativeLayout) findViewById(R.id.switch_layout);
		// The info row and ivPhoto share one case in onClick, so both open the profile screen.
		user_info_layout.setOnClickListener(this);
		commission_layout.setOnClickListener(this);
		inform_layout.setOnClickListener(this);
		help_layout.setOnClickListener(this);
		setting_layout.setOnClickListener(this);
		switch_layout.setOnClickListener(this);
		ivPhoto.setOnClickListener(this);
		ivPhoto.setBorder(getResources().getColor(R.color.translator_icon_border_color),5, false);
		ivNotificationPoint = (ImageView) findViewById(R.id.ivNotificationPoint);
	}

	private void initMainContent() {
		mDragLayout = (DragLayout) findViewById(R.id.draglayout);
		mDragLayout.setDragListener(mDragListener);
		mMainView = (DragRelativeLayout) findViewById(R.id.rl_main);
		// 将 DragLayout 传给 MainView
		mMainView.setDragLayout(mDragLayout);
		
        mHeader = (ImageView) findViewById(R.id.iv_head);
        // Tapping the header icon opens the side drawer. The back key closes it again in
        // onKeyDown.
        mHeader.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	mDragLayout.open(true);
            }
        });
        // Returning true consumes long presses, so they start nothing else.
        mHeader.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
            	return true;
            }
        });
        
		ivPoint = (ImageView) findViewById(R.id.ivPoint);
		tv_head_title = (TextView) findViewById(R.id.tv_head_title);
		ivWorkState = (ImageView) findViewById(R.id.ivWorkState);
		ivTranslatorPhoto = (RDImageView) findViewById(R.id.ivTranslatorPhoto);
		// This border colour matches the paused look. changBg swaps it when the state changes.
		ivTranslatorPhoto.setBorder(Color.parseColor("#d8456169"), 5, false);
		
		tvTranslatorName = (TextView) findViewById(R.id.tvTranslatorName);
		rl_choose_state = (RelativeLayout) findViewById(R.id.rl_choose_state);
		rl_choose_state.setOnClickListener(this);
		tvStateName = (TextView) findViewById(R.id.tvStateName);
		iv_lan_arrow = (ImageView) findViewById(R.id.iv_lan_arrow);
		iv_lan_arrow.setOnClickListener(this);
		tvOrderCount = (TextView) findViewById(R.id.tvOrderCount);
		tvLang_1 = (TextView) findViewById(R.id.tv_language_1);
		tvLang_2 = (TextView) findViewById(R.id.tv_language_2);
		tvOnGuard = (TextView) findViewById(R.id.tv_on_guard);
		rl_choose_order_type = (RelativeLayout) findViewById(R.id.rl_choose_order_type);
		tvOrderType = (TextView) findViewById(R.id.tvOrderType);
		rl_choose_order_type.setOnClickListener(this);
		tvReceiveType = (TextView) findViewById(R.id.tvReceiveType);
		tv_realize_grade = (TextView) findViewById(R.id.tv_realize_grade);
		tv_realize_grade.setOnClickListener(this);
	}

	/**
	 * Does nothing when UserManager has no translator. It is called again after every partner-info
	 * reply, so it must be safe to repeat.
	 */
	private void initTranslator() {
		Translator translator = UserManager.getInstance().getTranslator();
		if(translator != null){
			String photoUrl = translator.getPartner_small_photo();
			if(!TextUtils.isEmpty(photoUrl)){
				ivPhoto.setImageURL(photoUrl);
				ivTranslatorPhoto.setImageURL(photoUrl);
			}
			// A name is shown when either part is non-empty, and a missing part becomes "". For
			// example, first "Ann" with a null last name shows "Ann ".
			if((translator.getLast_name() != null && !"".equals(translator.getLast_name()))
					|| (translator.getFirst_name() != null && !"".equals(translator.getFirst_name()))){
				String firstName = "";
				if(translator.getFirst_name() != null){
					firstName = translator.getFirst_name();
				}
				String lastName = "";
				if(translator.getLast_name() != null){
					lastName = translator.getLast_name();
				}
				tvName.setText(firstName + " " + lastName);
				tvTranslatorName.setText(firstName + " " + lastName);
				// The hint dot is hidden only when the notification check found nothing unread.
				// Otherwise it stays as the notification logic left it.
				if(!isShow){
					ivPoint.setVisibility(View.GONE);  //给提示隐藏掉
				}
			} else {
				tvName.setText(R.string.visitor);
				tvTranslatorName.setText(R.string.myprofile_lable_fill_profile);
				ivPoint.setVisibility(View.VISIBLE);  //显示提示
			}
			tvVEID.setText(translator.getPartner_login_id());
			
			// Only the first skill's language pair is shown. A short name unknown to LanguageDAO
			// leaves that label empty.
			LanguageDAO languageDAO = new LanguageDAO(this);
			List<Skill> siklls = translator.getSkill();
			if(siklls != null && !siklls.isEmpty()){
				Language lang_1 = languageDAO.findByShortName(siklls.get(0).getLanguage_1());
				Language lang_2 = languageDAO.findByShortName(siklls.get(0).getLanguage_2());
				tvLang_1.setText(lang_1 != null ? lang_1.getFullName() : "");
				tvLang_2.setText(lang_2 != null ? lang_2.getFullName() : "");
			}else {
				Log.e("charco", "siklls is empty");
			}
		}
	}

	/**
	 * The stored value is a string, and "0" means nothing saved, which shows 00:00:00. Otherwise
	 * it is parsed as seconds into times: "3725" becomes times = 3725, which is handed to
	 * Utils.secToTime. Integer.valueOf throws on anything not numeric.
	 */
	private void initTime() {
		String onGuardTime = DefaultPref.getInstance().getOnGuardTime(UserManager.getInstance().getUser().getVe_sys_id());
		Log.e("initTime", onGuardTime);
		String time = "00:00:00";
		if(!onGuardTime.equals("0")) {
			times = Integer.valueOf(onGuardTime);
			time = Utils.secToTime(times)	;
		}	
		tvOnGuard.setText(getString(R.string.tranlatorside_on_guard_duration)+" "+time);
	}

	/**
	 * Redraws only in the foreground. Ticks in the background still add to times, so the label
	 * catches up on the first tick after resuming.
	 */
	protected void disposeTime() {
		if (!isInBackground) {
			String time = Utils.secToTime(times);	
			tvOnGuard.setText(getString(R.string.tranlatorside_on_guard_duration) + " " + time);
		}
	}

	/**
	 * 初始化状态数据
	 */
	private void initStateData() {
		// The position in list fixes the meaning: index 0 is pause (state 2) and index 1 is await
		// (state 1). changBg, MyAdapter and changTeckonTime all depend on this order.
		receiveState = UserManager.getInstance().getTranslator().getTranslatorState();
		list.add(getString(R.string.tranlatorside_operating_state_pause));
		list.add(getString(R.string.tranlatorside_operating_state_await));
		initListView();
		initDialog();
		changBg(receiveState);
		// A translator stored as accepting starts the tick chain right away.
		if (receiveState == 1) {
			Message message = Message.obtain();
			message.what = RECKON_BY_TIME;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * A single receiver for every action registered in initBroadCast, dispatched on the action
	 * string.
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Balance.update")) {
				delayRequestBalance();
			} else if (intent.getAction().equals("Local.switchFilter")) {
				// The service is unbound and the receiver unregistered before finishing, so the
				// old instance holds neither while the new instance of this activity starts.
				disConnectService();
				unRegBroadcast();
				finish();
				Intent it = new Intent(TranslatorMainActivity.this, TranslatorMainActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			} else if (intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
				
				LocalUtil.initLocale(VEApplication.getInstance());
			} else if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
				
				LocalUtil.initLocale(VEApplication.getInstance());
			} else if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
				// A date change starts a new day's figures: the timer is set to 0 on screen and in
				// storage, and the stored order count is cleared and shown as 0.
				times = 0;
				disposeTime();
				DefaultPref.getInstance().clearOnGuardTime(UserManager.getInstance().getUser().getVe_sys_id());
				DefaultPref.getInstance().clearOrderNumber(UserManager.getInstance().getUser().getVe_sys_id());
				String orderNumber = "0";
				tvOrderCount.setText(getString(R.string.tranlatorside_accept_number)+" "+orderNumber);
			} else if (TRANSLATOR_ACTION_DESTROY.equals(intent.getAction())) {
				switchToUserMain();
			}else if ("action_close_side".equals(intent.getAction())) {
				// Closes the drawer after 500 ms through the handler.
				mHandler.sendEmptyMessageDelayed(CLOSE_SIDE, 500);
			}else if (ACTION_UPDATE_ORDER_NUMBER.equals(intent.getAction())) {
				initOrderNumber();
			}else if("action_chat_finish".equals(intent.getAction())) {
				// Keeps the finished order and shows the finish dialog, with a message that
				// depends on whether the translator closed the chat.
				chatOrder = (ChatOrder) intent.getSerializableExtra("chatOrder");
				boolean isTranslatorClose = intent.getBooleanExtra("isTranslatorClose", false);
				showFinishDialog(isTranslatorClose);
			}else if("com.gartevik.ve.yesposervice.networkchange".equals(intent.getAction())){
				// The header title reports network failure, or connecting when the network is
				// back. The online-change branch clears it.
				if(!VEApplication.getInstance().getSipManager().checkNetwork()){
					tv_head_title.setText(getString(R.string.network_tip_title_failed));
				}else{
					tv_head_title.setText(getString(R.string.network_tip_title_connecting));
				}
			}else if("com.gartevik.ve.yesposervice.onlinechange".equals(intent.getAction())){
				if(!hasFirstInitOrder && VEApplication.getInstance().getSipManager().isOnline()){
					// The pending run from onCreate goes, so it cannot take an order that came in
					// since for a leftover one.
					mHandler.removeMessages(INIT_ORDER);
					mHandler.sendEmptyMessage(INIT_ORDER);
				}
				
				// Clears the network-status title once SIP is online.
				if(VEApplication.getInstance().getSipManager().isOnline()){
					tv_head_title.setText("");
				}
			}
		}
	}

	public void delayRequestBalance() {
		if (mHandler != null) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        Log.i("Dicky", "TranslatorMainActivity onNewIntent");
	}

	/**
	 * Popup list for the two states. Tapping a row dismisses the popup, then changTeckonTime
	 * applies the choice.
	 */
	private void initListView() {
		listView = new ListView(this);
		listView.setVerticalScrollBarEnabled(false);
		
		listView.setDivider(getResources().getDrawable(R.drawable.common_view_pop_listview_divide));
		listView.setDividerHeight(ViewUtil.dip2px(this, 1));
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				changTeckonTime(position);
			}
		});
	}

	private void showStateList() {
		// Built once, with the width of rl_choose_state at its first show.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(listView, rl_choose_state.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		// Refreshing the adapter redraws the tick mark for the current receiveState.
		adapter.notifyDataSetChanged();
		popupWindow.setFocusable(true);
		// A non-null background together with outside touch lets a tap outside dismiss the popup
		// on older Android releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(rl_choose_state, 0, 0);
	}

	private void initDialog() {
		stopOrderDialog = new VEDialog(this);
		stopOrderDialog.setDoneBtnTitle(getString(R.string.common_dialog_confirm));
		stopOrderDialog.setMessage(getString(R.string.translator_stop_order_hint));
		// Confirming a pause stops the tick chain, stores state 2, redraws (which releases the
		// wake lock) and pushes the state. times is not reset, so the count carries on when
		// accepting resumes.
		stopOrderDialog.setDoneOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.removeMessages(RECKON_BY_TIME);
				stopOrderDialog.dismiss();
				receiveState = 2;
				
				UserManager.getInstance().getTranslator().setTranslatorState(receiveState);
				UserManager.SaveTranslator(UserManager.getInstance().getTranslator());
				
				changBg(receiveState);
				changeState(translatorGrade, receiveState);
			}
		});
		// Calls hideView on the dialog before it is ever shown; what that hides is up to VEDialog.
		stopOrderDialog.hideView();
	}

	/**
	 * Position 0 pauses and 1 starts accepting, matching the list order. Any change is refused
	 * without a network, without an online SIP session, or while an order id is still pending. In
	 * the last case the pending id is re-sent to the SIP handler as CLOSEORDERREQUEST.
	 */
	private void changTeckonTime(int position) {
		if(!VEApplication.getInstance().getSipManager().checkNetwork()){
			showToast(getString(R.string.call_network_unreachable_exception_alert), 0, YPToast.WARM);
			return;
		}
		
		if(!VEApplication.getInstance().getSipManager().checkIsOnline()){
			showToast(getString(R.string.call_network_failed_exception_alert), 0, YPToast.WARM);
			return;
		}
		
		if(VEApplication.getInstance().getSipManager().getOrderID() != null){
			Message message = Message.obtain(VEApplication.getInstance().getSipManager().getSipHandler());
			message.what = SipManager.CLOSEORDERREQUEST;
			message.obj = VEApplication.getInstance().getSipManager().getOrderID();
			message.sendToTarget();
			showToast(getString(R.string.call_network_failed_exception_alert), 0, YPToast.WARM);
			return;
		}
		
		switch (position) {
		case 0:
			// Pausing goes through the confirmation dialog, whose button does the actual switch.
			// Choosing the current state does nothing.
			if (receiveState != 2) {
				stopOrderDialog.show();
			}
			break;
		case 1:
			if (receiveState != 1) {
				// Accepting needs at least one grade bit. The order is: start ticking, store state
				// 1, redraw (which takes the wake lock), push to the server.
				if (translatorGrade != 0) {

					Message message = Message.obtain();
					message.what = RECKON_BY_TIME;
					mHandler.sendMessage(message);	
					receiveState = 1;
					UserManager.getInstance().getTranslator().setTranslatorState(receiveState);
					UserManager.SaveTranslator(UserManager.getInstance().getTranslator());
					
					changBg(receiveState);
					changeState(translatorGrade, receiveState);
				}else {
					showToast(getString(R.string.translator_choose_grade_hint));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * State 1 uses the bright "on" look and takes a screen wake lock; state 2 uses the "off" look
	 * and releases it. Any other value changes nothing.
	 */
	private void changBg(int state) {
		switch (state) {
		case 1:
			ivWorkState.setImageResource(R.drawable.translator_icon_online);
			tvStateName.setText(list.get(1));
			mMainView.setBackgroundResource(R.drawable.translator_main_background);
			tvTranslatorName.setTextColor(getResources().getColor(R.color.translator_text_color_on));
			tvLang_1.setTextColor(getResources().getColor(R.color.translator_text_color_on));
			tvLang_2.setTextColor(getResources().getColor(R.color.translator_text_color_on));
			tvStateName.setTextColor(getResources().getColor(R.color.translator_text_color_on));
			tvReceiveType.setTextColor(getResources().getColor(R.color.translator_text_color_on));
			tvOrderType.setTextColor(getResources().getColor(R.color.translator_text_color_on));
			tvStateName.setTextColor(getResources().getColor(R.color.translator_text_color_on));
			tvOnGuard.setTextColor(getResources().getColor(R.color.translator_text_color_on));
			tvOrderCount.setTextColor(getResources().getColor(R.color.translator_text_color_on));
			tv_realize_grade.setTextColor(getResources().getColor(R.color.translator_text_color_on));
			rl_choose_state.setBackgroundResource(R.drawable.common_selector_translator_order_bg);
			rl_choose_order_type.setBackgroundResource(R.drawable.common_selector_translator_language_bg);
			ivTranslatorPhoto.setBorder(Color.parseColor("#6DB0C1"), 5, false);
			wakeLock();
			break;
		case 2:
			ivWorkState.setImageResource(R.drawable.translator_icon_offline);
			tvStateName.setText(list.get(0));
			mMainView.setBackgroundResource(R.drawable.translator_bg_off);
			tvTranslatorName.setTextColor(getResources().getColor(R.color.translator_text_color_off));
			tvLang_1.setTextColor(getResources().getColor(R.color.translator_text_color_off));
			tvLang_2.setTextColor(getResources().getColor(R.color.translator_text_color_off));
			tvStateName.setTextColor(getResources().getColor(R.color.translator_text_color_off));
			tvReceiveType.setTextColor(getResources().getColor(R.color.translator_text_color_off));
			tvOrderType.setTextColor(getResources().getColor(R.color.translator_text_color_off));
			tvStateName.setTextColor(getResources().getColor(R.color.translator_text_color_off));
			tvOnGuard.setTextColor(getResources().getColor(R.color.translator_text_color_off));
			tvOrderCount.setTextColor(getResources().getColor(R.color.translator_text_color_off));
			tv_realize_grade.setTextColor(getResources().getColor(R.color.translator_text_color_off));
			rl_choose_state.setBackgroundResource(R.drawable.common_selector_translator_off_bg);
			rl_choose_order_type.setBackgroundResource(R.drawable.common_selector_translator_off_bg);
			ivTranslatorPhoto.setBorder(Color.parseColor("#d8456169"), 5, false);
			
			releaseLock();
			break;
		default:
			break;
		}
	}

	/**
	 * Changes only the in-memory Translator. Callers that need the choice to persist call
	 * UserManager.SaveTranslator themselves.
	 */
	private void changeState(int translatorGrade, int receiveState) {
		VEApplication app = VEApplication.getInstance();
		SipManager sipManager =app.getSipManager();
		
		Translator translator = UserManager.getInstance().getTranslator();
		translator.setChoose_type(translatorGrade);
		translator.setTranslatorState(receiveState);
		
		sipManager.sendMessage(SipManager.CHANGESTATUS); //请求服务端接口
	}

	/**
	 * Adds or removes the box's bit in translatorGrade. For example, mask 4 (senior) plus a
	 * checked general box gives 6.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_noviciate:
			// The translator's own grade cannot be unchecked. The box is forced back on, and the
			// nested callback from setChecked hits this same guard and returns, so the mask stays
			// unchanged.
			if(sourceGrade==1){
				buttonView.setChecked(true);
				return;
			}
			if (isChecked)
				translatorGrade += 1;
			else
				translatorGrade -= 1;
			break;
		case R.id.checkbox_general:
			if(sourceGrade==2){
				buttonView.setChecked(true);
				return;
			}
			if (isChecked)
				translatorGrade += 2;
			else
				translatorGrade -= 2;
			break;
		case R.id.checkbox_senior:
			if(sourceGrade==3){
				buttonView.setChecked(true);
				return;
			}
			if (isChecked)
				translatorGrade += 4;
			else
				translatorGrade -= 4;
			break;
		default:
			break;
		}

		// Clamps the mask to 7 at the top, and a negative mask becomes 1.
		if (translatorGrade > 7)
			translatorGrade = 7;
		if (translatorGrade < 0)
			translatorGrade = 1;

	}
	
	/**
	 * Built only when the translator has a skill, because initOrderType reads the first skill.
	 * Each partner-info reply builds a new dialog.
	 */
	private void initOrderTypeDialog() {
		Translator translator = UserManager.getInstance().getTranslator();
		List<Skill> siklls = translator.getSkill();
		if(siklls == null || siklls.isEmpty()){
			return;
		}else{
			orderTypeDialog = new TranslatorChooseOrderTypeDialog(this);
			
			// 确定
			orderTypeDialog.setBtnListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeOrderType();
				}
			});
			
			// The checkbox listener is detached while initOrderType sets the boxes, so those
			// programmatic changes do not add to or subtract from translatorGrade. It is attached
			// again afterwards.
			orderTypeDialog.setCheckBoxListener(null);
			
			initOrderType();
			
			orderTypeDialog.setCheckBoxListener(this);
	
		}
	}

	/**
	 * A stored choose_type of 0 means nothing chosen, so the own grade is used, with grade 3
	 * mapped to bit 4 (senior). For example, "2" gives mask 2 (general) and "3" gives 4. The
	 * result is saved at once.
	 */
	private void initOrderType() {
		Translator translator = UserManager.getInstance().getTranslator();
		translatorGrade = translator.getChoose_type();
		sourceGrade = Integer.valueOf(translator.getSkill().get(0).getGrade());
		if(translatorGrade==0){
			translatorGrade = sourceGrade;
			if(translatorGrade==3){
				translatorGrade=4;
			}
		}
		
		translator.setChoose_type(translatorGrade);
		UserManager.SaveTranslator(translator);
		
		orderTypeDialog.setCheckBoxShowType(sourceGrade);
		orderTypeDialog.setType(translatorGrade);
		setTypeText(translatorGrade);
	}

	/**
	 * Saves the new mask. It is pushed to the server only while accepting; while paused it is sent
	 * by the next switch to accepting or the next INIT_ORDER.
	 */
	private void changeOrderType() {
		if (translatorGrade == 0) {
			showToast(getString(R.string.translator_choose_grade_hint));
		} else {
			UserManager.getInstance().getTranslator().setChoose_type(translatorGrade);
			UserManager.SaveTranslator(UserManager.getInstance().getTranslator());
			
			setTypeText(translatorGrade);
			if(receiveState==1){
				changeState(translatorGrade, receiveState);
			}
			orderTypeDialog.dismiss();
		}
	}

	/**
	 * Labels by bit: 1 noviciate, 2 general, 4 senior. For example, 5 = 1 + 4 shows
	 * noviciate/senior. A value of 0 or above 7 leaves the text as it was.
	 */
	private void setTypeText(int type) {
		String noviciate = getString(R.string.tranlatorside_grade_noviciate);
		String general = getString(R.string.tranlatorside_grade_general);
		String senior = getString(R.string.tranlatorside_grade_senior);
		switch (translatorGrade) {
		case 1:
			tvOrderType.setText(noviciate);
			break;
		case 2:
			tvOrderType.setText(general);
			break;
		case 3:
			tvOrderType.setText(noviciate+"/" + general);
			break;
		case 4:
			tvOrderType.setText(senior);
			break;
		case 5:
			tvOrderType.setText(noviciate+"/" + senior);
			break;
		case 6:
			tvOrderType.setText(general+"/" + senior);
			break;
		case 7:
			tvOrderType.setText(noviciate+"/" + general+"/" + senior);
			break;
		default:
			break;
		}
		
	}
	
	private void shakeHeader(){
		mHeader.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

    @Override
    protected void onStart() {
        super.onStart();
		UniversalImageLoadTool.checkImageLoaderConfiguration(this);
        Log.i("Dicky", "TranslatorMainActivity onStart");
    }

    @Override
    protected void onPause() {
        // Storing times here keeps today's count if the process is killed while in the background.
        super.onPause();
        isInBackground = true;
        Log.i("charco", "TranslatorMainActivity onPause");
        DefaultPref.getInstance().setOnGuardTime(UserManager.getInstance().getUser().getVe_sys_id(), times);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Dicky", "TranslatorMainActivity onResume TaskId:"+getTaskId());
		isInBackground = false;
    }
    
	@Override
	protected void onDestroy() {
        Log.i("charco", "TranslatorMainActivity onDestroy");
        // Teardown: hang up any call, unregister the receiver, release the wake lock and unbind.
        // Then all handler messages are removed, which ends the tick chain, and times is stored.
        VEApplication.getInstance().getSipManager().HangUpIfExitCall();
		unRegBroadcast();
		releaseLock();
		disConnectService();
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
			DefaultPref.getInstance().setOnGuardTime(UserManager.getInstance().getUser().getVe_sys_id(),times);
		}
		super.onDestroy();
	}

	/**
	 * The flags turn the screen on when acquired and keep it bright. Because the lock is not
	 * reference-counted, one release frees it however often acquire ran, and isHeld stops repeated
	 * acquires.
	 */
	public void wakeLock() {
		if(wakeLock == null) {
             wakeLock = powerManager.newWakeLock(
                                     PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                                     "com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorTranslatorMainActivity");
             wakeLock.setReferenceCounted(false);
		}
		if(wakeLock != null) {
			if(!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		}

	}

	/**
	 * Nulls the lock only when it was held, so a lock that was never acquired is reused.
	 */
	public void releaseLock() {
        if(wakeLock != null) {
			if(wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
        }
	}
	
	/**
	 * Only stores the timer. Views are rebuilt through the relaunch path in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        Log.i("charco", "TranslatorMainActivity onSaveInstanceState");
        DefaultPref.getInstance().setOnGuardTime(UserManager.getInstance().getUser().getVe_sys_id(), times);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i("charco", "TranslatorMainActivity onRestoreInstanceState");
		initOrderNumber();
		initTime();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu is swallowed. Back closes an open drawer, or otherwise sends the app to the home
		// screen without finishing, so the timer keeps running.
		boolean retVal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			if(mDragLayout.getStatus() != DragLayout.Status.Close){
				mDragLayout.close(); // 关闭弹出菜单
			} else {
				ContextUtil.backToDesk(TranslatorMainActivity.this);
				isInBackground = true;
			}
			break;

		default:
			retVal = super.onKeyDown(keyCode, event);
			break;
		}

		return retVal;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The user_info_layout case falls through into ivPhoto, so both open the profile screen
		// for a result.
		switch (v.getId()) {
		case R.id.user_info_layout:
			//进入查看个人资料页面
			case R.id.ivPhoto:
			intent.setClass(this, TranslatorProfileActivity.class);
			startActivityForResult(intent, TranslatorProfileActivity.REQUEST_CODE);
			break;
		case R.id.help_layout:
			intent.setClass(this, HelpActivity.class);
			intent.putExtra("isTranslator", true);
			startActivity(intent);
			break;
		case R.id.setting_layout:
			intent.setClass(this, SettingActivity.class);
			intent.putExtra(SettingActivity.MODE, SettingActivity.TRANSLATOR_MODE);
			startActivity(intent);
			break;
		case R.id.switch_layout:
			Intent it = new Intent(this, UserChooseModeActivity.class);
			it.putExtra("mode", UserChooseModeActivity.TRANSLATOR_MODE);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			break;
		case R.id.iv_lan_arrow:
		case R.id.rl_choose_state:
			showStateList();
			break;
		case R.id.commission_layout:
			startActivity(new Intent(this, TranslatorCommissionActivity.class));
			break;
		case R.id.inform_layout:
			intent.setClass(this, SystemNotificationActivity.class);
			intent.putExtra("isTranslator", true);
			startActivityForResult(intent, SystemNotificationActivity.REQUEST_CODE);
			break;
		case R.id.rl_choose_order_type:
			// Changing order types needs network and an online SIP session. The dialog opens only
			// if the translator has skills and the dialog was built.
			if(!VEApplication.getInstance().getSipManager().checkNetwork()){
				showToast(getString(R.string.call_network_unreachable_exception_alert), 0, YPToast.WARM);
				return;
			}
			
			if(!VEApplication.getInstance().getSipManager().checkIsOnline()){
				showToast(getString(R.string.call_network_failed_exception_alert), 0, YPToast.WARM);
				return;
			}
			
			if(UserManager.getInstance().getTranslator().getSkill() != null && !UserManager.getInstance().getTranslator().getSkill().isEmpty() && orderTypeDialog != null){
				orderTypeDialog.show(translatorGrade);
			}
			break;
		case R.id.tv_realize_grade:
			RealizeTranslatorGradeActivity.open(this, RealizeTranslatorGradeActivity.Translator_MODE);
			break;
		default:
			break;
		}
	}

	private void switchToUserMain() {
		startActivity(new Intent(this, UserMainActivity.class));
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from notifications rechecks unread items. Returning from the profile restores
		// the full alpha of the header and dot. Code 1003 with OK reloads the photo, and 1023 with
		// OK clears the task and opens login.
		switch (requestCode) {
		case SystemNotificationActivity.REQUEST_CODE:
			startCheckNotification();
			break;
		case 1003:
			if(resultCode==RESULT_OK){
				ivPhoto.setImageURL(UserManager.getInstance().getTranslator().getPartner_small_photo());
			}
			break;
		case TranslatorProfileActivity.REQUEST_CODE:
			ViewHelper.setAlpha(mHeader, 1f);
			ViewHelper.setAlpha(ivPoint, 1f);
			break;
		case 1023:
			if(resultCode == RESULT_OK){
				ContextUtil.startActivityAndClearTask(this, LoginActivity.class);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Replies are sorted by request path. Any exception, including a parse failure, is printed and
	 * dropped, so one bad reply leaves earlier state untouched.
	 */
	@Override
	public void httpResponse(Response response) {
		try {
			if(response.match("/welcome/loadconfig")){
				ConfigBaseNew baseinfo=JSON.parseObject(response.getResultStr(), ConfigBaseNew.class);
				
				// With a config block, the whole config is replaced and saved. Otherwise only its
				// client part is updated.
				if(baseinfo.getConfigDo() != null){
					VEApplication.getInstance().getGlobalConstant().setConfigInfoNew(baseinfo);
					ConfigUtil.getInstance().saveConfigInfo(response.getResultStr());
				}else{
					if(baseinfo.getClientDo() != null)
					VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().setClient(baseinfo.getClient());
				}
				
				if(baseinfo.getClientDo()!=null) {

					// Both branches run the APK update. The forced branch first marks the stored
					// client config as a must-upgrade.
					if(baseinfo.getClientDo() != null && baseinfo.getClientDo().getIsmustupgrade() != 1){

						if(updateProcessor == null){
			            	updateProcessor = new UpdateAPKProcessor(this);
			            }
			            updateProcessor.setDismissListener(new UpdateAPKProcessor.DialogDismissListener() {
	                        
	                        @Override
	                        public void onDismiss() {
	                        }
	                    });
			            updateProcessor.newVersionsUpdate();
			            
					}else if(baseinfo.getClientDo() != null && baseinfo.getClientDo().getIsmustupgrade() == 1){
						VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getClientDo().setIsmustupgrade(1);
						
						if(updateProcessor == null){
			            	updateProcessor = new UpdateAPKProcessor(this);
			            }
			            updateProcessor.newVersionsUpdate();
					}
				}
			}else if(response.match("/welcome/server")){
				VEApplication app = VEApplication.getInstance();
				ServerList serverList = JSON.parseObject(response.getResultStr(), ServerList.class);

				// The server list is saved and SIP re-registration is broadcast when the server
				// asks for registration, when no IM domain is stored yet, or when the domain
				// changed. A non-empty unchanged domain is only saved.
				if(serverList.getRegister().equals("1") || app.getGlobalConstant().getServerList().getDomain_im() == null ||
						(serverList.getDomain_im() != null && !app.getGlobalConstant().getServerList().getDomain_im().equals(serverList.getDomain_im()))){
					ConfigUtil.getInstance().saveConfigServer(response.getResultStr());
					Log.i("REQUEST_SERVER_LIST", "REQUEST_SERVER_LIST voipHost "+HttpConfig.voipHost());
					Intent intent = new Intent();
					intent.setAction("com.gartevik.ve.yesposervice.register.sipserver");
					sendBroadcast(intent);
				}else if(serverList.getDomain_im() != null && serverList.getDomain_im().length()>0){
					ConfigUtil.getInstance().saveConfigServer(response.getResultStr());
					Log.i("REQUEST_SERVER_LIST", "REQUEST_SERVER_LIST voipHost "+HttpConfig.voipHost());
				}
			}else if(response.match("/user/getpartnerinfo")){
				// Stores the fresh translator, then redraws the profile and rebuilds the
				// order-type dialog from it.
				Translator trans = JSON.parseObject(response.getResultStr(),Translator.class);
				UserManager.updateTranslator(trans);
				initTranslator();
				initOrderTypeDialog();
			}else if(response.match("/user/noticelist")){
				JSONObject result = JSON.parseObject(response.getResultStr());
				// Saves the notification list only when it is non-empty, then shows the unread
				// dots.
				if(result.containsKey("list")){
					String cl = result.getString("list");
					if(cl.length() > 0){
						List<SystemNotification> list = JSON.parseArray(cl, SystemNotification.class);
						notificationDao.save(list);
						showPoint();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disConnectService() {
        // Nulled after unbinding, so a second call, as from the switch broadcast and then
        // onDestroy, does nothing.
        if(connection != null){
            unbindService(connection);
            connection = null;
        }
	}

	public void unRegBroadcast() {
		// Nulled after unregistering, so the switch broadcast and onDestroy can both call this
		// safely.
		if(updateReceiver != null){
			unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
	}

	private void requestTranslator() {
		HttpRequest partnerInfo = HttpManager.getPartnerInfo();
		startRequest(partnerInfo);
	}

	public void initBroadCast() {
		updateReceiver = new UpdateReceiver();
		IntentFilter switchFilter = new IntentFilter();
		switchFilter.addAction("Local.switchFilter");
		switchFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		switchFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		switchFilter.addAction(Intent.ACTION_DATE_CHANGED);
		switchFilter.addAction(TRANSLATOR_ACTION_DESTROY);
		switchFilter.addAction("action_close_side");
		switchFilter.addAction(ACTION_UPDATE_ORDER_NUMBER);
		switchFilter.addAction(ACTION_SHOW_DOT);
		switchFilter.addAction("action_chat_finish");
		
		switchFilter.addAction("com.gartevik.ve.yesposervice.networkchange");
		switchFilter.addAction("com.gartevik.ve.yesposervice.onlinechange");
		// From API 33 the receiver is registered as not exported. Broadcasts from other apps are
		// then not delivered, while protected system broadcasts such as date and locale changes
		// still arrive.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(updateReceiver, switchFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateReceiver, switchFilter);
		}
	}

	public void checkUpdate(boolean forceCheck){
	    Log.d("TranslatorTranslatorMainActivity", "Check update");
	    
        // Returns at once with a toast while an update is already running.
        if(VEApplication.getInstance().getGlobalConstant().isUpdating()) {
            showToast(getString(R.string.update_now));
            return;
        }
        
    	// Runs only when forced or when the app has come back from the background, and clears that
    	// flag. A version of "0" is sent when no config is loaded yet. The config and server-list
    	// requests are sent only with network, and their replies land in httpResponse.
    	if(VEApplication.getInstance().getGlobalConstant().isBackground() || forceCheck){
    		VEApplication.getInstance().getGlobalConstant().setBackground(false);
    		String version = "0";
    		if(VEApplication.getInstance().getGlobalConstant().getConfigInfoNew() != null){
        		version =   VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getConfigBaseListInfo().getVersion();
    		}
        	String clientVersion = UpdateAPKProcessor.getVersionCodeString(this);
        	hiddenProgressBar(true);
        	if (NetworkUtil.isNetWorkOK(this)) {
                HttpRequest request = HttpManager.syncConfigNew(version, clientVersion);
                startRequest(request);
                
                request = HttpManager.requstServerList();
	        	startRequest(request);
    		}
    	}
	    
	}
	
	private void showFinishDialog(boolean isTranslatorClose){
		// Built once and not cancelable. Only the message is changed on each show.
		if(chatFinishDialog == null){
			chatFinishDialog = new VEDialog(this);
			chatFinishDialog.hideView();
			chatFinishDialog.setCancelable(false);
			chatFinishDialog.setDoneBtnTitle(getString(R.string.common_dialog_confirm));
			chatFinishDialog.setDoneOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After the finish dialog, an interrupted order stored with state "1" is
					// reopened in TranslatorInterruptActivity.
					chatFinishDialog.dismiss();
					//初始化上次意外中断信息
					DefaultPref defaultPref = DefaultPref.getInstance();
					String lastFeedbackState = defaultPref.getLastFeedbackState();
					if("1".equals(lastFeedbackState)){
						ChatOrder lastOrder = defaultPref.getLastFeedbackOrder();
						//存在意外意外中断信息，启动对话
						Intent intent0 = new Intent(TranslatorMainActivity.this, TranslatorInterruptActivity.class);
						intent0.putExtra("order", lastOrder);
						
				    	startActivity(intent0);
					}
				}
			});
		}
		if(isTranslatorClose){
			chatFinishDialog.setMessage(getString(R.string.chat_translatro_is_close_the_chat));
		}else{
			chatFinishDialog.setMessage(getString(R.string.chat_finish_hint));
		}
		chatFinishDialog.show();
	}
	
	@Override
	public void newOrderCB(String userID, String OrderId, String mbName, String mbImage, String srcLang,
			String dstLang, String nativeLan, String secLan, String nationality, int gender, int grade) {
		Log.e(TAG, "newOrderCB userID:"+userID+"  OrderId:"+OrderId+"  mbName:"+mbName+"  mbImage:"+mbImage+"  srcLang:"+srcLang+"  dstLang:"+dstLang
				+"  nativeLan:"+nativeLan+"  secLan:"+secLan+"  nationality:"+nationality
				+"  gender:"+gender+"  grade:"+grade);
			// An incoming order closes any open finish dialog.
			if(chatFinishDialog != null && chatFinishDialog.isShowing()){
				chatFinishDialog.dismiss();
			}
	}
	
	/**
	 * Reopens a chat interrupted on a previous run when DefaultPref holds state "1" and an order.
	 */
	private void initLastFeedback(){
		//初始化上次意外中断信息
		DefaultPref defaultPref = DefaultPref.getInstance();
		String lastFeedbackState = defaultPref.getLastFeedbackState();
		if("1".equals(lastFeedbackState)){
			ChatOrder lastOrder = defaultPref.getLastFeedbackOrder();
			//存在意外意外中断信息，启动对话
			Intent intent = new Intent(this, TranslatorInterruptActivity.class);
			intent.putExtra("order", lastOrder);
			
	    	startActivity(intent);
		}
	}
	
	private void initOrderNumber(){
		DefaultPref defaultPref = DefaultPref.getInstance();
		// The count is stored per user id as a string and shown as stored.
		String orderNumber = defaultPref.getOrderNumber(UserManager.getInstance().getUser().getVe_sys_id());
		tvOrderCount.setText(getString(R.string.tranlatorside_accept_number)+" "+orderNumber);
	}
	
    /**
     * Feeds the two-row state list from list. Each row is newly inflated, top and bottom rows get
     * different backgrounds, and the row matching receiveState gets the tick.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
    		View view = View.inflate(TranslatorMainActivity.this, R.layout.common_view_pop_list_item, null);
    		if (position == 0) {
    			view.setBackgroundResource(R.drawable.common_selector_order_bg_upper);
    		}else {
    			view.setBackgroundResource(R.drawable.common_selector_order_bg_underneath);
    		}
    		TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
    		ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
    		if(receiveState==2 && position==0){
    			iv_select.setVisibility(View.VISIBLE);
    		}else if(receiveState==1 && position==1){
    			iv_select.setVisibility(View.VISIBLE);
    		}
    		tv_number.setText(list.get(position));
    		return view;
        }
    }
    
    
    /**
     * Scans stored notifications on a worker thread for any with isRead "0". onPostExecute runs on
     * the main thread and posts the dot update after UPDATE_NOTIFICATION_DELAY.
     */
    private class NotificationTask extends AsyncTask<Void, Void, Boolean>{
		
		@Override
		protected Boolean doInBackground(Void... params) {
			isShow = false;
			List<SystemNotification> noticications = notificationDao.findAllByUser(UserManager.getInstance().getUser());
			for(SystemNotification notification:noticications){
				if("0".equals(notification.getIsRead())){
					isShow = true;
					break;
				}
			}
			return isShow;
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(result){
						showPoint();
					}else{
						hidePoint();
					}
				}
			}, UPDATE_NOTIFICATION_DELAY);
		}
		
	}
    
    @Override
    public void appSystemNotifyCB(String message, int send_time) {
    	NotificationUtil.getInstance().sendSystemNotification();
    	showPoint();
    	HttpRequest request = HttpManager.getSystemNotification();
    	startRequest(request);
    }
    
    private void initNotification(){
    	// The DAO must exist before the first check and before any notice-list reply, because both
    	// use notificationDao.
    	notificationDao = new NotificationDAO(getApplicationContext());
    	startCheckNotification();
    }
    
    private void startCheckNotification(){
    	new NotificationTask().execute();
    }
    
    /**
     * The header dot and the drawer's notification dot are always shown or hidden together.
     */
    private void showPoint(){
    	ivPoint.setVisibility(View.VISIBLE);
		ivNotificationPoint.setVisibility(View.VISIBLE);
    }
    
    private void hidePoint(){
    	ivPoint.setVisibility(View.GONE);
		ivNotificationPoint.setVisibility(View.GONE);
    }
    /**
     * Holds the activity only through a WeakReference, exposed by getActivityReference. The
     * subclass built in onCreate does all the message handling.
     */
    private static class MyHandler extends Handler{
    	  private final WeakReference<TranslatorMainActivity> mActivityReference; 
          public MyHandler(TranslatorMainActivity activity, Looper looper) {
        	  super(looper);
              mActivityReference = new WeakReference<TranslatorMainActivity>(activity);  
          }

          public WeakReference<TranslatorMainActivity> getActivityReference() {
			return mActivityReference;
		}
          
    }
}
