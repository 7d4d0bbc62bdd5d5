/*
 * Shows the email currently bound to the user, formatted through an HTML string resource, and
 * offers a button that moves on to the email editing screen.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.User;

public class UserEmailActivity extends HttpActivity implements View.OnClickListener {
	public static final int REQUEST_CODE = 1007;
	private TextView tvEmail;
	private Button btnChange;

	public static void open(Activity act) {
		Intent intent = new Intent(act, UserEmailActivity.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_email);

		setTitle(getResources().getString(R.string.myprofile_lable_email));

		tvEmail = (TextView) findViewById(R.id.tvEmailVerify);
		btnChange = (Button) findViewById(R.id.btnChange);
		btnChange.setOnClickListener(this);

		User user = UserManager.getInstance().getUser();
		// With no email on file, or an empty one, the text view keeps its layout text.
		if (user.getEmail() != null && !"".equals(user.getEmail())) {
			tvEmail.setText(Html.fromHtml(getString(
					R.string.myprofile_lable_modify_email_banding_lable,
					user.getEmail())));
		}
	}

	@Override
	public void httpResponse(Response response) {
		if (response.match("/user/edituserinfo")) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChange:
			// This screen finishes right after starting the editor, so backing out of the editor
			// does not come back here.
			UserEditEmailActivity.open(this);
			finish();
			break;
		}
	}
}
