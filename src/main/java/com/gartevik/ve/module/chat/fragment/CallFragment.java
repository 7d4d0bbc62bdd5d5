/*
 * A call screen for one voice call, outgoing or incoming, that drives the inherited `voiceCore`
 * engine and reports to the host activity through `CallListener`. For an outgoing call, `initData`
 * calls `makeCall`, which asks for a room. `roomDistributeCB` then registers a SIP account at the
 * room IP, `roomReadyCB` places the call, and `callAstStatCB` status 3 starts the timer. For an
 * incoming call, `answerCall` answers the current call id, and `onCallState` state 5 starts the
 * timer. The SipManager's current call id and account id are shared across callbacks, with -1
 * meaning none; `uninitSip` releases both, and `onCallState` state 6 ends the screen.
 */
package com.gartevik.ve.module.chat.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.BaseFragment;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.view.NavigationView;
import com.gartevik.ve.module.chat.po.CallInfo;
import com.gartevik.ve.module.chat.po.CallManager;
import com.gartevik.ve.module.chat.po.Member;
import com.gartevik.ve.module.userside.callTranslator.view.CallTimeView;
import com.gartevik.ve.module.userside.callTranslator.view.PortraitView;
import com.gartevik.ve.module.userside.callTranslator.view.VoiceCallAnswerControlView;

/**
 * 呼叫。
 *
 */

public class CallFragment extends BaseFragment implements CallTimeView.CallTimeChangeListener{
    private static final String TAG = "CallFragment";

    /**
     * Read from the arguments in `initData`; most SIP callbacks dereference it without a null
     * check, so they rely on `initData` having run first.
     */
    private CallInfo callInfo;

    /**
     * 电话管理器
     */
    private TelephonyManager manager;

    /**
     * Registered in `init` and unregistered in `onDestroy`, then nulled so the cleanup runs only
     * once.
     */
    private HeadsetReceiver receiver;

    private MyPhoneStateListener phoneStateListener;

    private CallTimeView callTimeView;
    private VoiceCallAnswerControlView callAnswerControlView;
    private PortraitView portraitView;

    /**
     * Comes from the host activity in `onAttach`, and is only assigned while null, so a listener
     * set once survives a later reattach.
     */
    private CallListener callListener;

    private Activity mActivity;

    /**
     * The values from here to `callRecordPath` are filled by `roomDistributeCB`; `roomReadyCB`
     * sends the call room IP, cdr id and record path with the SIP call.
     */
    private String cdrID = "";
    private String callRoomIp;
    private String callCdrId;
    private String callRecordPath;

    private int callSipUserId = -1;
    private int callSipCallId = -1;

    /**
     * `isStartCalling` keeps `makeCall` from requesting a room twice; `uninitSip`, state 6 and a
     * failed room distribution reset it to false.
     */
    private boolean isCallSuccess = false;
    private boolean isCalling = false;
    private boolean isStartCalling = false;
    private boolean needToEvaluate;
    /**
     * Set by `initOutCallInfo` or `initInCallInfo`; `hangupCall` uses it to decide whether this
     * user or the partner is the caller.
     */
    private boolean isIncomingCall;

    private NavigationView naviBar;

