/*
 * Receives events from the native client through the YPClientJniCB interface and fans each one out
 * to every listener in the service's RemoteCallbackList of YPICallback objects. Each callback
 * method follows one pattern. It writes a debug log line, locks the list and opens a broadcast,
 * calls the same-named YPICallback method on each item, then closes the broadcast in a finally
 * block. Arguments are relayed as received, except in onReceiveMessage and onQueryMsgRsp, which
 * first turn byte arrays into Strings. The class also keeps a lazily built partial wake lock from
 * the same service, which callers switch with acquireWakeLock and releaseWakeLock.
 */
package com.gartevik.ve.service;

import android.content.Context;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dratevex.voiceeasy.YPClientJniCB;
import com.gartevik.ve.service.tool.Log;

import java.nio.charset.Charset;

public class YPClientCallBackImpl implements YPClientJniCB {
    /**
     * Full class name, used as the log tag by every callback below.
     */
    private static final String TAG = YPClientCallBackImpl.class.getName();
    /**
     * Listener list used by every broadcast and also the monitor each callback locks.
     * RemoteCallbackList throws IllegalStateException when beginBroadcast is called while another
     * broadcast on the same list is still open, so broadcasts must not overlap.
     */
    private RemoteCallbackList<YPICallback> callbacks;
    /**
     * Stays null until the first acquireWakeLock and is set back to null after a release, so an
     * acquire that follows a release builds a new lock object.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Supplies both the listener list and the PowerManager system service for the wake lock.
     */
    private SIPService service;

    /**
     * Fetches the listener list once, and every later broadcast reuses that reference. If the
     * service returned null here, each callback would fail with a NullPointerException at its
     * synchronized block.
     */
    public YPClientCallBackImpl(SIPService service) {
        this.service = service;
        callbacks = service.getYpCallbacks();
    }

    /**
     * Synchronized on this object, not on the callbacks list, so wake lock changes do not wait
     * behind a running broadcast. The lock is created on first use and reused while it exists.
     */
    public synchronized void acquireWakeLock() {
        if ( wakeLock == null ) {
            PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off. The string
            // only labels the lock in system power diagnostics.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.gartevik.ve.service.SIPService");
            // With reference counting off, one release undoes any number of acquires, which
            // matches the single release call in releaseWakeLock.
            wakeLock.setReferenceCounted(false);
        }

        // The isHeld check makes repeated calls harmless: calling acquireWakeLock twice leaves one
        // held lock, and one releaseWakeLock frees it.
        if ( !wakeLock.isHeld() ) {
            // No timeout is passed, so the CPU stays awake until releaseWakeLock runs.
            wakeLock.acquire();
        }
    }


