/*
 * Changes the account password. onCreate records the stored password, and if it is empty the
 * old-password field is hidden. The done button runs validate and then sends the old password, the
 * new password and the confirmation. A successful "/user/changepwd" reply saves the new password
 * through UserManager.SaveUser. The user then either sees a success toast or, when there was no
 * previous password and the is_coupon extra is "1", is sent on to RegisterStep4Activity.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.module.login.RegisterStep4Activity;

public class UserEditPasswordActivity extends HttpActivity implements View.OnClickListener {
	public static final int REQUEST_CODE = 1002;

	private EditText etPasswordOld, etPasswordNew1, etPasswordNew2;
	/**
	 * Snapshot of the stored password taken in onCreate. It decides whether the old field is shown
	 * and which branch httpResponse takes after the password has already been replaced.
	 */
	private String passWord;

	public static void open(Activity act) {
		Intent intent = new Intent(act, UserEditPasswordActivity.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}
	public static void open(Activity act,String is_coupon) {
		Intent intent = new Intent(act, UserEditPasswordActivity.class);
		intent.putExtra("is_coupon", is_coupon);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_edit_password);
		etPasswordOld = (EditText) findViewById(R.id.etPasswordOld);
		etPasswordNew1 = (EditText) findViewById(R.id.etPasswordNew1);
		etPasswordNew2 = (EditText) findViewById(R.id.etPasswordNew2);
		this.setTitle(getResources().getString(R.string.myprofile_lable_modify_password));
		hiddenDoneButton(false);
		getBtnDone().setOnClickListener(this);
		getBtnDone().setImageResource(R.drawable.actionbar_checkmark_disabled);
		passWord = UserManager.getInstance().getUser().getPassword();
		if (TextUtils.isEmpty(passWord)) {
			etPasswordOld.setVisibility(View.GONE);
		}
	}

	@Override
	public void httpResponse(Response response) {
		// A reply is acted on only when both the path matches and error_code is "0"; any other
		// reply leaves the stored password and the screen unchanged.
		if (response.match("/user/changepwd") && response.getError_code().equals("0")) {
			User user = UserManager.getInstance().getUser();
			// Stores the trimmed new password, the same text that was sent, and persists the user.
			user.setPassword(etPasswordNew1.getText().toString().trim());
			UserManager.SaveUser(user);
			if (!TextUtils.isEmpty(passWord)) {
				showToast(getString(R.string.myprofile_lable_modify_password_success));
				this.setResult(RESULT_OK);
				finish();
			} else {
				String is_coupon = getIntent().getStringExtra("is_coupon");
				// Only the exact string "1" takes the coupon route, which opens
				// RegisterStep4Activity without the success toast; a missing extra gives null and
				// falls to the toast branch.
				if("1".equals(is_coupon)){
					this.setResult(RESULT_OK);
					Intent intent = new Intent(this, RegisterStep4Activity.class);// 优惠券激活
					startActivity(intent);
					finish();
				}else{
					showToast(getString(R.string.myprofile_lable_modify_password_success));
					this.setResult(RESULT_OK);
					finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getBtnDone().getId()) {
			if (validate()) {
				// When the old field is hidden, its text is typically empty and is still sent as
				// the first argument.
				HttpRequest request = HttpManager.resetPassword(etPasswordOld.getText().toString().trim(),
						etPasswordNew1.getText().toString().trim(), etPasswordNew2.getText().toString().trim());
				startRequest(request);
			}
		}
	}

	/**
	 * Checks the fields in a fixed order, and only the first failure shows its toast. It returns
	 * true only when every check passes.
	 */
	public boolean validate() {
		boolean flag = false;
		// The old password is required only while the user has a stored password; this reads
		// UserManager again rather than the passWord snapshot.
		if (isNull(etPasswordOld)&&!TextUtils.isEmpty(UserManager.getInstance().getUser().getPassword())) {
			showToast(getString(R.string.user_verify_input_old_password));
		} else if (isNull(etPasswordNew1)) {
			showToast(getString(R.string.user_verify_input_new_password1));
		} else if (isNull(etPasswordNew2)) {
			showToast(getString(R.string.user_verify_input_new_password2));
		} else if (!etPasswordNew1.getText().toString().trim().equals(etPasswordNew2.getText().toString().trim())) {
			showToast(getString(R.string.user_verify_input_not_equal_password));
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns true for empty or whitespace-only text, so "  " counts as empty.
	 */
	protected boolean isNull(EditText editText) {
		String editStr = editText.getText().toString().trim();
		if (editStr != null && editStr.length() > 0)
			return false;
		return true;
	}
}
