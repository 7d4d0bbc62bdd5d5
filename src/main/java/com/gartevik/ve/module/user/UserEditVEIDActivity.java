/*
 * Edits the user's login ID: the done button sends the trimmed text from the field as a login-ID
 * update, and a matching /user/edituserinfo reply writes that same text into the shared user and
 * returns RESULT_OK to the opener.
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
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.http.UpdateUserInfoType;

public class UserEditVEIDActivity extends HttpActivity implements View.OnClickListener{
	public static final int REQUEST_CODE = 1001;
	private EditText etVeid;
	/**
	 * Value last submitted; httpResponse copies it into the user, so it must be set before the
	 * request starts.
	 */
	private String sentVeid;

	public static void open(Activity act) {
		Intent intent = new Intent(act, UserEditVEIDActivity.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_edit_veid);
		
		etVeid = (EditText) findViewById(R.id.etVeid);
		
		setTitle(getResources().getString(R.string.myprofile_lable_modify_veid));
		
		hiddenDoneButton(false);
		// The action bar's done button is the submit control; it starts with the disabled
		// checkmark image.
		getBtnDone().setOnClickListener(this);
		getBtnDone().setImageResource(R.drawable.actionbar_checkmark_disabled);
		
		VEApplication myAPP = (VEApplication)getApplication();
		// Prefilled with the current ID from the shared user.
		etVeid.setText(UserManager.getInstance().getUser().getVe_login_id());
	}
	
	@Override
	public void httpResponse(Response response) {
		if(response.match("/user/edituserinfo")) {
			VEApplication myAPP = (VEApplication)getApplication();
			
			// The stored ID is the value that was sent with the request, not read from the
			// response.
			UserManager.getInstance().getUser().setVe_login_id(sentVeid);
			UserManager.getInstance().getUser().setIs_up_vsloginid("2");
			
			setResult(RESULT_OK);
			finish();
		}
	}
    
	@Override
	public void onClick(View v) {
		if(v.getId() == getBtnDone().getId() && etVeid.getText().toString() != null
				&& !"".equals(etVeid.getText().toString().trim())){
			// Input is trimmed before it is kept and sent, so "  abc " is sent and later stored as
			// "abc"; blank or whitespace-only input sends nothing.
			sentVeid = etVeid.getText().toString().trim();
			HttpRequest httpRequest = HttpManager.modifyUserInfo(sentVeid,
					UpdateUserInfoType.updateloginid);
			startRequest(httpRequest);
		}
	}
}
