/*
 * Edits first and last name together in two fields prefilled from the user held by UserManager.
 * Each field has a watcher that rewrites its text through Utils.stringFilter while the user types.
 * The done button checks that both names are non-blank and sends them in a single modifyUserName
 * request. A reply for "/user/edituserinfo" copies both trimmed names into the user and finishes
 * with RESULT_OK. The isUser extra, true unless a caller passes false, only affects the navigation
 * bar colour.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.Utils;

public class UserEditNameActivity extends HttpActivity implements View.OnClickListener {
	/**
	 * Request code returned to the caller through startActivityForResult; the other name and
	 * gender editors use 2001 to 2003.
	 */
	public static final int REQUEST_CODE = 2000;

	private EditText etName1, etName2;

	public static void open(Activity act, boolean isUser) {
		Intent intent = new Intent(act, UserEditNameActivity.class);
		intent.putExtra("isUser", isUser);
		act.startActivityForResult(intent, REQUEST_CODE);
	}
	
	public static void open(Activity act) {
		Intent intent = new Intent(act, UserEditNameActivity.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Defaults to true, which matches the getBooleanExtra default, so the one-argument open and an
	 * explicit true behave the same.
	 */
	private boolean isUser = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_edit_username);
		this.setTitle(getResources().getString(R.string.myprofile_lable_modify_name));
		
		isUser = getIntent().getBooleanExtra("isUser", true);
		if(!isUser) {
			setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
		}
		
		hiddenDoneButton(false);
		getBtnDone().setOnClickListener(this);
		getBtnDone().setImageResource(R.drawable.actionbar_checkmark_disabled);
		etName1 = (EditText) findViewById(R.id.etName1);
		etName1.setHint(getResources().getString(R.string.myprofile_lable_modify_fist_name));
		etName1.setText(UserManager.getInstance().getUser().getFirst_name());

		etName2 = (EditText) findViewById(R.id.etName2);
		etName2.setHint(getResources().getString(R.string.myprofile_lable_modify_last_name));
		etName2.setText(UserManager.getInstance().getUser().getLast_name());

		User user = UserManager.getInstance().getUser();
		String firstName = user.getFirst_name();
		String lastName = user.getLast_name();

		if (!TextUtils.isEmpty(firstName)) {
			etName1.setText(firstName);
		}

		if (!TextUtils.isEmpty(lastName)) {
			etName2.setText(lastName);
		}

		// Filters the first-name field as it changes. setText inside the watcher fires the watcher
		// again, and the equality check below ends that pass once the text no longer changes.
		etName1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = etName1.getText().toString();
				String str = Utils.stringFilter(editable.toString());
				// The field is only rewritten when the filter removed or altered something;
				// unchanged input is left alone, so ordinary typing does not reset the text.
				if (!editable.equals(str)) {
					etName1.setText(str);
					// setText moves the cursor, so it is put back at the end of the filtered text
					// to let the user keep typing.
					etName1.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Applies the same filtering to the last-name field.
		etName2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = etName2.getText().toString();
				String str = Utils.stringFilter(editable.toString());
				if (!editable.equals(str)) {
					etName2.setText(str);
					etName2.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void httpResponse(Response response) {
		// Both names are stored together, matching the single request that sent them.
		if (response.match("/user/edituserinfo")) {
			UserManager.getInstance().getUser().setFirst_name(etName1.getText().toString().trim());
			UserManager.getInstance().getUser().setLast_name(etName2.getText().toString().trim());
			this.setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getBtnDone().getId()) {
			// The first name is checked before the last name, and each failure returns at once, so
			// at most one toast appears per tap.
			if (etName1.getText().toString() == null || "".equals(etName1.getText().toString().trim())) {
				showToast(getString(R.string.reg_login_first_name_null));
				return;
			}

			if (etName2.getText().toString() == null || "".equals(etName2.getText().toString().trim())) {
				showToast(getString(R.string.reg_login_last_name_null));
				return;
			}

			// Both trimmed names go in one request, so the server receives them as one update.
			HttpRequest request = HttpManager.modifyUserName(etName1.getText().toString().trim(), etName2.getText()
					.toString().trim());
			startRequest(request);
		}
	}
}
