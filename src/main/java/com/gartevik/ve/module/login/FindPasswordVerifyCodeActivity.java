/*
 * Verification-code step of mobile password recovery. The caller passes the system id, country,
 * country code and phone as extras through open(). initDatas copies them into fields, shows the
 * phone in spaced groups and starts a once-per-second countdown that keeps the resend button
 * disabled until it reaches zero. Next posts the typed code with the system id, and resend asks
 * the server for a new SMS. The forgetpwd1 reply refreshes the system id and restarts the
 * countdown, the forgetpwd2 reply moves on to SetNewPasswordActivity, and the single Timer shared
 * by every countdown is cancelled in onDestroy.
 */
package com.gartevik.ve.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码输入界面
 */
public class FindPasswordVerifyCodeActivity extends HttpActivity implements View.OnClickListener {
	private static final String TAG = "FindPasswordVerifyCodeActivity";
	private static final String VESYSID = "ve_sys_id";
	private static final String COUNTRY = "country";
	private static final String COUNTRYCODE = "countrycode";
	private static final String PHONE = "phone";
	private static final String SMSCODE = "smscode";

	/**
	 * Request code that both open overloads pass to startActivityForResult, so the caller can
	 * match this screen's result in its onActivityResult.
	 */
	public static final int REQUEST_CODE = 1011;

	private TextView tv_verify_tip;
	private EditText etVerifyCode;
	private String code;
	private TextView tv_resend_bt;

	private TextView tvVerifyCount;

	private String ve_sysid;
	private String country;
	private String countryCode;
	private String phone;
	/**
	 * Seconds left on the resend countdown; each tick reads and decrements it on the UI thread,
	 * and it is reset to 60 right before every schedule call, so the initial 10 is never
	 * displayed.
	 */
	private int time = 10;
	/**
	 * Current countdown task; set to null once the countdown finishes or the screen is destroyed,
	 * which is how httpResponse and onDestroy tell whether one is still running.
	 */
	private TimerTask task;
	/**
	 * One Timer thread for the screen's lifetime; new countdown tasks are scheduled on it, and
	 * once onDestroy cancels it no further task can be scheduled.
	 */
	private Timer timer = new Timer();

	/**
	 * Opens the screen with no extras; initDatas then leaves every field null and shows no phone
	 * number.
	 */
	public static void open(Activity act) {
		Intent intent = new Intent(act, FindPasswordVerifyCodeActivity.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}


	public static void open(Activity act, String sysid, String country, String countryCode, String phone) {
		Intent intent = new Intent(act, FindPasswordVerifyCodeActivity.class);
		intent.putExtra(VESYSID, sysid);
		intent.putExtra(COUNTRY, country);
		intent.putExtra(COUNTRYCODE, countryCode);
		intent.putExtra(PHONE, phone);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity_findpassword_verify_code);

		initViews();
		initEvents();
		initDatas();
	}

	private void initViews() {
		setTitle(getString(R.string.find_password_lable_verifycode));
		tv_verify_tip = (TextView) findViewById(R.id.tv_verify_tip);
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

	/**
	 * Each extra is read only when its key is present, so a missing key leaves the field null.
	 * Neither open overload writes SMSCODE, but a code supplied under that key is pre-filled into
	 * the input.
	 */
	private void initDatas() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			if(bundle.containsKey(VESYSID)){
				ve_sysid=bundle.getString(VESYSID);
			}
			if(bundle.containsKey(COUNTRY)){
				country=bundle.getString(COUNTRY);
			}
			if(bundle.containsKey(COUNTRYCODE)){
				countryCode=bundle.getString(COUNTRYCODE);
			}
			if(bundle.containsKey(PHONE)){
				phone=bundle.getString(PHONE);
			}
			if(bundle.containsKey(SMSCODE)){
				code=bundle.getString(SMSCODE);
			}
		}
		if(code!=null&&!"".equals(code)){
			etVerifyCode.setText(code);
		}

		// Inserts two spaces after every character whose index mod 4 is 2. For example,
		// 13800001111 becomes 138  0000  1111 followed by two trailing spaces.
		if (phone != null && phone.toString().length() > 0) {

			char[] chars = phone.toString().toCharArray();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < chars.length; i++) {
				if (i % 4 == 2) {
					buffer.append(chars[i] + "  ");
				} else {
					buffer.append(chars[i]);
				}
			}
			tv_verify_tip.setText(buffer.toString());
		}
			tvVerifyCount.setText(getString(R.string.mobileverify_count, 30));
			// Each tick is posted to the UI thread because views may only be changed there. With
			// time at 60 and a zero delay, the first tick shows 60. The 61st tick, about a minute
			// later, sees 0, enables resend and cancels itself.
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
								task=null;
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


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvDone:
				// An empty field only shows a toast; otherwise the code is sent together with the
				// system id taken from the extras or from the latest resend reply.
				code = etVerifyCode.getText().toString();
				if(code==null||"".equals(code)){
					showToast(getString(R.string.user_verify_input_code));
				}else{
					HttpRequest request = HttpManager.fetchPasswordByMobile(ve_sysid,code);
					startRequest(request);
				}
				break;
			case R.id.tv_resend_bt:
				// The countdown disables this button on its first tick and re-enables it only at
				// zero, so a new SMS can be requested only after the wait.
				HttpRequest req = HttpManager.sendVerificationCodeByMobile(country,phone);
				startRequest(req);
				break;
		}
	}

	@Override
	public void httpResponse(Response response) {

		// Any exception while handling a reply, such as a body that is not JSON, is caught and
		// ignored.
		try {
			if (response.match("/welcome/forgetpwd1")) {
				// A non-blank ve_sys_id in the resend reply replaces the stored one, so the next
				// submit sends that id.
				String veSysId= JSON.parseObject(response.getResultStr()).getString("ve_sys_id");
				if(veSysId!=null&&!"".equals(veSysId.trim())){
					ve_sysid=veSysId;
				}
				// Cancels a running countdown first; otherwise two tasks would both decrement time
				// and the count would drop by two each second.
				if(task!=null){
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
									task=null;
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

			}else if(response.match("/welcome/forgetpwd2")){

				SetNewPasswordActivity.open(this);
			}
		}catch (Exception e){

		}
			}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown and the Timer thread, so no tick posts view updates after the
		// activity is gone.
		if(task!=null){
			task.cancel();
			task=null;
		}
		timer.cancel();
	}
}
