/*
 * Binder-side receiver for YP service callbacks, the YP counterpart of the VE callback class. Each
 * incoming binder call is forwarded to a SIPReceiveHandler, sometimes under a different method
 * name. That SIPReceiveHandler wraps a Handler on the looper given to the constructor. The Handler
 * passes each message it handles back to sipHandler.handleUIMessage, with null as the VE target
 * and the current YPSIPEventListener as the YP target. The field and the handler's weak reference
 * are kept in step by setEventListener.
 */
package com.gartevik.ve.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.gartevik.ve.service.YPICallback;

import java.lang.ref.WeakReference;

public class YPSIPCallbackImpl extends YPICallback.Stub {
    
    /**
     * Strong reference held alongside the handler's weak one. Because this field points at the
     * same listener, that listener cannot be collected while this object is alive.
     */
    private YPSIPEventListener eventListener;
    private SIPReceiveHandler sipHandler;
    private MyHandler handler;

    private static class MyHandler extends Handler {
        
        /**
         * volatile because setListener and handleMessage may run on different threads.
         */
        private volatile WeakReference<YPSIPEventListener> mListenerReference;
        
        public MyHandler(YPSIPEventListener eventListener, Looper looper) {
            super(looper);
            mListenerReference = new WeakReference<YPSIPEventListener>(eventListener);
        }
        
        public WeakReference<YPSIPEventListener> getListenerReference() {
            return mListenerReference;
        }

        private void setListener(YPSIPEventListener eventListener) {
            mListenerReference = new WeakReference<YPSIPEventListener>(eventListener);
        }
        
    }
    
