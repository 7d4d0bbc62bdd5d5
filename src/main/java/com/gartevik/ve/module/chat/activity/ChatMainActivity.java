/*
 * Hosts a chat session screen that stacks a chat fragment, a call fragment and a photo fragment in
 * one container, switching between them with hide, show and add transactions and the fragment back
 * stack. The chat order comes from the launch intent or, failing that, is looked up by the order
 * id the SIP manager holds, and the screen closes itself on resume once that id is null. Callbacks
 * that end a call, announce an incoming call or finish the chat act at once while the activity is
 * active. Otherwise they set a pending flag and bring the activity to the front so onPostResume
 * replays them. A bright-screen wake lock is held while visible, and a proximity lock is held
 * during calls.
 */
package com.gartevik.ve.module.chat.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.common.po.ChatOrderDAO;
import com.gartevik.ve.common.po.MemberSkill;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.util.NotificationUtil;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.core.VoiceCore;
import com.gartevik.ve.module.chat.fragment.CallFragment;
import com.gartevik.ve.module.chat.fragment.ChatFragment;
import com.gartevik.ve.module.chat.fragment.ChatPhotoFragment;
import com.gartevik.ve.module.chat.po.CallManager;
import com.gartevik.ve.module.chat.po.CallUtil;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.chat.po.Member;
import com.gartevik.ve.module.chat.po.NotifyCallInfo;
import com.gartevik.ve.service.ChatService;

import java.util.List;

