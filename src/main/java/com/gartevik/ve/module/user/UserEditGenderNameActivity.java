/*
 * Lets the user pick a gender with two radio buttons and send it to the server. The gender field
 * carries the choice through every step: onCreate seeds it from the stored user, onCheckedChanged
 * overwrites it with "M" or "F", onClick sends it as an updategender request, and httpResponse
 * writes it back to the user before returning RESULT_OK. The isUser extra defaults to true and,
 * when false, only changes the navigation bar colour.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.http.UpdateUserInfoType;

public class UserEditGenderNameActivity extends HttpActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	public static final int REQUEST_CODE = 2003;

	public static void open(Activity act) {
		Intent intent = new Intent(act, UserEditGenderNameActivity.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	private RadioGroup rgGender;
	/**
	 * Empty means nothing is chosen; onClick refuses to send a request in that state and shows a
	 * toast instead.
	 */
	private String gender = "";
	private boolean isUser;
	
	public static void open(Activity act, boolean isUser) {
		Intent intent = new Intent(act, UserEditGenderNameActivity.class);
		intent.putExtra("isUser", isUser);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_edit_gender);
		this.setTitle(getResources().getString(R.string.myprofile_lable_modify_sex));
		isUser = getIntent().getBooleanExtra("isUser", true);
		if(!isUser) {
			setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
		}
		hiddenDoneButton(false);
		getBtnDone().setOnClickListener(this);
		getBtnDone().setImageResource(R.drawable.actionbar_checkmark_disabled);
		rgGender = (RadioGroup) findViewById(R.id.rg_gender);

		gender = UserManager.getInstance().getUser().getGender();
		// "M" checks rb_man and any other non-empty value checks rb_woman. A null or empty stored
		// gender leaves both buttons unchecked.
		if (!TextUtils.isEmpty(gender)) {
			if ("M".equals(gender)) {
				rgGender.check(R.id.rb_man);
			} else {
				rgGender.check(R.id.rb_woman);
			}
		}

		// Registered after the preselection, so that check does not pass through onCheckedChanged;
		// gender already holds the stored value at this point.
		rgGender.setOnCheckedChangeListener(this);
	}

	@Override
	public void httpResponse(Response response) {
		if (response.match("/user/edituserinfo")) {
			UserManager.getInstance().getUser().setGender(gender);
			this.setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getBtnDone().getId()) {
			if (TextUtils.isEmpty(gender)) {
				showToast(getString(R.string.myprofile_lable_sex_null));
			} else {
				HttpRequest request = HttpManager.modifyUserInfo(gender, UpdateUserInfoType.updategender);
				startRequest(request);
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Example: tapping rb_woman sets gender to "F". Ids other than the two buttons leave the
		// current value as it is.
		switch (checkedId) {
		case R.id.rb_man:
			gender = "M";
			break;
		case R.id.rb_woman:
			gender = "F";
			break;

		default:
			break;
		}
	}
}
