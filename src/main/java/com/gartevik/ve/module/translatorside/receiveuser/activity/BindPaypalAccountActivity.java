/*
 * Collects an email address, checks it against a pattern and asks the server to bind it as a
 * PayPal receiving account. When the bind response arrives, httpResponse parses it into
 * turnAccount. It then broadcasts the account locally under ACTION_BIND_PAYPAL_SUCCEED and opens a
 * dialog that offers a verification email. Either dialog button closes the screen. The send button
 * first requests the email for turnAccount's receipt id, so a successful bind must have set
 * turnAccount before that path runs.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.translatorside.receiveuser.po.TurnAccount;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：绑定Paypal账户
 */
public class BindPaypalAccountActivity extends HttpActivity implements OnClickListener {

    /**
     * Paypal账户绑定成功action
     */
    public static final String ACTION_BIND_PAYPAL_SUCCEED = "action_bind_paypal_succeed";
    //requestCode
    public static final int requestCode = 0X22;
    /**
     * Set only by a successful bind response. sendEmail reads its receipt id.
     */
    private TurnAccount turnAccount;

    //发送验证邮件dialog
    private VEDialog sendEmailDialog;
    
    private Button btnSubmit;
    private VEClearEditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translatorside_activity_bind_paypal_account);
        setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
        
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.tranlatorside_paypal));
        
        etEmail = (VEClearEditText) findViewById(R.id.et_email);
        
        btnSubmit = (Button)findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void httpResponse(Response response) {
        try {
            // Only the bind endpoint is handled here. A null or empty result string leaves the
            // screen unchanged and shows no dialog.
            if (response.match("/user/bindcardpaypal")) {
                String result = response.getResultStr();
                if (result != null && result.length() > 0) {
                    turnAccount = JSONObject.parseObject(result, TurnAccount.class);
                    if (turnAccount != null) {
                        //发送玩绑定通知刷新绑定账户列表
                        Intent intent = new Intent();
                        intent.setAction(ACTION_BIND_PAYPAL_SUCCEED);
                        // ChooseTurnAccountActivity reads this extra back with
                        // getSerializableExtra. BindTurnAccountActivity finishes when it receives
                        // the same action.
                        intent.putExtra("account", turnAccount);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        //弹出未验证dialog
                        showSendDialog();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while parsing the account or broadcasting it closes the screen.
            e.printStackTrace();
            finish();
        }

    }

    /**
     * A new dialog is built on each call and kept in sendEmailDialog so that sendEmail can dismiss
     * it.
     */
    private void showSendDialog() {
        sendEmailDialog = new VEDialog(this);
        sendEmailDialog.setMessage(getString(R.string.tranlatorside_send_verify_email_explain));
        sendEmailDialog.setCancelBtnTitle(getString(R.string.tranlatorside_i_see));
        sendEmailDialog.setCancelOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendEmailDialog.setDoneBtnTitle(getString(R.string.tranlatorside_send_verify_email));
        sendEmailDialog.setDoneOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        sendEmailDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            bindPaypal();
            break;
        default:
            break;
        }
    }

    /**
     * 发送验证邮件
     */
    private void sendEmail() {
        if (turnAccount == null) {
            finish();
        }
        HttpRequest request = HttpManager.sendAccountVerifyEmail(turnAccount.getReceipt_id());
        startRequest(request);
        sendEmailDialog.dismiss();
        finish();
    }
    
    private void bindPaypal(){
    	String email = etEmail.getText().toString().trim();
    	String check = "^[a-z0-9A-Z]([-|\\._]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    	Pattern regex = Pattern.compile(check);
    	Matcher matcher = regex.matcher(email);
    	boolean isMatched = matcher.matches();
    	if(!isMatched){
    		// A non-matching address only shows a hint, and no request is sent.
    		showToast(getString(R.string.translator_bind_paypal_email_hint));
    	} else if(email != null && email.length() !=0 ){
    		// The server's answer is handled in httpResponse.
    		HttpRequest request = HttpManager.BindPaypalAccount(email);
    		startRequest(request);
    	} else {
    		showToast(getString(R.string.tranlatorside_bind_paypal_email_hint));
    	}
    }


}
