/*
 * Third registration step: collects a new password twice, checks that both are non-empty and equal
 * after trimming, and posts a register request with country, phone and both values. The country,
 * countrycode and phone extras come from RegisterStep2Activity. A /welcome/regNew reply passes the
 * response and the stored password to ContextUtil.processLogin.
 */
package com.gartevik.ve.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.util.ContextUtil;

/**
 * 注册第三步：设置密码的Activity
 */
public class RegisterStep3Activity extends HttpActivity implements View.OnClickListener {
	public static final int REQUEST_CODE = 1013;
	// UI references.
	private EditText et_new_password;
	private EditText et_confirm_password;
	private String country;

	private String countryCode;

	private String phone;
	
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity_register_step3);
		initView();
		initdate();
	}

	// 初始化传入的参数
	private void initdate() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		country = bundle.getString("country");
		countryCode = bundle.getString("countrycode");
		phone = bundle.getString("phone");

	}

	// 初始化VIEW
	private void initView() {
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);


		hiddenDoneTextView(false);
		getTvDone().setText(R.string.find_password_next);
		getTvDone().setOnClickListener(this);
		setTitle(getString(R.string.user_verify_input_password));
	}

	// 检查新密码是否合法
	private boolean checkNewPassword(String newPassword, String confirmPassword) {
		// Stays false unless both fields are filled and equal; each failure shows its own toast,
		// for example "abc" against "abd" passes the empty check and fails on equality.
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
			// Both values are trimmed before the check, so "pass " and "pass" count as equal.
			if (checkNewPassword(et_new_password.getText().toString().trim(), et_confirm_password.getText().toString().trim())) {
				// Kept in a field because the reply handler needs it for processLogin after the
				// request completes.
				password = et_new_password.getText().toString().trim();

				 // The request carries country, and countryCode is not passed.
				 HttpRequest request = HttpManager.register(country, phone, et_new_password.getText().toString().trim(), et_confirm_password.getText()
				 .toString().trim());
				startRequest(request);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void httpResponse(Response response) {
		// Replies on any other path are ignored.
		if(response.match("/welcome/regNew")){
			//登录
			ContextUtil.processLogin(this, response.getResultStr(), password, null, true);
		}
	}

}
