/*
 * Offers an optional promotion code step in the login flow. Submit sends the trimmed code through
 * inputCoupon with "1", and any response on "/user/coupon" leads to the main screen. The skip
 * link, the navigation back button and the hardware back key all call switchToMain too, so every
 * exit from this screen goes there.
 */
package com.gartevik.ve.module.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.view.VEClearEditText;

public class LoginStep2Activity extends HttpActivity implements View.OnClickListener {
    private static final String TAG = "loginStep2Activity";
    private VEClearEditText etPromoteCode;
    private TextView tvMessage;
    private View btnSubmit;
    private View tvSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_login_step2);
        initViews();
        initEvents();
    }

    private void initViews() {
        setTitle(getString(R.string.user_promote_code_hint));
        etPromoteCode = (VEClearEditText) findViewById(R.id.etPromoteCode);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvSkip = findViewById(R.id.tvSkip);
    }

    private void initEvents() {
        btnSubmit.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        // The title bar back button is overridden so it goes to main instead of returning to the
        // name step.
        getNavigationController().getBtnBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToMain();
            }
        });
    }

    /**
     * Resets the shared login action's step to "0" before opening main, so the step kept in
     * VEApplication's global constant no longer holds this flow's progress.
     */
    public void switchToMain() {

        VEApplication.getInstance().getGlobalConstant().getLoginAction().setStep("0");
        ContextUtil.startActivityMain(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu is swallowed, and back ends the flow like skip instead of finishing back to
        // LoginStep1Activity.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            switchToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // No local check: an empty code is still sent, trimmed to "".
                startRequest(HttpManager.inputCoupon(etPromoteCode.getText().toString().trim(), "1"));
                break;
            case R.id.tvSkip:
                switchToMain();
                break;
        }

    }

    @Override
    public void httpResponse(Response response) {
        // The response body is not inspected, so any result on this path ends the step.
        if(response.match("/user/coupon")){
            switchToMain();
        }
    }
}
