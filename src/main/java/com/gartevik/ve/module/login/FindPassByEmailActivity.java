/*
 * Screen for recovering a password by email. Tapping Done with non-blank text sends a
 * verification-code request for the trimmed address. When the "/welcome/forgetpwd1" response
 * arrives, a dialog that cannot be dismissed any other way tells the user to check their mail, and
 * its button closes the screen. Callers start it through open, which uses REQUEST_CODE so they can
 * match the result.
 */
package com.gartevik.ve.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.view.dialog.VEDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过邮箱找回密码
 *
 */
public class FindPassByEmailActivity extends HttpActivity implements View.OnClickListener {
    /**
     * Passed by open to startActivityForResult, so the launching activity can recognise this
     * screen's result in its onActivityResult.
     */
    public static final int REQUEST_CODE = 1007;


    /**
     * Email Account view
     */
    private EditText etEmail;
    private LinearLayout llstep1;

    public static void open(Activity act) {
        Intent intent = new Intent(act, FindPassByEmailActivity.class);
        act.startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_find_password_by_email);
        setTitle(getResources().getString(R.string.findpassword_lable_modify_email));
        llstep1 = (LinearLayout) findViewById(R.id.llstep1);
        etEmail = (EditText) findViewById(R.id.etEmail);

        hiddenDoneTextView(false);
        getTvDone().setText(R.string.find_password_next);
        // Done gets this activity as its click listener, which routes taps to onClick below.
        getTvDone().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getTvDone().getId()) {
            if (etEmail.getText().toString() != null
                    && !"".equals(etEmail.getText().toString().trim())) {
                HttpRequest req = HttpManager.sendVerificationCodeByEmail(etEmail.getText().toString().trim());
                // The server's answer comes back through httpResponse.
                startRequest(req);
            } else {
                showToast(getString(R.string.findpassword_lable_modify_email_null_hint));
            }
        }
    }

    /**
     * Shows a toast and returns true only for null or exactly empty input. Whitespace-only text
     * counts as present.
     */
    public boolean isNull(String str) {
        String tel = str;
        if (tel == null || tel.equals("")) {
            showToast(getString(R.string.user_verify_null_email));
            return true;
        }
        return false;
    }

    public boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    @Override
    public void httpResponse(Response response) {
        // Only the forget-password response is handled; any other response is ignored.
        if (response.match("/welcome/forgetpwd1")) {
            VEApplication.getInstance();
            // Skips the dialog once the activity is finishing, because showing a dialog on a
            // closing window can throw.
            if (isFinishing()) {
                return;
            }
            final VEDialog dialog = new VEDialog(this);
            dialog.setTitle(getResources().getString(R.string.myprofile_lable_modify_email));
            // The address is read again from the field untrimmed and inserted into HTML text.
            dialog.setMessage(Html.fromHtml(
                    getString(R.string.findpassword_lable_modify_email_verify_hint,
                            etEmail.getText().toString())));
            dialog.setCancelBtnTitle(getResources().getString(R.string.myprofile_lable_modify_email_Ok));
            dialog.setBtnTextColor(getResources().getColor(R.color.dialog_btn_blue));
            // With back and outside touches disabled, the button is the only way out, and it also
            // finishes the activity.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    FindPassByEmailActivity.this.finish();
                }
            });
            dialog.show();


        }
    }

    /* （非 Javadoc）
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {

        }
        return super.onKeyDown(keyCode, event);
    }
}