public class ChatMainActivity extends HttpActivity implements ChatFragment.ChatListener, CallFragment.CallListener,
		ChatPhotoFragment.PhotoListener {
	private static final String TAG = "ChatMainActivity";

	/**
	 * Tag under which the chat fragment is added, so onCreate can find the instance the fragment
	 * manager restores after recreation.
	 */
	private static final String CHAT_FRAGMENT_TAG = "chat_fragment";

	/**
	 * 翻译师基本信息
	 */
	public static final String TRANSLATORINFO = "translatorinfo";
	
	/**
	 * 会员基本信息
	 */
	public static final String MEMBERINFO = "memberinfo";
	
	/**
	 * 订单基本信息
	 */
	public static final String CHATORDERINFO = "chatorderinfo";
	
	/**
	 * 关闭聊天界面的动作
	 */
	public static final String ACTION_CHAT_FINISH = "action_chat_finish";
	
	/**
	 * 界面中显示的Fragment状态，0表示聊天界面，1表示拍照界面。主要用于监听返回按钮时，转回相应的界面
	 */
	private int backState = 0;
	
	private ChatFragment chatFragment;
	
	private CallFragment callFragment;
	
	private ChatPhotoFragment photoFragment;
	
	private FragmentManager manager;
	
	/**
	 * True from onResume until onPause or onStop; the fragment callbacks read it to decide whether
	 * to act now or defer to onPostResume.
	 */
	private boolean isActive;
	
	/**
	 * onCreate reads the order back with getSerializable under the same key.
	 */
	public static Intent getInstance(Context context, ChatOrder chatOrder) {
		Intent intent = new Intent(context, ChatMainActivity.class);
		intent.putExtra(CHATORDERINFO, chatOrder);
		return intent;
	}

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Proximity lock used only while a call screen is up; it is created lazily in wakelocalLock
	 * and dropped in releaselocalLock.
	 */
	private PowerManager.WakeLock localWakeLock = null;
	
	
	private Intent serviceIntent;
	/**
	 * Kept so onDestroy can unbind; it is set to null after unbinding so a later onDestroy path
	 * does not unbind twice.
	 */
	private ServiceConnection connection;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "----onCreate");
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags let the chat show over the keyguard and switch the display on, for example
		// when an incoming call arrives on a locked device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.chat_activity_main);
		hiddenNavigationBar(true);

		// Fills the application-wide DisplayMetrics object with this display's size and density.
		getWindowManager().getDefaultDisplay().getMetrics(VEApplication.getDisplayMetrics());
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE keeps the screen lit briefly after release, and ACQUIRE_CAUSES_WAKEUP
		// turns it on when acquired.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "com.gartevik.ve.ChatMainActivity");
		// Not reference counted, so each acquire in onResume is undone by a single release in
		// onStop or onDestroy.
		wakeLock.setReferenceCounted(false);
		
		manager = getSupportFragmentManager();
		
		
		serviceIntent = new Intent(this,ChatService.class);
		connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d(TAG, "----ChatService onServiceDisconnected");
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d(TAG, "----ChatService onServiceConnected");
			}
		};
		
		// BIND_AUTO_CREATE starts ChatService if needed and keeps it bound to this activity until
		// unbindService in onDestroy.
		bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		
		Bundle bundle = getIntent().getExtras();
		
		// The intent extra wins over the SIP manager's order id; if neither is present, chatOrder
		// and chatFragment stay null and no fragment is added.
		if (bundle != null && bundle.containsKey(CHATORDERINFO)) {
				Log.d(TAG, "----onCreate--CHATORDERINFO");
				chatOrder = (ChatOrder) bundle.getSerializable(CHATORDERINFO);
				Log.d(TAG, "----onCreate--CHATORDERINFO:chatOrder!=null:"+(chatOrder!=null));
				chatFragment = ChatFragment.newInstance(chatOrder);
		}else if(VEApplication.getInstance().getSipManager().getOrderID() != null){
			Log.d(TAG, "----onCreate--VEApplication.getInstance().getSipManager().getOrderID()!=null");
			ChatOrderDAO orderDao = new ChatOrderDAO(this);
			chatOrder = orderDao.findByChatOrderId(UserManager.getInstance().getUser(), VEApplication.getInstance().getSipManager().getOrderID());
			chatFragment = ChatFragment.newInstance(chatOrder);
		}
		// After recreation the manager has already restored the earlier chat fragment, so that
		// instance is reused and the one just built is dropped, which keeps the container from
		// holding two chat fragments.
		ChatFragment restoredChat = savedInstanceState != null
				? (ChatFragment) manager.findFragmentByTag(CHAT_FRAGMENT_TAG) : null;
		if(restoredChat != null){
			chatFragment = restoredChat;
		}else if(chatFragment != null){
			FragmentTransaction transaction = manager.beginTransaction();
    		transaction.add(R.id.body, chatFragment, CHAT_FRAGMENT_TAG);
    		transaction.addToBackStack(null);
     		transaction.commit();
		}
	}
	
	/**
	 * Incoming call info kept so onPostResume can pass it to onIncomminCall when the call arrived
	 * while inactive.
	 */
	private NotifyCallInfo notifyCallInfo ;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "----onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "----onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public View onCreateView(String name, Context context,AttributeSet attrs) {
		
		return super.onCreateView(name, context, attrs);
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "----onRestart");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "----onStart");
		UniversalImageLoadTool.checkImageLoaderConfiguration(ChatMainActivity.this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"onResume");
		// Acquired only when not held; onStop releases it, so it is held only while the screen is
		// visible.
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		
		if(!isActive){
			isActive = true;
		}
		// The chat is now on screen, so the pending message notification is removed.
		NotificationUtil.getInstance().cancelNotification(NotificationUtil.MESSAGE_NOTIFICATION);
		
		// A null order id means there is no running chat session, so the screen closes.
		if(VEApplication.getInstance().getSipManager().getOrderID() == null){
			finishChat();
		}
	}

	/**
	 * Runs after the fragments have resumed, so fragment transactions can be committed here. Each
	 * flag is cleared before its action runs; because isActive is true by now, the callback acts
	 * directly instead of deferring again. The order is end call, then incoming call, then finish.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.i(TAG,"onPostResume");

		if(isActive){
			if(mEndCall){
				mEndCall = false;
				onEndCallBtnClick();
			}

			if(mIncomminCall){
				mIncomminCall = false;
				onIncomminCall(notifyCallInfo);
			}

			if(mFinishChat){
				mFinishChat = false;
				finishChat();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "----onPause");
		// Callbacks arriving from here on are deferred through the pending flags.
		isActive = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "----onStop");
		isActive = false;
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "----onDestroy");
		// Both locks are released and the service unbound before super.onDestroy.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		this.releaselocalLock();
		if(connection != null){
			unbindService(connection);
			connection = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a touch-down is checked. Touching outside the focused text field hides the soft
		// keyboard, and the event is still dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window bounds. Example: a field at left 10, top 100, size 200x50 spans 10 to 210 and 100 to
	 * 150, so a touch at (50,120) keeps the keyboard and (50,160) hides it. Strict comparisons
	 * count a touch on the exact edge as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null token means no focused window, so nothing is hidden.
	 */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, 0);
		}
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// With the chat screen on top and in voice state, touches go to the chat fragment while no
    	// call exists; with a call fragment present, a toast is shown instead.
    	if (backState == 0 && callFragment == null && chatFragment != null && chatFragment.isVocieState()) {
    		chatFragment.onActivityTouchEvent(event);
    	}else if(backState == 0 && callFragment != null && chatFragment.isVocieState()){
    		showToast(getString(R.string.im_is_in_communicating));
    	}
		return super.onTouchEvent(event);
    }
    
	@Override
	public void httpResponse(Response response) {
		
	}

	/**
	 * flag starts true, so back, call, end-call, search and volume keys are consumed and never
	 * reach the default handling. Back is forwarded to the photo fragment only when backState is
	 * 1. Other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Rowan","Key down : " + keyCode);
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (backState == 1 && photoFragment != null) {
				photoFragment.pressBack();
			}
			break;

			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_SEARCH:
				break;

			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			{
				Log.d("Rowan", "onKeyDown: Volume button pressed");
				// Volume keys map to a single step up or down. During a call that step goes to
				// VoiceCore, while ringing it goes to the ring stream, and otherwise it goes to
				// the music stream, each time showing the system volume UI.
				int direction = AudioManager.ADJUST_RAISE;
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					direction = AudioManager.ADJUST_LOWER;
				}
				if (callFragment != null
						&& callFragment.getCallInfo().getCallStatus() == CallManager.CallStatus.CALL_IN_CALL) {
					VoiceCore voiceCore = VoiceCore.getInstance();
					if (voiceCore != null) {
						voiceCore.adjustVolume(direction, 1);
					}
				} else if (callFragment != null
						&& callFragment.getCallInfo().getCallStatus() == CallManager.CallStatus.CALL_INCOMING_CALL) {
					AudioManager audioMa = (AudioManager) this
							.getSystemService(Context.AUDIO_SERVICE);

					if (direction == AudioManager.ADJUST_RAISE) {
						audioMa.adjustStreamVolume(AudioManager.STREAM_RING,
								AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_SHOW_UI);
					} else {
						audioMa.adjustStreamVolume(AudioManager.STREAM_RING,
								AudioManager.ADJUST_LOWER,
								AudioManager.FLAG_SHOW_UI);
					}
				} else {
					AudioManager audioMa = (AudioManager) this
							.getSystemService(Context.AUDIO_SERVICE);

					if (direction == AudioManager.ADJUST_RAISE) {
						audioMa.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
									AudioManager.ADJUST_RAISE,
									AudioManager.FLAG_SHOW_UI);
					} else {
						audioMa.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
									AudioManager.ADJUST_LOWER,
									AudioManager.FLAG_SHOW_UI);
					}
				}
			}
				break;
			default :
				flag = super.onKeyDown(keyCode, event);
				break;
		}
		return flag;
	}
	
	/**
	 * Up events for the keys consumed in onKeyDown, except back, are also consumed; all others go
	 * to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("Rowan","Key up : " + keyCode);
		boolean flag = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_SEARCH:
				break;
			default :
				flag = super.onKeyUp(keyCode, event);
				break;
		}
		return  flag;
	}
	
	/**
	 * Both cases go through voiceCall, which decides whether to create the call fragment or show
	 * the existing one.
	 */
	@Override
	public void onCallBtnClick(Member translator) {
		if (callFragment == null) {
			this.voiceCall(translator);
		}else{
			this.voiceCall(translator);
		}
	}

	@Override
	public void onPhotoBtnClick(List<ChatMessage> photoMessages) {
		startPhoto(photoMessages);
	}
	
	/**
	 * Does nothing without a chat fragment. It raises backState, hides the chat, stops its timeout
	 * monitor and then either adds a new call fragment with a back-stack entry or re-shows the
	 * existing one. It finishes by acquiring the proximity lock.
	 */
	public void voiceCall(Member translator) {
		if(!isFinishing()){
			if (chatFragment != null) {
				backState++;
				FragmentTransaction transaction = manager.beginTransaction();
				// The hide is committed in its own transaction before the call fragment is added
				// or shown.
				transaction.hide(chatFragment).commit();
				chatFragment.stopMonitorTimeout();
				if (callFragment == null) {
					callFragment = CallFragment
							.newInstance(CallUtil.initCallInfo(translator, chatOrder));
					transaction = manager.beginTransaction();
					transaction.add(R.id.body, callFragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.addToBackStack(null);
					transaction.commit();
				} else {
					FragmentTransaction transaction2 = manager
							.beginTransaction();
					transaction2.show(callFragment);
					transaction2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction2.commit();
				}
				wakelocalLock();
			}
		}else{
			Log.d(TAG, "----voiceCall---isFinishing");
		}
	}
	
	/**
	 * Reads the call cost from the translator's first skill, so the skill list must not be empty
	 * or get(0) throws. An empty cost starts the call without asking. A cost of "2.5" shows the
	 * cost text followed by a new line and "USD2.5/min".
	 */
	private void showCallConfirmDialog(final Member translator) {
		final VEDialog dialog = new VEDialog(ChatMainActivity.this,R.style.common_dialog);
		List<MemberSkill> list = translator.getSkill(); 
		String call_cost = list.get(0).getCall_cost();
		
		if (TextUtils.isEmpty(call_cost)) {
			voiceCall(translator);
		} else {
			dialog.setMessage(getString(R.string.im_translate_cost) + "\nUSD" + call_cost + "/min");
			dialog.setCancelBtnTitle(getString(R.string.common_dialog_cancel));
			dialog.setDoneBtnTitle(getString(R.string.common_dialog_confirm));
			dialog.setCancelOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			dialog.setDoneOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirm starts the call, then dismisses the dialog.
					voiceCall(translator);
					dialog.cancel();
				}
			});

			dialog.show();
		}
		
	}
	
	
	
	/**
	 * The proximity lock turns the screen off when the device is held to the ear. It is created
	 * once, is not reference counted, and is acquired only when not already held.
	 */
	public void wakelocalLock(){
		if (localWakeLock == null) {
			localWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "com.gartevik.ve.ChatMainActivity");
			localWakeLock.setReferenceCounted(false);
		}
		
		if (localWakeLock != null && !localWakeLock.isHeld()) {
			localWakeLock.acquire();
		}
	}
	
	/**
	 * The lock is dropped only when it was held, so the next wakelocalLock builds a fresh one.
	 */
	public void releaselocalLock(){
		if (localWakeLock != null && localWakeLock.isHeld()) {
			localWakeLock.release();
			localWakeLock = null;
		}
	}

	/**
	 * Raises backState to mark the photo screen, which onKeyDown checks to route back presses.
	 * Each call creates a new photo fragment and a back-stack entry for it.
	 */
	public void startPhoto(List<ChatMessage> photoMessages) {
		if(!isFinishing()){
			if (chatFragment != null) {
				backState++;
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.hide(chatFragment).commit();
				photoFragment = ChatPhotoFragment.newInstance(photoMessages);
				transaction = manager.beginTransaction();
				transaction.add(R.id.body, photoFragment);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}else{
			Log.d(TAG, "----startPhoto---isFinishing");
		}
	}

	/**
	 * Brings a hidden call back over the chat without adding a back-stack entry, raising backState
	 * again.
	 */
	@Override
	public void onTopCallTitleClick() {
		if(!isFinishing()){
			if (callFragment != null) {
				backState++;
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.hide(chatFragment).commit();
				transaction = manager.beginTransaction();
				transaction.show(callFragment);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();
			}
		}else{
			Log.d(TAG, "----onTopCallTitleClick---isFinishing");
		}
	}

	@Override
	public void onCallTimeChange(String callTime) {
		if(chatFragment != null && !chatFragment.isDetached() && !isFinishing()){
			chatFragment.changeCallTimeTitle(callTime);
		}
	}

	@Override
	public void onHideCallBtnClick() {
		this.highCall();
	}

	/**
	 * While active, the photo screen is closed before the call, so the two popBackStack calls
	 * remove the photo entry and then the call entry. While inactive, the flag is set and the
	 * activity is reordered to the front, where onPostResume repeats this call.
	 */
	@Override
	public void onEndCallBtnClick() {
		if(isActive){
			this.endPhotoFragment();
			this.endCall();
		}else{
			mEndCall  = true;
			if(ContextUtil.isRunOnBack()){
				ContextUtil.backToFront(this);
				Intent intent = new Intent(this,ChatMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
			}else{
				Intent intent = new Intent(this,ChatMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
			}
		}
		
	}

	@Override
	public void onIncomminCall(NotifyCallInfo info) {
		this.notifyCallInfo = info;
		if(isActive){
			this.endPhotoFragment();
			this.inComingCall(notifyCallInfo);
		}else{
			mIncomminCall = true;
			if(ContextUtil.isRunOnBack()){
				ContextUtil.backToFront(this);
				Intent intent = new Intent(this,ChatMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
			}else{
				Intent intent = new Intent(this,ChatMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
			}
		}
		
	}

	@Override
	public void onFinishChat() {
		if(isActive){
			this.finishChat();
		}else{
			mFinishChat = true;
			if(ContextUtil.isRunOnBack()){
				ContextUtil.backToFront(this);
				Intent intent = new Intent(this,ChatMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
			}else{
				Intent intent = new Intent(this,ChatMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
			}
			
		}
		
		
	}

	
	/**
	 * Pending actions set while inactive; onPostResume clears and runs each one once.
	 */
	private boolean mEndCall = false;
	private boolean mIncomminCall = false;
	private boolean mFinishChat = false;
	
	/**
	 * Pops the call fragment's back-stack entry when a call exists, then always calls finish, even
	 * if the activity is already finishing.
	 */
	public  void finishChat(){
		if(!isFinishing()){
			if (callFragment != null) {
				manager.popBackStack();
				callFragment = null;
			}
		}else{
			Log.d(TAG, "----onFinishChat---isFinishing");
		}
		finish();
	}

	@Override
	public void onScrawPhoto(String path) {
		chatFragment.sendPhoto(path);
		endPhotoFragment();
	}

	@Override
	public void onFinishChatPhoto() {
		endPhotoFragment();
	}


	
	
	/**
	 * Hides the call without ending it and shows the chat with its top call title, through which
	 * onTopCallTitleClick can return. backState drops by one and is clamped at 0, so 1 becomes 0.
	 */
	public void highCall(){
		if(!isFinishing()){
			if (callFragment != null) {
				if (callFragment != null) {
					backState--;
					if (backState < 0) {
						backState = 0;
					}
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.hide(callFragment).commit();
					transaction = manager.beginTransaction();
					transaction.show(chatFragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.commit();
					chatFragment.showTopCallTitle(true);
				}
			}
		}else{
			Log.d(TAG, "----onHideCallBtnClick---isFinishing");
		}
		
	}
	
	/**
	 * Acts only on an attached call fragment. It shows the chat, pops the call entry, hides the
	 * call title, restarts the chat's timeout monitor and count, and releases the proximity lock.
	 * A call already hidden by highCall leaves backState at 0 because of the clamp.
	 */
	public void endCall(){
		if(!isFinishing()){
			if (callFragment != null && !callFragment.isDetached()) {
				backState--;
				if (backState < 0) {
					backState = 0;
				}
				
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.show(chatFragment).commit();
				manager.popBackStack();
				chatFragment.showTopCallTitle(false);
				chatFragment.startMonitorTimeout();
				chatFragment.countTimeout();
				callFragment = null;
				releaselocalLock();
			}
		}else{
			Log.d(TAG, "----onEndCallBtnClick---isFinishing");
		}
		
	}
	
	/**
	 * Same as voiceCall, but the call info is built from the incoming notification, and the
	 * activity is then reordered to the front so the call is seen.
	 */
	public void inComingCall(NotifyCallInfo info){
		if(!isFinishing()){
			if (chatFragment != null) {
				backState++;
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.hide(chatFragment).commit();
				chatFragment.stopMonitorTimeout();
				if (callFragment == null) {
					callFragment = CallFragment.newInstance(CallUtil.initInCommingCallInfo(info, chatOrder));
					transaction = manager.beginTransaction();
					transaction.add(R.id.body, callFragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.addToBackStack(null);
					transaction.commit();
				} else {
					FragmentTransaction transaction2 = manager
							.beginTransaction();
					transaction2.show(callFragment);
					transaction2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction2.commit();
				}
				wakelocalLock();
				Intent intent = new Intent(this,ChatMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
			}
		}else{
			Log.d(TAG, "----onIncomminCall---isFinishing");
		}
	}
	
	/**
	 * Pops the top back-stack entry, which is the photo fragment when this runs; backState drops
	 * by one with no clamp.
	 */
	public void endPhotoFragment() {
		if(!isFinishing()){
			if (photoFragment != null && !photoFragment.isDetached()) {
				backState--;
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.show(chatFragment).commit();
				manager.popBackStack();
				photoFragment = null;
			}
		}else{
			Log.d(TAG, "----endPhotoFragment---isFinishing");
		}
	}
	
	public void refreshPhoto() {
		if (chatFragment != null) {
			chatFragment.refreshPhoto();
		}
	}

	/**
	 * Marks on the chat fragment that the call was rejected.
	 */
	@Override
	public void onRejectCallBtnClick() {
		if(chatFragment != null){
			chatFragment.setHasRejectCall(true);
		}
 	}

	/**
	 * Marks on the chat fragment that the call was hung up.
	 */
	@Override
	public void onhangupCallBtnClick() {
		if(chatFragment != null){
			chatFragment.setHasHangupCall(true);
		}
	}

	@Override
	public void onHangupCall() {
		if(callFragment != null){
			callFragment.hangupCall();
		}
	}

	/**
	 * SIP is uninitialised before the call screen closes.
	 */
	@Override
	public void onEndCall() {
		if(callFragment != null){
			callFragment.uninitSip();
			callFragment.closeScreen();
		}
		
	}

	@Override
	public void onDeletePhoto(ChatMessage message) {
		if(chatFragment != null){
			chatFragment.deletePhoto(message);
		}
	}
	
	/**
	 * Set in onCreate and used to build call info; it stays null when neither the intent nor the
	 * SIP manager supplied an order.
	 */
	private ChatOrder chatOrder;
}
