/*
 * Second registration step: shows the SMS verification screen, pre-fills any code passed in the
 * extras, runs a once-per-second resend countdown on a java.util.Timer, and sends the entered code
 * to the server. Next posts checkRegSms, and its reply opens RegisterStep3Activity with country,
 * country code and phone. Resend posts sendsms, and its reply puts a fresh TimerTask on the same
 * Timer and resets the counter to 60. The Timer and the current task are shared by initDatas,
 * httpResponse and onDestroy, and onDestroy cancels and clears both. The inner ContentObserver
 * reads the newest matching unread inbox SMS and copies a parsed code into the input field.
 */
package com.gartevik.ve.module.login;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.CouponOld;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.util.RegularUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterStep2Activity extends HttpActivity implements View.OnClickListener {

	private final static String TAG = "RegisterStep1Activity";

	private EditText etVerifyCode;

	private TextView tvVerifyCount;
	private TextView tv_resend_bt;
	/**
	 * Seconds left before resend is enabled again; the timer task decrements it on the UI thread,
	 * and it is reset to 60 whenever a countdown starts.
	 */
	private int time = 60;
	private Timer timer;
	/**
	 * The countdown now scheduled on timer; it is replaced on each resend reply and cleared when
	 * it finishes or the activity is destroyed.
	 */
	private TimerTask task;

	private String photo;
	private String phone;
	private String email;
	private String password;
	private CouponOld coupon = null;

	private String country;

	private String countryCode;

	/**
	 * Verification code, set from the "smscode" extra, from the input field on Next, or by
	 * SmsContent.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_activity_register_step2);
		initViews();
		initEvents();
		// initDatas must run after initViews because it writes into etVerifyCode and the countdown
		// views.
		initDatas();
	}

	private void initViews() {
		etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
		tvVerifyCount = (TextView) findViewById(R.id.tvVerifyCount);
		tv_resend_bt = (TextView) findViewById(R.id.tv_resend_bt);
		hiddenDoneTextView(false);
		getTvDone().setText(R.string.find_password_next);
		getTvDone().setOnClickListener(this);
		setTitle(getString(R.string.user_register_verify));
	}


	private void initEvents() {
		tv_resend_bt.setOnClickListener(this);

	}

	private void initDatas() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras there is no phone or country to verify, so the screen closes, and the
		// return also skips creating the timer.
		if (bundle == null) {
			finish();
			return;
		}

		country = bundle.getString("country");
		countryCode = bundle.getString("countrycode");
		phone = bundle.getString("phone");
		if (bundle.containsKey("smscode")) {
			code = bundle.getString("smscode");
		}

		if (code != null && !"".equals(code)) {
			etVerifyCode.setText(code);
		}

		if (phone.toString().length() > 0) {
			char[] temp = phone.toString().toCharArray();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < temp.length; i++) {
				if (i % 4 == 2) {
					sb.append(temp[i] + "  ");
				} else {
					sb.append(temp[i]);
				}
			}
		}
		tvVerifyCount.setText(getString(R.string.mobileverify_count, 30));

		// TimerTask runs on the Timer's background thread, so view updates are posted with
		// runOnUiThread; with time = 60 the first tick shows 60, and the tick after 60 decrements
		// finds 0 and re-enables resend.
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
							// Only the task is cancelled; the Timer stays alive for the next
							// resend, and time still drops to -1, which the next countdown
							// overwrites with 60.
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

		timer = new Timer();
		// Reset before scheduling so the first tick, at delay 0, shows 60.
		time = 60;
		timer.schedule(task, 0, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvDone:
				code = etVerifyCode.getText().toString();
				// An empty field shows a prompt toast and sends no request.
				if (code == null || "".equals(code)) {
					showToast(getString(R.string.user_verify_input_code));
				} else {
					// The first argument passed to checkRegSms is country, not countryCode.
					checkRegSms(country, phone, code);
				}
				break;
			case R.id.tv_resend_bt:
				reSend();
				break;
			default:
				break;
		}
	}

	public void reSend() {

		// The countdown is not restarted here but in httpResponse, once the sendsms reply arrives.
		HttpRequest req = HttpManager.sendsms(country, phone);
		startRequest(req);

	}

	@Override
	public void httpResponse(Response response) {
		if (response.match("/welcome/register")) {
			// 处理登录
			ContextUtil.processLogin(this, response.getResultStr(), password, coupon);
		} else if (response.match("/welcome/sendsms")) {
			// A reply after onDestroy, which drops the timer, starts no countdown.
			if (timer == null) {
				return;
			}
			// The old task is kept so it can be cancelled, and the new one is stored in task
			// before scheduling because its self-cancel reads that field.
			final TimerTask previous = task;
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

			// previous is null when the earlier countdown already finished and cleared itself.
			if (previous != null) {
				previous.cancel();
			}
			time = 60;
			// The existing Timer can be reused because cancelling a TimerTask leaves its Timer
			// running; onDestroy cancels the Timer itself, which is why a null timer returns
			// earlier.
			timer.schedule(task, 0, 1000);
		}else if(response.match("/welcome/checkRegSms")){
			// The server accepted the code, so the flow moves on to the password step.
			reg_next();
		}
	}

	private void checkRegSms(String countryCode, String num, String verifyCode) {
		HttpRequest req = HttpManager.checkRegSms(countryCode, num, verifyCode);
		startRequest(req);
	}

    /**
     * Only country, country code and phone go to step 3; the verification code is not forwarded,
     * and this screen stays on the back stack.
     */
    public void reg_next(){
        Intent intent = new Intent(this, RegisterStep3Activity.class);
        intent.putExtra("country", country);
        intent.putExtra("countrycode",countryCode);
		intent.putExtra("phone", phone);
        startActivity(intent);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both stops ticks from touching views of a destroyed activity, and nulling
		// timer makes a late sendsms reply return early.
		if ( task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	// 验证码自动获取
	class SmsContent extends ContentObserver {

		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 读取收件箱中指定号码的未读短信，最新的一条
			Uri uri = Uri.parse("content://sms/inbox");
			String[] projection = new String[]{"_id", "address", "body", "read"};
			ContentResolver cr = getContentResolver();

			// Unread messages (read=0) whose sender address starts with the given prefix, newest
			// first by descending _id.
			Cursor cusor = cr.query(uri, projection, " address LIKE ? and read=?", new String[]{"005550123%", "0"}, "_id desc");
			try {
				if (cusor != null && cusor.getCount() > 0) {
					// Only the first row, the newest matching message, is parsed.
					cusor.moveToFirst();
					int smsbodyColumn = cusor.getColumnIndex("body");
					String smsbody = cusor.getString(smsbodyColumn);
					// If nothing matches or parsing throws, code keeps its earlier value, and the
					// field is still filled from it when it is non-empty.
					code = RegularUtil.getDynamicPassword(smsbody);
				}
			} catch (Exception e) {
				// 读取失败时忽略，保留原有验证码
			} finally {
				if (cusor != null)
					cusor.close();
			}

			if (code != null && !"".equals(code)) {
				etVerifyCode.setText(code);
			}

		}

	}

}
