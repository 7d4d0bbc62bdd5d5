/*
 * Drives the SIP and instant-messaging session through one process-wide object whose steps run one
 * at a time on a dedicated high-priority HandlerThread. Callers post integer codes through the
 * sendMessage variants, and the handler maps each code to a step method. Each step checks what it
 * needs in a fixed order: service running, then bound, then server connected, then signed in, then
 * SIP account registered. When one of these is missing, the step starts that piece and returns.
 * VoiceCore callbacks update shared online flags, the heartbeat, order and session IDs, and count
 * down latches that login, logout and order close wait on for up to one second. Online flags,
 * order and session IDs and the clock offset are kept in default SharedPreferences, so each getter
 * rereads the stored value.
 */
package com.gartevik.ve;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.paypal.android.sdk.payments.PayPalService;
import com.gartevik.common.util.Log;
import com.gartevik.common.util.TimeExchange;
import com.gartevik.ve.R;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.po.ChatMessageDAO;
import com.gartevik.ve.common.po.Translator;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.ActivityContainer;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.util.NetworkUtil;
import com.gartevik.ve.common.util.NotificationUtil;
import com.gartevik.ve.common.util.ToastUtil;
import com.gartevik.ve.core.VoiceCore;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.po.Order;
import com.gartevik.ve.module.translatorside.receiveuser.activity.ReceiveUserActivity;
import com.gartevik.ve.service.ISIPService;
import com.gartevik.ve.service.GartevikService;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SipManager {
	
	/**
	 * Codes 0 to 30 used as msg.what on the SIP handler; getSipHandler dispatches each one to a
	 * step method, and getMessageString turns each into a log label.
	 */
	public static final int CONNECTSERVER = 0;
	public static final int  DISCONNECTSERVER = 1;
	public static final int RECONNECTSERVER = 2;
	public static final int LOGINIM = 3;
	public static final int LOGOUTIM = 4;
	public static final int RELOGINIM = 5;
	public static final int CHECKLOGINIM = 6;
	public static final int CHECKLOGINIMRESULT = 7;
	public static final int CHECKREGISTERSIPSERVER = 8;
	public static final int REGISTERSIPSERVER = 9;
	public static final int HANGUPIFEXITCALL = 10;
	public static final int LOGINSIPSERVER = 11;
	public static final int LOGOUTSIPSERVER = 12;
	public static final int BINDSERVICE = 13;
	public static final int UNBINDSERVICE = 14;
	public static final int STARTSIPSERVICE = 15;
	public static final int STOPSIPSERVICE = 16;
	public static final int RESTARTSIPSERVICE = 17;
	public static final int ORDERREQUEST = 18;
	public static final int COMPETEORDERREQUEST = 19;
	public static final int SENDMESSAGE = 20;
	public static final int CLOSEORDERREQUEST = 21;
	public static final int ORDERONLINECOUNT = 22;
	public static final int CHANGESTATUS = 23;//changestatus
	public static final int CHANGEROLETYPE = 24;
	public static final int USERSTATUS = 25;
	public static final int ORDERSTATUS = 26;
	public static final int QUERYMSG = 27;
	public static final int PINGNETWORK = 28;
	public static final int SWITCHMAIN = 29;
	public static final int RESTARTSIPSERVICERESULT = 30;
	
	
	/**
	 * ELAPSE_TIME (3000 ms) is the delay used by sendMessageElapse. DELAY_TIME (1000 ms) is both
	 * the delay of sendMessageDelayed(int) and the longest wait on each CountDownLatch.
	 */
	private static final int ELAPSE_TIME = 3*1000;
	private static final int DELAY_TIME = 1*1000;
	/**
	 * The SIP handler and its looper thread; getSipHandler rebuilds them when missing or dead, so
	 * always reach the handler through that method.
	 */
	private VEApplication.MyHandler mHandler = null;
	private HandlerThread mhandlerThread = null;
	/**
	 * Handed to VoiceCore.bind; its handleMessage recognizes no codes.
	 */
	private VEApplication.MyHandler mRecHandler = null;
	private HandlerThread mRecHandlerThread = null;
	private VoiceCore voiceCore;
	/**
	 * SIP account id returned by RegisterServer, or -1 when none is registered; HangUpIfExitCall
	 * unregisters only when it is not -1. mCurrentCallId uses -1 in the same way for "no active
	 * call".
	 */
	public int mAccountId = -1;
	public int mCurrentCallId = -1;
	private boolean isServiceConnected = false;
	private boolean initialized = false;
	/**
	 * Set only after connectServer succeeds and cleared by disconnectserver; connectserver and
	 * loginim use it to decide whether to connect again.
	 */
	public boolean isConnectedServer = false;
	/**
	 * Caches only: isOnline() and isImOnline() overwrite these from preferences on every read, so
	 * write them through the setters or the change is lost.
	 */
	public boolean isOnline = false;
	public boolean imOnline = false;
	/**
	 * Guard that lets checkIsOnline schedule just one CHECKLOGINIM at a time; checkloginimResult
	 * clears it when the check ends.
	 */
	public boolean ischeckIsOnline = false;
	/**
	 * True while a service restart is pending; connectserver and checkIsOnline return early while
	 * it is set. onServiceConnected, restartsipserviceresult and logout clear it.
	 */
	public boolean isRestartService = false;
	/**
	 * Cleared by pingnetwork once a ping round has finished.
	 */
	public boolean isCheckNetwork = false;
	
	/**
	 * "0" means offline. signInCB stores the local time and heartBeatCB stores the server's
	 * seconds value, both as strings.
	 */
	public String heartbeatTimeStamp = "0";
	/**
	 * Server seconds minus local seconds from the last heartbeat, also kept in preferences under
	 * "timeDiff".
	 */
	public long timeDiff = 0;
	
	private VoiceCore.ServiceStateListener serviceStateListener;
	private VoiceCore.YPStateListener ypCallback;
	private VoiceCore.VEStateListener veCallback;
	
	/**
	 * Each latch is created with count 1 just before a blocking request, counted down by the
	 * matching callback, and set to null after the wait. Callbacks check for null because a reply
	 * can arrive after the wait has timed out.
	 */
	private CountDownLatch mOrderCloseCountDownLatch;
	private CountDownLatch mLoginCountDownLatch;
	private CountDownLatch mLogoutCountDownLatch;
	
	/**
	 * Caches of preference values. The setters store null as "", and the getters turn "" back into
	 * null.
	 */
	public String orderID;
	public String sessionID;
	public String lastOrderID;
	public String lastSessionID;
	
	private static SipManager instance;
	
	/**
	 * Lazily creates the single instance on first use; every later call returns the same object.
	 */
	public static SipManager getInstance() {
		if (instance == null) {
			instance = new SipManager();
		}
		return instance;
	}
	
	/**
	 * Removes any pending message with the same code before queuing, so repeated calls collapse.
	 * For example, two sendMessage(LOGINIM) calls made before the handler runs produce one
	 * loginim.
	 */
	public void sendMessage(int what){
		Log.i("Dicky","======sendMessage "+getMessageString(what));
		getSipHandler().removeMessages(what);
		getSipHandler().sendEmptyMessage(what); 
	}
	
	/**
	 * Removing first also resets a pending timer. If RESTARTSIPSERVICERESULT is queued for 10 s
	 * and posted again 4 s later, it fires 10 s after the second post, not 6 s.
	 */
	public void sendMessageDelayed(int what,long delayMillis) {
		Log.i("Dicky","======sendMessageDelayed "+getMessageString(what));
		getSipHandler().removeMessages(what);
		getSipHandler().sendEmptyMessageDelayed(what,delayMillis);
	}
	
	/**
	 * Same as above with a fixed 1 s delay.
	 */
	public void sendMessageDelayed(int what) {
		Log.i("Dicky","======sendMessageDelayed "+getMessageString(what));
		getSipHandler().removeMessages(what);
		getSipHandler().sendEmptyMessageDelayed(what,DELAY_TIME);
	}
	
	/**
	 * Same as above with a fixed 3 s delay, used for steps that wait on a server reply, such as
	 * CHECKLOGINIMRESULT.
	 */
	public void sendMessageElapse(int what) {
		Log.i("Dicky","======sendMessageElapse "+getMessageString(what));
		getSipHandler().removeMessages(what);
		getSipHandler().sendEmptyMessageDelayed(what,ELAPSE_TIME);
	}
	
	/**
	 * Label for logs only. Unknown codes give an empty string.
	 */
	public String getMessageString(int what) {
		String mString = "";
		switch (what) {
		case CONNECTSERVER:
			mString = "connectserver";
			break;
		case DISCONNECTSERVER:
			mString = "disconnectserver";
			break;
		case RECONNECTSERVER:
			mString = "reconnectserver";
			break;
		case LOGINIM:
			mString = "loginim";
			break;
		case LOGOUTIM:
			mString = "logoutim";
			break;
		case RELOGINIM:
			mString = "reloginim";
			break;
		case CHECKLOGINIM:
			mString = "checkloginim";
			break;
		case CHECKLOGINIMRESULT:
			mString = "checkloginimresult";
			break;
		case CHECKREGISTERSIPSERVER:
			mString = "checkregistersipserver";
			break;
		case REGISTERSIPSERVER:
			mString = "registersipserver";
			break;
		case HANGUPIFEXITCALL:
			mString = "hangupifexitcall";
			break;
		case LOGINSIPSERVER:
			mString = "loginsipserver";
			break;
		case LOGOUTSIPSERVER:
			mString = "logoutsipserver";
			break;
		case BINDSERVICE:
			mString = "bindservice";
			break;
		case UNBINDSERVICE:
			mString = "unbindservice";
			break;
		case STARTSIPSERVICE:
			mString = "startsipservice";
			break;
		case STOPSIPSERVICE:
			mString = "stopsipservice";
			break;
		case RESTARTSIPSERVICE:
			mString = "restartsipservice";
			break;
		case ORDERREQUEST:
			mString = "orderrequest";
			break;
		case COMPETEORDERREQUEST:
			mString = "competeorderrequest";
			break;
		case SENDMESSAGE:
			mString = "sendmessage";
			break;
		case CLOSEORDERREQUEST:
			mString = "closeorderrequest";
			break;
		case ORDERONLINECOUNT:
			mString = "orderonlinecount";
			break;
		case CHANGESTATUS:
			mString = "changestatus";
			break;
		case CHANGEROLETYPE:
			mString = "changeroletype";
			break;
		case USERSTATUS:
			mString = "userstatus";
			break;
		case ORDERSTATUS:
			mString = "orderstatus";
			break;
		case QUERYMSG:
			mString = "querymsg";
			break;
		case PINGNETWORK:
			mString = "pingnetwork";
			break;
		case SWITCHMAIN:
			mString = "switchmain";
			break;
		case RESTARTSIPSERVICERESULT:
			mString = "restartsipserviceresult";
			break;
		default:
			break;
		}
		return mString;
	}
	
	/**
	 * Restarts SipThread if it was never created or has died, then makes a new handler on its
	 * looper when needed. All queued steps run one after another on this thread.
	 */
	public VEApplication.MyHandler getSipHandler() {
		if (mhandlerThread==null) {
			Log.i("Dicky","mhandlerThread == null");
			mhandlerThread = new HandlerThread("SipThread");
			mhandlerThread.setPriority(Thread.MAX_PRIORITY);
			mhandlerThread.start();
		} 
		if (!mhandlerThread.isAlive()) {
			Log.i("Dicky","!mhandlerThread.isAlive()");
			mhandlerThread = new HandlerThread("SipThread");
			mhandlerThread.setPriority(Thread.MAX_PRIORITY);
			mhandlerThread.start();
		}
		// A new handler is also built when the old one's reference holder is null, so the handler
		// stays tied to the current application instance.
		if (mHandler==null||mHandler.getActivityReference()==null) {
			Log.i("Dicky","mHandler == null");
			mHandler = new VEApplication.MyHandler(VEApplication.getInstance(),mhandlerThread.getLooper()) {
				// Runs on SipThread. Messages are dropped once the referenced object is gone.
				// Because loginim, logoutim and orderClose block here for up to 1 s each, messages
				// behind them wait that long.
				public void handleMessage(Message msg) {
					Log.i("Dicky","getActivityReference().get() == null:"+(getActivityReference().get() == null));
					if (getActivityReference().get() == null) {
						return;
					}
					switch(msg.what) {
					case CONNECTSERVER:
						connectserver();
						break;
					case DISCONNECTSERVER:
						disconnectserver();
						break;
					case RECONNECTSERVER:
						reconnectserver();
						break;
					case LOGINIM:
						loginim();
						break;
					case LOGOUTIM:
						logoutim();
						break;	
					case RELOGINIM:
						reloginim();
						break;
					case CHECKLOGINIM:
						checkloginim();
						break;
					case CHECKLOGINIMRESULT:
						checkloginimResult();
						break;
					case CHECKREGISTERSIPSERVER:
						checkRegisterSipServer();
						break;
					case REGISTERSIPSERVER:
						registerSipServer();
						break;
					case HANGUPIFEXITCALL:
						HangUpIfExitCall();
						break;
					case LOGINSIPSERVER:
						loginServer();
						break;
					case LOGOUTSIPSERVER:
						logoutServer();
						break;
					case BINDSERVICE:
						bindService();
						break;
					case UNBINDSERVICE:
						unBindService();
						break;
					case STARTSIPSERVICE:
						startSipService();
						break;
					case STOPSIPSERVICE:
						stopSipService();
						break;
					case RESTARTSIPSERVICE:
						restartService();
						break;
					case ORDERREQUEST:
						orderRequest();
						break;
					case COMPETEORDERREQUEST:
						// These codes carry data in msg.obj: an Order, a ChatMessage, or a String
						// order ID or sender. The sendMessage helpers post empty messages, so
						// these need a Message built with obj set; an object of the wrong type
						// throws ClassCastException on SipThread.
						Order order = (Order)msg.obj;
						competeOrderRequest(order);
						break;
					case SENDMESSAGE:
						ChatMessage message = (ChatMessage)msg.obj;
						sendChatMessage(message);
						break;
					case CLOSEORDERREQUEST:
						String orderID = (String)msg.obj;
						closeOrderRequest(orderID);
						break;
					case ORDERONLINECOUNT:
						orderonlinecount();
						break;
					case CHANGESTATUS:
						changestatus();
						break;
					case CHANGEROLETYPE:
						changeroletype();
						break;
					case USERSTATUS:
						userstatus();
						break;
					case ORDERSTATUS:
						String orderId = (String) msg.obj;
						orderstatus(orderId);
						break;
					case QUERYMSG:
						String sender = (String) msg.obj;
						querymsg(sender);
						break;
					case PINGNETWORK:
						pingnetwork();
						break;
					case SWITCHMAIN:
						switchmain();
						break;
					case RESTARTSIPSERVICERESULT:
						restartsipserviceresult();
						break;
					default:
						break;
					}              
				}
			};
		} 
		return mHandler;
	}
	
	/**
	 * Same lazy creation as getSipHandler, for the handler passed to VoiceCore.bind. The handler
	 * is rebuilt only when it is null.
	 */
	public VEApplication.MyHandler getRecHandler() {
		if (mRecHandlerThread==null) {
			mRecHandlerThread = new HandlerThread("RecThread");
			mRecHandlerThread.setPriority(Thread.MAX_PRIORITY);
			mRecHandlerThread.start();
		} 
		if (!mRecHandlerThread.isAlive()) {
			mRecHandlerThread = new HandlerThread("RecThread");
			mRecHandlerThread.setPriority(Thread.MAX_PRIORITY);
			mRecHandlerThread.start();
		}
		if (mRecHandler==null) {
			mRecHandler = new VEApplication.MyHandler(VEApplication.getInstance(),mRecHandlerThread.getLooper()) {
				public void handleMessage(Message msg) {
					if (getActivityReference().get() == null) {
						return;
					}
					switch(msg.what) {
					default:
						break;
					}              

				}
			};
		} 
		return mRecHandler;
	}
	
	/**
	 * Only starts the service. The connection is made later by bindService, whose
	 * onServiceConnected callback then queues CONNECTSERVER.
	 */
	public void startSipService() {
		Log.i("Dicky","startSipService");
		voiceCore = VoiceCore.getInstance();
		voiceCore.startSipService(VEApplication.getInstance());
	}
	
	/**
	 * Stops the service through VoiceCore. Callers such as logoutServer unbind first.
	 */
	public void stopSipService() {
		Log.i("Dicky","stopSipService");
		voiceCore = VoiceCore.getInstance();
		voiceCore.stopSipService(VEApplication.getInstance());
	}
	
	/**
	 * Creates the service listener once and forwards its events to onServiceConnected and
	 * onServiceDisconnected. It builds the two callback sets if they are missing and registers
	 * them under the application class's simple name, the same key unBindService removes, and then
	 * binds with the Rec handler.
	 */
	public void bindService() {
		Log.i("Dicky","bindService");
		voiceCore = VoiceCore.getInstance();
		if (serviceStateListener == null) {
			serviceStateListener = new VoiceCore.ServiceStateListener() {
				@Override
				public void onServiceDisconnected() {
					SipManager.this.onServiceDisconnected();
				}
				@Override
				public void onServiceConnected(ISIPService service) {
					SipManager.this.onServiceConnected();
				}
			};
		}
		initYPlisterner();
		initVElisterner();
		voiceCore.putYPListener(VEApplication.getInstance().getClass().getSimpleName(), ypCallback);
		voiceCore.putVEListener(VEApplication.getInstance().getClass().getSimpleName(), veCallback);
		voiceCore.bind(VEApplication.getInstance(),serviceStateListener,getRecHandler());
	}
	
	/**
	 * Removes both callbacks under the shared key and sets them to null, so the next bindService
	 * creates fresh ones. The connection flags are cleared at once rather than waiting for a
	 * disconnect callback.
	 */
	public void unBindService() {
		Log.i("Dicky","unBindService");
		VoiceCore voiceCore = VoiceCore.getInstance();
		if (ypCallback != null) {
			voiceCore.removeYPListener(VEApplication.getInstance().getClass().getSimpleName());
			ypCallback = null;
		}
		if (veCallback != null) {
			voiceCore.removeVEListener(VEApplication.getInstance().getClass().getSimpleName());
			veCallback = null;
		}
		voiceCore.unBind();
		setInitialized(false);
		setServiceConnected(false);
	}
	
	
	// 定义回调函数
	public void initYPlisterner() {
		// Built only once per bind cycle; unBindService sets it to null. Most callbacks here only
		// write to the log.
		if (ypCallback == null) {
			ypCallback = new VoiceCore.YPStateListener() {

				@Override
				public void heartBeatCB(int timeStamp) {
					Log.i("Dicky","[heartBeatCB] VEApplication server timeStamp:"+timeStamp+" current timeStamp:"+TimeExchange.DateToTimestamp(new Date()));
					// timeStamp is in seconds, so local milliseconds are divided by 1000. For
					// example, server 1000100 and local 1000000 give a timeDiff of 100, which is
					// persisted.
					int timeNow = (int) (new Date().getTime()/1000);
					setTimeDiff(timeStamp-timeNow);
					setHeartbeatTimeStamp(""+timeStamp);
				}
			
				@Override
				public void signInCB(int errCode, String errMsg) {
					Log.i("Dicky","[signInCB] VEApplication errCode:"+errCode+" errMsg:"+errMsg+" currentThread:"+Thread.currentThread().getName()+" "+Thread.currentThread().getId());
					if (errCode == 0) {
						setOnline(true);
						setHeartbeatTimeStamp(TimeExchange.DateToTimestamp(new Date()));
						//服务器返回登录成功
						onlineChange(VEApplication.getInstance());
					}
					// Counted down whether sign-in worked or not, so loginim stops waiting as soon
					// as any reply arrives and then decides from isOnline().
					if (mLoginCountDownLatch != null) {
						mLoginCountDownLatch.countDown();
					}
				}
							
				@Override
				public void signOutCB(int errCode, String errMsg) {
					Log.i("Dicky","[signOutCB] VEApplication errCode:"+errCode+" errMsg:"+errMsg);
					
					// Only a zero errCode marks the user offline here. Otherwise logoutim forces
					// offline after its 1 s wait.
					if (errCode == 0) {
						setOnline(false);
						setHeartbeatTimeStamp("0");
						onlineChange(VEApplication.getInstance());
					}
					if (mLogoutCountDownLatch != null) {
						mLogoutCountDownLatch.countDown();
					}
				}
							
				@Override
				public void reSignInCB(String userId) {//被踢返回
					Log.i("Dicky","[reSignInCB] VEApplication userId:"+userId);
					// The server has signed this account in elsewhere. The user is shown a notice,
					// marked offline, and logout runs the full teardown and returns to the splash
					// screen.
					ToastUtil.showToast(VEApplication.getInstance().getApplicationContext().getString(R.string.user_sign_in_another_facility_hint), 0, 1);
					setOnline(false);
					setHeartbeatTimeStamp("0");
					onlineChange(VEApplication.getInstance());
					
					logout(VEApplication.getInstance());
				}
		
				@Override
				public void roomDistributeCB(int rspCode, String rspMsg,
						String userId, String roomIP, String cdrId,
						String recordPath, String parentCdrId) {
					Log.i("Dicky","[roomDistributeCB]  VEApplication:"+rspCode+" "+rspMsg+" "+userId+" "+roomIP+" "+cdrId+" "+recordPath+" "+parentCdrId);
				}
		
				@Override
				public void calleeNotifyCB(String userId, String roomIP,
						String device_token, String callee_id, String srcLang,
						String dstLang, String callMode, String parentCdrId) {
					Log.i("Dicky","[onCalleeNotify]  VEApplication:"+userId+" "+roomIP+" "+device_token+" "+callee_id+" "+srcLang+" "+dstLang+" "+callMode+" "+parentCdrId);
					
				}
		
				@Override
				public void roomReadyCB() {
					Log.i("Dicky","[roomReadyCB] VEApplication");
					
				}
		
				@Override
				public void partnetStatusCB(int errCode, String errMsg,
						String[] partnerId, String[] onlineStatus,
						String[] callStatus, int partnerCnt) {
					Log.i("Dicky","[partnetStatusCB] VEApplication partnetStatusCB "+errCode+" "+errMsg+" "+partnerCnt);
					
				}
		
				@Override
				public void callTerminateCB(String userId) {
					Log.i("Dicky","[callTerminateCB] VEApplication userId:"+userId);
				}
		
				@Override
				public void callCancelCB(int rspCode, String rspMsg) {
					Log.i("Dicky","[callCancelCB] VEApplication callCancelCB "+rspCode+" "+rspMsg);
				}
		
				@Override
				public void callAstStatCB(String userId, int userStatus) {
					Log.i("Dicky","[callAstStatCB] VEApplication callAstStatCB "+userId+" "+userStatus);
				}
		
				@Override
				public void videoCallCB(String userId, String partnerId, int result) {
					Log.i("Dicky","[videoCallCB]  VEApplication videoCallCB:"+userId+" "+partnerId+" "+result);
				}
		
				@Override
				public void orderCreateCB(int rspCode, int partnersCount,
						String rspMsg, String order_id) {
					Log.i("Dicky","[orderCreateCB]  VEApplication orderCreateCB:"+rspCode+" "+partnersCount+" "+rspMsg+" "+order_id);
					
				}
		
				@Override
				public void orderCompeteRspCodeCB(int rspCode, String sessionID,
						String rspMsg) {
					Log.i("Dicky","[orderCompeteRspCodeCB]  VEApplication orderCompeteRspCodeCB:"+rspCode+" "+sessionID+" "+rspMsg);
					
				}
		
				@Override
				public void newOrderCB(String userID, String OrderId,
						String mbName, String mbImage, String srcLang,
						String dstLang, String nativeLan, String secLan,
						String nationality, int gender, int grade) {
					Log.i("Dicky","[newOrderCB]  VEApplication newOrderCB:"+userID+" "+OrderId+" "+mbName+" "+mbImage+" "+srcLang+" "+dstLang+"  "+nativeLan+" "+secLan+" "+gender+" "+nationality+" "+grade);
					// Acts only for login type 2 when no order is stored; any new order that
					// arrives while an order ID is stored is ignored. The ID is saved before the
					// screen opens so later orders are turned away.
					if (UserManager.getInstance().getUser().getLoginType() == 2 && getOrderID() == null) {
						setOrderID(OrderId);
						final Order order = new Order(userID, OrderId, mbName, mbImage, srcLang, dstLang, nativeLan, secLan, nationality, gender, grade);
						setOrderID(order.getOrderId());
						// The notification is sent only while the app is in the background. The
						// receive screen is started in both cases, with FLAG_ACTIVITY_NEW_TASK
						// because it is started from the application context.
						if (VEApplication.getInstance().getGlobalConstant().isBackground()) {
							NotificationUtil.getInstance().sendOrderNotification(order);
						}
						Intent intent = ReceiveUserActivity.getIntent(VEApplication.getInstance(), order);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						VEApplication.getInstance().startActivity(intent);
					}
				}
		
				@Override
				public void orderIsCompetedCB(String orderID, String mbName,
						String mbImage, String sessionID, String userId,
						String mbVeSysID) {
					Log.i("Dicky","[orderIsCompetedCB]  VEApplication orderIsCompetedCB:"+orderID+" "+mbName+" "+mbImage+" "+sessionID+" "+userId+" "+mbVeSysID);
					
					
				}
		
				@Override
				public void receiveMessageCB(String msg, String msgType,
						String msgID) {
					Log.i("Dicky","[receiveMessageCB]  VEApplication receiveMessageCB:"+msg+" "+msgType+" "+msgID);
					
				}
		
				@Override
				public void orderCloseRspCB(String OrderId, int rspCode,
						String rspMsg) {
					Log.i("Dicky","[orderCloseRspCB]  VEApplication orderCloseRspCB:"+OrderId+" "+rspCode+" "+rspMsg);
					// Clears the order and session whatever rspCode says, and releases the wait in
					// orderClose.
					VEApplication.getInstance().getSipManager().setOrderID(null);
					VEApplication.getInstance().getSipManager().setSessionID(null);
					if (mOrderCloseCountDownLatch != null) {
						mOrderCloseCountDownLatch.countDown();
					}
				}
		
				@Override
				public void orderClosedCB(String order_id, String reason) {
					Log.i("Dicky","[orderClosedCB]  VEApplication orderClosedCB:"+order_id+" "+reason);
					// Server-side close: clears the same two IDs, with no latch involved.
					VEApplication.getInstance().getSipManager().setOrderID(null);
					VEApplication.getInstance().getSipManager().setSessionID(null);
				}
		
				@Override
				public void sendMessageRspCB(String sessionID,
						String messageID, int sequence, String msg, int rspCode) {
					Log.i("Dicky","[sendMessageRspCB]  VEApplication sendMessageRspCB:"+sessionID+" "+messageID+" "+sequence+" "+msg+" "+rspCode);
					
				}
		
				@Override
				public void translatorNumberRspCB(String rsp_msg,
						int partners_count) {
					Log.i("Dicky","[translatorNumberRspCB]  VEApplication translatorNumberRspCB:"+rsp_msg+" "+partners_count);
				}
		
				@Override
				public void officeStateChangeRspCB(int status, int grade,
						int rspCode, String rsp_msg) {
					Log.i("Dicky","[onOfficeStateChangeRsp]  VEApplication onOfficeStateChangeRsp: status:"+status+" grade:"+grade+" rspCode:"+rspCode+" rsp_msg:"+rsp_msg);
					
				}
		
				@Override
				public void changeRoleTypeRspCB(int role_type, int rspCode,
						String rsp_msg) {
					Log.i("Dicky","[onChangeRoleTypeRsp]  VEApplication onChangeRoleTypeRsp: role_type:"+role_type+" rspCode:"+rspCode+" rsp_msg:"+rsp_msg);
					
				}
		
				@Override
				public void appSystemNotifyCB(String message, int send_time) {
					Log.i("Dicky","[appSystemNotifyCB]  VEApplication appSystemNotifyCB:"+message+" "+send_time);
				}
		
				@Override
				public void appInsufficientFundsCB(String order_id,
						int left_time) {
					Log.i("Dicky","[appInsufficientFundsCB]  VEApplication appInsufficientFundsCB:"+order_id+" "+left_time);
					
				}
		
				@Override
				public void reconnectCB(int type) {
					Log.i("Dicky","[reconnectCB]  VEApplication reconnectCB:"+type);
					// Only type 0 queues RECONNECTSERVER; other types are only logged.
					if (type == 0) {
						sendMessage(RECONNECTSERVER);
					}
				}
		
				@Override
				public void userStatusRspCB(String userId, int status,
						String msg, int rspCode) {
					Log.i("Dicky","[userStatusRspCB]  VEApplication userStatusRspCB:"+userId+" "+status+" "+msg+" "+rspCode);
					// Only a zero rspCode updates imOnline, and status 1 means online.
					// checkloginimResult reads this value 3 s after checkloginim asks for it.
					if (rspCode == 0) {
						if (status == 1) {
							setImOnline(true);
						} else {
							setImOnline(false);
						}
					}
				}
		
				@Override
				public void orderStatusRspCB(int status, String partner_id,
						String partner_ve_sys_id, String partner_name,
						int partner_device_type, String partner_device_id,
						String session_id, String partner_image, String msg,
						int rspCode) {
					Log.i("Dicky","[orderStatusRspCB]  VEApplication orderStatusRspCB:"+status+" "+partner_id+" "+partner_ve_sys_id+" "+partner_name+" "+partner_device_type+" "+partner_device_id+" "+session_id+" "+partner_image+" "+msg+" "+rspCode);
				}
		
				@Override
				public void queryMsgRspCB(String[] sender, String[] send_time,
						String[] message_id, String[] message_type,
						String[] message, int msgCnt, String last_msgid,
						String errMsg, int errCode) {
					Log.d("Dicky","[queryMsgRspCB]  VEApplication queryMsgRspCB:"+msgCnt+" "+last_msgid+" "+errMsg+" "+errCode);
				}
			};
		}
		
	}
	
	public void initVElisterner() {
		if (veCallback == null) {
			veCallback = new VoiceCore.VEStateListener() {

				@Override
				public void onRegState(int accountid, int code, int flg,
						String reason) {
					Log.i("Dicky","[on_reg_state] VEApplication accountid:"+accountid+"  code:"+code+"  flg:"+flg+"  reason:"+reason);
				}

				@Override
				public void onIncomingCall(int accountid, int callId, String remote) {
					Log.i("Dicky","[on_incoming_call] VEApplication AccountId:"+accountid+"  callId:"+callId+"  remote:"+remote);
				}

				@Override
				public void onCallState(int callId, int state) {
					Log.i("Dicky","[on_call_state] VEApplication CallId:"+callId+"   State:"+state);
					// Every state change records the call ID, and state 6 resets it to -1, so
					// HangUpIfExitCall then has nothing to hang up.
					setCurrentCallId(callId);
					if (state == 6) {
						setCurrentCallId(-1);
					}
				}

				@Override
				public void on_log(String log, int len) {
				}
				
			};
		}
	}
	
	
	/**
	 * Marks the service bound and ends any restart window, then queues CONNECTSERVER after 1 s to
	 * continue the connection ladder.
	 */
	public void onServiceConnected() {
		Log.i("Dicky","onServiceConnected");
		setInitialized(true);
		setServiceConnected(true);
		setRestartService(false);
		sendMessageDelayed(CONNECTSERVER);
	}
	
	/**
	 * Clears only the two binding flags. Server and online flags keep their values.
	 */
	public void onServiceDisconnected() {
		Log.i("Dicky","onServiceDisconnected");
		setInitialized(false);
		setServiceConnected(false);
	}
	
	
	/**
	 * Teardown in dependency order: hang up and unregister SIP, sign out, disconnect, unbind,
	 * stop. Then the service is started again. Binding is not redone here; connectserver or
	 * loginim bind later when they find the service unbound.
	 */
	public void restartService() {
		Log.i("Dicky","restartService");
		HangUpIfExitCall();
		logoutim();
		disconnectserver();
		unBindService();
		stopSipService();
		startSipService();
	}
	
	/**
	 * Starting the service is the whole login step; the rest follows from binding and
	 * onServiceConnected.
	 */
	private void loginServer() {
		Log.i("Dicky","loginServer");
		startSipService();
	}
	
	/**
	 * Same teardown as restartService, but the service is left stopped.
	 */
	public void logoutServer() {
		Log.i("Dicky","logoutServer");
		HangUpIfExitCall();
		logoutim();
		disconnectserver();
		unBindService();
		stopSipService();
	}
	
	/**
	 * Needs a logged-in user. Each missing precondition starts that piece and returns without
	 * requeuing CONNECTSERVER. For example, when the service is running but unbound, bindService
	 * runs, and onServiceConnected later queues CONNECTSERVER again.
	 */
	private void connectserver() {
		Log.d("Dicky","connectserver");
		if (VEApplication.getInstance().getGlobalConstant().isLogined()) {
			if (isRestartService()) {
				Log.d("Dicky","Service isRestartService");
				return;
			}
			if (!ContextUtil.isWorked(VEApplication.getInstance(), "com.gartevik.ve.service.SIPService")) {
				startSipService();
				return;
			}
			if (!isServiceConnected()) {
				Log.d("Dicky","Service not Connected");
				bindService();
				return;
			}
			
			
			if (!isConnectedServer()) {
				voiceCore = VoiceCore.getInstance();
				String serviceIp =  HttpConfig.imHost();
				String servicePort = HttpConfig.port();
				Log.d("Dicky","connectserver ip:"+serviceIp+":"+servicePort);
				// An empty host or port quietly ends the attempt. A port that is not numeric makes
				// Integer.valueOf throw NumberFormatException.
				if (serviceIp == null || "".equals(serviceIp) || servicePort == null || "".equals(servicePort)) {
					return;
				}
				if (voiceCore.connectServer(serviceIp, Integer.valueOf(servicePort))) {
					Log.d("Dicky","connectserver true");
					// Resets online to false before loginim, so a stale true left in preferences
					// cannot skip signIn.
					setOnline(false);
					setConnectedServer(true);
					loginim();
				} else {
					Log.d("Dicky","connectserver false");
					// On failure, a restart is queued for 3 s and the end of the restart window
					// for 10 s. Meanwhile isRestartService makes connectserver and checkIsOnline
					// return early.
					sendMessageElapse(RESTARTSIPSERVICE);
					sendMessageDelayed(RESTARTSIPSERVICERESULT,10*1000);
					setRestartService(true);
				}
			} else {
				Log.d("Dicky","Server has Connected");
			}
		} else {
			Log.d("Dicky","loginim user has not logined");
		}
	}
	
	private void disconnectserver() {
		Log.d("Dicky","disconnectserver");
		// Nothing is done unless connected. After a disconnect call the flag is cleared whether or
		// not disconnectServer reported success.
		if (!isConnectedServer()) {
			Log.d("Dicky","Server has not Connected");
			return;
		}
		voiceCore = VoiceCore.getInstance();
		if (voiceCore.disConnectServer()) {
			Log.d("Dicky","disconnectserver true");
		} else {
			Log.d("Dicky","disconnectserver false");
		}
		setConnectedServer(false);
	}
	
	/**
	 * Full cycle on the SIP thread: drop call and account, sign out, disconnect, then run the
	 * connect ladder again.
	 */
	public void reconnectserver() {
		HangUpIfExitCall();
		logoutim();
		disconnectserver();
		connectserver();
	}
	
	/**
	 * Blocking teardown: orderClose and logoutim each wait up to 1 s, so a call on the main thread
	 * stalls it about 2 s in the worst case. After that the service is stopped, global login state
	 * and credentials are cleared, and the app returns to the splash screen.
	 */
	public void logout(Context context) {
		Log.d("Dicky","logout");
		clearPayPal();
		HangUpIfExitCall();
		orderClose();
		logoutim();
		disconnectserver();
		unBindService();
		stopSipService();
		VEApplication.getInstance().stopService(new Intent(VEApplication.getInstance(), GartevikService.class));
		VEApplication.getInstance().getGlobalConstant().setInit(false);
		VEApplication.getInstance().getGlobalConstant().setLogined(false);
		VEApplication.getInstance().getGlobalConstant().setLaunched(false);
		// Password and token are blanked and the account ID reset, then the user is saved, so a
		// later launch cannot sign in with the old token.
		UserManager.getInstance().getUser().setPassword("");
		UserManager.getInstance().getUser().setToken("");
		UserManager.getInstance().getUser().setAccountId(-1);
		VEApplication.getInstance().getGlobalConstant().setMyLanguage(null);
		setRestartService(false);
		setIscheckIsOnline(false);
		UserManager.SaveUser(UserManager.getInstance().getUser());
		// For partners ("1"), translator state 2 is saved before the translator object is dropped
		// two steps later.
		if (UserManager.getInstance().getUser().getIs_partner().equals("1")) {
			UserManager.getInstance().getTranslator().setTranslatorState(2);
			UserManager.SaveTranslator(UserManager.getInstance().getTranslator());
		}
		VEApplication.getInstance().getGlobalConstant().getCookieStore().clear();
		UserManager.getInstance().setTranslator(null);
		
		// The splash screen is started with LOGIN_OUT_TAG, and then the activity stack is cleared.
		Intent intent =new Intent(context,SplashActivity.class);
		intent.putExtra("LOGIN_OUT_TAG", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
		ActivityContainer.getInstance().clearActivity();
	}
	
	private void clearPayPal() {
		PayPalService.clearAllUserData(VEApplication.getInstance());
	}
	
	/**
	 * Returns at once when no order is stored. Otherwise it waits up to 1 s for orderCloseRspCB,
	 * which clears the IDs; if no reply comes in time, the stored order and session IDs stay.
	 */
	public void orderClose() {
		if (VEApplication.getInstance().getSipManager().getOrderID() != null) {
			VoiceCore voiceCore = VoiceCore.getInstance();
			mOrderCloseCountDownLatch = new CountDownLatch(1);
			voiceCore.closeOrderRequest(VEApplication.getInstance().getSipManager().getOrderID(), UserManager.getInstance().getUser().getCaller_id());
			try {
				mOrderCloseCountDownLatch.await(DELAY_TIME,TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mOrderCloseCountDownLatch = null;
		}
	}

	/**
	 * Same ladder as connectserver, with the server connection as one more step. A missing step is
	 * started and the method returns; a successful connectserver calls loginim again itself.
	 */
	public void loginim() {
		Log.d("Dicky","loginim");
		if (VEApplication.getInstance().getGlobalConstant().isLogined()) {
			if (!ContextUtil.isWorked(VEApplication.getInstance(), "com.gartevik.ve.service.SIPService")) {
				startSipService();
				return;
			}
			if (!isServiceConnected()) {
				Log.d("Dicky","Service not Connected");
				bindService();
				return;
			}
			if (!isConnectedServer()) {
				Log.d("Dicky","loginim Server not Connected");
				connectserver();
				return;
			}
			if (!isOnline()) {
				// The latch exists before signIn is sent, so a fast signInCB still finds it and
				// counts it down.
				mLoginCountDownLatch = new CountDownLatch(1);
				VoiceCore voiceCore = VoiceCore.getInstance();
				User user = UserManager.getInstance().getUser();
				Log.d("Dicky","loginim Ve_login_id:"+user.getCaller_id()+" currentThread:"+Thread.currentThread().getName()+" "+Thread.currentThread().getId());
				voiceCore.signIn(user.getVe_sys_id(), user.getCaller_id(), user.getToken(), "", UserManager.getInstance().getUser().getLoginType(), VEApplication.getInstance().getGlobalConstant().getUserAgent()); 
				
				try {
					mLoginCountDownLatch.await(DELAY_TIME, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mLoginCountDownLatch = null;
				// isOnline() rereads preferences, which signInCB updates on success; the result
				// stays offline on timeout or a nonzero errCode.
				if (!isOnline()) {
					Log.d("Dicky","loginim failed");
				} else {
					// Once signed in, the SIP account is registered unless it already is.
					sendMessage(CHECKREGISTERSIPSERVER);
					// Login type 2 also sends its status to the server after sign-in.
					if (UserManager.getInstance().getUser().getLoginType() == 2) {
						sendMessage(CHANGESTATUS);
					
					}
				}
			} else {
				Log.d("Dicky","loginim user has online yet");
			}
		} else {
			Log.d("Dicky","loginim user has not logined");
		}
	}
	
	public void logoutim() {
		Log.d("Dicky","logoutim");
		// Signs out only when the stored flag says online; reloginim sets that flag to true first
		// to force the signOut call.
		if (isOnline()) {
			VoiceCore voiceCore = VoiceCore.getInstance();
			Log.d("Dicky","logoutim Ve_login_id:"+UserManager.getInstance().getUser().getVe_login_id());
			mLogoutCountDownLatch = new CountDownLatch(1);
			if (voiceCore.signOut(UserManager.getInstance().getUser().getCaller_id(), UserManager.getInstance().getUser().getLoginType(), UserManager.getInstance().getUser().getVe_sys_id(), VEApplication.getInstance().getGlobalConstant().getUserAgent())) {
				Log.d("Dicky","logoutim true");
			} else {
				Log.d("Dicky","logoutim false");
			}
			try {
				mLogoutCountDownLatch.await(DELAY_TIME, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mLogoutCountDownLatch = null;
			// No successful signOutCB came within 1 s, so the user is marked offline locally and
			// the change is broadcast anyway.
			if (isOnline()) {
				setOnline(false);
				setHeartbeatTimeStamp("0");
				onlineChange(VEApplication.getInstance());
			}
		} else {
			Log.d("Dicky","logoutim user has offline yet");
		}
	}
	
	/**
	 * Setting online first makes logoutim actually sign out. Because logoutim always leaves the
	 * user offline, loginim then signs in again.
	 */
	public void reloginim() {
		Log.d("Dicky","reloginim");
		setOnline(true);
		logoutim();
		loginim();
	}
	
	/**
	 * Clears imOnline, asks the server for this user's status, and checks the reply 3 s later;
	 * userStatusRspCB sets imOnline in between.
	 */
	public void checkloginim() {
		Log.d("Dicky","checkloginim");
		setImOnline(false);
		userstatus();
		sendMessageElapse(CHECKLOGINIMRESULT);
	}
	
	/**
	 * Compares the server's answer with the stored flag and broadcasts only on a change. For
	 * example, stored true with server offline gives false, a broadcast and then reconnectserver.
	 * The guard is cleared at the end so checkIsOnline can schedule the next check.
	 */
	public void checkloginimResult() {
		Log.d("Dicky","checkloginimResult");
		if (!VEApplication.getInstance().getGlobalConstant().isLogined()) {
			Log.d("Dicky","user isLogined false");
			setIscheckIsOnline(false);
			return;
		}
		if (isImOnline()) {
			Log.d("Dicky","checkloginimResult user has online yet");
			boolean temp = isOnline();
			setOnline(true);
			if (temp == false) {
				onlineChange(VEApplication.getInstance());
			}
		} else {
			Log.d("Dicky","checkloginimResult user has offline");
			boolean temp = isOnline();
			setOnline(false);
			if (temp) {
				onlineChange(VEApplication.getInstance());
			}
			
			reconnectserver();
		}
		setIscheckIsOnline(false);
	}
	
	public boolean ischeckIsOnline() {
		return ischeckIsOnline;
	}

	public void setIscheckIsOnline(boolean ischeckIsOnline) {
		this.ischeckIsOnline = ischeckIsOnline;
	}
	
	public boolean isRestartService() {
		return isRestartService;
	}

	public void setRestartService(boolean isRestartService) {
		this.isRestartService = isRestartService;
	}

	/**
	 * Default form, which also checks binding.
	 */
	public boolean checkIsOnline() {
		return checkIsOnline(true);
	}
	
	/**
	 * Returns the stored online flag at once and schedules a server check in 1 s unless one is
	 * already pending. An unbound service starts the restart sequence and returns false.
	 */
	public boolean checkIsOnline(boolean checkBinding) {
		if (!VEApplication.getInstance().getGlobalConstant().isLogined()) {
			Log.d("Dicky","checkIsOnline isLogined false");
			return false;
		}
		if (isRestartService()) {
			Log.d("Dicky","Service isRestartService");
			return false;
		}
		if (checkBinding) {
			VoiceCore voiceCore = VoiceCore.getInstance();
			if (!voiceCore.isBinding()) {
				Log.d("Dicky","checkIsOnline isBinding false");
				sendMessageElapse(RESTARTSIPSERVICE);
				sendMessageDelayed(RESTARTSIPSERVICERESULT,10*1000);
				setRestartService(true);
				return false;
			}
		}
		boolean temp = isOnline();
		if (ischeckIsOnline() == false) {
			sendMessageDelayed(CHECKLOGINIM);
			setIscheckIsOnline(true);
		}
		return temp;
	}
	
	/**
	 * Registers unless both the user and the core hold an account ID of 0 or more. For example,
	 * user 3 and core -1 leads to registration again.
	 */
	public void checkRegisterSipServer() {
		if (!VEApplication.getInstance().getGlobalConstant().isInit()) {
			Log.d("Dicky","is not Init");
			return;
		}
		if (!isServiceConnected()) {
			Log.d("Dicky","Service not Connected");
			return;
		}
		VoiceCore voiceCore = VoiceCore.getInstance();
		User u = UserManager.getInstance().getUser();
		Log.d("Dicky","voiceCore AccountID:"+voiceCore.getAccountId());
		Log.d("Dicky","user AccountID:"+u.getAccountId());
		if (voiceCore != null && u != null) {
			if (!(u.getAccountId() >= 0 && voiceCore.getAccountId() >= 0)) {
				registerSipServer();
			}
		}
	}
	
	/**
	 * Needs init and a bound service. The ID returned by RegisterServer is stored on the user and
	 * in mAccountId; HangUpIfExitCall later unregisters it. domainCall and domainStatus are only
	 * logged.
	 */
	public void registerSipServer() {
		if (!VEApplication.getInstance().getGlobalConstant().isInit()) {
			Log.d("Dicky","is not Init");
			return;
		}
		if (!isServiceConnected()) {
			Log.d("Dicky","Service not Connected");
			return;
		}
		VoiceCore voiceCore = VoiceCore.getInstance();
		String domainCall = HttpConfig.voipHost();
		String domainStatus = HttpConfig.statusHost();
		Log.d("Dicky","registerSipServer domainCall "+domainCall+" domainStatus "+domainStatus+" Caller_id "+UserManager.getInstance().getUser().getCaller_id());
		UserManager.getInstance().getUser().setAccountId(voiceCore.RegisterServer(UserManager.getInstance().getUser().getCaller_id(), UserManager.getInstance().getUser().getSip_secret(), HttpConfig.voipHost()));
		setmAccountId(UserManager.getInstance().getUser().getAccountId());
	}
	
	/**
	 * Also unregisters the SIP account, so checkRegisterSipServer registers it again after the
	 * next sign-in.
	 */
	public void HangUpIfExitCall() {
		Log.i("Dicky","HangUpIfExitCall");
		VoiceCore voiceCore = VoiceCore.getInstance();
		if (getCurrentCallId() != -1) {
			Log.i("Dicky","callId:"+getCurrentCallId());
			voiceCore.HangupCall(getCurrentCallId());
			setCurrentCallId(-1);
		}
		if (getmAccountId() != -1) {
			voiceCore.UnregisterServer(getmAccountId());
			setmAccountId(-1);
			UserManager.getInstance().getUser().setAccountId(-1);
		}
	}

	public boolean isServiceConnected() {
		return isServiceConnected;
	}

	public void setServiceConnected(boolean isServiceConnected) {
		this.isServiceConnected = isServiceConnected;
	}
	
	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	public boolean isConnectedServer() {
		return isConnectedServer;
	}
	
	public void setConnectedServer(boolean isConnectedServer) {
		this.isConnectedServer = isConnectedServer;
	}

	public String getHeartbeatTimeStamp() {
		return heartbeatTimeStamp;
	}

	public void setHeartbeatTimeStamp(String heartbeatTimeStamp) {
		this.heartbeatTimeStamp = heartbeatTimeStamp;
	}
	
	/**
	 * Read from preferences so the offset survives process restarts; it is 0 until the first
	 * heartbeat.
	 */
	public long getTimeDiff() {
		this.timeDiff = PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).getLong("timeDiff", 0);
		return timeDiff;
	}
	
	public void setTimeDiff(long timeDiff) {
		this.timeDiff = timeDiff;
		PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).edit().putLong("timeDiff", this.timeDiff).commit();
	}

	public int getmAccountId() {
		return mAccountId;
	}

	public void setmAccountId(int mAccountId) {
		this.mAccountId = mAccountId;
	}

	public int getCurrentCallId() {
		return mCurrentCallId;
	}

	public void setCurrentCallId(int mCurrentCallId) {
		this.mCurrentCallId = mCurrentCallId;
	}
	
	
	/**
	 * Stored with commit(), so the write to preferences is synchronous; every read and write
	 * touches preferences.
	 */
	public boolean isOnline() {
		this.isOnline = PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).getBoolean("isOnline", false);
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
		PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).edit().putBoolean("isOnline", this.isOnline).commit();
	}
	
	public boolean isImOnline() {
		this.imOnline = PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).getBoolean("imOnline", false);
		return imOnline;
	}

	public void setImOnline(boolean imOnline) {
		this.imOnline = imOnline;
		PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).edit().putBoolean("imOnline", this.imOnline).commit();
	}
	
	/**
	 * Turns the stored empty string into null, so null means no current order.
	 */
	public String getOrderID() {
		this.orderID = PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).getString("orderID", "");
		if (orderID.length() == 0) {
			orderID = null;
		}
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID == null?"":orderID;
		PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).edit().putString("orderID", this.orderID).commit();
	}
	
	/**
	 * Same "" to null mapping as getOrderID.
	 */
	public String getSessionID() {
		this.sessionID = PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).getString("sessionID", "");
		if (sessionID.length() == 0) {
			sessionID = null;
		}
		return sessionID;
	}
	
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID == null?"":sessionID;
		PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).edit().putString("sessionID", this.sessionID).commit();
	}
	
	/**
	 * Same storage scheme for the previous order.
	 */
	public String getLastOrderID() {
		this.lastOrderID = PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).getString("lastOrderID", "");
		if (lastOrderID.length() == 0) {
			lastOrderID = null;
		}
		return lastOrderID;
	}

	public void setLastOrderID(String lastOrderID) {
		this.lastOrderID = lastOrderID == null?"":lastOrderID;
		PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).edit().putString("lastOrderID", this.lastOrderID).commit();
	}
	
	/**
	 * Same storage scheme for the previous session.
	 */
	public String getLastSessionID() {
		this.lastSessionID = PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).getString("lastSessionID", "");
		if (lastSessionID.length() == 0) {
			lastSessionID = null;
		}
		return lastSessionID;
	}
	
	public void setLastSessionID(String lastSessionID) {
		this.lastSessionID = lastSessionID == null?"":lastSessionID;
		PreferenceManager.getDefaultSharedPreferences(VEApplication.getInstance()).edit().putString("lastSessionID", this.lastSessionID).commit();
	}
	
	/**
	 * Empty names become "", and gender is 1 for men and 2 otherwise. The server receives "first
	 * last" with a space, while the log line joins them without one.
	 */
	protected void orderRequest() {
		if (VEApplication.getInstance().getGlobalConstant().isLogined()) {
			VoiceCore voiceCore = VoiceCore.getInstance();
			User user = UserManager.getInstance().getUser();
			String firstName;
			if (TextUtils.isEmpty(user.getFirst_name())) {
				firstName = "";
			} else {
				firstName = user.getFirst_name();
			}
			String lastName;
			if (TextUtils.isEmpty(user.getLast_name())) {
				lastName = "";
			} else {
				lastName = user.getLast_name();
			}
			int grade = user.getRequestGrade();
			String srcLan = user.getSrc_lang();
			String tarLan = user.getTar_lang();
			int gender = 0;
			if (user.isMan()) {
				gender = 1;
			} else {
				gender = 2;
			}
			String nationality = user.getCountry();
			Log.d("Dicky","orderrequest Ve_login_id:"+user.getCaller_id()+"  Ve_sys_id:"+user.getVe_sys_id()+
					"  firstName + lastName:"+firstName + lastName+"  Small_photo:"+user.getSmall_photo()+"  grade:"+grade+"  srcLan:"+srcLan+"  tarLan:"+tarLan);
			voiceCore.orderRequest(user.getCaller_id(), user.getVe_sys_id(), firstName + " " + lastName, 
					user.getSmall_photo(), grade, srcLan, tarLan, VEApplication.getInstance().getGlobalConstant().getUserAgent(),
					user.getNative_language(), user.getFirst_language(), gender, nationality);
		} else {
			Log.d("Dicky","orderrequest not login");
		}
	}
	
	/**
	 * Sends the translator's own profile as the bidder for the given order. The reply arrives
	 * through orderCompeteRspCodeCB.
	 */
	protected void competeOrderRequest(Order order) {
		if (VEApplication.getInstance().getGlobalConstant().isLogined()) {
			VoiceCore voiceCore = VoiceCore.getInstance();
			Translator translator = UserManager.getInstance().getTranslator();
			String firstName;
			if (TextUtils.isEmpty(translator.getFirst_name())) {
				firstName = "";
			} else {
				firstName = translator.getFirst_name();
			}
			String lastName;
			if (TextUtils.isEmpty(translator.getLast_name())) {
				lastName = "";
			} else {
				lastName = translator.getLast_name();
			}
			Log.d("Dicky","competeorderrequest Ve_login_id:"+translator.getCaller_id()+"  Ve_sys_id:"+translator.getVe_sys_id()+
					"  firstName + lastName:"+firstName + lastName+"  partner_small_photo:"+translator.getPartner_small_photo());
			
			voiceCore.competeOrderRequest(translator.getCaller_id(), order.getOrderId(), firstName + " " + lastName, translator.getPartner_small_photo(), translator.getVe_sys_id(), "1", "");
		} else {
			Log.d("Dicky","competeorderrequest not login");
		}
	}
	
	/**
	 * A null message ID is sent as 0.
	 */
	protected void sendChatMessage(ChatMessage message) {
		if (VEApplication.getInstance().getGlobalConstant().isLogined()) {
			VoiceCore voiceCore = VoiceCore.getInstance();
			Log.d("Dicky","sendChatMessage sessionID:"+message.getSessionID()+"  fromUserCallId:"+message.getFromUserCallId()+"  toUserCallId:"+message.getToUserCallId()+"  content:"+message.getContent()+"  type:"+message.getType());
			voiceCore.sendMessage(message.getSessionID(), message.getFromUserCallId(), message.getToUserCallId(), message.getContent(), message.getType(), message.getmID() == null?0:message.getmID());
		} else {
			Log.d("Dicky","competeorderrequest not login");
		}
	}

	/**
	 * Sends the close request without waiting, unlike orderClose; orderCloseRspCB still clears the
	 * IDs when the reply comes.
	 */
	protected void closeOrderRequest(String orderId) {
			Log.d("Dicky","closeOrderRequest orderID:"+orderID+" caller_id:"+UserManager.getInstance().getUser().getCaller_id());
			VoiceCore voiceCore = VoiceCore.getInstance();
			voiceCore.closeOrderRequest(orderId, UserManager.getInstance().getUser().getCaller_id());
	}
	
	/**
	 * When there is no last name, the partner login ID is used instead. Languages come from the
	 * first skill pair only. Nothing is sent when the combined name, caller ID or source language
	 * is empty or the grade is 0. The name goes out without a space.
	 */
	private void changestatus() {
		Log.d("Dicky","changestatus");
		VoiceCore voiceCore = VoiceCore.getInstance();
		Translator translator = UserManager.getInstance().getTranslator();
		String firstName;
		if (TextUtils.isEmpty(translator.getFirst_name())) {
			firstName = "";
		} else {
			firstName = translator.getFirst_name();
		}
		String lastName;
		if (TextUtils.isEmpty(translator.getLast_name())) {
			lastName = translator.getPartner_login_id();
		} else {
			lastName = translator.getLast_name();
		}
		String callerId = translator.getCaller_id();
		int state = translator.getTranslatorState();
		int grade = translator.getChoose_type();
		String srcLan = "";
		String tarLan = "";
		if (translator.getSkill() != null && !translator.getSkill().isEmpty()) {
			srcLan = translator.getSkill().get(0).getLanguage_1();
			tarLan = translator.getSkill().get(0).getLanguage_2();
		}
		if (TextUtils.isEmpty(firstName + lastName)||
				TextUtils.isEmpty(callerId)||
				TextUtils.isEmpty(srcLan)||
				grade == 0) {
			return;
		}
		voiceCore.changeStatus(callerId, state, grade, firstName + lastName, srcLan, tarLan);
	}
	
	/**
	 * Sends the user's current login type as the role.
	 */
	private void changeroletype() {
		Log.d("Dicky","changestatus");
		VoiceCore voiceCore = VoiceCore.getInstance();
		String callerId = UserManager.getInstance().getUser().getCaller_id();
		int type = UserManager.getInstance().getUser().getLoginType();
		voiceCore.changeRoleType(callerId, type);
	}

	/**
	 * Skips the request when either language is empty. The count arrives through
	 * translatorNumberRspCB.
	 */
	private void orderonlinecount() {
		Log.d("Dicky","orderonlinecount");
		VoiceCore voiceCore = VoiceCore.getInstance();
		User user = UserManager.getInstance().getUser();
		
		Log.d("charco", "user" + user.toString());
		
		String caller_id = user.getCaller_id();
		String srcLan = user.getSrc_lang();
		String tarLan = user.getTar_lang();
		if (TextUtils.isEmpty(srcLan)||TextUtils.isEmpty(tarLan)) {
			return;
		}
		voiceCore.orderOnlineCount(caller_id, srcLan, tarLan);
	}
	
	/**
	 * The answer arrives through userStatusRspCB, which sets imOnline.
	 */
	private void userstatus() {
		VoiceCore voiceCore = VoiceCore.getInstance();
		voiceCore.userStatus(UserManager.getInstance().getUser().getCaller_id());
	}
	
	private void orderstatus(String orderId) {
		VoiceCore voiceCore = VoiceCore.getInstance();
		voiceCore.orderStatus(UserManager.getInstance().getUser().getCaller_id(), orderId);
	}
	
	/**
	 * Uses the highest received message ID for the current order as the query cursor. maxMsgId and
	 * sender are only logged.
	 */
	private void querymsg(String sender) {
		VoiceCore voiceCore = VoiceCore.getInstance();
		ChatMessageDAO messageDao = new ChatMessageDAO(VEApplication.getInstance());
		int maxReceiveMsgId = messageDao.maxReceiveMsgId(getOrderID());
		int maxMsgId = messageDao.maxMsgId(getOrderID());
		Log.i("Dicky","maxReceiveMsgId:"+maxReceiveMsgId+" maxMsgId:"+maxMsgId);
		voiceCore.queryMsg(UserManager.getInstance().getUser().getCaller_id(), getSessionID(), ""+maxReceiveMsgId, UserManager.getInstance().getUser().getCaller_id());
		Log.i("Dicky","querymsg caller_id:"+UserManager.getInstance().getUser().getCaller_id()+" sessionID:"+getSessionID()+" maxReceiveMsgId:"+maxReceiveMsgId+" sender:"+sender);
	}
	
	/**
	 * When the flag says the network is down but the device reports a connection, the flag is
	 * turned back on and listeners are told. This call still returns false; the next call returns
	 * true.
	 */
	public boolean checkNetwork() {
		Log.d("Dicky","checkNetwork");
		if (!NetworkUtil.isNetWorkOK(VEApplication.getInstance())) {
			Log.d("Dicky","isNetWorkOK false");
			if (NetworkUtil.isNetworkConnected(VEApplication.getInstance())) {
				NetworkUtil.setNetWorkOK(true);
				NetworkUtil.onNetworkchange(VEApplication.getInstance());
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Runs the ping check, tells listeners when the network is judged OK, and then clears
	 * isCheckNetwork.
	 */
	private void pingnetwork() {
		NetworkUtil.isPingNetworkOK();
		if (NetworkUtil.isNetWorkOK(VEApplication.getInstance())) {
			NetworkUtil.onNetworkchange(VEApplication.getInstance());
		}
		isCheckNetwork = false;
	}
	
	/**
	 * The broadcast carries no extras; receivers read the current state back through isOnline().
	 */
	public static void onlineChange(Context context) {
		Log.i("Dicky","onlineChange isOnline:"+VEApplication.getInstance().getSipManager().isOnline());
		Intent intent = new Intent();
		intent.setAction("com.gartevik.ve.yesposervice.onlinechange");
		context.sendBroadcast(intent);
	}
	
	/**
	 * True only when both GartevikService and SIPService are running.
	 */
	public boolean isServiceExist() {
		boolean isServiceExist = false;
		if (
				ContextUtil.isWorked(VEApplication.getInstance(), "com.gartevik.ve.service.GartevikService")
				&&ContextUtil.isWorked(VEApplication.getInstance(), "com.gartevik.ve.service.SIPService")
				) {
			isServiceExist = true;
		}
		return isServiceExist;
	}
	
	/**
	 * Checks only the SIP service.
	 */
	public boolean isSipServiceExist() {
		boolean isServiceExist = false;
		if (
				ContextUtil.isWorked(VEApplication.getInstance(), "com.gartevik.ve.service.SIPService")
				) {
			isServiceExist = true;
		}
		return isServiceExist;
	}
	
	/**
	 * Checks only the other background service named in the class string.
	 */
	public boolean isGarteVikServiceExist() {
		boolean isServiceExist = false;
		if (
				ContextUtil.isWorked(VEApplication.getInstance(), "com.gartevik.ve.service.GartevikService")
				) {
			isServiceExist = true;
		}
		return isServiceExist;
	}
	
	/**
	 * Starts the SIP service for a logged-in user only when it is not already running.
	 */
	public void initSipService() {
		//创建 SIPService 服务
		if(VEApplication.getInstance().getGlobalConstant().isLogined()) {
			if (!ContextUtil.isWorked(VEApplication.getInstance(), "com.gartevik.ve.service.SIPService")) {
				Log.i("Dicky", "SIPService服务启动！！");
				startSipService();
			}else {
				Log.i("Dicky", "SIPService服务已经启动了！?");
			}
		}
	}
	
	/**
	 * Side of a chat: 0 for the user side and 1 for the translator side.
	 */
	public enum ChatSite {
		CHAT_USER(0), 
		CHAT_TRANSLATOR(1);
		
		private int value;
		
		ChatSite(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Marks the app as launched before opening the main screen.
	 */
	public void switchmain() {
		VEApplication.getInstance().getGlobalConstant().setLaunched(true);
		ContextUtil.startActivityMain(ContextUtil.getContext());
	}
	
	/**
	 * Fires 10 s after a failed connect or lost binding, ending the window in which connectserver
	 * and checkIsOnline return early.
	 */
	private void restartsipserviceresult() {
		setRestartService(false);
	}
}