    /**
     * The looper chosen here decides which thread runs the handled messages, whatever thread the
     * binder call arrives on.
     */
    public YPSIPCallbackImpl(YPSIPEventListener eventListener, Looper looper) {
        super();
        this.eventListener = eventListener;
        // The weak reference is taken from the constructor argument. setEventListener replaces
        // both the field and the handler's weak reference.
        handler = new MyHandler(eventListener, looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // If no listener is set, or the one set has been collected, the message is
                // ignored.
                YPSIPEventListener baseFragment = getListenerReference().get();
                if (null != baseFragment) {
                    handleUIMessage(msg, baseFragment);
                }
            }
        };
        sipHandler = new SIPReceiveHandler(handler);
        
    }
    
    public YPSIPEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Passing null stops delivery: handleMessage finds nothing in the reference and skips the
     * message.
     */
    public void setEventListener(YPSIPEventListener eventListener) {
        this.eventListener = eventListener;
        handler.setListener(eventListener);
    }

    private void handleUIMessage(Message msg, YPSIPEventListener listener) {
        // The VE slot is always null because this object only receives YP events.
        sipHandler.handleUIMessage(msg, null, listener);
    }
    
    /**
     * Each binder method below may run on a binder thread; it only passes its arguments to
     * sipHandler and returns.
     */
    @Override
    public void heartBeatCB(int timeStamp) throws RemoteException {
        sipHandler.heartBeatCB(timeStamp);
    }
    
    @Override
    public void signInCB(int errCode, String errMsg) throws RemoteException {
        sipHandler.signInCB(errCode, errMsg);
    }
    
    @Override
    public void signOutCB(int errCode, String errMsg) throws RemoteException {
        sipHandler.signOutCB(errCode, errMsg);
    }
    
    @Override
    public void reSignInCB(String userId) throws RemoteException {
        sipHandler.reSignInCB(userId);
    }
    
    /**
     * The three arrays and partnerCnt go through unchanged, with no check that the count matches
     * the array lengths.
     */
    @Override
    public void partnetStatusCB(int errCode, String errMsg, String[] partnerId, String[] onlineStatus,
            String[] callStatus, int partnerCnt) throws RemoteException {
        sipHandler.partnetStatusCB(errCode, errMsg, partnerId, onlineStatus, callStatus, partnerCnt);
    }
    
    @Override
    public void roomDistributeCB(int rspCode, String rspMsg, String userId, String roomIP, String cdrId,
            String recordPath, String parentCdrId) throws RemoteException {
        sipHandler.roomDistributeCB(rspCode, rspMsg, userId, roomIP, cdrId, recordPath, parentCdrId);
    }
    
    /**
     * The binder name onCalleeNotify maps to calleeNotifyCB. All eight arguments keep their order.
     */
    @Override
    public void onCalleeNotify(String userId, String roomIP, String device_token, String callee_id, String srcLang,
            String dstLang, String callMode, String parentCdrId) throws RemoteException {
        sipHandler.calleeNotifyCB(userId, roomIP, device_token, callee_id, srcLang, dstLang, callMode, parentCdrId);
    }
    
    @Override
    public void roomReadyCB() throws RemoteException {
        sipHandler.roomReadyCB();
        
    }
    
    @Override
    public void callCancelCB(int rspCode, String rspMsg) throws RemoteException {
        sipHandler.callCancelCB(rspCode, rspMsg);
    }
    
    @Override
    public void callTerminateCB(String userId) throws RemoteException {
        sipHandler.callTerminateCB(userId);
        
    }
    
    @Override
    public void callAstStatCB(String userId, int userStatus) throws RemoteException {
        sipHandler.callAstStatCB(userId, userStatus);
    }
    
    @Override
    public void videoCallCB(String userId, String partnerId, int result) throws RemoteException {
        sipHandler.videoCallCB(userId,  partnerId, result);
    }
    
    /**
     * Order callbacks arrive with on-prefixed names and are forwarded to the CB-suffixed
     * sipHandler methods with their arguments unchanged.
     */
    @Override
    public void onOrderCreate(int rspCode, int partnersCount, String rspMsg, String order_id) throws RemoteException {
        sipHandler.orderCreateCB( rspCode,  partnersCount,  rspMsg,  order_id);
    }
    
    @Override
    public void onOrderCompeteRspCode(int rspCode, String sessionID, String rspMsg) throws RemoteException {
        sipHandler.orderCompeteRspCodeCB(rspCode, sessionID, rspMsg);
    }
    
    @Override
    public void onNewOrder(String userID, String OrderId, String mbName, String mbImage, String srcLang, String dstLang,
            String nativeLan, String secLan, String nationality, int gender, int grade) throws RemoteException {
        sipHandler.newOrderCB(userID, OrderId, mbName, mbImage, srcLang, dstLang, nativeLan, secLan, nationality, gender, grade);
    }
    
    @Override
    public void onOrderIsCompeted(String orderID, String mbName, String mbImage, String sessionID, String userId, String mbVeSysID)
            throws RemoteException {
        sipHandler.orderIsCompetedCB( orderID,  mbName,  mbImage,  sessionID, userId, mbVeSysID);
    }
    
    @Override
    public void onReceiveMessage(String message, String msgType, String msgID) throws RemoteException {
        sipHandler.receiveMessageCB(message, msgType, msgID);
    }
    
    /**
     * The argument order differs between the two sides. The binder delivers rspCode first, while
     * sipHandler.orderCloseRspCB expects OrderId first, so the call reorders them as (OrderId,
     * rspCode, rspMsg).
     */
    @Override
    public void onOrderCloseRsp(int rspCode, String OrderId, String rspMsg) throws RemoteException {
        sipHandler.orderCloseRspCB( OrderId,  rspCode,  rspMsg);
    }
    
    @Override
    public void onOrderClosed(String order_id, String reason) throws RemoteException {
        sipHandler.orderClosedCB( order_id,  reason);
    }
    
    /**
     * msgSequence and message are passed as the sequence and msg1 parameters of sipHandler, in the
     * same positions.
     */
    @Override
    public void onSendMessageRsp(String sessionID, String messageID, int msgSequence, String message, int rspCode)
            throws RemoteException {
        sipHandler.sendMessageRspCB( sessionID,  messageID,  msgSequence, message, rspCode);
    }
    
    @Override
    public void onTranslatorNumberRsp(String rsp_msg, int partners_count) throws RemoteException {
        sipHandler.translatorNumberRspCB( rsp_msg,  partners_count);
        
    }
    
    @Override
    public void onOfficeStateChangeRsp(int status, int grade, int rspCode, String rsp_msg) throws RemoteException {
        sipHandler.officeStateChangeRspCB(status, grade, rspCode, rsp_msg);
    }


    /**
     * Declared without throws RemoteException, which an override may leave out. It forwards
     * exactly like the others.
     */
    @Override
    public void onChangeRoleTypeRsp(int role_type, int rspCode, String rsp_msg) {
        sipHandler.changeRoleTypeRspCB(role_type, rspCode, rsp_msg);
    }

    @Override
    public void onAppSystemNotify(String message, int send_time) throws RemoteException {
        sipHandler.appSystemNotifyCB( message, send_time);
    }

    @Override
    public void onAppInsufficientFunds(String order_id, int left_time) throws RemoteException {
        sipHandler.appInsufficientFundsCB(order_id, left_time);
    }
    
    /**
     * The type value is passed through unchanged; this class gives it no meaning of its own.
     */
    @Override
    public void onReconnect(int type) throws RemoteException {
        sipHandler.reconnectCB(type);
    }
    
    @Override
    public void onUserStatusRsp(String userId, int status, String msg, int rspCode)
            throws RemoteException {
        sipHandler.userStatusRspCB(userId, status, msg, rspCode);
    }

    /**
     * All ten arguments are forwarded in the order received, with no check on any of them.
     */
    @Override
    public void onOrderStatusRsp(int status, String partner_id, String partner_ve_sys_id, String partner_name,
            int partner_device_type, String partner_device_id, String session_id, String partner_image, String msg,
            int rspCode) throws RemoteException {
        sipHandler.orderStatusRspCB( status,  partner_id,  partner_ve_sys_id,  partner_name, partner_device_type,  partner_device_id,  session_id,
                partner_image,  msg, rspCode);
    }

    /**
     * msgCnt, last_msgid and the five parallel arrays go to sipHandler unchanged; nothing here
     * checks that the arrays are the same length.
     */
    @Override
    public void onQueryMsgRsp(String[] sender, String[] send_time, String[] message_id, String[] message_type,
            String[] message, int msgCnt, String last_msgid, String errMsg, int errCode) throws RemoteException {
        sipHandler.queryMsgRspCB( sender,  send_time,  message_id,  message_type,  message,  msgCnt,  last_msgid,  errMsg,  errCode);
    }

}
