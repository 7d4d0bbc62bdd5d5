/*
 * Holds the state of a single call: the parties, the language pair, a phone number, the order and
 * status flags. A CallInfo is built in one of two ways. The no-argument constructor gives an empty
 * object, which the CallUtil factories then fill in for outgoing or notified calls. The ComingCall
 * constructor instead builds an incoming call directly. CallUtil.buildCallParams later reads the
 * callee id, the phone number, the language and the translator fields to build the dial string.
 */
package com.gartevik.ve.module.chat.po;

import com.gartevik.ve.VEApplication;
import com.gartevik.ve.service.ComingCall;

import java.io.Serializable;

/**
 * @Description: 居间电话或者点对点
 */
public class CallInfo implements Serializable {
    private static final long serialVersionUID = 1043414623412196055L;

    /**
     * Stays -1 until the ComingCall constructor or setCallId supplies a real id.
     */
    private int callId = -1;  //电话的唯一Id
    /**
     * With these defaults, a fresh object reads as an idle call launched from the translator
     * screen until a factory or constructor overrides them.
     */
    private CallManager.CallType callType = CallManager.CallType.CALL_IDLE_TYPE;
    private CallManager.CallStatus callStatus = CallManager.CallStatus.CALL_IDLE;
    private CallManager.CallLaunchPosition callLaunchPosition = CallManager.CallLaunchPosition.CALL_LAUNCH_BY_TRANSLATOR;
    /**
     * The string fields start empty rather than null. buildCallParams calls equals("") on the
     * callee id, the source language and the translator id, so a null set here would throw a
     * NullPointerException there.
     */
    private String callMode = "";
    private String callee_id = "";
    private String sourceLang = "";
    private String targetLang = "";
    private String translator_id = "";
    private String callTime = "";

    /**
     * The caller is created at field initialisation, so both constructors can write into it. The
     * callee and the phone are created in each constructor instead.
     */
    private Member caller = new Member();
    private Member callee;
    /**
     * This must be non-null when the callee id is empty, because buildCallParams then reads
     * getPhone().getNumber().
     */
    private PhoneNumber phone;

    private ChatOrder order;  //呼叫该用户时的订单
    private NotifyCallInfo notifyCallInfo;  //接收到来电时的通知数据

	public CallInfo() {
        callee = new Member();
        phone = new PhoneNumber();
    }

    /**
     * Builds an incoming call by copying the ComingCall's name and SIP id into the caller, along
     * with the given photo URL. Setting the status to CALL_INCOMING_CALL makes isIncomingCall
     * return true. The constructor also writes the call's from-background flag into the
     * application's global constants as a side effect.
     */
    public CallInfo(ComingCall comingCall, String photoUrl) {
        caller.setDisplay_name(comingCall.getName());
        caller.setCaller_id(comingCall.getSipCallId());
        caller.setSmall_photo(photoUrl);
        callee = new Member();
        phone = new PhoneNumber();
        callStatus = CallManager.CallStatus.CALL_INCOMING_CALL;
        callId = comingCall.getCallId();

        //是否是通过点击通知进入的来电界面
        VEApplication.getInstance().getGlobalConstant().setBackground(comingCall.isFromBackground());
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public CallManager.CallType getCallType() {
        return callType;
    }

    public void setCallType(CallManager.CallType callType) {
        this.callType = callType;
    }

    public CallManager.CallStatus getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(CallManager.CallStatus callStatus) {
        this.callStatus = callStatus;
    }

    public CallManager.CallLaunchPosition getCallLaunchPosition() {
        return callLaunchPosition;
    }

    public void setCallLaunchPosition(CallManager.CallLaunchPosition callLaunchPosition) {
        this.callLaunchPosition = callLaunchPosition;
    }

    public String getCallMode() {
        return callMode;
    }

    public void setCallMode(String callMode) {
        this.callMode = callMode;
    }

    public String getCallee_id() {
        return callee_id;
    }

    public void setCallee_id(String callee_id) {
        this.callee_id = callee_id;
    }

    public String getSourceLang() {
        return sourceLang;
    }

    public void setSourceLang(String sourceLang) {
        this.sourceLang = sourceLang;
    }

    public String getTargetLang() {
        return targetLang;
    }

    public void setTargetLang(String targetLang) {
        this.targetLang = targetLang;
    }

    public String getTranslator_id() {
        return translator_id;
    }

    public void setTranslator_id(String translator_id) {
        this.translator_id = translator_id;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public Member getCaller() {
        return caller;
    }

    public void setCaller(Member caller) {
        this.caller = caller;
    }

    public Member getCallee() {
        return callee;
    }

    public void setCallee(Member callee) {
        this.callee = callee;
    }

    public PhoneNumber getPhone() {
        return phone;
    }

    public void setPhone(PhoneNumber phone) {
        this.phone = phone;
    }

    public ChatOrder getOrder() {
        return order;
    }

    public void setOrder(ChatOrder order) {
        this.order = order;
    }

    public NotifyCallInfo getNotifyCallInfo() {
        return notifyCallInfo;
    }

    public void setNotifyCallInfo(NotifyCallInfo notifyCallInfo) {
        this.notifyCallInfo = notifyCallInfo;
    }

    /**
     * @return true：来电
     */
    public boolean isIncomingCall() {

        // The result depends only on the status. A call moved to CALL_IN_CALL after being answered
        // returns false here.
        return (callStatus == CallManager.CallStatus.CALL_INCOMING_CALL) ? true : false;
    }

}
