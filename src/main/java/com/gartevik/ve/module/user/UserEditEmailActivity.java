/*
 * Screen for entering a new email address and sending it to the server as an email update. On
 * submit, blank input only shows a toast; otherwise the trimmed text goes out through
 * HttpManager.modifyUserInfo. When the /user/edituserinfo reply arrives, the local user gets the
 * new address with verify flag "N" and is saved. A dialog that cannot be cancelled then explains
 * the verification step, and its button closes the screen.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.http.UpdateUserInfoType;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.dialog.VEDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserEditEmailActivity extends HttpActivity implements
        View.OnClickListener {

	public TextView tvEmail;
    private VEClearEditText etEmail;
	private View btnSubmit;
	/**
	 * Request code used by open, so the calling activity can recognize the result.
	 */
	public final static int REQUEST_CODE = 1007;
	
	/**
	 * Starts this screen for a result from the given activity.
	 */
	public static void open (Activity act){
		Intent intent = new Intent(act, UserEditEmailActivity.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_edit_email);
		initViews();
		initEvents();
		
		User user = UserManager.getInstance().getUser();
		// Prefills the field only when a non-empty address is stored.
		if (user.getEmail() != null
				&& !"".equals(user.getEmail())) {
			etEmail.setText(user.getEmail());
		}
	}
	
	private void initViews(){
		setTitle(getResources().getString(R.string.myprofile_lable_modify_email_verify));
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		etEmail = (VEClearEditText) findViewById(R.id.etEmail);
		btnSubmit = findViewById(R.id.btnSubmit);
	}
	
	private void initEvents(){
		btnSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Input made only of spaces trims to empty and is rejected before any request is sent.
			if (etEmail.getText().toString() == null
					|| "".equals(etEmail.getText().toString().trim())) {
				showToast(getString(R.string.myprofile_lable_modify_email_null_hint));
			} else {
				HttpRequest request = HttpManager.modifyUserInfo(etEmail
						.getText().toString().trim(), UpdateUserInfoType.updateemail);
				startRequest(request);
			}
			break;
		}
	}

	@Override
	public void httpResponse(final Response response) {
		if (response.match("/user/edituserinfo")) {
			// The new address stays unverified until the mailed link is opened.
			User user = UserManager.getInstance().getUser();
			user.setEmail(etEmail.getText().toString().trim());
			user.setEmail_verify("N");
			UserManager.SaveUser(user);
			// The user is saved before this check, so the new address persists even if the screen
			// is already closing.
			if (isFinishing()) {
				return;
			}
			final VEDialog dialog = new VEDialog(this);
			// The message is a string resource with the entered address filled in, rendered as
			// HTML.
			dialog.setMessage(Html.fromHtml(getString(
					R.string.myprofile_lable_modify_email_verify_hint,
					etEmail.getText().toString())));
			dialog.setCancelBtnTitle(getResources().getString(
					R.string.myprofile_lable_modify_email_Ok));
			// Neither back nor outside taps dismiss the dialog, so its button is the only way out,
			// and that button also closes the screen.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					finish();
				}
			});
			dialog.show();
		}
	}

	public boolean isEmail(String email) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
}
