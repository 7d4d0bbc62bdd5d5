/*
 * Binder-side receiver for the four VE engine callbacks. Each incoming call is passed straight to
 * a SIPReceiveHandler built around a Handler on the supplied looper. That Handler returns each
 * message it handles to sipHandler.handleUIMessage, with the current event listener as the VE
 * target and null as the YP target. The listener can be swapped at any time through
 * setEventListener.
 */
package com.gartevik.ve.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.gartevik.ve.service.ICallback;

import java.lang.ref.WeakReference;

public class VESIPCallbackImpl extends ICallback.Stub {
    private VESIPEventListener eventListener;
    private SIPReceiveHandler sipHandler;
    private MyHandler handler;

    private static class MyHandler extends Handler {
        /**
         * volatile so a listener replaced from another thread is seen by the looper thread when it
         * handles the next message.
         */
        private volatile WeakReference<VESIPEventListener> mListenerReference;

        public MyHandler(VESIPEventListener eventListener, Looper looper) {
            super(looper);
            mListenerReference = new WeakReference<VESIPEventListener>(eventListener);
        }

        public WeakReference<VESIPEventListener> getListenerReference() {
            return mListenerReference;
        }

        private void setListener(VESIPEventListener eventListener) {
            mListenerReference = new WeakReference<VESIPEventListener>(eventListener);
        }

    }

    public VESIPCallbackImpl(VESIPEventListener eventListener, Looper looper) {
        super();
        this.eventListener = eventListener;
        // The handler keeps its own weak reference taken from the constructor argument;
        // setEventListener later updates both the field and where handled messages go.
        handler = new MyHandler(eventListener, looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A cleared or null reference means the message is dropped.
                VESIPEventListener baseFragment = getListenerReference().get();
                if (null != baseFragment) {
                    handleUIMessage(msg, baseFragment);
                }
            }
        };
        sipHandler = new SIPReceiveHandler(handler);

    }

    private void handleUIMessage(Message msg, VESIPEventListener listener) {
        // The YP slot is always null here because this callback carries only VE events.
        sipHandler.handleUIMessage(msg, listener, null);
    }

    public VESIPEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Updates the strong field and the handler's weak reference together. Passing null makes later
     * messages be dropped.
     */
    public void setEventListener(VESIPEventListener eventListener) {
        this.eventListener = eventListener;
        handler.setListener(eventListener);
    }

    /**
     * Binder methods like these can run off the looper thread; only the messages handled by the
     * handler run on it.
     */
    @Override
    public void onCallState(int callId, int voice_code) throws RemoteException {
        sipHandler.onCallState(callId, voice_code);
    }

    @Override
    public void onIncomingCall(int accountid, int callId, String remoteid) throws RemoteException {
        sipHandler.onIncomingCall(accountid, callId, remoteid);
    }

    @Override
    public void onRegState(int accountid, int stateCode, int format, String reason)
            throws RemoteException {
        sipHandler.onRegState(accountid, stateCode, format, reason);
    }

    @Override
    public void on_log(String log, int len) throws RemoteException {
        sipHandler.on_log(log, len);
    }

}
