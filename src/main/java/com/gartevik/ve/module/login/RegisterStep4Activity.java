/*
 * Fourth, optional registration step: lets the user enter a promotion code or go straight to the
 * main screen. Next posts inputCoupon with the trimmed code and "1"; a /user/coupon reply, Skip,
 * the toolbar back button and the hardware Back key each call switchToMain, which opens the main
 * activity through ContextUtil.
 */
package com.gartevik.ve.module.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.view.VEClearEditText;

public class RegisterStep4Activity extends HttpActivity implements View.OnClickListener {

	private final static String TAG = "RegisterStep4Activity";

	private VEClearEditText etPromoteCode;

	private TextView tvMessage;
	private View tvSkip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_activity_register_step4);

		initViews();
		initEvents();
	}

	private void initViews() {
		setTitle(getString(R.string.user_promote_code_hint));

		etPromoteCode = (VEClearEditText) findViewById(R.id.etPromoteCode);
		hiddenDoneTextView(false);
		getTvDone().setText(R.string.find_password_next);
		getTvDone().setOnClickListener(this);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvSkip = findViewById(R.id.tvSkip);
	}

	private void initEvents() {
		tvSkip.setOnClickListener(this);
		getNavigationController().getBtnBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToMain();
			}
		});
	}

	public void switchToMain() {
		ContextUtil.startActivityMain(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the key as handled, so Menu is swallowed and Back opens the main
		// screen instead of returning to step 3; every other key goes to the superclass.
		boolean result = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				break;
			case KeyEvent.KEYCODE_BACK:
				switchToMain();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvDone:
				// The trimmed field is sent as it is, even when empty.
				startRequest(HttpManager.inputCoupon(etPromoteCode.getText().toString().trim(), "1"));
				break;
			case R.id.tvSkip:
				switchToMain();
				break;
			default:
				break;
		}
	}

	@Override
	public void httpResponse(Response response) {
		if (response.match("/user/coupon")) {
			// The reply's content is not inspected; a match on this path is enough to leave for
			// the main screen.
			switchToMain();
		}

	}

}
