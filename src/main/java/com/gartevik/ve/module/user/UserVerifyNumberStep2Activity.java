/*
 * Lets the user enter a new country and mobile number, checks them, sends the change request, and
 * then moves to step 3 to enter the SMS code. The chosen country lives in countryInfo, which is
 * set from the stored profile, from the typed dialling code through the code-change listener, or
 * from the country picker result; validate and onClick read it. A "/user/edituserinfo" reply calls
 * reg_next, which hands the requested short name, the typed code and number, and any SMS code read
 * so far to step 3. When step 3 returns, this screen finishes. Dismissing the countdown dialog,
 * whether by its timer or by SmsContent, also leads to reg_next.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.util.RegularUtil;
import com.gartevik.ve.common.view.YPContactFormMobileInputView;
import com.gartevik.ve.module.common.activity.CountrySortedListViewActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户的手机号码验证界面。
 *
 */
public class UserVerifyNumberStep2Activity extends HttpActivity implements View.OnClickListener {

	public static final String TAG = "UserEditNumberActivity";

	/**
	 * Intent extra key: true selects bind mode, in which initData skips prefilling and only sets
	 * the bind title; open passes false and bindMobileNum passes true.
	 */
	private static final String IS_BIND = "isBind";

	/**
	 * Request code used by both open and bindMobileNum, so callers get one result code for either
	 * mode.
	 */
	public static final int REQUEST_CODE = 1008;

	private View llCountryCode;
	private TextView tvOldNumber;
	private TextView tvCountryName;
	private YPContactFormMobileInputView yp_reg_mobile_input_view;
	private TextView tvBindAlert;

	/**
	 * Null means no usable country; validate then blocks the request and shows the country label's
	 * text as the toast.
	 */
	private CountryInfo countryInfo;
	/** The country short name sent with the change request, which step 3 goes on with. */
	private String requestCountryName;
	private CountryDAO countryDAO;

	private ProgressDialog dialog;

	/**
	 * Seconds elapsed in the SMS dialog, counted up by the timer task; at 60 the dialog is
	 * dismissed.
	 */
	private int time = 0;
	/**
	 * One timer serves the whole activity and is cancelled in onDestroy; a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Code pulled from an incoming SMS by SmsContent; it stays empty until one is found, and
	 * reg_next passes it on only when non-empty.
	 */
	private String mSmsCode = "";

	/** 打开修改手机号码界面 **/
	public static void open(Activity act) {
		Intent intent = new Intent(act, UserVerifyNumberStep2Activity.class);
		intent.putExtra(IS_BIND, false);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	/** 绑定用户手机号码 **/
	public static void bindMobileNum(Activity act) {
		Intent intent = new Intent(act, UserVerifyNumberStep2Activity.class);
		intent.putExtra(IS_BIND, true);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_activity_modify_number);
		setTitle(getString(R.string.myprofile_lable_verify_moble));
		tvBindAlert = (TextView) findViewById(R.id.tvBindAlert);
		tvBindAlert.setVisibility(View.GONE);
		tvOldNumber = (TextView) findViewById(R.id.tvOldNumber);
		llCountryCode = findViewById(R.id.llCountryCode);
		tvCountryName = (TextView) findViewById(R.id.tvCountryName);
		yp_reg_mobile_input_view = (YPContactFormMobileInputView) findViewById(R.id.yp_reg_mobile_input_view);
		yp_reg_mobile_input_view.setShowContactsIcon(false);

		initData();
		initEvents();

		hiddenDoneButton(false);
		// The done action runs through onClick, where validate must pass before the change request
		// is sent.
		getBtnDone().setOnClickListener(this);

		getBtnDone().setImageResource(R.drawable.actionbar_checkmark_disabled);
	}

