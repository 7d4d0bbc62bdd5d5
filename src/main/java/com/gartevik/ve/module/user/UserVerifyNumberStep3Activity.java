/*
 * Final step of the number change: takes the short name, dialling code and number from step 2,
 * lets the user enter the SMS code and send it for verification, and can resend the change
 * request. A one-second timer counts down from 60 and enables resend at zero, and each resend
 * reply restarts it. On a verification reply the new country and number are saved to the stored
 * user. The app then opens the main screen if the user has a password, or the password screen
 * otherwise, passing is_coupon from the reply when present.
 */
package com.gartevik.ve.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.android.utils.log.Log;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.ContextUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户修改手机号码的界面。
 *
 */
public class UserVerifyNumberStep3Activity extends HttpActivity implements View.OnClickListener {

	/**
	 * Request code step 2 starts this screen with, which it also uses to close itself on return.
	 */
	public static final int REQUEST_CODE = 1003;

	private static final String TAG = "NumberVerifyCodeActivity";

	/**
	 * Typed code text from step 2, such as "+44"; country below holds the short name the requests
	 * send.
	 */
	private String countryCode;
	private String country;
	private String phone;
	private String code;
	private EditText etVerifyCode;
	private TextView tvVerifyCount;
	private TextView tv_verify_tip;
	/**
	 * Seconds left before resend is allowed, counted down by the timer task.
	 */
	private int time = 60;
	/**
	 * Set to null in onDestroy; httpResponse checks for that before scheduling a new countdown.
	 */
	private Timer timer = new Timer();
	private TimerTask task;

	private TextView tv_resend_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// UI
		setContentView(R.layout.user_activity_number_verify_code);
		initViews();
		initEvents();
		// initDatas runs after initViews because it writes into the edit field and text views
		// found there.
		initDatas();

	}

	private void initViews() {
		setTitle(getString(R.string.myprofile_lable_banding_phone));
		etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
		tvVerifyCount = (TextView) findViewById(R.id.tvVerifyCount);
		tv_resend_bt = (TextView) findViewById(R.id.tv_resend_bt);
		hiddenDoneTextView(false);
		getTvDone().setText(R.string.find_password_next);
		getTvDone().setOnClickListener(this);

	}

	private void initEvents() {
		tv_resend_bt.setOnClickListener(this);
	}

	private void initDatas() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Extras come from step 2's reg_next, which always puts country, countrycode and phone;
		// smscode is present only when an SMS code was read.
		country = bundle.getString("country");
		countryCode = bundle.getString("countrycode");
		phone = bundle.getString("phone");
		if (bundle.containsKey("smscode")) {
			code = bundle.getString("smscode");
			if (code != null && !"".equals(code)) {
				etVerifyCode.setText(code);
			}
		}
		tvVerifyCount.setText(getString(R.string.mobileverify_count, 30));
		// Each tick with time above 0 disables resend and shows the seconds left. At 0 it enables
		// resend and cancels itself. Since time drops after each tick, the labels show 60 down to
		// 1 and resend opens on the 61st tick.
		task = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (time <= 0) {
							tv_resend_bt.setEnabled(true);
							tv_resend_bt.setText(getString(R.string.mobileverify_resend));
							tvVerifyCount.setText(getString(R.string.mobileverify_resend_lable));
							// Nulling task after cancelling lets onDestroy and a resend reply skip
							// cancelling it again.
							task.cancel();
							task = null;
						} else {
							tv_resend_bt.setEnabled(false);
							tv_resend_bt.setText(getString(R.string.mobileverify_counting, time));
							tvVerifyCount.setText(getString(R.string.mobileverify_count, 30));
						}
						time--;
					}
				});
			}
		};

		time = 60;
		timer.schedule(task, 0, 1000);

		// code is cleared after the prefill; onClick reads the code back from the edit field
		// anyway.
		code = null;
	}

	@Override
	public void onClick(View v) {
		HttpRequest request = null;
		switch (v.getId()) {
			case R.id.tvDone:
				code = etVerifyCode.getText().toString();
				if (code == null || "".equals(code)) {
					showToast(getString(R.string.user_verify_input_code));
					return;
				}
				// The verification request carries the stored user's id and the entered code, not
				// the phone number.
				request = HttpManager.userinfoVerify(UserManager.getInstance().getUser().getVe_sys_id(), code);
				startRequest(request);
				break;
			case R.id.tv_resend_bt:
				// A resend repeats step 2's change request with the same short name and number;
				// its reply restarts the countdown in httpResponse.
				request = HttpManager.modifyUserMoble(country, phone);
				startRequest(request);
				break;
		}
	}

	@Override
	public void httpResponse(Response response) {
		if (response.match("/welcome/userinfoverify")) {
			// The stored user gets the new country and number before the branch, so both paths go
			// on with the saved values.
			User user = UserManager.getInstance().getUser();
			user.setMobile_country(country);
			user.setMobile_num(phone);
			UserManager.SaveUser(user);
			String passWord = user.getPassword();
			Log.e("VerifyNumber", "verifyNumber " + response.getResultStr());
			// Whether the user already has a password decides the next screen: with one, the
			// change ends at the main screen.
			if (!TextUtils.isEmpty(passWord)) {
				showToast(getString(R.string.myprofile_lable_modify_moble_success));
				ContextUtil.startActivityMain(this);
			} else {
				// is_coupon is passed to the password screen as a string only when the reply JSON
				// holds that key.
				JSONObject jsonObject = JSON.parseObject(response.getResultStr());
				if (jsonObject != null && jsonObject.containsKey("is_coupon")) {
					String is_coupon = jsonObject.getString("is_coupon");
					UserEditPasswordActivity.open(this, is_coupon);
					finish();
				} else {
					UserEditPasswordActivity.open(this);
					finish();
				}
			}
		} else if (response.match("/user/edituserinfo")) {
			// A resend reply restarts the countdown from 60, unless the screen and its timer are gone.
			if (timer == null) {
				return;
			}
			if (task != null) {
				task.cancel();
			}
			task = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (time <= 0) {
								tv_resend_bt.setEnabled(true);
								tv_resend_bt.setText(getString(R.string.mobileverify_resend));
								tvVerifyCount.setText(getString(R.string.mobileverify_resend_lable));
								task.cancel();
								task = null;
							} else {
								tv_resend_bt.setEnabled(false);
								tv_resend_bt.setText(getString(R.string.mobileverify_counting, time));
								tvVerifyCount.setText(getString(R.string.mobileverify_count, 30));
							}
							time--;
						}
					});
				}
			};

			time = 60;
			timer.schedule(task, 0, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接受其他页面返回的结果
		if (requestCode == UserEditPasswordActivity.REQUEST_CODE && resultCode == RESULT_OK) {
			// When the password screen returns OK, this screen passes OK to its own caller and
			// closes.
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel();
		}
		// Setting timer to null after cancelling lets a resend reply that arrives late return
		// early instead of scheduling on it.
		timer.cancel();
		timer = null;
	}

}
