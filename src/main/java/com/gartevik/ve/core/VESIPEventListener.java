package com.gartevik.ve.core;

/**
 * Implemented by whatever receives VE engine events through VESIPCallbackImpl. That class's
 * handler hands messages for these methods to SIPReceiveHandler on its looper, not on the binder
 * thread.
 */
public interface VESIPEventListener {
    
    /**
     * method to notify UI of the VE engine registration state
     * 
     * @param accountid
     *            VE服务ID
     * @param code
     *            sip注册状态代码
     * @param flg
     *            程序强制状态位
     * @param reason
     *            状态说明
     */
    void onRegState(int accountid, int code, int flg, String reason);

    /**
     * method to notify UI of an incoming VE call
     * 
     * @param accountid
     *            VE服务ID
     * @param callId
     *            通话ID，整数
     * @param from
     *            呼入号码
     */
    void onIncomingCall(int accountid, int callId, String from);

    /**
     * callback to return call status
     * 
     * @param callId
     *            通话ID，整数
     * @param state
     *            通话状态ID
     */
    void onCallState(int callId, int state);

    /**
     * VE log output
     * 
     * @param logStream
     *            log流
     * @param len
     *            log length
     */
    void on_log(String logStream, int len);

}
