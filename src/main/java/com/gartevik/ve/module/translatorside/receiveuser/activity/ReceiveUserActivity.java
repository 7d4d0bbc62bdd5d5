/*
 * Shows an incoming translation order to a translator on a woken, unlocked screen and lets them
 * grab or ignore it, with the outcome driven through SipManager. onCreate fills the views from the
 * Order extra, starts a one-second countdown and a five-second order-status poll on a main-looper
 * handler, and vibrates and optionally plays a sound. Grabbing posts a compete request to the SIP
 * handler, and SIP callbacks then end either in completed(), which builds a ChatOrder and switches
 * to chat, or in close(). SipManager's current order ID is the shared state: initData sets it,
 * most exits clear it, and polling continues only while it is non-null.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.common.util.Log;
import com.gartevik.ve.SipManager;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.BaseActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.NetworkUtil;
import com.gartevik.ve.common.util.NotificationUtil;
import com.gartevik.ve.common.view.NavigationView;
import com.gartevik.ve.common.view.RDImageView;
import com.gartevik.ve.common.view.dialog.YPToast;
import com.gartevik.ve.module.chat.activity.ChatMainActivity;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.chat.po.Member;
import com.gartevik.ve.module.chat.po.Order;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class ReceiveUserActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ReceiveUserActivity.class.getName();

    /**
     * Intent extra key under which getIntent stores the Order and initData reads it back.
     */
    public static final String ORDER	    = "order";

    // handler message types
    private static final int ROCKON_BY_TIME	    	= 0;
    private static final int SWIT_CHAT  	    	= 1;
    private static final int CLOSE_ORDEER	    	= 2;
    private static final int TIMEOUT_CLOSE	    	= 3;
    private static final int ORDER_STATE	    	= 4;


    private RelativeLayout rlRoot;
    private RelativeLayout llUserInfo;
    private RDImageView ivUserPhoto;
    private TextView tvUserName;
    private TextView tvType;
    private LanguageDAO languageDAO;
    private LinearLayout llt_native;     
    private TextView tvNatLang; 		   
    private ImageView iv_gender;               
    private LinearLayout llt_country;          
    private TextView tv_country;               
    private TextView tv_lan_src;               
    private TextView tv_lan_tar;               
    private TextView tv_grade;                 
    /**
     * Number of countdown ticks so far; countDown closes the order when it reaches 30, which at
     * one tick per second is about 30 seconds.
     */
    private int					        				waitTimes				   	= 0;
    private Member                                      member;
    private ChatOrder                                   chatOrder;

    private Button btnGrab;
    private TextView tvIgnore;

    private Order order;
    private NavigationView naviBar;

    private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock 				= null;

    // grab success or fail
    private boolean                  		        		succeed;
    //orderTimeout
    private boolean                  		        		timeoutSend;
    private Vibrator vib;
    /**
     * Read from preferences in initData, so initData must run before initMediaPlay for the sound
     * setting to take effect.
     */
    private boolean                  		        		isVoice =false;
    private MediaPlayer mediaPlayer;
    private int closeOrderTime=30*1000;
    private TextView tvSecLang;
	private LinearLayout llt_second;
	/**
	 * Created in initHandler; onCreate, the click handlers and every SIP callback use it, so
	 * nothing that posts messages may run before initHandler.
	 */
	private MyHandler mHandler;

    /**
     * 根据order获得跳转到userreceive activity的intent
     * @param context
     * @param order
     * @return
     */
    public static Intent getIntent(Context context, Order order){
        // The cast to Serializable throws ClassCastException at runtime if the Order object does
        // not implement it.
        Intent intent = new Intent(context, ReceiveUserActivity.class);
        intent.putExtra(ORDER, (Serializable)order);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  

		// These flags let the order appear over the lock screen and switch the display on, so a
		// translator with a locked phone still sees it.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.translatorside_activity_receiveuser);
		this.powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when onResume acquires the lock, and
		// ON_AFTER_RELEASE keeps it lit briefly after release.
		this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "com.gartevik.ve.ReceiveUserActivity");
		// Not reference-counted, so the acquire in every onResume never stacks, and a single
		// release in onStop or onDestroy frees it.
		this.wakeLock.setReferenceCounted(false);
        // initViews must come first because initData writes into the views it looks up, and
        // initHandler must precede the delayed ORDER_STATE post below.
        initViews();
        initData();
        initHandler();
        initMediaPlay();
        // First status poll after 5 seconds; order_state then reschedules itself for as long as an
        // order ID is registered.
        mHandler.sendEmptyMessageDelayed(ORDER_STATE, 5*1000);
    }

    private void initViews() {
        setTitle(getString(R.string.Info));
        hiddenNavigationBar(true);
        naviBar = (NavigationView) findViewById(R.id.navBar);
        naviBar.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        naviBar.getImgBtnBack().setImageResource(R.drawable.back_white_icon);
        // Back arrow goes through closeOrder rather than close, so an order that already has a
        // session gets a close request sent to the server.
        naviBar.getImgBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    closeOrder();
			}
		});
        naviBar.getImgBtnBack().setVisibility(View.VISIBLE);
        naviBar.getImgBtnMenu().setVisibility(View.GONE);

        rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
        llUserInfo = (RelativeLayout) findViewById(R.id.llUserInfo);
        ivUserPhoto = (RDImageView) findViewById(R.id.ivUserPhoto);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tv_lan_src = (TextView) findViewById(R.id.tv_lan_src);
        tv_lan_tar = (TextView) findViewById(R.id.tv_lan_tar);
        btnGrab = (Button) findViewById(R.id.btnGrab);
        btnGrab.setOnClickListener(this);
        tvIgnore = (TextView) findViewById(R.id.tvIgnore);
        tvIgnore.setOnClickListener(this);
        // Default border; initData overrides it with a grade-specific colour for grades 1, 2 and
        // 4.
        ivUserPhoto.setBorder(getResources().getColor(R.color.translator_grab_icon_border_color), 7, false);
        tv_grade =(TextView) findViewById(R.id.tv_grade);
        tvNatLang =(TextView) findViewById(R.id.tvNatLang);
        iv_gender =(ImageView) findViewById(R.id.iv_gender);
        llt_country =(LinearLayout) findViewById(R.id.llt_country);
        tv_country =(TextView) findViewById(R.id.tv_country);
        progressBar =(ProgressBar) findViewById(R.id.progressBar);
        llt_native =(LinearLayout) findViewById(R.id.llt_native);
        tvSecLang =(TextView) findViewById(R.id.tvSecLang);
        llt_second =(LinearLayout) findViewById(R.id.llt_second);
    }

    private void initData() {
    	isVoice = DefaultPref.getInstance().getOrderVoiceRemind();
        Bundle extras = getIntent().getExtras();
        // The Order is read only when the key is present; otherwise order stays null and the block
        // below is skipped.
        if (extras.containsKey(ORDER)) {
            order = (Order) extras.getSerializable(ORDER);
        }
        if (order!=null) {
        	// Registering the order ID in SipManager is what keeps order_state polling and lets
        	// orderClosedCB match this order.
        	VEApplication.getInstance().getSipManager().setOrderID(order.getOrderId());
            if (!TextUtils.isEmpty(order.getMbImage())) {
                ivUserPhoto.setImageURL(order.getMbImage());
            } else {
                ivUserPhoto.setImageResource(R.drawable.default_load_icon);
            }
            // Falls back to the user ID when the order carries no display name.
            if (!TextUtils.isEmpty(order.getMbName())) {
                tvUserName.setText(order.getMbName());
            } else {
                tvUserName.setText(order.getUserID());
            }
            languageDAO=new LanguageDAO(this);
            // Languages are looked up by their short codes; the full names are what the views
            // show.
            Language tarLang=languageDAO.findByShortName(order.getDstLang());
            Language srcLang=languageDAO.findByShortName(order.getSrcLang());

			String nativeLan = order.getNativeLan();
			// The native-language row stays hidden unless the code is non-empty and resolves to a
			// known language; the second-language row below follows the same rule.
			if (!TextUtils.isEmpty(nativeLan)) {
				Language natLang=languageDAO.findByShortName(order.getNativeLan());
				if(natLang!=null){
					llt_native.setVisibility(View.VISIBLE);
					tvNatLang.setText(natLang.getFullName());


				}
			}

			String second_lan = order.getSecLan();
			if (!TextUtils.isEmpty(second_lan)) {
				Language secLang=languageDAO.findByShortName(second_lan);
				if(secLang!=null){
					llt_second.setVisibility(View.VISIBLE);
					tvSecLang.setText(secLang.getFullName());


				}
			}


            tv_lan_tar.setText(tarLang.getFullName());
            tv_lan_src.setText(srcLang.getFullName());
            // Grades 1, 2 and 4 pick the progress drawable, background, grade label and border
            // colour; any other value keeps the layout defaults and the border set in initViews.
            switch (order.getGrade()) {
                case 1:
                    progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_style_experience));
                    rlRoot.setBackgroundResource(R.drawable.translator_receive_bg_noviciate);
                    tv_grade.setText(getString(R.string.tranlatorside_grade_noviciate));
                    ivUserPhoto.setBorder(Color.parseColor("#A5D2E6"), 7, false);
                    break;
                case 2:
                    progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_style_normal));
                    rlRoot.setBackgroundResource(R.drawable.translator_receive_bg_general);
                    tv_grade.setText(getString(R.string.tranlatorside_grade_general));
                    ivUserPhoto.setBorder(Color.parseColor("#A7B9D0"), 7, false);
                    break;
                case 4:
                    progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_style_senior));
                    rlRoot.setBackgroundResource(R.drawable.translator_receive_bg_senior);
                    tv_grade.setText(getString(R.string.tranlatorside_grade_senior));
                    ivUserPhoto.setBorder(Color.parseColor("#CED2C1"), 7, false);
                    break;
            }
        }
        // A gender of 1 shows the man icon and 2 the woman icon; any other non-null value makes
        // the view visible with no icon set here.
        Integer gender = order.getGender();
		if(gender!=null){
			if (1 == gender.intValue()) {
				iv_gender.setImageResource(R.drawable.man_icon);
			} else if (2 == gender.intValue()) {
				iv_gender.setImageResource(R.drawable.woman_icon);
			}
			iv_gender.setVisibility(View.VISIBLE);
		}
		String nationality = order.getNationality();
		// The country row is shown only when the nationality code resolves through CountryDAO.
		if(!TextUtils.isEmpty(nationality)){
			CountryDAO countryDAO=new CountryDAO(this);
			CountryInfo countryInfo=countryDAO.findByShortName(nationality);
			if(countryInfo!=null){
				llt_country.setVisibility(View.VISIBLE);
				tv_country.setText(countryInfo.getFullName());
			}
		}
    }

    private ProgressBar progressBar;

    private void initHandler() {
        // The handler runs on the main looper, so every timer, poll and chat switch executes on
        // the UI thread and may touch views directly.
        mHandler = new MyHandler(this, getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ROCKON_BY_TIME:
                        countDown();
                        break;
                    case SWIT_CHAT:
                        if (chatOrder != null) {
                            switchtoChat(chatOrder);
                        }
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
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Starts the countdown immediately; the first tick brings waitTimes to 1.
        mHandler.sendEmptyMessage(ROCKON_BY_TIME);
    }

    /**
     * Each tick increments waitTimes and drops any pending tick before posting the next, so only
     * one tick is ever queued; on the 30th tick, about 30 seconds in, closeOrder runs instead of
     * rescheduling.
     */
    protected void countDown() {
        waitTimes++;
        mHandler.removeMessages(ROCKON_BY_TIME);
        if (waitTimes >= 30) {
            closeOrder();
        } else {
            mHandler.sendEmptyMessageDelayed(ROCKON_BY_TIME, 1000);
        }
    }

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back clears the registered order ID and finishes directly, without sending a close
        // request even when a session exists.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	VEApplication.getInstance().getSipManager().setOrderID(null);
        	close();
            return false;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
    
    @Override
    public void httpResponse(Response response) {
        // A partner-info response re-runs initData, which repopulates the views from the same
        // intent extra.
        if (response.match("/partner/getpartnerinfo")) {
            initData();
        }
    }

    /**
     * Starts the chat screen and then finishes this one; close also drops every pending handler
     * message.
     */
    private void switchtoChat(ChatOrder chatOrder) {
        Intent intent = ChatMainActivity.getInstance(this, chatOrder);
        startActivity(intent);
        close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGrab:
                // Network and online checks run before anything is sent; on failure a warning
                // toast is shown and the button stays enabled for another try.
                if(!VEApplication.getInstance().getSipManager().checkNetwork()){
                	showToast(getString(R.string.call_network_unreachable_exception_alert),Toast.LENGTH_SHORT,YPToast.WARM);
            		break;
            	}
            	if(!VEApplication.getInstance().getSipManager().checkIsOnline()){
            		showToast(getString(R.string.call_network_failed_exception_alert),Toast.LENGTH_SHORT,YPToast.WARM);
            		break;
            	}
            	// The order notification is cancelled once the translator acts on the order.
            	NotificationUtil.getInstance().cancelNotification(NotificationUtil.ORDER_NOTIFICATION);
				if(order!=null){
					// The message targets SipManager's handler, so SipManager processes the
					// compete request and its result comes back through orderCompeteRspCodeCB.
					Message message1 = Message.obtain(VEApplication.getInstance().getSipManager().getSipHandler());
					// grab the order
					message1.what = SipManager.COMPETEORDERREQUEST;
				    message1.obj = order;
					message1.sendToTarget();
					// Disabled to prevent duplicate compete requests; nothing in this class
					// enables it again.
					btnGrab.setEnabled(false);
					// Polling gives orderStatusRspCB a second route to success: a status of 2
					// naming this user as partner with a session calls completed even if no
					// compete response arrives.
					mHandler.sendEmptyMessageDelayed(ORDER_STATE, 5*1000);
				}
                break;
            case R.id.tvIgnore:
            	closeOrder();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquired only when not already held; the lock is not reference-counted, so one release
        // in onStop frees it.
        if(this.wakeLock != null && !this.wakeLock.isHeld()) {
			this.wakeLock.acquire();
		}
    }

    @Override
    protected void onDestroy() {
    	// The lock is nulled after release here, so a later onResume cannot acquire it again.
    	if(this.wakeLock != null && this.wakeLock.isHeld()) {
    		this.wakeLock.release();
    		this.wakeLock = null;
		}
    	
    	// The player exists only when sound was enabled in initMediaPlay; it is stopped and
    	// released so the alert does not outlive the screen.
    	if(mediaPlayer!=null){
    		mediaPlayer.stop();
    		mediaPlayer.release();
    	
    	}
    	// Dropping every queued message stops the countdown, polls and retries from running after
    	// the activity is destroyed.
    	mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Released but kept, so coming back to the foreground lets onResume reacquire it.
        if(this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }
    /**
	 * 获取到订单后，监控订单的状态
	 */
    protected void order_state() {
    	// Polling lasts only while SipManager holds an order ID; when the network or SIP link is
    	// down no request is sent, but the next poll is still scheduled 5 seconds later.
    	if(VEApplication.getInstance().getSipManager().getOrderID()!=null){
			if(NetworkUtil.isNetWorkOK(this) && VEApplication.getInstance().getSipManager().isOnline()){
				Message mes=Message.obtain(VEApplication.getInstance().getSipManager().getSipHandler());
				// query the order state
				mes.what=SipManager.ORDERSTATUS;
				mes.obj=VEApplication.getInstance().getSipManager().getOrderID();
				mes.sendToTarget();
			}
			mHandler.sendEmptyMessageDelayed(ORDER_STATE, 5*1000);
		}else{
			// Once the order ID is cleared, any poll still queued is removed and the chain ends.
			mHandler.removeMessages(ORDER_STATE);
		}
	}
	
	/**
	 * 抢单
	 */
	@Override
	public void orderCompeteRspCodeCB(int rspCode, String sessionID, String rspMsg) {
		Log.i(TAG, "orderCompeteRspCodeCB rspCode:"+rspCode+"  sessionID:"+sessionID+"  rspMsg:"+rspMsg);
		// Countdown and polls are stopped before any branch, so a late tick cannot call closeOrder
		// after the compete result is known.
		mHandler.removeMessages(ROCKON_BY_TIME);
		mHandler.removeMessages(ORDER_STATE);
		// Code 0 with an order counts as a successful grab; 1008 and 1020 show the already-grabbed
		// message, 1018 the order-closed message, and any other code clears the order and closes
		// silently.
		if(rspCode==0&&order!=null){
			completed(sessionID);
		}else if(rspCode==1008){
			showToast(getString(R.string.translator_order_was_grabbed));
			VEApplication.getInstance().getSipManager().setOrderID(null);
			close();
		}else if(rspCode==1018){
			showToast(getString(R.string.translator_order_is_closed));
			VEApplication.getInstance().getSipManager().setOrderID(null);
			close();
		}else if(rspCode==1020){
			showToast(getString(R.string.translator_order_was_grabbed));
			VEApplication.getInstance().getSipManager().setOrderID(null);
			close();
		}else{
			VEApplication.getInstance().getSipManager().setOrderID(null);
			close();
		}
	}

	public void completed(String sessionID){
		// The succeed flag makes completed run only once, for example when both a compete response
		// and a status-2 poll report success for the same order.
		if(!succeed){
				succeed=true;
			// Both the current and the last order/session IDs are stored in SipManager for later
			// use elsewhere.
			VEApplication.getInstance().getSipManager().setOrderID(order.getOrderId());
			VEApplication.getInstance().getSipManager().setSessionID(sessionID);
			VEApplication.getInstance().getSipManager().setLastOrderID(order.getOrderId());
			VEApplication.getInstance().getSipManager().setLastSessionID(sessionID);
		    User user=UserManager.getInstance().getUser();
		    String display_name=order.getMbName();
		    String small_photo=order.getMbImage();
		    String caller_id=order.getUserID();
		    // With no display name on the order, the chat shows the localized anonymity string.
		    if(TextUtils.isEmpty(display_name)){
		    	display_name=getString(R.string.anonymity);
		    }
		    // The chat peer is built from the order's name, image and user ID, with the image used
		    // for both small and large photo and the login ID taken from the current translator.
		    member =new Member();
		    member.setIs_partner("2");
		    member.setCaller_id(caller_id);
	 	    member.setSmall_photo(small_photo);
	 	    member.setDisplay_name(display_name);
	 	    member.setLarge_photo(small_photo);
	 	    member.setVe_login_id(UserManager.getInstance().getTranslator().getPartner_login_id());
	 	    chatOrder = new ChatOrder();
	 	    chatOrder.setOrderID(order.getOrderId());
	 	    chatOrder.setSessionID(sessionID);
	 	    chatOrder.setTranslatorName(display_name);
	 	    chatOrder.setTranslatorPhoto(small_photo);
	 	    chatOrder.setTranslatorCallId(caller_id);
	 	    chatOrder.setTranslator(member);
	 	    chatOrder.setUser(user);
	 	    chatOrder.setSide(2);
	 	    chatOrder.setOrderGrade(order.getGrade());
	        DefaultPref.getInstance().setOrderNumber();
	 	    // The chat switch waits 1 second; closeOrder removes SWIT_CHAT, so closing within that
	 	    // second cancels the switch.
	 	    mHandler.sendEmptyMessageDelayed(SWIT_CHAT, 1000);
		}
	}
	
	/**
	 * 订单被抢后通知其余译者
	 * @param orderID
	 * @param mbImage 
	 * @param mbName 
	 */
	@Override
	public void orderIsCompetedCB(String orderID,String mbName,String mbImage, String sessionID, String userId, String mbVeSysID) {
		Log.i(TAG, "orderIsCompetedCB orderID:"+orderID+"  mbName:"+mbName+"  mbImage:"+mbImage+"  sessionID:"+sessionID+"  userId:"+userId+"  mbVeSysID:"+mbVeSysID);
		// Only a notice about this activity's own order closes it; notices for other orders are
		// ignored.
		if(orderID.equals(order.getOrderId())){
			showToast(getString(R.string.translator_order_was_grabbed));
			VEApplication.getInstance().getSipManager().setOrderID(null);
			mHandler.removeMessages(ROCKON_BY_TIME);
			mHandler.removeMessages(ORDER_STATE);
			close();
		}
	}

	@Override
	public void orderStatusRspCB(int status, String partner_id, String partner_ve_sys_id, String partner_name,
			int partner_device_type, String partner_device_id, String session_id, String partner_image, String msg,
			int rspCode) {
        Log.i(TAG, "orderStatusRspCB:" + status + " "+ partner_id + " " + partner_ve_sys_id + " " + partner_name + " " + partner_device_type +" "+  partner_device_id + " "+  session_id + " "+  partner_image + " "+  msg +" "+  rspCode );
        // Only responses with rspCode 0 are acted on; other statuses leave polling running.
        if (rspCode == 0) {
            switch (status) {
                case 2:
                    // Status 2 counts as success only when the partner is the current user and the
                    // session ID is present and not "0"; any other status-2 response clears the
                    // order and session and closes.
                    if (partner_id != null && UserManager.getInstance().getUser().getCaller_id().equals(partner_id) && order != null) {
                        if (session_id != null && !"0".equals(session_id)) {
                            mHandler.removeMessages(ROCKON_BY_TIME);
                            mHandler.removeMessages(ORDER_STATE);
                            completed(session_id);
                            break;
                        }
                    }
                    VEApplication.getInstance().getSipManager().setOrderID(null);
                    VEApplication.getInstance().getSipManager().setSessionID(null);
                    mHandler.removeMessages(CLOSE_ORDEER);
                    mHandler.removeMessages(ORDER_STATE);
                    close();
                    break;
                // Status 3 clears the order and session and closes without a message.
                case 3:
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
	}
	/**
	 * 取消订单
	 * @param OrderId
	 * @param rspCode
	 * @param rspMsg
	 */
	@Override
	public void orderCloseRspCB(String OrderId, int rspCode, String rspMsg) {
		Log.i(TAG, "orderCloseRspCB OrderId:"+OrderId+"  rspCode:"+rspCode+"  rspMsg:"+rspMsg);
        // Any close response, whatever its rspCode, clears the order and session and ends the
        // screen.
        VEApplication.getInstance().getSipManager().setOrderID(null);
        VEApplication.getInstance().getSipManager().setSessionID(null);
        mHandler.removeMessages(CLOSE_ORDEER);
        mHandler.removeMessages(ORDER_STATE);
        close();
	}
	/**
	 * 服务器关闭订单
	 * @param order_id
	 * @param reason
	 */
	@Override
	public void orderClosedCB(String order_id, String reason) {
		Log.i(TAG, "orderClosedCB:"+order_id+" "+reason);
		// Acts only when the closed order is the one currently registered in SipManager; other
		// orders are ignored.
		if(VEApplication.getInstance().getSipManager().getOrderID()!=null&&VEApplication.getInstance().getSipManager().getOrderID().equals(order_id)){
			VEApplication.getInstance().getSipManager().setOrderID(null);
			VEApplication.getInstance().getSipManager().setSessionID(null);
	        mHandler.removeMessages(CLOSE_ORDEER);
	        mHandler.removeMessages(ORDER_STATE);
			close();
		}
	}
  
    /**
     * Without a session (not yet grabbed) the order is simply dropped locally; with a session and
     * a network, a close request is sent and CLOSE_ORDEER re-runs this method every 1.5 seconds,
     * resending the request, until orderCloseRspCB closes the screen or TIMEOUT_CLOSE forces it:
     * requests go out at 0, 1.5, 3 and 4.5 seconds, and close runs at 5 seconds.
     */
    public void closeOrder(){
    	mHandler.removeMessages(ROCKON_BY_TIME);
    	NotificationUtil.getInstance().cancelNotification(NotificationUtil.ORDER_NOTIFICATION);
		if(VEApplication.getInstance().getSipManager().getSessionID()!=null){
			// If the network drops between retries, the order is cleared and the screen closes
			// without waiting for the timeout.
			if(!VEApplication.getInstance().getSipManager().checkNetwork()){
				VEApplication.getInstance().getSipManager().setOrderID(null);
				close();
			}else{
				Message message = Message.obtain(VEApplication.getInstance().getSipManager().getSipHandler());
				// close the order
				message.what = SipManager.CLOSEORDERREQUEST;
		        message.obj = VEApplication.getInstance().getSipManager().getOrderID();
		        message.sendToTarget();
		        // Cancels a pending switch to chat so a closing order cannot open the chat screen.
		        mHandler.removeMessages(SWIT_CHAT);
		        mHandler.sendEmptyMessageDelayed(CLOSE_ORDEER, 1500);
		        // timeoutSend makes the 5-second timeout and progress indicator start only on the
		        // first call, not on each retry.
		        if(!timeoutSend){
		            mHandler.sendEmptyMessageDelayed(TIMEOUT_CLOSE, 5*1000);
		            showProgressBar();
		            timeoutSend=true;
		        }
			}
		}else{
			VEApplication.getInstance().getSipManager().setOrderID(null);
			close();
		}
    }

    public void close() {
    	// Removing every callback and message stops the countdown, polls and retries before
    	// finishing, so none of them fires on a finished activity.
    	mHandler.removeCallbacksAndMessages(null);
        finish();
    }

 
    /**
     * Vibration for 1 second happens every time; the sound from the raw resource plays only when
     * the order-voice preference is on.
     */
    private void initMediaPlay(){
    	if(vib==null){
    		vib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
    	}
  		if(isVoice){
  			if(mediaPlayer==null){
  				mediaPlayer = MediaPlayer.create(this, Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.voice));
  			}
  			mediaPlayer.start();
  		}
  		vib.vibrate(1000);
    }

    /**
     * Handler bound to the looper passed in, holding the activity only through a weak reference
     * exposed by its getter; message dispatch lives in the anonymous subclass created in
     * initHandler.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ReceiveUserActivity> mActivityReference;

        public MyHandler(ReceiveUserActivity activity, Looper looper) {
			super(looper);
			mActivityReference = new WeakReference<ReceiveUserActivity>(activity);
		}

        public WeakReference<ReceiveUserActivity> getActivityReference() {
            return mActivityReference;
        }
    }

}
