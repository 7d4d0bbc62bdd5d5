/*
 * Shows the amounts of a completed payment, taken from a QueryPayResult that open() passes as a
 * serializable extra. onCreate reads the result and fills the balance before payment, the amount
 * paid and the balance after, each as "USD " plus the value. Pay mode 2 also reveals the reward
 * rows and the reward amount. The mode is kept so that, in mode 2, both the OK button and the back
 * key show the encourage_success toast before leaving.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.module.paypal.QueryPayResult;

/** 付款结果 */
public class PaySuccessActivity extends HttpActivity implements View.OnClickListener {
    // 支付成功后的返回值
    private QueryPayResult result;
    // 支付结果的传参键
    public final static String QUERYPAYRESULT = "querypayresult";
    private TextView tv_before_account_balance;
    private TextView tv_amount;
    private TextView tv_reward_amount;
    private TextView tv_account_balance;
    private LinearLayout llt_rewardre;
    private RelativeLayout rlt_encourage;
    /**
     * Stays 0 when no result arrives, so neither toast appears.
     */
    private int mode;
    private Button btnOk;
    private LinearLayout ll_reward_amount;

    public static void open(Activity act, QueryPayResult result) {
        Intent intent = new Intent(act, PaySuccessActivity.class);
        // Stored under the same key that onCreate reads back with getSerializable.
        intent.putExtra(PaySuccessActivity.QUERYPAYRESULT, result);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_paysuccess);
        setTitle(getResources().getString(R.string.pay_success_title));
        getBtnBack().setImageResource(R.drawable.back_white_icon);
        ll_reward_amount = (LinearLayout) findViewById(R.id.ll_reward_amount);
        tv_before_account_balance = (TextView) this.findViewById(R.id.tv_before_account_balance);

        tv_amount = (TextView) this.findViewById(R.id.tv_amount);
        tv_reward_amount = (TextView) this.findViewById(R.id.tv_reward_amount);
        tv_account_balance = (TextView) this.findViewById(R.id.tv_account_balance);
        llt_rewardre = (LinearLayout) this.findViewById(R.id.llt_rewardre);
        btnOk = (Button) this.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        rlt_encourage = (RelativeLayout) this.findViewById(R.id.rlt_encourage);
        Bundle bundle = getIntent().getExtras();
        // Missing extras leave result null, so the labels keep their layout text and mode stays 0.
        if (bundle != null && bundle.containsKey(QUERYPAYRESULT)) {
            result = (QueryPayResult) bundle.getSerializable(QUERYPAYRESULT);
        }
        if (result != null) {
            mode = result.getPayMode();
            if (result.getPayMode() == 2) {
                llt_rewardre.setVisibility(View.VISIBLE);
                ll_reward_amount.setVisibility(View.VISIBLE);
                // Amounts are joined to "USD " exactly as the result returns them, with no
                // formatting.
                tv_reward_amount.setText("USD " + result.getReward_amount());
            }
            tv_before_account_balance.setText("USD " + result.getBefore_account_balance());
            
            tv_amount.setText("USD " + result.getAmount());
            tv_account_balance.setText("USD " + result.getAccount_balance());
        }
    }

    @Override
    public void httpResponse(Response response) {
        // 调用修改用户信息结果
        if (response.match("/user/edituserinfo")) {
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnOk:
            if (mode == 2) {
                showToast(getString(R.string.encourage_success), Toast.LENGTH_LONG);
            }
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键时提示
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The toast is shown before super.onKeyDown handles the key, in the same way as on the
            // OK button path.
            if (mode == 2) {
                showToast(getString(R.string.encourage_success), Toast.LENGTH_LONG);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