	private void initData() {
		countryDAO = new CountryDAO(this);

		VEApplication app = VEApplication.getInstance();

		boolean isBind = getIntent().getBooleanExtra(IS_BIND, false);

		if (!isBind) {
			// The profile country is looked up only when a short name is stored; with none,
			// countryInfo stays null until the user picks or types a code.
			if (UserManager.getInstance().getUser().getMobile_country() != null && !"".equals(UserManager.getInstance().getUser().getMobile_country())) {
				String countryCode = UserManager.getInstance().getUser().getMobile_country();
				countryInfo = countryDAO.findByShortName(countryCode);
				// A short name missing from the country table leaves the country to be chosen.
				if (countryInfo != null) {
					tvOldNumber.setText("+" + countryInfo.getZipCode() + " " + UserManager.getInstance().getUser().getMobile_num());
					yp_reg_mobile_input_view.setCodeTextNoListerner("+" + countryInfo.getZipCode());
					tvCountryName.setText(countryInfo.getFullName());
				}
			}
			// The number is prefilled on its own, so it can appear even when the country lookup
			// found nothing.
			if (UserManager.getInstance().getUser().getMobile_num() != null && !"".equals(UserManager.getInstance().getUser().getMobile_num())) {
				yp_reg_mobile_input_view.getNumEditText().setText(UserManager.getInstance().getUser().getMobile_num());
			}
		} else {
			tvBindAlert.setText(this.getString(R.string.myprofile_lable_banding_phone));
			setTitle(this.getString(R.string.myprofile_lable_banding_phone));
		}
	}

