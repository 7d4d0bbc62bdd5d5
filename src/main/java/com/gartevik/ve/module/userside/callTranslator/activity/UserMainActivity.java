/*
 * Drives the user-side home screen for calling a translator: a draggable side panel with profile,
 * balance and menu rows, and a main panel for picking a language pair and a translator grade and
 * starting a call. onCreate wires both panels, one broadcast receiver and a main-looper handler,
 * then sends HTTP requests whose replies all come back through httpResponse. httpResponse parses
 * the JSON by request path and updates the shared User, the language pair and the labels. The
 * handler runs the delayed work: it retries the online-count query until the SIP layer is online,
 * debounces balance refreshes and closes the side panel. The grade chosen in the radio group is
 * stored on the shared User, and callTranslator checks it again, together with the pair's
 * per-minute cost, before a call starts.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.Log;
import com.gartevik.ve.SipManager;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.BaseActivity;
import com.gartevik.ve.common.base.BindManager;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.ConfigBaseNew;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;
import com.gartevik.ve.common.po.ServerList;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.ConfigUtil;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.common.util.NetworkUtil;
import com.gartevik.ve.common.util.NotificationUtil;
import com.gartevik.ve.common.util.UpdateAPKProcessor;
import com.gartevik.ve.common.util.Utils;
import com.gartevik.ve.common.view.RDImageView;
import com.gartevik.ve.common.view.dialog.BindPhoneDialog;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.common.view.dialog.YPToast;
import com.gartevik.ve.common.view.drag.DragLayout;
import com.gartevik.ve.common.view.drag.DragRelativeLayout;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.common.activity.LangPairListActivity;
import com.gartevik.ve.module.common.po.LangInfo;
import com.gartevik.ve.module.common.po.LangPair;
import com.gartevik.ve.module.translatorside.receiveuser.activity.SystemNotificationActivity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorMainActivity;
import com.gartevik.ve.module.translatorside.receiveuser.po.NotificationDAO;
import com.gartevik.ve.module.translatorside.receiveuser.po.SystemNotification;
import com.gartevik.ve.module.user.HelpActivity;
import com.gartevik.ve.module.user.SettingActivity;
import com.gartevik.ve.module.user.UserChooseModeActivity;
import com.gartevik.ve.module.user.UserProfileActivity;
import com.gartevik.ve.module.user.UserVerifyNumberStep2Activity;
import com.gartevik.ve.service.DataSyncService;
import com.gartevik.ve.service.IDataSyncService;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements OnClickListener so every side-panel row, the photo, the header icon, the call button
 * and the grade-info label share the single switch in onClick, keyed by view id.
 */
