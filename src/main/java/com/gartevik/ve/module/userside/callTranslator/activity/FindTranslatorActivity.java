/*
 * Runs the waiting screen for a translation order. On creation it asks the shared SipManager for
 * an order and starts a one-second tick on a main-looper handler. orderCreateCB stores the order
 * id, picks the prompt interval and starts status polling every 5 s. A match, pushed through
 * orderIsCompetedCB or found by polling, stops both loops, shows the translator and opens the chat
 * screen a second later. Cancelling, timing out or a closed order ends in close(), which drops
 * every pending handler message before finishing. The SipManager order id is the shared state that
 * polling and closeOrder check.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartevik.common.util.Log;
import com.gartevik.ve.SipManager;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.BaseActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.MemberSkill;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.NetworkUtil;
import com.gartevik.ve.common.view.NavigationView;
import com.gartevik.ve.common.view.RDImageView;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.chat.activity.ChatMainActivity;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.chat.po.Member;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.frakbot.jumpingbeans.JumpingBeans;

public class FindTranslatorActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = FindTranslatorActivity.class.getName();

	/**
	 * Incremented only by the wait button. countDown offers the dialog again while this is 0 or 1,
	 * and cancels the order once it reaches 2, so the user can extend the wait at most twice.
	 */
	private int count = 0;
	// 选择继续等待的次数

	private int waitTimes = 0;
	// 等待次数
	private int interval = 10;

	private ProgressBar progressBar;

	private NavigationView naviBar;

	private LinearLayout llfindInfo;
	private LinearLayout lltranslatorInfo;
	private RDImageView ivPhoto;
	private TextView tv_conn_succeed;
	private TextView tv_connecting;

	/**
	 * Set on the first closeOrder that sends a close request, so the 5 s forced close is scheduled
	 * only once however often closeOrder repeats.
	 */
	private boolean timeoutSend;

	/**
	 * what-codes handled by mHandler: the countdown tick, the switch to chat, a repeated close
	 * request, the forced close and status polling.
	 */
	private static final int ROCKON_BY_TIME = 0;
	private static final int SWIT_CHAT = 1;
	private static final int CLOSE_ORDEER = 2;
	private static final int TIMEOUT_CLOSE = 3;
	private static final int ORDER_STATE = 4;

	private int partnersNumber;
	private int notifiNumber;

	private VEDialog dialog;
	private VEDialog waitDialog;

	private MyHandler mHandler;

	private ChatOrder chatOrder;

	private boolean isAnimActive;

	private int requestTranslatorType;
	/**
	 * The user's language pair, copied in initData and used as the translator's only skill entry
	 * when a match is built.
	 */
	private String mSrcShortName;
	private String mTarShortName;
	/**
	 * Built in competed; the /user/getotherpartnerinfo response replaces its skill list.
	 */
	private Member translator;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock = null;

	public static Intent getIntent(Context mContext) {
		Intent it = new Intent(mContext, FindTranslatorActivity.class);
		return it;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the screen show over the lock screen, turn the display on and stay on, so a match
		// arriving while the device is locked is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.userside_activity_calltranslator_find_translator);
		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Bright-screen lock that also wakes the device when acquired; onResume acquires it,
		// onStop and onDestroy release it.
		wakeLock = this.powerManager.newWakeLock(
				 PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
		         PowerManager.ACQUIRE_CAUSES_WAKEUP | 
		         PowerManager.ON_AFTER_RELEASE, 
		         "com.gartevik.ve.FindTranslatorActivity");
		// Not reference counted, so one release in onStop or onDestroy undoes any number of
		// acquires from onResume.
		wakeLock.setReferenceCounted(false);
		initViews();
		initDialog();
		initData();
		VEApplication.getInstance().sendCloseSideBroadcast();
	}

	private void initViews() {
		setTitle(getString(R.string.Info));
		hiddenNavigationBar(true);
		
		naviBar = (NavigationView) findViewById(R.id.navBar);
		naviBar.setBackgroundColor(getResources().getColor(R.color.transparent));
		naviBar.getImgBtnBack().setImageResource(R.drawable.back_white_icon);
		naviBar.getImgBtnBack().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCloseConfirmDialog();
			}
		});
		naviBar.getImgBtnMenu().setVisibility(View.GONE);

		llfindInfo = (LinearLayout) findViewById(R.id.llfindInfo);
		lltranslatorInfo = (LinearLayout) findViewById(R.id.lltranslatorInfo);

		ivPhoto = (RDImageView) findViewById(R.id.ivPhoto);

		tv_conn_succeed = (TextView) findViewById(R.id.tv_conn_succeed);
		tv_connecting = (TextView) findViewById(R.id.tv_connecting);
		// Waves every character of the connecting text in a one-second loop.
		JumpingBeans.with(tv_connecting).makeTextJump(0,tv_connecting.getText().toString().length()).setIsWave(true).setLoopDuration(1000).build();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initDialog() {
		dialog = new VEDialog(this);
		dialog.setCancelable(false);
		dialog.setDoneBtnTitle(getString(R.string.common_dialog_confirm));
		dialog.hideView();
		dialog.setDoneOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		waitDialog = new VEDialog(this);
		waitDialog.setCancelable(false);
		waitDialog
				.setMessage(getString(R.string.find_translator_choose_finish_or_wait));
		waitDialog.setDoneBtnTitle(getString(R.string.find_translator_waiting));
		waitDialog.setCancelBtnTitle(getString(R.string.find_translator_finish));
		waitDialog.setDoneOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing to wait restarts the tick count, so the next prompt comes a full
				// interval later.
				count++;
				waitTimes = 0;
				waitDialog.dismiss();
			}
		});
		waitDialog.setCancelOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing to finish cancels the order through the same path as the back-button
				// confirmation.
				closeOrder();
				waitDialog.dismiss();
			}
		});

	}

	private void initData() {
		mHandler = new MyHandler(FindTranslatorActivity.this, getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// Each step runs on the main looper, so countdown, polling, close and the chat
				// switch never run at the same time as one another.
				switch (msg.what) {
				case ROCKON_BY_TIME:
					countDown();
					break;
				case SWIT_CHAT:
					switchtoChat(FindTranslatorActivity.this.chatOrder);
					break;

				case CLOSE_ORDEER:
					closeOrder();
					break;

				case TIMEOUT_CLOSE:
					close();
					break;
				case ORDER_STATE:
					order_state();
					break;
				}
				super.handleMessage(msg);
			}

		};

		VEApplication app = VEApplication.getInstance();
		User user = UserManager.getInstance().getUser();
		// The tick starts right after this request, before any order id exists, so interval is
		// still its default of 10 until orderCreateCB arrives.
		app.getSipManager().sendMessage(SipManager.ORDERREQUEST);

		this.requestTranslatorType = user.getRequestGrade();
		this.mSrcShortName = user.getSrc_lang();
		this.mTarShortName = user.getTar_lang();

		mHandler.sendEmptyMessage(ROCKON_BY_TIME);
	}

	/**
	 * 跳转到聊天界面
	 */
	private void switchtoChat(ChatOrder order) {
		// A null order does nothing and leaves this screen open.
		if (order != null) {
			Intent intent = ChatMainActivity.getInstance(this, order);
			startActivity(intent);
			// Closing here removes the pending handler messages, so no countdown or close step
			// fires after the chat screen has started.
			close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not leave directly; it asks whether to cancel the request.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showCloseConfirmDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void httpResponse(Response response) {
		if (response.match("/partner/getpartnerinfo")) {
			// Reruns initData, which builds a new handler, sends a fresh order request and
			// restarts the tick.
			initData();
		}
		if (response.match("/user/getotherpartnerinfo")) {
			Member temp = JSON.parseObject(response.getResultStr(), Member.class);
			// Replaces the single language-pair skill set in competed with the skills returned by
			// the server.
			translator.setSkill(temp.getSkill());
		}
	}

	@Override
	public void onClick(View v) {

	}
	
	private void showCloseConfirmDialog() {
		// Built fresh each time; "yes" dismisses it and cancels the order, "no" only dismisses it.
		final VEDialog dialog = new VEDialog(this, R.style.common_dialog);
		dialog.setMessage(getString(R.string.user_cancel_translate_request));
		dialog.setCancelBtnTitle(getString(R.string.common_no));
		dialog.setDoneBtnTitle(getString(R.string.common_yes));
		dialog.setCancelOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setDoneOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				closeOrder();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The isHeld check keeps a resume from acquiring a lock that is already held.
		if(this.wakeLock!= null && !this.wakeLock.isHeld()){
			this.wakeLock.acquire();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(this.wakeLock!= null && this.wakeLock.isHeld()){
			this.wakeLock.release();
		}
	}

	@Override
	protected void onDestroy() {
		// The lock is also dropped here because onStop is not the only way out; the field is set
		// to null only after a release.
		if(this.wakeLock!= null && this.wakeLock.isHeld()){
			this.wakeLock.release();
			this.wakeLock = null;
		}
		if (waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		// Drops pending ticks, polls and delayed closes so none of them runs against the destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void orderCreateCB(int rspCode, int partnersCount, String rspMsg,String order_id) {
		Log.e(TAG, "orderCreateCB rspCode:" + rspCode + "  partnersCount:" + partnersCount + "  rspMsg:" + rspMsg + "  order_id:" + order_id);
		// Any non-zero code finishes the screen without a cancel request.
		if (rspCode == 0) {
			VEApplication.getInstance().getSipManager().setOrderID(order_id);
			if (partnersCount == 0) {
				interval = 10;
			} else {
				interval = 20;
			}
			// A second immediate tick; countDown clears pending ticks first, so only one tick
			// chain remains.
			mHandler.sendEmptyMessage(ROCKON_BY_TIME);
			// Polling starts only after the order id is stored, since order_state stops when the
			// id is null.
			mHandler.sendEmptyMessageDelayed(ORDER_STATE, 5000);
		} else {
			close();
		}
	}

	@Override
	public void orderIsCompetedCB(String orderID, String mbName, String mbImage,
			String sessionID, String userId, String mbVeSysID) {
		Log.e(TAG, "orderIsCompetedCB orderID:" + orderID + "  mbName:" + mbName
				+ " mbImage " + mbImage + " sessionID:" + sessionID + "  userId:" + userId + "  mbVeSysID:" + mbVeSysID);
		competed(orderID, mbName, mbImage, sessionID, userId, mbVeSysID);
	}

	public void competed(String orderID, String mbName, String mbImage,
			String sessionID, String userId, String mbVeSysID) {
		// Stops the countdown and polling so neither can prompt or cancel once a translator is
		// found.
		mHandler.removeMessages(ROCKON_BY_TIME);
		mHandler.removeMessages(ORDER_STATE);
		
		User user = UserManager.getInstance().getUser();
		String caller_id = userId;
		// Stores both the current and the last order and session ids.
		VEApplication.getInstance().getSipManager().setOrderID(orderID);
		VEApplication.getInstance().getSipManager().setSessionID(sessionID);
		VEApplication.getInstance().getSipManager().setLastOrderID(orderID);
		VEApplication.getInstance().getSipManager().setLastSessionID(sessionID);
		// An empty name falls back to the anonymity string; the same image serves as both small
		// and large photo.
		String display_name = TextUtils.isEmpty(mbName) ? getString(R.string.anonymity) : mbName;
		String small_photo = mbImage;
		String large_photo = mbImage;
		
		// 保存对方信息
		translator = new Member();
		translator.setIs_partner("1");
		translator.setCaller_id(caller_id);
		translator.setDisplay_name(display_name);
		translator.setSmall_photo(small_photo);
		translator.setLarge_photo(large_photo);
		translator.setVe_sys_id(mbVeSysID);
		// One skill entry built from the user's own language pair.
		List<MemberSkill> list = new ArrayList<MemberSkill>();
		MemberSkill skill = new MemberSkill();
		skill.setLanguage_1(mSrcShortName);
		skill.setLanguage_2(mTarShortName);
		list.add(skill);
		translator.setSkill(list);
		
		chatOrder = new ChatOrder();
		chatOrder.setOrderID(orderID);
		chatOrder.setSessionID(sessionID);
		chatOrder.setTranslatorName(display_name);
		chatOrder.setTranslatorPhoto(small_photo);
		chatOrder.setTranslatorCallId(caller_id);
		chatOrder.setTranslator(translator);
		chatOrder.setStartTime(System.currentTimeMillis());
		chatOrder.setUser(user);
		chatOrder.setSide(1);
		chatOrder.setOrderGrade(user.getRequestGrade());

		// A wait prompt still on screen is dismissed, since the question no longer applies.
		if (waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		progressBar.setVisibility(View.GONE);
		llfindInfo.setVisibility(View.GONE);
		tv_conn_succeed.setText(getString(R.string.user_connection_tranlator_succeed, display_name));
		lltranslatorInfo.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(mbImage)) {
			ivPhoto.setImageURL(mbImage);
		} else {
			ivPhoto.setImageResource(R.drawable.default_load_icon);
		}
		// The translator's info stays visible for one second before the chat opens; closeOrder
		// removes this message if the user cancels within that second.
		mHandler.sendEmptyMessageDelayed(SWIT_CHAT, 1000);
	}

	@Override
	public void orderStatusRspCB(int status, String partner_id,
			String partner_ve_sys_id, String partner_name,
			int partner_device_type, String partner_device_id,
			String session_id, String partner_image, String msg, int rspCode) {
		Log.i(TAG, "orderStatusRspCB:" + status + " " + partner_id + " " + partner_ve_sys_id + " " + partner_name
					+ " " + partner_device_type + " " + partner_device_id + " " + session_id + " " + partner_image + " " + msg + " " + rspCode);
		// Failed status replies are ignored; polling continues.
		if (rspCode != 0) {
			return;
		}

		switch (status) {
		case 2:// 成功
			// A match counts only while an order id is still held; otherwise the ids are cleared
			// and the screen closes.
			if (VEApplication.getInstance().getSipManager().getOrderID() != null) {
				competed(VEApplication.getInstance().getSipManager().getOrderID(),
						partner_name, partner_image, session_id, partner_id, partner_ve_sys_id);
			} else {
				VEApplication.getInstance().getSipManager().setOrderID(null);
				VEApplication.getInstance().getSipManager().setSessionID(null);
				mHandler.removeMessages(CLOSE_ORDEER);
				mHandler.removeMessages(ORDER_STATE);
				close();
			}
			break;
		case 3:// 翻译官已关闭
			// Status 3 clears the ids and closes the screen.
			VEApplication.getInstance().getSipManager().setOrderID(null);
			VEApplication.getInstance().getSipManager().setSessionID(null);
			mHandler.removeMessages(CLOSE_ORDEER);
			mHandler.removeMessages(ORDER_STATE);
			close();
			break;
		default:
			break;

		}
	}
	
	private void getTranslatorInfo(String mbVeSysID) {
		startRequest(HttpManager.getOtherPartnerInfo(mbVeSysID));
	}

	protected void countDown() {
		waitTimes++;
		// Clears any other pending tick first, so extra immediate ticks never double the rate;
		// each one still adds 1 to waitTimes.
		mHandler.removeMessages(ROCKON_BY_TIME);
		// With interval 10: at tick 10 with count 0 the dialog shows. Pressing wait makes count 1
		// and restarts at 0, and tick 10 prompts again. After a second wait, count 2 makes the
		// next tick 10 cancel. If the dialog is ignored, tick 30 cancels.
		if (waitTimes == interval) {
			// 选择继续等待
			if (count == 0 || count == 1) {
				showWaitDialog();
			} else {
				// 询问超过两次
				showToast(getString(R.string.all_translatro_is_busy));
				closeOrder();
			}
		}

		// Reached only when the user leaves the dialog unanswered for 20 more ticks.
		if (waitTimes == interval + 20) {
			showToast(getString(R.string.all_translatro_is_busy), 1);
			closeOrder();
		}

		// The tick reschedules itself every second until competed, closeOrder or close removes it.
		mHandler.sendEmptyMessageDelayed(ROCKON_BY_TIME, 1000);

	}

	private void showWaitDialog() {
		// The check keeps a second show call from being made while the dialog is already up.
		if (!waitDialog.isShowing()) {
			waitDialog.show();
		}
	}

	protected void order_state() {

		// Polling continues every 5 s while an order id is held, but sends a status request only
		// when the network and SIP connection are up; a null id ends polling.
		if (VEApplication.getInstance().getSipManager().getOrderID() != null) {
			if (NetworkUtil.isNetWorkOK(this) && VEApplication.getInstance().getSipManager().isOnline()) {
				Message mes = Message.obtain(VEApplication.getInstance().getSipManager().getSipHandler());
				mes.what = SipManager.ORDERSTATUS;
				mes.obj = VEApplication.getInstance().getSipManager().getOrderID();
				mes.sendToTarget();
			}
			mHandler.sendEmptyMessageDelayed(ORDER_STATE, 5000);
		} else {
			mHandler.removeMessages(ORDER_STATE);
		}
	}

	@Override
	public void orderCloseRspCB(String OrderId, int rspCode, String rspMsg) {
		Log.i(TAG, "orderCloseRspCB OrderId:" + OrderId + "  rspCode:" + rspCode + "  rspMsg:" + rspMsg);
		VEApplication.getInstance().getSipManager().setOrderID(null);
		VEApplication.getInstance().getSipManager().setSessionID(null);
		mHandler.removeMessages(CLOSE_ORDEER);
		mHandler.removeMessages(ORDER_STATE);
		close();
	}

	@Override
	public void orderClosedCB(String order_id, String reason) {
		Log.i(TAG, "orderClosedCB:" + order_id + " " + reason);
		// Only a close for the current order ends this screen; other order ids are ignored.
		if (VEApplication.getInstance().getSipManager().getOrderID() != null
				&& VEApplication.getInstance().getSipManager().getOrderID()
						.equals(order_id)) {
			VEApplication.getInstance().getSipManager().setOrderID(null);
			VEApplication.getInstance().getSipManager().setSessionID(null);
			mHandler.removeMessages(CLOSE_ORDEER);
			mHandler.removeMessages(ORDER_STATE);
			close();
		}

	}

	/**
	 * 取消找翻译官
	 */
	public void closeOrder() {
		// The countdown stops first so it cannot prompt or cancel again while the close is
		// pending.
		mHandler.removeMessages(ROCKON_BY_TIME);

		if (VEApplication.getInstance().getSipManager().getOrderID() != null) {
			// When checkNetwork reports false, the screen finishes at once without sending a close
			// request.
			if (!VEApplication.getInstance().getSipManager().checkNetwork()) {
				close();
			} else {
				Message message = Message.obtain(VEApplication.getInstance().getSipManager().getSipHandler());
				message.what = SipManager.CLOSEORDERREQUEST;
				message.obj = VEApplication.getInstance().getSipManager().getOrderID();
				message.sendToTarget();

				mHandler.removeMessages(SWIT_CHAT);
				// Repeats closeOrder every 1.5 s, resending the close request until
				// orderCloseRspCB or orderClosedCB clears the order id.
				mHandler.sendEmptyMessageDelayed(CLOSE_ORDEER, 1500);
				// The first cancel also schedules a forced close after 5 s, so the screen ends
				// even if no close reply arrives.
				if (!timeoutSend) {
					mHandler.sendEmptyMessageDelayed(TIMEOUT_CLOSE, 5000);
					showProgressBar();
					timeoutSend = true;
				}
			}
		} else {
			close();
		}

	}

	public void close() {
		// Every pending message is dropped before finishing, so no delayed step runs after the
		// screen ends.
		mHandler.removeCallbacksAndMessages(null);
		finish();
	}

	private static class MyHandler extends Handler {
		/**
		 * Holds the activity only weakly; the subclass in initData does the dispatching.
		 */
		private final WeakReference<FindTranslatorActivity> mActivityReference;

		public MyHandler(FindTranslatorActivity activity, Looper looper) {
			super(looper);
			this.mActivityReference = new WeakReference<FindTranslatorActivity>(activity);
		}

		public WeakReference<FindTranslatorActivity> getActivityReference() {
			return mActivityReference;
		}

	}
}