	private void initEvents() {
		llCountryCode.setOnClickListener(this);
		yp_reg_mobile_input_view.setCodeChangelistener(new YPContactFormMobileInputView.CodeChangeListener() {

			@Override
			public void onChange(String codeText) {
				// The "+" is stripped first, so "+" alone counts as empty; in that case only the
				// label changes and countryInfo keeps its last value.
				if (codeText.replace("+", "").equals("")) {
					tvCountryName.setText(getString(R.string.regbymobile_code_select));
				} else {
					// Typing "+44" looks up zip code "44"; no match sets countryInfo to null, so
					// validate will refuse and show the not-found label as its toast.
					countryInfo = countryDAO.findByZipCode(codeText.replace("+", ""));
					if (countryInfo != null) {
						tvCountryName.setText(countryInfo.getFullName());
					} else {
						tvCountryName.setText(getString(R.string.regbymoile_country_code_null));
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops a running countdown so no tick is posted after the activity
		// is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnDone:
				if (validate()) {
					// validate returned true, so countryInfo is non-null here.
					String countrycode = countryInfo.getShortName();
					requestCountryName = countrycode;
					String phoneNumber = yp_reg_mobile_input_view.getNumber();
					HttpRequest request = HttpManager.modifyUserMoble(countrycode, phoneNumber);
					startRequest(request);
				}
				break;
			case R.id.llCountryCode:
				// The picker is started with request code 0, which onActivityResult handles to set
				// the new country.
				startActivityForResult(CountrySortedListViewActivity.getIntent(this, 0), 0);
				break;

		}
	}

	/**
	 * Checks in order: a country is set, the number is non-empty, "+" plus zip code plus number
	 * passes RegularUtil.matchPhone, and the pair differs from the stored one. The first failure
	 * shows a toast and returns false. With stored number 7700900 and short name GB, entering
	 * 7700900 under GB is refused, but the same number under another country passes.
	 */
	protected boolean validate() {
		if (countryInfo == null) {
			// The label then holds whatever the code listener last set, such as the select prompt
			// or the not-found message.
			showToast(tvCountryName.getText().toString());
			return false;
		} else {
			if (yp_reg_mobile_input_view.getNumber() != null && !"".equals(yp_reg_mobile_input_view.getNumber())) {
				// 验证手机号码格式
				if (!RegularUtil.matchPhone("+" + countryInfo.getZipCode() + yp_reg_mobile_input_view.getNumber())) {
					showToast(getString(R.string.user_verify_invalid_phonenum));
					yp_reg_mobile_input_view.getNumEditText().requestFocus();
					return false;
				} else {
					if (yp_reg_mobile_input_view.getNumber().equals(UserManager.getInstance().getUser().getMobile_num())
							&& countryInfo.getShortName().equals(UserManager.getInstance().getUser().getMobile_country())) {
						showToast(getString(R.string.user_verify_same_phonenum));
						yp_reg_mobile_input_view.getNumEditText().requestFocus();
						return false;
					}
				}
			} else {
				showToast(getString(R.string.user_verify_input_phonenum));
				return false;
			}
		}
		return true;
	}

	/**
	 * 发送短信后弹出dialog倒计时
	 */
	public void showSmsDialog() {
		// The task ticks once a second from time 0: below 60 it sets the bar's progress to time,
		// and at 60 it dismisses the dialog. Each tick is posted to the UI thread, and this method
		// is already running there, so the first tick runs only after dialog has been created
		// below.
		this.task = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (time >= 60) {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
						} else {
							ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progress_dialog_bar);
							bar.setProgress(time);
						}
						time++;
					}
				});
			}
		};
		this.time = 0;
		timer.schedule(task, 0, 1000);

		dialog = new ProgressDialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.common_view_mobile_verify_progress_dialog, null);
		TextView teView = (TextView) view.findViewById(R.id.verify_mobile_number);
		teView.setText(yp_reg_mobile_input_view.getCodeEditText().getText().toString() + " " + yp_reg_mobile_input_view.getNumber());
		dialog.setCancelable(false);
		// Any dismissal cancels the countdown and goes on to step 3; setCancelable(false) keeps
		// the back key from doing it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (task != null) {
					task.cancel();
					task = null;
				}
				reg_next();
			}
		});
		dialog.show();
		// The custom view, which shows the typed code and number, replaces the dialog's content
		// after show().
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 验证发送短信后跳转手机验证界面
	 */
	public void reg_next() {
		// Step 3 reads these extras by key: "country" is the short name sent in the request, and
		// "countrycode" is the typed code text with its "+", such as "+44".
		Intent intent = new Intent(this, UserVerifyNumberStep3Activity.class);
		intent.putExtra("country", requestCountryName);
		intent.putExtra("countrycode", yp_reg_mobile_input_view.getCodeEditText().getText().toString());
		intent.putExtra("phone", yp_reg_mobile_input_view.getNumber());
		if (mSmsCode != null && !"".equals(mSmsCode)) {
			intent.putExtra("smscode", mSmsCode);
		}
		// Started for a result so that onActivityResult can close this screen when step 3 returns.
		startActivityForResult(intent, UserVerifyNumberStep3Activity.REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				// Only an OK picker result that carries data and a "countryinfo" extra replaces
				// the country, its code text and its label.
				if (resultCode == Activity.RESULT_OK && data != null) {
					if (data.getExtras().containsKey("countryinfo")) {
						countryInfo = (CountryInfo) data.getExtras().getSerializable("countryinfo");
						yp_reg_mobile_input_view.setCodeTextNoListerner("+" + countryInfo.getZipCode());
						tvCountryName.setText(countryInfo.getFullName());
					}
				}
				break;
			// 验证页面返回后关闭
			case UserVerifyNumberStep3Activity.REQUEST_CODE:
				// Any return from step 3, whatever its result code, closes this screen.
				finish();
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// ======================================================
	// http
	// ======================================================

	@Override
	public void httpResponse(Response response) {
		// The change request was accepted, so the flow moves straight on to step 3.
		if (response.match("/user/edituserinfo")) {
			reg_next();
		}
	}

	/**
	 * Observer that, on each change, reads the newest unread inbox SMS whose address matches the
	 * LIKE pattern and extracts a code with RegularUtil.getDynamicPassword. A found code closes
	 * the countdown dialog, which leads to reg_next. onChange runs on the handler given to the
	 * constructor.
	 */
	class SmsContent extends ContentObserver {
		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 读取收件箱中指定号码的短信
			Uri uri = Uri.parse("content://sms/inbox");
			String[] projection = new String[] { "_id", "address", "body", "read" };
			ContentResolver cr = getContentResolver();
			// Sorting by _id descending puts the newest message first, and read=0 keeps only
			// unread ones.
			Cursor cusor = cr.query(uri, projection, " address LIKE ? and read=?", new String[] { "008525550%", "0" }, "_id desc");
			if (cusor != null) {
				try {
					if (cusor.getCount() > 0) {
						// 这里只取最新的一条短信，所以这里取第0个即可
						cusor.moveToFirst();
						// 获取短信内容
						int indexBody = cusor.getColumnIndex("body");
						String smsbody = cusor.getString(indexBody);
						mSmsCode = RegularUtil.getDynamicPassword(smsbody);
					}
				} catch (Exception e) {
				} finally {
					// A failure while reading leaves mSmsCode as it was; the cursor is closed in
					// every case.
					cusor.close();
				}
			}

			// The dialog is dismissed only once a non-empty code is found while it is still open;
			// nulling it stops a later change from dismissing it again.
			if (mSmsCode != null && !"".equals(mSmsCode) && dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

	}

}
