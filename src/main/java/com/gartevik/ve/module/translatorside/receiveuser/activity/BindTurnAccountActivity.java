/*
 * Offers the kinds of account that can be bound, here a single PayPal row that opens
 * BindPaypalAccountActivity. It listens on the local broadcast manager for
 * ACTION_BIND_PAYPAL_SUCCEED and finishes when that action arrives. As a result, a successful bind
 * does not return the user to this chooser. The receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;

/**
 * 描述：绑定转账账号Activity
 */
public class BindTurnAccountActivity extends HttpActivity implements OnClickListener{

    RelativeLayout layout_paypal;

    //绑定账号监听广播
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver addAccountBroadcast;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translatorside_activity_bind_turn_account);
        setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
        initView();
        // Registering after initView means the receiver exists for as long as the screen does,
        // until onDestroy removes it.
        initBroadcast();
    }

    private void initView() {
        setTitle(getString(R.string.tranlatorside_bind_card));
        layout_paypal = (RelativeLayout) findViewById(R.id.layout_paypal);
        layout_paypal.setOnClickListener(this);
        
    }

    /**
     * No request is started on this screen, so there is no response to handle.
     */
    @Override
    public void httpResponse(Response response) {
        
    }
    
    private void initBroadcast(){        
        // The application context is used so the manager instance is the same one that
        // BindPaypalAccountActivity broadcasts through.
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        addAccountBroadcast = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BindPaypalAccountActivity.ACTION_BIND_PAYPAL_SUCCEED.equals(action)) {
                    finish();
                } 
            }
        };
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BindPaypalAccountActivity.ACTION_BIND_PAYPAL_SUCCEED);
        broadcastManager.registerReceiver(addAccountBroadcast, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_paypal:
            //绑定Paypal账户
            startActivity(new Intent(this, BindPaypalAccountActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the application-scoped manager from holding and calling back
        // into this destroyed screen.
        broadcastManager.unregisterReceiver(addAccountBroadcast);
        super.onDestroy();
    }

}
