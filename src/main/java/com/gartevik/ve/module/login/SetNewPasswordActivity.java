/*
 * Sets a new password after the forgot-password flow, in two on-screen stages tracked by
 * currentstep. In stage 0 the Done button validates the two fields and posts setNewPassword. A
 * /welcome/forgetpwd3 reply switches to stage 1: it hides llstep1, shows llstep2 and relabels the
 * button. In stage 1 both Done and the Back key open LoginActivity through
 * ContextUtil.startActivityAndClearTask. Callers start the screen with open, which uses
 * startActivityForResult with REQUEST_CODE.
 */
package com.gartevik.ve.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.util.ContextUtil;

/**
 * 忘记密码的Activity
 */
public class SetNewPasswordActivity extends HttpActivity implements View.OnClickListener {
	/**
	 * Request code that open passes to startActivityForResult.
	 */
	public static final int REQUEST_CODE = 1013;
	// UI references.
	private EditText et_new_password;
	private EditText et_confirm_password;
	private LinearLayout llstep1;
	private LinearLayout llstep2;
	/**
	 * 0 while the password form is shown, 1 after the server's reply; only httpResponse moves it
	 * forward.
	 */
	private int currentstep = 0;

	public static void open(Activity act) {
		Intent i = new Intent(act, SetNewPasswordActivity.class);
		act.startActivityForResult(i, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity_set_new_password);
		initView();
		initdate();
	}

	private void initdate() {
	}

	// 初始化VIEW
	private void initView() {
		setTitle(getString(R.string.findpassword_lable_modify_password_title));
		llstep1 = (LinearLayout)findViewById(R.id.llstep1);
		llstep2 = (LinearLayout)findViewById(R.id.llstep2);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);

		hiddenDoneTextView(false);
		getTvDone().setText(R.string.find_password_next);
		getTvDone().setOnClickListener(this);
	}

	// 检查新密码是否合法
	private boolean checkNewPassword(String newPassword, String confirmPassword) {
		// Stays false unless both fields are filled and equal; an empty field and a mismatch each
		// show their own toast.
		boolean result = false;

		// new && confirm password check
		if ((newPassword == null || newPassword.equals("")) || (confirmPassword == null || confirmPassword.equals(""))) {
			showToast(getString(R.string.fetch_password_newpassword_notnull));
		} else if (!newPassword.equals(confirmPassword)) {
			showToast(getString(R.string.fetch_password_newpassword_notconfirm));
		} else {
			result = true;
		}

		return result;
	}

	// 处理点击事件
	@Override
	public void onClick(View view) {
		if (view.getId() == getTvDone().getId()) {
			// The same button sends the request in stage 0 and leaves for the login screen in
			// stage 1.
			if (currentstep == 0) {
				if (checkNewPassword(et_new_password.getText().toString().trim(), et_confirm_password.getText().toString().trim())) {
					// Both values are trimmed here as they were for the check, so the server
					// receives what was compared.
					HttpRequest request = HttpManager.setNewPassword(et_new_password.getText().toString().trim(), et_confirm_password.getText().toString().trim());
					startRequest(request);
				}
			} else if (currentstep == 1) {
				ContextUtil.startActivityAndClearTask(this, LoginActivity.class);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 第一步不处理返回键，第二步返回登录页
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	if (currentstep == 1) {
        		ContextUtil.startActivityAndClearTask(this, LoginActivity.class);
        	} else if (currentstep == 0) {
        		return false;
        	}
        }
        return super.onKeyDown(keyCode, event);
    }
	
	

	// 接收http的response
	@Override
	public void httpResponse(Response response) {
		// The response body is not read; a match on this path is enough to advance to stage 1.
		if (response.match("/welcome/forgetpwd3")) {
			currentstep = 1;
			llstep1.setVisibility(View.GONE);
			llstep2.setVisibility(View.VISIBLE);
			getTvDone().setText(R.string.find_password_done);

		}

	}

}
