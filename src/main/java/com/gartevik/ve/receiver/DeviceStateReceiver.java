/*
 * A broadcast receiver that logs each received action and calls ContextUtil.initService() when the
 * action is a connectivity change or boot completion. The battery, screen and three app-specific
 * actions are matched but do nothing. Any other action is only logged.
 */
package com.gartevik.ve.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.gartevik.common.util.Log;
import com.gartevik.ve.common.util.ContextUtil;

public class DeviceStateReceiver extends BroadcastReceiver {
    private static final String THIS_FILE = "Device State";
    private boolean isNetWorkConnected = true;
    private boolean isWifiConnected = true;
    private boolean isFirst = true;


    @Override
    public void onReceive(Context context, final Intent intent) {
        String intentAction = intent.getAction();       
        Log.i("Dicky","DeviceStateReceiver onReceive.intent.getAction() = "+intentAction);
        // Both connectivity changes and boot completion lead to the same call; whether the network
        // came up or went down is not checked.
        if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ContextUtil.initService();
        } else if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
            ContextUtil.initService();
        } else if ((intentAction.equals(Intent.ACTION_BATTERY_CHANGED))) {
        } else if (intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
        } else if (intentAction.equals(Intent.ACTION_SCREEN_ON)) {
        } else if (intentAction.equals("com.gartevik.ve.yesposervice.register.sipserver")) {
        } else if (intentAction.equals("com.gartevik.ve.yesposervice.start.sipserver")) {

        } else if (intentAction.equals("com.gartevik.ve.yesposervice.networkchange")) {

        }
    }
}
