package com.gartevik.ve.common.view.dialog;

import android.app.Activity;
import android.view.View;

import com.gartevik.ve.R;
import com.gartevik.ve.module.login.FindPassByEmailActivity;
import com.gartevik.ve.module.login.FindPassByMobileActivity;

/**
 * Lets a user who forgot the password choose how to reset it: by email or by mobile. Each choice
 * closes the dialog and opens its screen.
 */
public class FindPasswordSelectDialog extends ReuseDialog implements View.OnClickListener {

	private Activity activity;

	public FindPasswordSelectDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
		initLayout(R.layout.common_dialog_find_password_select);
		findViewById(R.id.tv_find_by_email).setOnClickListener(this);
		findViewById(R.id.tv_find_by_mobile).setOnClickListener(this);
		findViewById(R.id.tvCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.tv_find_by_email:
			FindPassByEmailActivity.open(activity);
			break;
		case R.id.tv_find_by_mobile:
			FindPassByMobileActivity.open(activity);
			break;
		default:
			break;
		}
	}
}