    /**
     * Does nothing when no lock was ever made or the lock is not held. A lock that exists but is
     * not held is kept for reuse; only a real release clears the field.
     */
    public synchronized void releaseWakeLock() {
        if ( (wakeLock != null) && wakeLock.isHeld() ) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Reference shape for every callback in this class. beginBroadcast returns the count N of live
     * listeners and snapshots them, so getBroadcastItem(i) for i from 0 to N-1 stays valid even if
     * listeners register or leave during the loop. With no listeners N is 0, and only the log line
     * and the begin/finish pair run.
     */
    @Override
    public void heartBeatCB(int timeStamp) {
        Log.d(TAG, "[heartBeatCB]  heartBeatCB:" + timeStamp);
        // Locking the list serializes broadcasts that arrive on different native threads; without
        // it two overlapping beginBroadcast calls would throw. Each listener call runs while this
        // lock is held, so one slow listener delays every other event waiting to be broadcast.
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.heartBeatCB(timeStamp);
                    } catch ( RemoteException e ) {
                        // The failure is only printed and the loop goes on to the next listener.
                        // The native caller returns normally and never learns that delivery failed.
                        e.printStackTrace();
                    }
                }
            } finally {
                // Every beginBroadcast must be matched by finishBroadcast, even when a listener
                // throws an unchecked exception. Otherwise the list stays in broadcast state and
                // the next beginBroadcast throws IllegalStateException.
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Passes the native code and message pair to each listener unchanged; both values also appear
     * in the log line.
     */
    @Override
    public void signInCB(int errCode, String errMsg) {
        Log.d(TAG, "[signInCB]  signInCB:" + errCode + " " + errMsg);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.signInCB(errCode, errMsg);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same fan-out as signInCB; only the YPICallback method that is called differs.
     */
    @Override
    public void signOutCB(int errCode, String errMsg) {
        Log.d(TAG, "[signOutCB]  signOutCB:" + errCode + " " + errMsg);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.signOutCB(errCode, errMsg);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Carries a single user id, which is logged and then handed to each listener.
     */
    @Override
    public void reSignInCB(String userId) {
        Log.d(TAG, "[reSignInCB]  reSignInCB:" + userId);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.reSignInCB(userId);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * The three String arrays go to every listener as the same references. Only errCode, errMsg
     * and partnerCnt are logged, not the array contents. partnerCnt is not compared with the array
     * lengths here, so any agreement between them rests on the native caller.
     */
    @Override
    public void partnetStatusCB(int errCode, String errMsg, String[] partnerId, String[] onlineStatus,
            String[] callStatus, int partnerCnt) {
        Log.d(TAG, "[partnetStatusCB]  partnetStatusCB:" + errCode + " " + errMsg
                + " " + partnerCnt);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.partnetStatusCB(errCode, errMsg, partnerId, onlineStatus, callStatus, partnerCnt);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * All seven values are logged and relayed in the order they arrive; none is checked or
     * converted before the broadcast.
     */
    @Override
    public void roomDistributeCB(int rspCode, String rspMsg, String userId, String roomIP,
            String cdrId, String recordPath, String parentCdrId) {

        Log.d(TAG, "[roomDistributeCB]  roomDistributeCB:" + rspCode + " " + rspMsg
                + " " + userId + " " + roomIP + " " + cdrId + " " + recordPath + " "
                + parentCdrId);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.roomDistributeCB(rspCode, rspMsg, userId, roomIP, cdrId, recordPath, parentCdrId);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Eight string values, including device_token, are written to the debug log in full and then
     * passed to each listener in the same order.
     */
    @Override
    public void onCalleeNotify(String userId, String roomIP, String device_token, String callee_id,
            String srcLang, String dstLang, String callMode, String parentCdrId) {

        Log.d(TAG, "[onCalleeNotify]  onCalleeNotify:" + userId + " " + roomIP + " "
                + device_token + " " + callee_id + " " + srcLang + " " + dstLang + " "
                + callMode + " " + parentCdrId);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onCalleeNotify(userId, roomIP, device_token, callee_id, srcLang,
                                dstLang, callMode, parentCdrId);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * The event carries no data, so listeners learn only that it happened; the broadcast pattern
     * is otherwise the same.
     */
    @Override
    public void roomReadyCB() {
        Log.d(TAG, "[roomReadyCB]  roomReadyCB");
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.roomReadyCB();
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Forwards the response code and message from the native side unchanged to each registered
     * listener.
     */
    @Override
    public void callCancelCB(int rspCode, String rspMsg) {
        Log.d(TAG, "[callCancelCB]  callCancelCB:" + rspCode + " " + rspMsg);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.callCancelCB(rspCode, rspMsg);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Forwards only the user id. Listener failures are printed and skipped like everywhere else in
     * this class.
     */
    @Override
    public void callTerminateCB(String userId) {
        Log.d(TAG, "[callTerminateCB]  callTerminateCB:" + userId);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.callTerminateCB(userId);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Relays the user id and the integer status exactly as the native layer supplied them.
     */
    @Override
    public void callAstStatCB(String userId, int userStatus) {
        Log.d(TAG, "[callAstStatCB]  callAstStatCB:" + userId + " " + userStatus);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.callAstStatCB(userId, userStatus);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Passes both ids and the integer result, in that order, to each listener.
     */
    @Override
    public void videoCallCB(String userId, String partnerId, int result) {
        Log.d(TAG, "[videoCallCB]  videoCallCB:" + userId + " " + partnerId + " " + result);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.videoCallCB(userId, partnerId, result);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }

    }

    /**
     * The argument order (rspCode, partnersCount, rspMsg, order_id) is kept exactly as received
     * when calling each listener.
     */
    @Override
    public void onOrderCreate(int rspCode, int partnersCount, String rspMsg, String order_id) {
        Log.d(TAG, "[onOrderCreate]  onOrderCreate:" + rspCode + " " + partnersCount + " "
                + rspMsg + " " + order_id);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onOrderCreate(rspCode, partnersCount, rspMsg, order_id);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Relays the response code, session id and message; the log line lists them in the same order.
     */
    @Override
    public void onOrderCompeteRspCode(int rspCode, String sessionID, String rspMsg) {
        Log.d(TAG, "[onOrderCompeteRspCode]  onOrderCompeteRspCode:" + rspCode + " "
                + sessionID + " " + rspMsg);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onOrderCompeteRspCode(rspCode, sessionID, rspMsg);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Eleven values, nine strings and the two ints gender and grade, are logged in one line and
     * passed through unchanged to each listener.
     */
    @Override
    public void onNewOrder(String userID, String OrderId, String mbName, String mbImage,
            String srcLang, String dstLang, String nativeLan, String secLan,
            String nationality, int gender, int grade) {

        Log.d(TAG, "[onNewOrder]  onNewOrder:" + userID + " " + OrderId + " " + mbName + " " + mbImage + " " + srcLang + " " + dstLang + " "
                + nativeLan + " " + secLan + " " + nationality + " " + gender + " " + grade);

        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onNewOrder(userID, OrderId, mbName, mbImage, srcLang, dstLang, nativeLan, secLan, nationality, gender, grade);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }

    }

    /**
     * The log line labels each value by name. The broadcast passes all six values in the order
     * they arrive.
     */
    @Override
    public void onOrderIsCompeted(String orderID, String mbName, String mbImage,
            String sessionID, String userId, String mbVeSysID) {

        Log.d(TAG, "[onOrderIsCompeted]  onOrderIsCompeted:orderID:" + orderID + " mbName:" + mbName + " mbImage:" + mbImage + " sessionID:" + sessionID + " userId:"
                + userId + " mbVeSysID:" + mbVeSysID);

        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onOrderIsCompeted(orderID, mbName, mbImage, sessionID, userId,
                                mbVeSysID);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }

    }

    /**
     * The byte body is decoded with the platform default charset, which is UTF-8 on Android. The
     * text is passed first, ahead of msgType and msgID, so the listener's argument order differs
     * from this method's.
     */
    @Override
    public void onReceiveMessage(String msgType, String msgID, byte[] msg) {
        Log.d(TAG, "[onReceiveMessage]  onReceiveMessage:" + (msg != null ? new String(msg) : null) + " " + msgType + " "
                + msgID);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        // The String is built inside the loop, so with three listeners the same
                        // bytes are decoded three times, once per call.
                        cb.onReceiveMessage(new String(msg), msgType, msgID);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Forwards the response code, order id and message for an order close request.
     */
    @Override
    public void onOrderCloseRsp(int rspCode, String OrderId, String rspMsg) {
        Log.d(TAG, "[onOrderCloseRsp]  onOrderCloseRsp:" + rspCode + " " + OrderId + " "
                + rspMsg);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onOrderCloseRsp(rspCode, OrderId, rspMsg);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Relays the order id and reason to each listener as two plain strings.
     */
    @Override
    public void onOrderClosed(String order_id, String reason) {
        Log.d(TAG, "[onOrderCloseRsp]  onOrderCloseRsp:" + order_id + " " + reason);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onOrderClosed(order_id, reason);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Passes the session id, message id, sequence number, text and response code in the order
     * received.
     */
    @Override
    public void onSendMessageRsp(String sessionID, String messageID, int sequence, String msg, int rspCode) {
        Log.d(TAG, "[onSendMessageRsp]  onSendMessageRsp:" + sessionID + " " + messageID + " " + sequence + " " + msg + " "
                + rspCode);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onSendMessageRsp(sessionID, messageID, sequence, msg, rspCode);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Forwards the response message and the integer partners_count without checking it.
     */
    @Override
    public void onTranslatorNumberRsp(String rsp_msg, int partners_count) {
        Log.d(TAG, "[onTranslatorNumberRsp]  onTranslatorNumberRsp:" + rsp_msg + " " + partners_count);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onTranslatorNumberRsp(rsp_msg, partners_count);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * The log line labels status, grade, rspCode and rsp_msg separately, and the broadcast passes
     * the same four values in the same order.
     */
    @Override
    public void onOfficeStateChangeRsp(int status, int grade, int rspCode, String rsp_msg) {
        Log.d(TAG, "[onOfficeStateChangeRsp]  onOfficeStateChangeRsp:"
                + " status:" + status
                + " grade:" + grade
                + " rspCode:" + rspCode
                + " rsp_msg:" + rsp_msg);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onOfficeStateChangeRsp(status, grade, rspCode, rsp_msg);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Relays role_type with its response code and message; the labeled log line mirrors those
     * values.
     */
    @Override
    public void onChangeRoleTypeRsp(int role_type, int rspCode, String rsp_msg) {
        Log.d(TAG, "[onChangeRoleTypeRsp]  onChangeRoleTypeRsp:"
                + " role_type:" + role_type
                + " rspCode:" + rspCode
                + " rsp_msg:" + rsp_msg);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onChangeRoleTypeRsp(role_type, rspCode, rsp_msg);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Forwards the notification text and the integer send_time, which is passed as received and
     * not converted.
     */
    @Override
    public void onAppSystemNotify(String message, int send_time) {
        Log.d(TAG, "[onAppSystemNotify]  onAppSystemNotify:" + message + " " + send_time);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onAppSystemNotify(message, send_time);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Passes the order id and the integer left_time to each listener unchanged.
     */
    @Override
    public void onAppInsufficientFunds(String order_id, int left_time) {
        Log.d(TAG, "[onAppInsufficientFunds]  onAppInsufficientFunds:" + order_id + " " + left_time);

        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onAppInsufficientFunds(order_id, left_time);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Carries a single integer type, which is logged and then broadcast.
     */
    @Override
    public void onReconnect(int type) {
        Log.d(TAG, "[onReconnect]  onReconnect:" + type);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onReconnect(type);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Relays the user id, status, message and response code in the order they arrive.
     */
    @Override
    public void onUserStatusRsp(String userId, int status, String msg, int rspCode) {
        Log.d(TAG, "[onUserStatusRsp]  onUserStatusRsp:" + userId + " " + status + " " + msg + " " + rspCode);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onUserStatusRsp(userId, status, msg, rspCode);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Ten values, mixing ints and strings, are logged in one line and handed to each listener in
     * the same order.
     */
    @Override
    public void onOrderStatusRsp(int status, String partner_id, String partner_ve_sys_id, String partner_name,
            int partner_device_type, String partner_device_id, String session_id,
            String partner_image, String msg, int rspCode) {
        Log.d(TAG, "[onOrderStatusRsp]  onOrderStatusRsp:" + status + " " + partner_id
                + " " + partner_ve_sys_id + " " + partner_name + " " + partner_device_type
                + " " + partner_device_id + " " + session_id + " " + partner_image + " "
                + msg + " " + rspCode);
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onOrderStatusRsp(status, partner_id, partner_ve_sys_id, partner_name, partner_device_type,
                                partner_device_id, session_id, partner_image, msg, rspCode);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }

    }

    /**
     * Only the message bodies are converted. The sender, send_time, message_id and message_type
     * arrays are passed on as the same references, and only the count, last id and error values
     * are logged.
     */
    @Override
    public void onQueryMsgRsp(String[] sender, String[] send_time, String[] message_id, String[] message_type,
            byte[][] message, int msgCnt, String last_msgid, String errMsg, int errCode) {
        Log.d(TAG, "[onQueryMsgRsp]  onQueryMsgRsp:" + msgCnt
                + " " + last_msgid + " " + errMsg + " " + errCode);

        // Decode the raw message bodies as UTF-8 before passing them on
        String message2[] = new String[msgCnt];
        // msgCnt sets both the array size and the loop bound, so message must hold at least msgCnt
        // non-null entries. For example, msgCnt 3 turns message[0] through message[2] into
        // message2[0] through message2[2], and any later entries are left out. A msgCnt of 0
        // yields an empty array.
        for ( int i = 0; i < msgCnt; i++ ) {
            // Naming UTF-8 makes decoding independent of the default charset. Byte sequences that
            // are not valid UTF-8 become replacement characters instead of throwing.
            message2[i] = new String(message[i], Charset.forName("UTF-8"));
        }
        // Decoding finishes before the list is locked, so it does not add to the time other events
        // wait. Every listener receives the same message2 array.
        synchronized (callbacks) {
            try {
                int N = callbacks.beginBroadcast();
                for ( int i = 0; i < N; i++ ) {
                    YPICallback cb = callbacks.getBroadcastItem(i);
                    try {
                        cb.onQueryMsgRsp(sender, send_time, message_id, message_type, message2, msgCnt, last_msgid, errMsg, errCode);
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }
}