public class UserMainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MainActivity";

	/**
	 * Broadcast action that makes this screen open TranslatorMainActivity and finish; it is
	 * registered in initBroadCast.
	 */
	public static final String USER_ACTION_DESTROY = "user_action_destroy";

	/**
	 * Broadcast action that triggers an immediate balance request, unlike Balance.update, which is
	 * debounced through delayRequestBalance.
	 */
	public static final String ACTION_UPDATA_BALANCE = "action_updata_balance";

	/**
	 * Handler message code that closes the side panel; the receiver posts it 500 ms after an
	 * action_close_side broadcast.
	 */
	private final static int CLOSE_SIDE = 85;

	/**
	 * Handler message code for the online-count query, retried every 3000 ms until the SIP layer
	 * has a network and is online. Message code 0 is used separately for the debounced balance
	 * request.
	 */
	private final static int INIT_LANG = 102;

	private LanguageDAO languageDao;
	private User user;
	private HttpRequest request;
	private UpdateReceiver updateReceiver;
	private TextView tvSrcFullName;
	private TextView tvTarFullName;
	private ImageView ivArrows;
	public boolean switchFlag;
	private String mSrcShortName;
	private String mTarShortName;
	private String mSrcFullName;
	private String mTarFullName;
	private TextView tvCredit;
	private TextView tvPayNow;
	private TextView tvCount;
	private TextView tvCost;
	private RadioGroup rgTranslatorType;
	private RadioButton btnNormal;
	private RadioButton btnTrainee;
	private RadioButton btnSenior;
	private UpdateAPKProcessor updateProcessor;
	private RelativeLayout rl_choose_lan;
	/**
	 * Language pair currently chosen; its list holds one LangInfo per grade, at index 0, 1 and 2
	 * for grades 1, 2 and 4. It stays null until a pair is restored from DefaultPref or picked in
	 * LangPairListActivity, and both the grade buttons and callTranslator refuse to go on while it
	 * is null.
	 */
	private LangPair langPair;
	private SharedPreferences sharedPreferences;
	/**
	 * 侧边栏布局
	 */
	private FrameLayout user_info_layout;
	private RDImageView ivPhoto;
	private TextView tvName;
	private ImageView ivNamePoint;
	private TextView tvVEID;
	private RelativeLayout setting_layout; 
	private RelativeLayout buy_layout;
	private RelativeLayout recent_layout;
	private RelativeLayout share_layout;
	private RelativeLayout notification_layout;
	private RelativeLayout help_layout;
	private RelativeLayout switch_layout;
	private Button btnCallTranslator;

	private DragLayout mDragLayout;
	private ImageView mHeader;
	private ImageView ivPoint;
	private TextView tv_head_title;
	private TextView tv_realize_translator_type;

	/**
	 * The drag callbacks only log; onKeyDown reads the panel state directly with getStatus.
	 */
	private DragLayout.OnDragListener mDragListener = new DragLayout.OnDragListener() {
		public void onOpen() {
			Log.i("Alex", "MainActivity OnDragListener onOpen");
		}

		public void onClose() {
			Log.i("Alex", "MainActivity OnDragListener onClose");
		}

		public void onDrag(float percent) {
		}

		public void onStartOpen(DragLayout.Direction direction) {
			Log.i("Alex", "MainActivity OnDragListener onStartOpen");
		}
	};

	private IDataSyncService dataSyncService;
	private Intent serviceIntent;
	private ServiceConnection connection;
	private String requestTranslatorType = "0"; // 接翻译类型

	/**
	 * Set once the first online-count query has been sent, so later onlinechange broadcasts do not
	 * start INIT_LANG again.
	 */
	private boolean hasFirstInitLan;
	private UserMainActivity.MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Alex", "MainActivity onCreate");
		setContentView(R.layout.common_activity_main);

		// A non-null bundle means the system is recreating this activity. Instead of restoring it,
		// the app's launch intent is started with a cleared task and this instance finishes, so
		// none of the setup below runs for it.
		if (savedInstanceState != null) {
			Log.i("Alex", "MainActivity onCreate savedInstanceState!=null:" + (savedInstanceState != null) );
			Intent launchIntent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(launchIntent);
			finish();
		} else {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			languageDao = new LanguageDAO(this);
			hiddenProgressBar(true);
			hiddenNavigationBar(true);

			// initLeftContent must run before initMainContent, because initMainContent ends in
			// initDatas, which writes to the photo, name and credit views that initLeftContent
			// finds.
			initBroadCast();
			initLeftContent();
			initMainContent();

              // The handler runs on the main looper, so every case may touch views directly.
              // removeCallbacksAndMessages in onDestroy drops any pending retry, balance or close
              // message.
              mHandler = new MyHandler(this, getMainLooper()) {
                  @Override
			public void handleMessage(Message msg) {
			    	switch (msg.what) {
					case INIT_LANG:
						// Trace: if the checks fail at 0 s and at 3 s and pass at 6 s, the query
						// is re-queued twice and init_lan runs at 6 s, after hasFirstInitLan is
						// set.
						if (!VEApplication.getInstance().getSipManager().checkNetwork()) {
							mHandler.sendEmptyMessageDelayed(INIT_LANG, 3000);
						} else {
							if (!VEApplication.getInstance().getSipManager().checkIsOnline(false)) {
								mHandler.sendEmptyMessageDelayed(INIT_LANG, 3000);
								return;
							}
							hasFirstInitLan = true;
							init_lan();
						}
						break;
					case 0:
						// The balance request is skipped when the weak reference is cleared or the
						// activity is finishing, because a message queued by delayRequestBalance
						// can arrive after finish was called.
						if(getActivityReference().get() == null||((UserMainActivity) getActivityReference().get()).isFinishing()) {
                            return;
                        }
                        requestBalance();
					    break;
					case CLOSE_SIDE:
						mDragLayout.close();
						break;
					default:
						break;
					}
			     };
			};

			// Already online when the screen opens, no onlinechange broadcast comes to start
			// INIT_LANG, so it starts here.
			if (VEApplication.getInstance().getSipManager().isOnline()) {
				mHandler.sendEmptyMessage(INIT_LANG);
			}

			// forceCheck true skips the background-flag test, so the configuration and the server
			// list are requested on every creation while the network is up.
			checkUpdate(true);

			Log.d(TAG, "UserMainActivity onCreate");
			// The profile and the balance are fetched at once; their replies are handled in
			// httpResponse under /user/getuserinfo and /user/getbalance.
			startRequestHideErrors(HttpManager.getUserInfo());
			requestBalance();

			user = UserManager.getInstance().getUser();
			// The requested grade is reset to 0 and saved on each creation, so callTranslator
			// refuses a call until a grade button is chosen again.
			user.setRequestGrade(0);
			UserManager.SaveUser(user);
			// saveLangPari stores the last pair per login id, so each account gets back its own
			// pair here.
			langPair = DefaultPref.getInstance().getLastLangRes(user.getVe_login_id());
			if (langPair != null) {
				parseLang(langPair);
			}
			// The user field must be assigned above before initLastEvaluate and initNotification
			// run, because both read it to pick the per-user order state and notifications.
			requestTranslator();
			initLastEvaluate();
			initNotification();
			// DataSyncService checks the PayPal orders still waiting for the server's answer
			serviceIntent = new Intent(this, DataSyncService.class);
			startService(serviceIntent);
		// Without a bound phone the bind dialog opens at once; callTranslator and the buy row
		// check the same condition again.
		if(!BindManager.checkBind(this)){

			showBindPhoneDialog();
		}
		
		}
	}

	/**
	 * Finds the side-panel views and routes their clicks, and the photo's, to onClick.
	 */
	private void initLeftContent() {
		user_info_layout=(FrameLayout)findViewById(R.id.user_info_layout);
		ivPhoto = (RDImageView) findViewById(R.id.ivPhoto);
		ivPhoto.setBorder(getResources().getColor(R.color.user_icon_border_color), 5.0f, false);	
		tvName = (TextView) findViewById(R.id.tvName);
		ivNamePoint=(ImageView)findViewById(R.id.ivNamePoint);
		tvVEID = (TextView) findViewById(R.id.tvVEID);
		tvCredit = (TextView) findViewById(R.id.tvCredit);
		tvPayNow = (TextView) findViewById(R.id.tvPayNow);
		buy_layout=(RelativeLayout)findViewById(R.id.buy_layout);
		recent_layout=(RelativeLayout)findViewById(R.id.recent_layout);
		ivNotificationPoint=(ImageView)findViewById(R.id.ivNotificationPoint);
		share_layout=(RelativeLayout)findViewById(R.id.share_layout);
		notification_layout=(RelativeLayout)findViewById(R.id.notification_layout);
		help_layout=(RelativeLayout)findViewById(R.id.help_layout);
		setting_layout=(RelativeLayout)findViewById(R.id.setting_layout);
		switch_layout=(RelativeLayout)findViewById(R.id.switch_layout);
		
		user_info_layout.setOnClickListener(this);
		buy_layout.setOnClickListener(this);
		recent_layout.setOnClickListener(this);
		share_layout.setOnClickListener(this);
		notification_layout.setOnClickListener(this);
		help_layout.setOnClickListener(this);
		setting_layout.setOnClickListener(this);
		switch_layout.setOnClickListener(this);
		ivPhoto.setOnClickListener(this);
	}

	/**
	 * Finds the main-panel views, wires the drag layout, the grade radio group and the language
	 * chooser, then fills in the user data through initDatas.
	 */
	private void initMainContent() {
		mDragLayout = (DragLayout) findViewById(R.id.draglayout);
		mDragLayout.setDragListener(mDragListener);
		DragRelativeLayout mMainView = (DragRelativeLayout) findViewById(R.id.rl_main);
		mMainView.setDragLayout(mDragLayout);
		mHeader = (ImageView) findViewById(R.id.iv_head);
		mHeader.setOnClickListener(this);
	
		// Long presses on the header icon are consumed with no action, so only the short click
		// that opens the panel has an effect.
		mHeader.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		ivPoint = (ImageView) findViewById(R.id.ivPoint);
		tv_head_title = (TextView) findViewById(R.id.tv_head_title);
		rl_choose_lan = (RelativeLayout) findViewById(R.id.rl_choose_lan);
		tvSrcFullName = (TextView) findViewById(R.id.tvSrcFullName);
		tvTarFullName = (TextView) findViewById(R.id.tvTarFullName);
		ivArrows = (ImageView) findViewById(R.id.ivArrows);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvCost = (TextView) findViewById(R.id.tvCost);
		rgTranslatorType = (RadioGroup) findViewById(R.id.rgTranslatorType);
		btnTrainee = (RadioButton) findViewById(R.id.btnTrainee);
		btnNormal = (RadioButton) findViewById(R.id.btnNormal);
		btnSenior = (RadioButton) findViewById(R.id.btnSenior);
		
		// Choosing a grade stores it on the shared User as 1, 2 or 4, persists it and shows that
		// grade's per-minute cost through setLangCost.
		rgTranslatorType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (langPair == null) {
					// Without a pair the choice is refused: the toast asks for a language and the
					// group is checked to the call button's id, which matches no grade case below,
					// so no grade is stored.
					showToast(getString(R.string.label_select_src_lan));
					group.check(R.id.btnCallTranslator);
				} else {
					User user = UserManager.getInstance().getUser();
					switch (checkedId) {
					case R.id.btnTrainee:
						// The isChecked guards mean a grade is saved only for the button that is
						// now checked.
						if (btnTrainee.isChecked()) {
							user.setRequestGrade(1);
							setLangCost(1);
							UserManager.SaveUser(user);
						}
						break;

					case R.id.btnNormal:
						if (btnNormal.isChecked()) {
							user.setRequestGrade(2);
							setLangCost(2);
							UserManager.SaveUser(user);
						}
						break;

					case R.id.btnSenior:
						if (btnSenior.isChecked()) {
							user.setRequestGrade(4);
							setLangCost(4);
							UserManager.SaveUser(user);
						}
						break;

					}
				}
			}
		});
		btnCallTranslator = (Button) findViewById(R.id.btnCallTranslator);
	
		btnCallTranslator.setOnClickListener(this);
		
			rl_choose_lan = (RelativeLayout) findViewById(R.id.rl_choose_lan);
			// The pair list opens for a result; the chosen pair comes back in onActivityResult
			// under LangPairListActivity.REQUEST_CODE.
			rl_choose_lan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserMainActivity.this, LangPairListActivity.class);
					startActivityForResult(intent, LangPairListActivity.REQUEST_CODE);
				}
			});
			ivArrows = (ImageView) findViewById(R.id.ivArrows);
			tvSrcFullName = (TextView) findViewById(R.id.tvSrcFullName);
			tvTarFullName = (TextView) findViewById(R.id.tvTarFullName);


		// Every branch wires the grade-info label and calls initDatas. Locale index 4, at the top
		// level or through getLanguageEnvIndex when the locale index is 0, also shrinks the three
		// grade buttons to 12 sp.
		switch (LocalUtil.getLocaleIndex(this)) {
		case 0:
			switch (LocalUtil.getLanguageEnvIndex()) {
			case 4:
				btnTrainee.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				btnNormal.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				btnSenior.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				tv_realize_translator_type = (TextView) findViewById(R.id.tv_realize_translator_type);
				tv_realize_translator_type.setOnClickListener(this);
				initDatas();
				break;
			default:
				tv_realize_translator_type = (TextView) findViewById(R.id.tv_realize_translator_type);
				tv_realize_translator_type.setOnClickListener(this);
				initDatas();
				break;
			}
			break;
		case 4:
			btnTrainee.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			btnNormal.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			btnSenior.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			tv_realize_translator_type = (TextView) findViewById(R.id.tv_realize_translator_type);
			tv_realize_translator_type.setOnClickListener(this);
			initDatas();
			break;
		default:
			tv_realize_translator_type = (TextView) findViewById(R.id.tv_realize_translator_type);
			tv_realize_translator_type.setOnClickListener(this);
			initDatas();
			break;
		}
	}

	/**
	 * The balance HttpRequest is built once and reused by later calls; the reply updates tvCredit
	 * in httpResponse.
	 */
	public void requestBalance() {
		hiddenProgressBar(true);
		if (request == null) {
			request = HttpManager.getBalance();
		}
		startRequestHideErrors(request);
	}

	/**
	 * Debounces balance refreshes: any pending code-0 message is removed before a new one is
	 * queued 1000 ms ahead. Broadcasts at 0, 300 and 600 ms therefore give one request at about
	 * 1600 ms. Nothing happens before mHandler exists.
	 */
	public void delayRequestBalance() {
		if (null != mHandler) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("Alex", "MainActivity onNewIntent");
	}

	@Override  
	protected void onStart() {  
		super.onStart();  
		UniversalImageLoadTool.checkImageLoaderConfiguration(this);
		Log.i("Alex", "MainActivity onStart");
	} 

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("Alex", "MainActivity onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
			Log.i("Alex", "MainActivity onResume TaskId:" + getTaskId());
	}
	
	/**
	 * Opens the translator-side home screen and finishes this one.
	 */
	private void switchToTranslatorMain(){
		startActivity(new Intent(this, TranslatorMainActivity.class));
        finish();
	}
	
	@Override
	protected void onDestroy() {
		Log.i("Alex", "MainActivity onDestroy");
		// Hangs up any call in progress and drops pending handler work, so no delayed message or
		// runnable touches the views of a destroyed activity. Unregistering and unbinding come
		// next; both do nothing if Local.switchFilter already did them.
		VEApplication.getInstance().getSipManager().HangUpIfExitCall();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		unRegBroadcast();
		disConnectService();
		super.onDestroy();
		
	}

	/**
	 * Only logs, so this screen stores no state of its own; onCreate restarts the app whenever it
	 * gets a bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("Alex", "MainActivity onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("Alex", "MainActivity onRestoreInstanceState");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// the menu key is consumed without action
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key first closes an open or dragging side panel, and only when the panel is
			// closed hands off to ContextUtil.backToDesk. The menu and back branches both return
			// true, so super.onKeyDown is skipped for them.
			if (mDragLayout.getStatus() != DragLayout.Status.Close) {
				mDragLayout.close();
			} else {
				ContextUtil.backToDesk(this);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Requests the configuration and the server list unless an update is running. It runs when
	 * forced or when the global background flag is set, and clears that flag. versionConfig falls
	 * back to "0" while no config is loaded; both replies are handled in httpResponse.
	 */
	public void checkUpdate(boolean forceCheck) {
		Log.d("MainActivity", "Check update");
		if (VEApplication.getInstance().getGlobalConstant().isUpdating()) {
			showToast(getString(R.string.update_now));
		} else if (VEApplication.getInstance().getGlobalConstant().isBackground() || forceCheck) {
			VEApplication.getInstance().getGlobalConstant().setBackground(false);

			String versionConfig = "0";
			if (null != VEApplication.getInstance().getGlobalConstant().getConfigInfoNew()){
				versionConfig = VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getConfigBaseListInfo()
						.getVersion();
			}
			String versionClient = UpdateAPKProcessor.getVersionCodeString(this);
			hiddenProgressBar(true);
			// With no network nothing is requested, yet the background flag has already been
			// cleared.
			if (NetworkUtil.isNetWorkOK(this)) {
				HttpRequest request = HttpManager.syncConfigNew(versionConfig, versionClient);
				startRequest(request);
				request = HttpManager.requstServerList();
				startRequest(request);
			}
		}
	}

	/**
	 * One receiver handles every action listed here; UpdateReceiver dispatches on the action
	 * string.
	 */
	public void initBroadCast() {
		updateReceiver = new UpdateReceiver();
		IntentFilter switchFilter = new IntentFilter();
		switchFilter.addAction("Balance.update");
		switchFilter.addAction("Local.switchFilter");
		switchFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		switchFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		switchFilter.addAction(Intent.ACTION_DATE_CHANGED);
		switchFilter.addAction(UserMainActivity.USER_ACTION_DESTROY);
		switchFilter.addAction("action_close_side");
		switchFilter.addAction(ACTION_UPDATA_BALANCE);
		switchFilter.addAction("action_chat_finish");
		switchFilter.addAction("com.gartevik.ve.yesposervice.networkchange");
		switchFilter.addAction("com.gartevik.ve.yesposervice.onlinechange");
		// From API 33 the receiver is registered as not exported, so other apps cannot send it
		// these custom actions.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(updateReceiver, switchFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateReceiver, switchFilter);
		}
	}

	private VEDialog chatFinishDialog;
	private ChatOrder chatOrder;

	/**
	 * The dialog is built once and reused. The confirm handler reads chatOrder at click time, so
	 * it sends the order from the latest action_chat_finish broadcast. The dialog cannot be
	 * cancelled, so the user has to confirm, which opens UserEvaluateActivity.
	 */
	private void showFinishDialog() {
		if (chatFinishDialog == null) {
			chatFinishDialog = new VEDialog(this);
			chatFinishDialog.hideView();
			chatFinishDialog.setCancelable(false);
			chatFinishDialog.setMessage(getString(R.string.chat_translatro_is_close_the_chat));
			chatFinishDialog.setDoneBtnTitle(getString(R.string.common_dialog_confirm));
			chatFinishDialog.setDoneOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chatFinishDialog.dismiss();
					Intent intent = new Intent(UserMainActivity.this, UserEvaluateActivity.class);
					intent.putExtra("order", chatOrder);
					intent.putExtra("jump2Encourage", true);
					startActivityForResult(intent, UserEvaluateActivity.RESQUEST_CODE);
				}
			});
		}
		chatFinishDialog.show();
	}

	/**
	 * Dispatches on the broadcast action; the branches act on views and on mHandler, which
	 * onCreate sets up.
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Balance.update")) {
				delayRequestBalance();

			} else if (intent.getAction().equals("Local.switchFilter")) {

				// Local.switchFilter rebuilds the screen. The receiver is unregistered before
				// finish so this instance ignores further broadcasts, and then a new instance is
				// started with FLAG_ACTIVITY_NEW_TASK.
				disConnectService();
				unRegBroadcast();

				finish();
				Intent it = new Intent(UserMainActivity.this, UserMainActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);

			} else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				LocalUtil.initLocale(VEApplication.getInstance());
			} else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				LocalUtil.initLocale(VEApplication.getInstance());
			} else if (UserMainActivity.USER_ACTION_DESTROY.equals(intent.getAction())) {
					
				switchToTranslatorMain();
				
			} else if ("action_close_side".endsWith(intent.getAction())) {
				// The side panel closes 500 ms later through CLOSE_SIDE rather than at once.
				mHandler.sendEmptyMessageDelayed(CLOSE_SIDE, 500);
			} else if (ACTION_UPDATA_BALANCE.equals(intent.getAction())) {
				requestBalance();
			} else if ("action_chat_finish".equals(intent.getAction())) {
				// The finished order is stored before the dialog is shown, because the dialog's
				// confirm button reads this field.
				chatOrder = (ChatOrder) intent.getSerializableExtra("chatOrder");
				showFinishDialog();
			} else if ("com.gartevik.ve.yesposervice.networkchange".equals(intent.getAction())) {
				// The header shows a failure text when the SIP layer reports no network and a
				// connecting text otherwise; only an onlinechange broadcast that finds the layer
				// online clears it.
				if (!VEApplication.getInstance().getSipManager().checkNetwork()) {
					tv_head_title.setText(getString(R.string.network_tip_title_failed));
				} else {
					tv_head_title.setText(getString(R.string.network_tip_title_connecting));
				}
			} else if ("com.gartevik.ve.yesposervice.onlinechange".equals(intent.getAction())) {
				// Starts the count query only the first time the layer comes online; after that
				// hasFirstInitLan blocks repeats.
				if (!hasFirstInitLan && VEApplication.getInstance().getSipManager().isOnline()) {
					mHandler.sendEmptyMessage(INIT_LANG);
				}
				if (VEApplication.getInstance().getSipManager().isOnline()) {
					tv_head_title.setText("");
				}
			}
		}
	}

	/**
	 * Unbinds only while a connection is held and then clears it, so the calls from
	 * Local.switchFilter and from onDestroy unbind just once.
	 */
	public void disConnectService() {
		if (connection != null) {
			unbindService(connection);
			connection = null;
		}
	}

	/**
	 * Clearing the field makes a second call do nothing; unregisterReceiver would throw
	 * IllegalArgumentException for a receiver that is no longer registered.
	 */
	public void unRegBroadcast() {
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}

	}

	/**
	 * Fills the side panel from the shared user (photo, display name, id and formatted balance)
	 * and decides whether the red dots show.
	 */
	private void initDatas() {
		User user = UserManager.getInstance().getUser();
		if (user != null) {
			ivPhoto.setImageURL(user.getSmall_photo());
			String firstName = "";
			String lastName = "";
			// A name is shown when either part is non-empty, with a null part replaced by "":
			// first "Ana" and last null gives "Ana ". When both are empty the visitor label shows
			// and both dots stay visible.
			if ((user.getLast_name() != null && !"".equals(user.getLast_name())) || (user.getFirst_name() != null && !"".equals(user.getFirst_name()))) {
				if (user.getFirst_name() == null) {
					firstName = "";
				} else {
					firstName = user.getFirst_name();
				}
				if (user.getLast_name() == null) {
					lastName = "";
				} else {
					lastName = user.getLast_name();
				}
				tvName.setText(firstName + " " + lastName);
				// The dots hide only when photo, gender, country, native language and first
				// language are all filled, and the header dot still stays while isShowPoint
				// reports unread notifications.
				if (!TextUtils.isEmpty(user.getSmall_photo()) && !TextUtils.isEmpty(user.getGender()) && !TextUtils.isEmpty(user.getCountry()) && !TextUtils.isEmpty(user
						.getNative_language()) && !TextUtils.isEmpty(user.getFirst_language())) {
					ivNamePoint.setVisibility(View.GONE);
					if (!isShowPoint) {
						ivPoint.setVisibility(View.GONE);
					}
				} else {
					ivNamePoint.setVisibility(View.VISIBLE);
					ivPoint.setVisibility(View.VISIBLE);
				}
			} else {
				tvName.setText(R.string.visitor);
				ivNamePoint.setVisibility(View.VISIBLE);
				ivPoint.setVisibility(View.VISIBLE);
			}
			tvVEID.setText(user.getVe_login_id());
			// The balance is parsed as a double and grouped by Utils.partitionKilobit before it
			// goes into the HTML credit string; the getbalance reply in httpResponse inserts the
			// raw string instead.
			Spanned result = Html.fromHtml(getString(R.string.me_lable_credit, Utils.partitionKilobit(Double.valueOf(user.getAccount_balance()))));
			tvCredit.setText(result);
			tvCredit.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.user_credit_icon),null,null,null);
			tvCredit.setCompoundDrawablePadding(5);

		}
	}

	/**
	 * A fresh Intent is built for each click; only the cases that call setClass use it.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.user_info_layout://toUserProfile
			case R.id.ivPhoto:
				intent.setClass(this, UserProfileActivity.class);
	            startActivityForResult(intent, UserProfileActivity.REQUEST_CODE);
	            break;
			case R.id.buy_layout: //togotoPay
							// Recharge needs a bound phone; without one the bind dialog opens and
							// nothing else runs. After recharge opens, a balance request goes out
							// at once.
							if(!BindManager.checkBind(this)){
					
								showBindPhoneDialog();
								return;
							}
				gotoPay();
				requestBalance(); 
				break;
			case R.id.recent_layout://toTranslateHistoryActivity
				startActivity(new Intent(this, TranslateHistoryActivity.class));
				break;
			case R.id.share_layout://toShareActivity
				startActivity(new Intent(this, ShareActivity.class));
				break;
			case R.id.notification_layout:
				startActivityForResult(new Intent(this, SystemNotificationActivity.class), SystemNotificationActivity.REQUEST_CODE);
				break;
			case R.id.help_layout://toHelpActivity
				HelpActivity.startActivity(this);
				break;
			case R.id.setting_layout://toSettingActivity
				intent.setClass(this, SettingActivity.class);
				intent.putExtra(SettingActivity.MODE, SettingActivity.USER_MODE);
				startActivityForResult(intent, SettingActivity.REQUEST_CODE);
				break;
			// Opens the mode chooser in user mode without finishing this screen.
			case R.id.switch_layout://SwitchLeft 退出
				Intent it = new Intent(this, UserChooseModeActivity.class);
				it.putExtra("mode", UserChooseModeActivity.USER_MODE);
		        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(it);
				break;
			case R.id.tv_realize_translator_type:
				RealizeTranslatorGradeActivity.open(this, RealizeTranslatorGradeActivity.USER_MODE);
				break;
			case R.id.btnCallTranslator:
				callTranslator();
				break;
			case R.id.iv_head:
				mDragLayout.open();
				break;
			// verify_layout is in the bind-phone dialog, which gets this activity when built; the
			// dialog is dismissed before the verification screen opens.
			case R.id.verify_layout:
				bindPhoneDialog.dismiss();
				startActivity(new Intent(this, UserVerifyNumberStep2Activity.class));
				break;
		}
	}

	/**
	 * Runs the pre-call checks in order: bound phone, completed profile, source language, pair,
	 * grade, cost entry for that grade, enough balance, network, online, no open order. The first
	 * failing check shows a prompt or opens the missing step. FindTranslatorActivity starts only
	 * when all of them pass.
	 */
	private void callTranslator() {
		user = UserManager.getInstance().getUser();
		if(!BindManager.checkBind(this)){
			showBindPhoneDialog();
		} else {
			// A missing first or last name, gender, native language or country sends the user to
			// UserSupplementActivity; onActivityResult handles its success.
			if (TextUtils.isEmpty(user.getFirst_name()) || TextUtils.isEmpty(user.getLast_name()) || TextUtils.isEmpty(user.getGender()) || TextUtils.isEmpty(user.getNative_language()) || TextUtils.isEmpty(user.getCountry())) {
				startActivityForResult(UserSupplementActivity.getIntent(this, user), UserSupplementActivity.REQUSET_CODE);
			}else {
				if (user.getSrc_lang() == null || user.getSrc_lang().length() == 0) {
					showToast(getString(R.string.label_select_src_lan));
				} else if (null == langPair) {
					showToast(getString(R.string.label_select_src_lan));
				} else if (UserManager.getInstance().getUser().getRequestGrade() == 0) {
					showToast(getString(R.string.please_choose_the_translator_type));
				} else {
					// The balance must cover twice the per-minute cost of the grade's LangInfo.
					// Grade 2 uses index 1, so an im_cost of "1.5" needs at least 3.0, and a
					// balance of "2.0" then gets the low-balance toast. A grade other than 1, 2 or
					// 4 leaves the cost at 0.0.
					double cost = 0.0;
					switch (user.getRequestGrade()) {
					case 1:
						if (langPair.getList().size() < 1) {
							showToast(getString(R.string.please_choose_the_translator_type));
							return;
						}
						cost = Double.valueOf(langPair.getList().get(0).getIm_cost()) * 2;
						break;
					case 2:
						if (langPair.getList().size() < 2) {
							showToast(getString(R.string.please_choose_the_translator_type));
							return;
						}
						cost = Double.valueOf(langPair.getList().get(1).getIm_cost()) * 2;
						break;
					case 4:
						if (langPair.getList().size() < 3) {
							showToast(getString(R.string.please_choose_the_translator_type));
							return;
						}
						cost = Double.valueOf(langPair.getList().get(2).getIm_cost()) * 2;
						break;
					}

					if (Double.valueOf(user.getAccount_balance()) < cost) {
						showToast(getString(R.string.user_call_balance_deficiency), Toast.LENGTH_SHORT, YPToast.WARM);
					} else if (!VEApplication.getInstance().getSipManager().checkNetwork()) {
						showToast(getString(R.string.call_network_unreachable_exception_alert), Toast.LENGTH_SHORT, YPToast.WARM);
					} else if (!VEApplication.getInstance().getSipManager().checkIsOnline()) {
						showToast(getString(R.string.call_network_failed_exception_alert), Toast.LENGTH_SHORT, YPToast.WARM);
					} else if (VEApplication.getInstance().getSipManager().getOrderID() != null) {
						// a previous order is still open: ask the SIP handler to hang it up
						Message message = Message.obtain(VEApplication.getInstance().getSipManager().getSipHandler());
						message.what = SipManager.CLOSEORDERREQUEST;
						message.obj = VEApplication.getInstance().getSipManager().getOrderID();
						message.sendToTarget();
						// The failed-connection toast still shows, so the user has to tap again
						// once the open order is closed.
						showToast(getString(R.string.call_network_failed_exception_alert), Toast.LENGTH_SHORT, YPToast.WARM);
					} else {
						startActivity(FindTranslatorActivity.getIntent(this));
					}
				}
			}
		}

	}

	
	private Dialog bindPhoneDialog;
	
	
	/**
	 * Builds a new dialog on each call and keeps it in bindPhoneDialog so onClick can dismiss it.
	 */
	private void showBindPhoneDialog(){
		
		bindPhoneDialog = new BindPhoneDialog(this, this);
		bindPhoneDialog.show();
	}
	
	/**
	 * Opens recharge in PAYMODE with an amount of 0.0 and an empty string.
	 */
	public void gotoPay() {
		UserRechargeActivity.open(this, UserRechargeActivity.PAYMODE, 0.0, "");
	}

	/**
	 * Asks the SIP manager for the online translator count; the count shown in tvCount comes
	 * through translatorNumberRspCB.
	 */
	public void init_lan() {
		requestPartnersCount();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. For a language pair the "lang" extra is read as the new pair.
		if (resultCode == RESULT_OK ) {
			switch (requestCode) {
			case UserSupplementActivity.REQUSET_CODE:
				showToast(getString(R.string.supplement_info_successful), Toast.LENGTH_LONG);
				// initDatas runs 1000 ms later on the handler, while the balance request goes out
				// at once.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initDatas();
					}
				}, 1000);
				requestBalance();
				break;

			case UserProfileActivity.REQUEST_CODE:
			case SettingActivity.REQUEST_CODE:
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateUser();
					}
				}, 1000);
				break;
			case UserEvaluateActivity.RESQUEST_CODE:
				requestBalance();
				 break;
			
			case LangPairListActivity.REQUEST_CODE:
				// A new pair invalidates the old grade: the grade is reset to 0, the cost label
				// cleared and the radio group moved off the grade buttons, and only then is the
				// pair saved and the labels redrawn.
				UserManager.getInstance().getUser().setRequestGrade(0);
				tvCost.setText("");
				langPair = (LangPair) data.getSerializableExtra("lang");
				rgTranslatorType.check(R.id.btnCallTranslator);
				saveLangPari(langPair);
				requestTranslator();
				break;
			case UserRechargeActivity.REQUEST_CODE_RECHARGE:
				requestBalance();
				break;
			case SystemNotificationActivity.REQUEST_CODE:
				// Returning from the notification list rescans for unread notifications to update
				// the dots.
				startCheckNotification();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Refreshes the photo, the name and the dots after the profile or settings screen closes; an
	 * empty photo path keeps the old image.
	 */
	private void updateUser() {
		User user = UserManager.getInstance().getUser();
		String photoPaht = user.getSmall_photo();
		if (!TextUtils.isEmpty(photoPaht)) {
			ivPhoto.setImageURL(photoPaht);
		}
		// userName always contains the joining space, so it is never empty and the label is always
		// set; userName.trim() is what tests for a real name.
		String userName = (user.getFirst_name() == null ? "" : user.getFirst_name()) + " " + (user.getLast_name() == null ? "" : user.getLast_name());
		if (!TextUtils.isEmpty(userName)) {
			tvName.setText(userName);
			if (!TextUtils.isEmpty(photoPaht) && !TextUtils.isEmpty(userName.trim()) && !TextUtils.isEmpty(user.getCountry()) && !TextUtils.isEmpty(user.getFirst_language()) && !TextUtils
					.isEmpty(user.getNative_language()) && !TextUtils.isEmpty(user.getGender())) {
				ivNamePoint.setVisibility(View.GONE);
				if (!isShowPoint){
					ivPoint.setVisibility(View.GONE);
				}
			} else {
				ivNamePoint.setVisibility(View.VISIBLE);
				ivPoint.setVisibility(View.VISIBLE);
			}
		}
	}

	private void parseLang(LangPair langPair) {
	}

	/**
	 * Maps grades 1, 2 and 4 to the trainee, normal and senior buttons; any other value changes
	 * nothing.
	 */
	private void setBtnGrade(int grade) {
		switch (grade) {
		case 1:
			btnTrainee.setChecked(true);
			break;
		case 2:
			btnNormal.setChecked(true);
			break;
		case 4:
			btnSenior.setChecked(true);
			break;
		}

	}

	/**
	 * Shows "USD <im_cost>/min" for the grade, read from index 0, 1 or 2 of the pair's list. If
	 * the list is too short the method returns and the old text stays; grade 4 with two entries,
	 * for example, leaves tvCost unchanged. A grade outside 1, 2 and 4 writes a single space.
	 */
	private void setLangCost(int grade) {
		if (null != langPair) {
			List<LangInfo> list = langPair.getList();
			String cost = " ";
			switch (grade) {
			case 1:
				if (list.isEmpty()){
					return;
				} else {
					cost = "USD " + list.get(0).getIm_cost() + "/min";
				}
				break;
			case 2:
				if (list.size() >= 2) {
					cost = "USD " + list.get(1).getIm_cost() + "/min";
				} else {
					return;
				}
				break;
			case 4:
				if (list.size() >= 3) {
					cost = "USD " + list.get(2).getIm_cost() + "/min";
				} else {
					return;
				}
				break;
			}
			tvCost.setText(cost);
		}
	}

	/**
	 * Turns the user's source and target short names into full names through the language table
	 * and shows them. A name that is empty or not found becomes "" with a prompt. If either side
	 * is empty only the source prompt shows, and the arrow and the target label are hidden.
	 */
	public void requestTranslator() {
		User user = UserManager.getInstance().getUser();
		if (null != user.getSrc_lang() && user.getSrc_lang().length() > 0) {
			Language languageSrc = languageDao.findByShortName(user.getSrc_lang());
			if (null != languageSrc) {
				mSrcShortName = languageSrc.getShortName();
				mSrcFullName = languageSrc.getFullName();
				tvSrcFullName.setText(mSrcFullName);
			} else {
				tvSrcFullName.setText(getString(R.string.label_select_src_lan));
				mSrcShortName = "";
				mSrcFullName = "";
			}
		} else {
			tvSrcFullName.setText(getString(R.string.label_select_src_lan));
			mSrcShortName = "";
			mSrcFullName = "";
		}

		if (null != user.getTar_lang() && user.getTar_lang().length() > 0) {
			Language languageTar = languageDao.findByShortName(user.getTar_lang());
			if (null != languageTar) {
				mTarShortName = languageTar.getShortName();
				mTarFullName = languageTar.getFullName();
				tvTarFullName.setText(mTarFullName);
			} else {
				tvTarFullName.setText(getString(R.string.label_select_tar_lan));
				mTarShortName = "";
				mTarFullName = "";
			}
		} else {
			tvTarFullName.setText(getString(R.string.label_select_tar_lan));
			mTarShortName = "";
			mTarFullName = "";
		}

		if (!"".equals(mSrcShortName) && !"".equals(mTarShortName)) {
			tvSrcFullName.setVisibility(View.VISIBLE);
			ivArrows.setVisibility(View.VISIBLE);
			tvTarFullName.setVisibility(View.VISIBLE);
		} else {
			tvSrcFullName.setText(getString(R.string.label_select_src_lan));
			tvSrcFullName.setVisibility(View.VISIBLE);
			ivArrows.setVisibility(View.GONE);
			tvTarFullName.setVisibility(View.GONE);
		}
	}

	@Override
	public void httpResponse(Response response) {
		// Each reply is matched by its request path. Any exception while parsing or updating is
		// caught and printed, so a malformed reply leaves state and views as they were up to the
		// step that failed.
		try {

			if (response.match("/welcome/loadconfig")) {

				ConfigBaseNew baseinfo = JSON.parseObject(response.getResultStr(), ConfigBaseNew.class);
				// A full config, with configDo present, replaces the stored one and is saved raw;
				// a reply with only client data patches the client part of the config already
				// loaded.
				if (baseinfo.getConfigDo() != null) {
					VEApplication.getInstance().getGlobalConstant().setConfigInfoNew(baseinfo);
					ConfigUtil.getInstance().saveConfigInfo(response.getResultStr());
				} else if (null != baseinfo.getClientDo()) {
					VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().setClient(baseinfo.getClient());
				}

				if (baseinfo.getClientDo() != null) {
					// An optional upgrade goes through newVersionsUpdate with an empty dismiss
					// listener. A forced one, with ismustupgrade 1, is first written into the
					// stored config's client data before newVersionsUpdate runs.
					if (baseinfo.getClientDo() != null && baseinfo.getClientDo().getIsmustupgrade() != 1) {
						if (updateProcessor == null) {
							updateProcessor = new UpdateAPKProcessor(this);
						}
						updateProcessor.setDismissListener(new UpdateAPKProcessor.DialogDismissListener() {
							@Override
							public void onDismiss() {

							}
						});
						updateProcessor.newVersionsUpdate();

					} else if (null != baseinfo.getClientDo() && baseinfo.getClientDo().getIsmustupgrade() == 1) {
						VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getClientDo().setIsmustupgrade(1);
						if (updateProcessor == null) {
							updateProcessor = new UpdateAPKProcessor(this);
						}
						updateProcessor.newVersionsUpdate();
					}
				}

			} else if (response.match("/welcome/server")) {
				ServerList serverList = JSON.parseObject(response.getResultStr(), ServerList.class);
				// The server config is saved and a register.sipserver broadcast sent when register
				// is "1", when no IM domain is stored yet, or when the reply's domain differs from
				// the stored one. Otherwise a non-empty domain is saved without the broadcast.
				if (serverList.getRegister().equals("1") || VEApplication.getInstance().getGlobalConstant().getServerList().getDomain_im() == null || (serverList
						.getDomain_im() != null && !VEApplication.getInstance().getGlobalConstant().getServerList().getDomain_im().equals(serverList.getDomain_im()))) {
					ConfigUtil.getInstance().saveConfigServer(response.getResultStr());
					Log.i("REQUEST_SERVER_LIST", "REQUEST_SERVER_LIST voipHost " + HttpConfig.voipHost());
					Intent intent = new Intent();
					intent.setAction("com.gartevik.ve.yesposervice.register.sipserver");
					sendBroadcast(intent);

				} else if (serverList.getDomain_im() != null && serverList.getDomain_im().length() > 0) {
					ConfigUtil.getInstance().saveConfigServer(response.getResultStr());
					Log.i("REQUEST_SERVER_LIST", "REQUEST_SERVER_LIST voipHost " + HttpConfig.voipHost());
				}
			} else if (response.match("/user/getbalance")) {
				// The balance is stored on the shared user and shown as returned; a reply without
				// account_balance changes nothing.
				JSONObject obj = JSON.parseObject(response.getResultStr());
				if (obj != null && obj.containsKey("account_balance")) {
					String balance = obj.getString("account_balance");
					UserManager.getInstance().getUser().setAccount_balance(balance);
					Spanned result = Html.fromHtml(getString(R.string.me_lable_credit, balance));
					tvCredit.setText(result);
				}
			} else if (response.match("/user/getuserinfo")) {
				// The parsed profile goes to UserManager.updateUser before initDatas redraws the
				// side panel.
				User user = JSON.parseObject(response.getResultStr(), User.class);
				UserManager.updateUser(user);
				initDatas();
			} else if (response.match("/welcome/translatelang")) {
				// Looks for the reply's pair with the same language_1 and language_2 as the
				// current pair and adopts it, so the per-grade costs come from the server. Only
				// the first match is taken, and with no match langPair stays as it is.
				JSONObject result = JSON.parseObject(response.getResultStr());
				if (result.containsKey("list")) {
					String cl = result.getString("list");
					if (cl.length() > 0) {
						List<LangPair> pairs = JSON.parseArray(cl, LangPair.class);
						for (LangPair networkPair : pairs) {
							if (networkPair.getLanguage_1().equals(langPair.getLanguage_1()) && networkPair.getLanguage_2().equals(langPair.getLanguage_2())) {
								langPair = networkPair;
								saveLangPari(networkPair);
								break;
							}
						}

					}
				}
			} else if (response.match("/user/noticelist")) {
				// A non-empty list is stored in the notification table and the dots are shown.
				JSONObject result = JSON.parseObject(response.getResultStr());
				if (result.containsKey("list")) {
					String cl = result.getString("list");
					if (cl.length() > 0) {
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

	/**
	 * Sends ORDERONLINECOUNT to the SIP manager.
	 */
	private void requestPartnersCount() {
		VEApplication app = VEApplication.getInstance();
		app.getSipManager().sendMessage(SipManager.ORDERONLINECOUNT);
	}

	@Override
	public void translatorNumberRspCB(String rsp_msg, int partners_count) {
		Log.e("Sam", "partners_count" + partners_count);
		tvCount.setText(getString(R.string.user_tranlator_online) + ":" + partners_count);
	}

	/**
	 * When the stored last-order state for this user is "1", the evaluation screen opens for the
	 * stored last order.
	 */
	private void initLastEvaluate() {
		DefaultPref defaultPref = DefaultPref.getInstance();
		String lastOrderState = defaultPref.getLastOrderState(user);
		if ("1".equals(lastOrderState)) {
			ChatOrder lastOrder = defaultPref.getLastOrder();
			Intent intent = new Intent(this, UserEvaluateActivity.class);
			intent.putExtra("order", lastOrder);
			startActivity(intent);
		}
	}

	/**
	 * Requests the language-pair list; httpResponse handles the reply under /welcome/translatelang
	 * and refreshes langPair from it.
	 */
	private void initNetworkLangPair() {
		HttpRequest request = HttpManager.translateLang();
		startRequest(request);
	}

	/**
	 * Stores the pair under the user's login id; onCreate reads it back with getLastLangRes.
	 */
	public void saveLangPari(LangPair langPair) {
		DefaultPref.getInstance().setLastLangRes(user.getVe_login_id(), langPair);
		parseLang(langPair);
	}

	// ////////////////// 通知消息/////////////////////////////

	private ImageView ivNotificationPoint;
	private NotificationDAO notificationDao;
	/**
	 * Written by NotificationTask on its background thread when an unread notification exists;
	 * initDatas and updateUser read it to keep the header dot visible even for a complete profile.
	 */
	private boolean isShowPoint = false;

	/**
	 * A pushed system notice shows the dots, raises a system notification and fetches the list,
	 * which httpResponse stores under /user/noticelist.
	 */
	@Override
	public void appSystemNotifyCB(String message, int send_time) {
		showPoint();
		NotificationUtil.getInstance().sendSystemNotification();
		HttpRequest request = HttpManager.getSystemNotification();
		startRequest(request);
	}

	/**
	 * The first time a user enters (flag "0", keyed by system id), a welcome notification is
	 * stored with the current time in seconds and the flag is set to "1". The unread scan then
	 * runs in every case.
	 */
	private void initNotification() {
		notificationDao = new NotificationDAO(getApplicationContext());
		String isFirst = DefaultPref.getInstance().getUserIsFirstEnter(user.getVe_sys_id());
		if ("0".equals(isFirst)) {
			long time = System.currentTimeMillis() / 1000;
			String title = getString(R.string.system_default_notification_title);
			String introduction = getString(R.string.system_default_notification_intro);
			String content = getString(R.string.system_default_notification_content);
			SystemNotification notification = new SystemNotification(user.getVe_sys_id(), title, time + "", content, "0", user.getVe_sys_id(), "", introduction);
			notificationDao.save(notification);
			DefaultPref.getInstance().setUserIsFirst("1", user);
		}
		startCheckNotification();
	}

	private void startCheckNotification() {
		new NotificationTask().execute();
	}

	/**
	 * Shows both the header dot and the notification-row dot.
	 */
	private void showPoint() {
		ivPoint.setVisibility(View.VISIBLE);
		ivNotificationPoint.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the notification-row dot; the header dot stays while any of the seven profile fields
	 * checked here is empty.
	 */
	private void hidePoint() {
		User user = UserManager.getInstance().getUser();
		if (TextUtils.isEmpty(user.getLast_name()) || TextUtils.isEmpty(user.getFirst_name()) || TextUtils.isEmpty(user.getSmall_photo()) || TextUtils.isEmpty(user.getGender()) || TextUtils
				.isEmpty(user.getCountry()) || TextUtils.isEmpty(user.getNative_language()) || TextUtils.isEmpty(user.getFirst_language())) {
			ivPoint.setVisibility(View.VISIBLE);
		} else {
			ivPoint.setVisibility(View.GONE);
		}
		ivNotificationPoint.setVisibility(View.GONE);
	}

	/**
	 * Scans the user's stored notifications off the main thread, counting any with isRead "0" as
	 * unread. mHandler applies the result on the main thread 500 ms later.
	 */
	private class NotificationTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			isShowPoint = false;
			List<SystemNotification> noticications = notificationDao.findAllByUser(user);

			// The loop stops at the first unread entry, so the result only says whether one
			// exists, not how many.
			for (SystemNotification notification : noticications) {
				if ("0".equals(notification.getIsRead())) {
					isShowPoint = true;
					break;
				}
			}
			return isShowPoint;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (result) {
						showPoint();
					} else {
						hidePoint();
					}
				}
			}, 500);
		}
	}

	/**
	 * Handler bound to the given looper that holds the activity only through a weak reference; the
	 * code-0 branch checks that reference before requesting the balance.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<UserMainActivity> mActivityReference;
		public MyHandler(UserMainActivity activity, Looper mainLooper) {
		    super(mainLooper);
		    mActivityReference = new WeakReference<UserMainActivity>(activity);
		}
		public WeakReference<UserMainActivity> getActivityReference() {
		    return mActivityReference;
		}
	};
}
