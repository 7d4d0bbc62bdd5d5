/*
 * Lets the user change their stored first name. onCreate fills the field from the user held by
 * UserManager. The done button sends the trimmed text as an updatefirstname request. When a reply
 * for "/user/edituserinfo" arrives, httpResponse copies the trimmed text into that user and
 * returns RESULT_OK to the caller that started it through open.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.http.UpdateUserInfoType;

public class UserEditFirstNameActivity extends HttpActivity implements View.OnClickListener {
	/**
	 * Request code handed to startActivityForResult so the caller can tell this editor's result
	 * apart from the other profile editors, which use 2000, 2001, 2003 and 1002.
	 */
	public static final int REQUEST_CODE = 2002;

	private EditText etName;

	public static void open(Activity act) {
		Intent intent = new Intent(act, UserEditFirstNameActivity.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_edit_name);
		etName = (EditText) findViewById(R.id.etName);
		etName.setHint(getResources().getString(R.string.myprofile_lable_modify_fist_name));
		this.setTitle(getResources().getString(R.string.myprofile_lable_modify_fist_name));
		hiddenDoneButton(false);
		getBtnDone().setOnClickListener(this);
		getBtnDone().setImageResource(R.drawable.actionbar_checkmark_disabled);
		etName.setText(UserManager.getInstance().getUser().getFirst_name());
	}

	@Override
	public void httpResponse(Response response) {
		if (response.match("/user/edituserinfo")) {
			// Reads the field again when the reply arrives instead of keeping the sent value, so
			// the local user changes only after a matching server reply.
			UserManager.getInstance().getUser().setFirst_name(etName.getText().toString().trim());
			this.setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getBtnDone().getId()) {
			// Whitespace-only input counts as empty, so "   " shows the toast and no request is
			// sent.
			if (etName.getText().toString() == null || "".equals(etName.getText().toString().trim())) {
				showToast(getString(R.string.reg_login_first_name_null));
			} else {
				HttpRequest request = HttpManager.modifyUserInfo(etName.getText().toString().trim(),
						UpdateUserInfoType.updatefirstname);
				startRequest(request);
			}
		}
	}
}