    /**
     * The same key is used for incoming calls too; `initData` reads this exact key, so the two
     * must stay equal.
     */
    public static CallFragment newInstance(CallInfo callInfo) {
        CallFragment callFragment = new CallFragment();
        Bundle args = new Bundle();
        args.putSerializable("outgoing_call_info", callInfo);
        callFragment.setArguments(args);
        return callFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        if (callListener == null) {
            // A host activity that does not implement `CallListener` fails here with a
            // `ClassCastException`.
            callListener = (CallListener) activity;
        }
        Log.i(TAG,"onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG,"----onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"onCreateView");
        View view=super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.chat_fragment_call);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG,"onActivityCreated");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG,"onViewCreated");
        // The order matters: init's phone-state listener and initData use callAnswerControlView
        // and portraitView, which initView looks up.
        initView(view);
        init();
        initData();
    }

    public void init() {
        //  注册耳机插拔监听
        receiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered on the activity, and `onDestroy` unregisters it from the same activity.
        getActivity().registerReceiver(receiver, filter);
        //获取电话通讯服务
        manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        //创建一个监听对象，监听电话状态改变事件
        phoneStateListener = new MyPhoneStateListener();
        manager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);//当拨打，接通，挂断电话时，它都会被系统执行
    }

    public void initView(View view) {
        callAnswerControlView = (VoiceCallAnswerControlView) view.findViewById(R.id.callAnswerControlView);
        callAnswerControlView.setCallAnswerListener(callAnswerListenernew);
        callAnswerControlView.setCallControlListener(callControlListener);
        callTimeView = callAnswerControlView.getCallTimeView();
        callTimeView.setCallTimeChangeListener(this);
        portraitView = (PortraitView) view.findViewById(R.id.portraitView);
        portraitView.setVisibility(View.VISIBLE);
        // The base navigation bar is hidden; the layout's own `navBar` is reused so that its left
        // text becomes a "hide" button with a back arrow.
        hiddenNavigationBar(true);
        hiddenBackButton(true);
        naviBar = (NavigationView) view.findViewById(R.id.navBar);
        naviBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        naviBar.getTvLeftText().setVisibility(View.VISIBLE);
        naviBar.getTvLeftText().setText(getString(R.string.call_button_hide_view));
        naviBar.getTvLeftText().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.common_navi_back),null,null,null);
        naviBar.getTvLeftText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callListener != null) {
                    // This only asks the host to hide the call screen; the call itself keeps
                    // running.
                    callListener.onHideCallBtnClick();
                }
            }
        });

        naviBar.getImgBtnBack().setVisibility(View.GONE);
        naviBar.getImgBtnMenu().setVisibility(View.GONE);

    }

    private void initData() {
        Bundle bundle = getArguments();
        // An outgoing call shows its controls and dials at once; an incoming call only shows
        // answer controls and waits for the user; any other status does nothing.
        if (bundle != null && bundle.containsKey("outgoing_call_info")) {
            callInfo = (CallInfo) bundle.getSerializable("outgoing_call_info");
            if (callInfo != null && callInfo.getCallStatus() == CallManager.CallStatus.CALL_OUTGOING_CALL) {
                initOutCallInfo(callInfo);
                makeCall(callInfo);
            }else if (callInfo != null && callInfo.getCallStatus() == CallManager.CallStatus.CALL_INCOMING_CALL){
                initInCallInfo(callInfo);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG,"onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"onPause");
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG,"onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG,"onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG,"onDetach");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG,"onDestroy");
        // `callTimeView` is set in `initView`, so this relies on the view having been created.
        callTimeView.clearCalculateTime();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        if (manager != null && phoneStateListener != null) {
            // `LISTEN_NONE` stops telephony callbacks to the listener before the reference is
            // dropped.
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void httpResponse(Response response) {

    }

    /**
     * This only notifies the host; closing the screen is left to the listener.
     */
    public void closeScreen() {
        if (callListener != null) {
            callListener.onEndCallBtnClick();
        }
    }

    /**
     * Maps the control view's buttons: end calls `hangupCall`, decline calls `delineCall`, answer
     * calls `answerCall`.
     */
    VoiceCallAnswerControlView.CallAnswerListener callAnswerListenernew = new VoiceCallAnswerControlView.CallAnswerListener() {
        @Override
        public void onEndCall() {
            Log.i(TAG, "onEndCall");
            hangupCall();
        }

        @Override
        public void onDeline() {
            Log.i(TAG, "onEndCall");
            delineCall();
        }

        @Override
        public void onAnswer() {
            Log.i(TAG, "onEndCall");
            answerCall();
        }
    };

    private void initOutCallInfo(CallInfo callInfo) {
        isIncomingCall = false;
        callAnswerControlView.showOutCallControl();
        // The controls stay hidden until the call connects, where `hideControlView(false)` is
        // called.
        callAnswerControlView.hideControlView(true);
        Member callee = callInfo.getCallee();
        // Outgoing calls show the callee's large photo, while incoming calls show the caller's
        // small photo.
        portraitView.initCallTranslator(callee.getLarge_photo(), callee.getDisplay_name());
    }

    private void initInCallInfo(CallInfo callInfo){
        isIncomingCall = true;
        callAnswerControlView.showInCallControl();
        callAnswerControlView.hideControlView(true);
        Member caller = callInfo.getCaller();
        portraitView.incomingCall(caller.getSmall_photo(),caller.getDisplay_name());
    }

    class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // A ringing or off-hook phone call mutes the voice engine and marks the mute button.
            // Idle unmutes it, even if the user had muted before; for example RINGING, then IDLE,
            // leaves the mute button unselected.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("Dicky", "CALL_STATE_IDLE");
                    voiceCore.CloseMute();
                    callAnswerControlView.getBtnMute().setSelected(false);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("Dicky", "CALL_STATE_RINGING");
                    voiceCore.OpenMute();
                    callAnswerControlView.getBtnMute().setSelected(true);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("Dicky", "CALL_STATE_OFFHOOK");
                    voiceCore.OpenMute();
                    callAnswerControlView.getBtnMute().setSelected(true);
                    break;

            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * 加载收到耳机插入或拔出广播
     */
    class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    Log.i("Dicky", "ACTION_HEADSET_PLUG");//加载广播获取耳机状态
                    // Android sends state 1 when a headset is plugged in; unplugging is handled by
                    // the `ACTION_AUDIO_BECOMING_NOISY` case, which switches to the speaker.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) {
                        voiceCore.changeToHeadsetMode();
                        callAnswerControlView.getBtnSpeaker().setSelected(false);
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    Log.i("Dicky", "ACTION_AUDIO_BECOMING_NOISY");
                    voiceCore.changeToSpeakerMode();
                    callAnswerControlView.getBtnSpeaker().setSelected(true);
                    break;
            }
        }
    }

    VoiceCallAnswerControlView.CallControlListener callControlListener = new VoiceCallAnswerControlView.CallControlListener() {
        @Override
        public void onClickSpeader() {
            clickSpeader();
        }

        @Override
        public void onClickMute() {
            clickMute();
        }
    };

    /**
     * The button is toggled first and its selected state then drives the engine, so the button
     * state is what the engine follows.
     */
    public void clickSpeader() {
        callAnswerControlView.toggleSpeaker();
        if(callAnswerControlView.getBtnSpeaker().isSelected()) {
            voiceCore.OpenSpeaker();
        } else {
            voiceCore.CloseSpeaker();
        }
    }

    public void clickMute() {
        callAnswerControlView.toggleMute();
        if (callAnswerControlView.getBtnMute().isSelected()) {
            voiceCore.OpenMute();
        } else {
            voiceCore.CloseMute();
        }
    }

    public interface CallListener {
        void onCallTimeChange(String time);

        void onEndCallBtnClick();

        void onhangupCallBtnClick();

        void onRejectCallBtnClick();

        void onHideCallBtnClick();
    }

    /**
     * This passes the user's own caller id, the translator id, the languages, the call mode and
     * the SipManager order id; the reply arrives in `roomDistributeCB`.
     */
    private void makeCall(CallInfo callInfo){
        if (!isStartCalling) {
            isStartCalling = true;
            portraitView.callTranslator();
            voiceCore.callRoom(UserManager.getInstance().getUser().getCaller_id(), callInfo.getTranslator_id(), "0", callInfo.getSourceLang(), callInfo.getTargetLang(), callInfo.getCallMode(), "", "", "", VEApplication.getInstance().getSipManager().getOrderID());
        }
    }

    /**
     * The host is notified first. For `callCancel`, the arguments are this user, the caller and
     * the callee. In an outgoing call, or one in progress that this user started, this user is the
     * caller; otherwise the partner is. For example, an answered incoming call (CALL_IN_CALL,
     * `isIncomingCall` true) sends (me, partner, me).
     */
    public void hangupCall(){
        if(null != callListener){
            callListener.onhangupCallBtnClick();
        }
        if (callInfo.getCallStatus() == CallManager.CallStatus.CALL_OUTGOING_CALL
                || (callInfo.getCallStatus() == CallManager.CallStatus.CALL_IN_CALL && !isIncomingCall)){
            String partnetId = callInfo.getCallee().getCaller_id();
            voiceCore.callCancel(UserManager.getInstance().getUser().getCaller_id(), UserManager.getInstance().getUser().getCaller_id(), partnetId);
        } else {
            String partnetId = callInfo.getCaller().getCaller_id();
            voiceCore.callCancel(UserManager.getInstance().getUser().getCaller_id(), partnetId, UserManager.getInstance().getUser().getCaller_id());
        }
        uninitSip();
    }

    /**
     * This uses the same caller and callee choice as `hangupCall`, but tests only the outgoing
     * status.
     */
    public void delineCall(){
        if(null != callListener){
            callListener.onRejectCallBtnClick();
        }
        if (callInfo.getCallStatus() == CallManager.CallStatus.CALL_OUTGOING_CALL) {
            String partnetId = callInfo.getCallee().getCaller_id();
            voiceCore.callCancel(UserManager.getInstance().getUser().getCaller_id(), UserManager.getInstance().getUser().getCaller_id(), partnetId);
        } else {
            String partnetId = callInfo.getCaller().getCaller_id();
            voiceCore.callCancel(UserManager.getInstance().getUser().getCaller_id(), partnetId, UserManager.getInstance().getUser().getCaller_id());
        }
        uninitSip();
    }

    /**
     * This only answers when the SipManager holds a call id; -1 means no call to answer.
     */
    public void answerCall(){
        if(VEApplication.getInstance().getSipManager().getCurrentCallId() != -1){
            voiceCore.AnswerCall(VEApplication.getInstance().getSipManager().getCurrentCallId());
        }
    }



    @Override
    public void onIncomingCall(int accountid, int callId, String remote) {
        Log.i(TAG, "onIncomingCall:"+accountid+" "+callId+" "+remote);
    }

    @Override
    public void onCallState(int callId, int state) {
        super.onCallState(callId,state);
        Log.i("Dicky", "onCallState state is: " + state);
        // Every state stores the call id as current. State 6 then resets it to -1, so the
        // `uninitSip` in case 6 skips `HangupCall` and only unregisters the account.
        VEApplication.getInstance().getSipManager().setCurrentCallId(callId);

        if(state == 6){
            VEApplication.getInstance().getSipManager().setCurrentCallId(-1);
        }

        if(null != callInfo){
            callInfo.setCallId(callId);
        }
        switch (state){
            case 1:
                // State 1 re-shows the calling-translator portrait, but only for outgoing
                // translator calls.
                if (callInfo.getCallStatus() == CallManager.CallStatus.CALL_OUTGOING_CALL){
                    switch (callInfo.getCallType()) {
                        case CALL_TRANSLATOR:
                            portraitView.callTranslator();
                            break;
                    }
                }

                break;
            case 3:
                if (callInfo.getCallLaunchPosition() == CallManager.CallLaunchPosition.CALL_LAUNCH_BY_INCOMING) {
                    callAnswerControlView.showInCallControl();
                }
                break;
            case 5:
                // Calls launched as incoming connect here, while others connect in `callAstStatCB`
                // status 3. The speaker follows the saved loudspeaker preference.
                if (callInfo.getCallLaunchPosition() == CallManager.CallLaunchPosition.CALL_LAUNCH_BY_INCOMING){
                    callTimeView.startCalculateTime();
                    callInfo.setCallStatus(CallManager.CallStatus.CALL_IN_CALL);
                    callAnswerControlView.showOutCallControl();
                    callAnswerControlView.hideControlView(false);
                    if (DefaultPref.getInstance().getLoudspeakerSetting()) {
                        callAnswerControlView.getBtnSpeaker().setSelected(true);
                        voiceCore.OpenSpeaker();
                    }else {
                        callAnswerControlView.getBtnSpeaker().setSelected(false);
                        voiceCore.CloseSpeaker();
                    }
                    portraitView.connectTranslator();
                    isCallSuccess = true;
                    needToEvaluate = true;
                    isCalling = true;
                    needToEvaluate = true;
                    portraitView.playCallingAnimation();
                }
                break;
            case 6:
                // The "Balance.update" broadcast is sent only while the fragment is still attached
                // to an activity.
                if (getActivity() != null && !isDetached()){
                    Intent balanceIntent = new Intent();
                    balanceIntent.setAction("Balance.update");
                    getActivity().sendBroadcast(balanceIntent);
                }
                // The elapsed time is copied into `callInfo` before the timer is cleared.
                callInfo.setCallTime(callTimeView.getTime());
                callTimeView.clearCalculateTime();
                isCalling = false;
                isStartCalling = false;
                uninitSip();
                closeScreen();
                break;
        }

    }

    @Override
    public void callCancelCB(int rspCode, String rspMsg) {
        Log.i("Dicky", "callCancelCB("+String.valueOf(rspCode)+","+rspMsg+")");
        // Only a non-zero code tears the call down; a zero code does nothing here.
        if(rspCode != 0){
            uninitSip();
            closeScreen();
        }
    }

    @Override
    public void callTerminateCB(String userId) {
        Log.i("Dicky", "callTerminateCB userId:"+userId);
        uninitSip();
        closeScreen();
    }
    /**
     * Hangs up any current call and unregisters any SIP account, then sets both ids to -1, so a
     * repeated call does nothing.
     */
    public void uninitSip() {
        if(VEApplication.getInstance().getSipManager().getCurrentCallId() != -1) {
            voiceCore.HangupCall(VEApplication.getInstance().getSipManager().getCurrentCallId());
            VEApplication.getInstance().getSipManager().setCurrentCallId(-1);
        }

        if (VEApplication.getInstance().getSipManager().getmAccountId() != -1) {
            voiceCore.UnregisterServer(VEApplication.getInstance().getSipManager().getmAccountId());
            VEApplication.getInstance().getSipManager().setmAccountId(-1);
        }

        isCalling = false;
        isStartCalling = false;
    }


    @Override
    public void roomDistributeCB(int rspCode, String rspMsg, String userId, String roomIP, String cdrId, String recordPath, String parentCdrId) {
        Log.i("Dicky", "roomDistributeCB:"+rspCode+" "+rspMsg+" "+userId+" "+roomIP+" "+cdrId+" "+recordPath+" "+parentCdrId);
        callRoomIp = roomIP;
        callCdrId = cdrId;
        callRecordPath = recordPath;
        cdrID = cdrId;
        if(rspCode == 0){
            int callSipUserId = voiceCore.RegisterServer(UserManager.getInstance().getUser().getCaller_id(), UserManager.getInstance().getUser().getSip_secret(), callRoomIp);
            VEApplication.getInstance().getSipManager().setmAccountId(callSipUserId);

        }
        else{
            isCalling = false;
            isStartCalling = false;
            closeScreen();
        }
    }

    @Override
    public void roomReadyCB() {
        Log.i("Dicky", "roomReadyCB");
        // Only outgoing calls act here. An account id of -1 means registration was not recorded,
        // so the call is cancelled and closed; otherwise the translator is called with `keys` and
        // `values` as paired header names and values.
        if (callInfo.getCallStatus() == CallManager.CallStatus.CALL_OUTGOING_CALL) {
            String[] keys = {"X-Partner-Caller-ID", "X-Call-Country-Code", "X-Call-Cdr-ID", "X-Record-Path"};
            String[] values = {callInfo.getTranslator_id(), "", callCdrId, callRecordPath};
            if (VEApplication.getInstance().getSipManager().getmAccountId() == -1) {
                voiceCore.callCancel(UserManager.getInstance().getUser().getCaller_id(), UserManager.getInstance().getUser().getCaller_id(), callInfo.getTranslator_id());
                isCalling = false;
                isStartCalling = false;
                showToast("roomReadyCB call failed callSipUserId:"+ VEApplication.getInstance().getSipManager().getmAccountId());
                closeScreen();
            } else {
                int callSipCallId = voiceCore.call(VEApplication.getInstance().getSipManager().getmAccountId(), callInfo.getTranslator_id(), "", callRoomIp, callInfo.getCallMode(), keys, values);
                VEApplication.getInstance().getSipManager().setCurrentCallId(callSipCallId);
            }
        }
    }

    @Override
    public void callAstStatCB(String userId, int userStatus) {
        Log.i("callAstStatCB", "userId:"+userId+" userStatus:"+userStatus);
        // Only status 3 is handled, and only for calls not launched as incoming.
        switch (userStatus) {
            case 3:
                if (callInfo.getCallLaunchPosition() != CallManager.CallLaunchPosition.CALL_LAUNCH_BY_INCOMING) {
                    //接通电话
                    callTimeView.startCalculateTime();
                    callInfo.setCallStatus(CallManager.CallStatus.CALL_IN_CALL);
                    callAnswerControlView.showOutCallControl();
                    callAnswerControlView.hideControlView(false);
                    if (DefaultPref.getInstance().getLoudspeakerSetting()) {
                        callAnswerControlView.getBtnSpeaker().setSelected(true);
                        voiceCore.OpenSpeaker();
                    }else {
                        callAnswerControlView.getBtnSpeaker().setSelected(false);
                        voiceCore.CloseSpeaker();
                    }
                    isCallSuccess = true;
                    needToEvaluate = true;
                    isCalling = true;
                    needToEvaluate = true;
                    portraitView.connectTranslator();
                }
                break;
        }
    }

    @Override
    public void onServiceDisconnected() {
        super.onServiceDisconnected();
        // Both ids are reset without `HangupCall` or `UnregisterServer`, so a later `uninitSip`
        // does nothing.
        VEApplication.getInstance().getSipManager().setCurrentCallId(-1);
        VEApplication.getInstance().getSipManager().setmAccountId(-1);
        closeScreen();
    }

    @Override
    public void onCallTimeChangeClick(String time){
        if (callListener != null){

            // Passes each timer text change on to the host activity.
            callListener.onCallTimeChange(time);
        }
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }
}
