/*
 * First registration step: the user picks a country from the country list or types a calling code,
 * enters a phone number, and taps Next to request an SMS code. A response on the SMS-sending path
 * opens RegisterStep2Activity with the country short name, the typed calling code and the number.
 * When the config is loaded, the terms text gets two tappable spans that open the terms and
 * privacy pages. A progress dialog driven by a shared Timer counts up to 20 one-second ticks, and
 * an inbox observer can close it early once it reads a code. Either way, dismissing the dialog
 * stops the tick task, unregisters the observer and moves on to step 2.
 */
package com.gartevik.ve.module.login;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.po.Link;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.common.util.RegularUtil;
import com.gartevik.ve.common.util.StringUtil;
import com.gartevik.ve.common.util.ViewUtil;
import com.gartevik.ve.common.view.YPContactFormMobileInputView;
import com.gartevik.ve.module.common.activity.CountrySortedListViewActivity;
import com.gartevik.ve.module.common.activity.WebActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册界面
 *
 */
public class RegisterStep1Activity extends HttpActivity implements OnClickListener {

	public static final String TAG = "RegisterActivity";
	public static final int SELECT_COUNTRY = 0;
	private RelativeLayout llCountryCode;
	private YPContactFormMobileInputView yp_reg_mobile_input_view;
	private Button next_btn;
	private TextView tvUserTerms;

	/**
	 * Set by the code-change listener or by the country picker result, and read by onClick; null
	 * while the typed code matches no country.
	 */
	private CountryInfo mCountryInfo;
	/** The country short name sent with the SMS request, which step 2 goes on with. */
	private String requestCountryName;
	/**
	 * Filled by SmsContent from the newest matching unread SMS; it keeps its last value when a
	 * later query finds no row.
	 */
	private String mSmsCode = "";
	// 计时器
	private Timer timer = new Timer();
	/**
	 * The per-dialog tick task; the dismiss listener cancels it and sets it to null so a new
	 * dialog can schedule a fresh one.
	 */
	private TimerTask task;
	/**
	 * Non-null only while the SMS dialog is showing; every dismiss path nulls it so a later tick
	 * or SMS change does not dismiss twice.
	 */
	private ProgressDialog dialog;
	/**
	 * Unregistered and cleared in the dialog's dismiss listener.
	 */
	private SmsContent content;
	private int time = 0; // 读秒

	private Link link;
	private CountryDAO mCountryDAO;
	private TextView tvCountryName;
	private Intent intent1;
	private Intent intent2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_activity_register_step1);
		// Views must exist before initEvents attaches listeners, and initDatas must create
		// mCountryDAO before the code listener can query it.
		initViews();
		initDatas();
		initEvents();
	}

	private void initViews() {
		llCountryCode = findViewById(R.id.llCountryCode);
		tvCountryName = findViewById(R.id.tvCountryName);
		yp_reg_mobile_input_view = findViewById(R.id.yp_reg_mobile_input_view);
		//隐藏联系人钮
		yp_reg_mobile_input_view.setShowContactsIcon(false);
		next_btn = findViewById(R.id.next_btn);
		tvUserTerms = findViewById(R.id.tvUserTerms);

		hiddenDoneTextView(false);
		getTvDone().setText(R.string.find_password_next);
		getTvDone().setOnClickListener(this);
		setTitle(getString(R.string.user_register));

		// Without the config no spans are added and the terms text stays plain.
		if (VEApplication.getInstance().getGlobalConstant().getConfigInfoNew() != null) {
			link = VEApplication.getInstance().getGlobalConstant().getConfigInfoNew().getConfigDo().getLink();
			intent1 = WebActivity.getIntent(RegisterStep1Activity.this, link.getTerms(), getString(R.string.help_lable_term));
			intent2 = WebActivity.getIntent(RegisterStep1Activity.this, link.getPrivacy(), getString(R.string.help_lable_privacy));
		// 链接位置随各语言的条款文字而定
		switch (LocalUtil.getLocaleIndex(RegisterStep1Activity.this)) {
		// Index 0 falls back to the language environment index, whose cases 1 to 4 reuse the same
		// span pairs as locale indexes 1 to 4; any other index adds no links.
		case 0:
			switch (LocalUtil.getLanguageEnvIndex()) {
			case 1:
				// Each click builds its WebActivity intent at tap time from the captured link.
				StringUtil.addHyperlinks(tvUserTerms, 32, 44, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getTerms(), getString(R.string.help_lable_term)));
					}
				}, 49, 63, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getPrivacy(), getString(R.string.help_lable_privacy)));
					}
				});
				break;
			case 2:
				StringUtil.addHyperlinks(tvUserTerms, 17, 21, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getTerms(), getString(R.string.help_lable_term)));
					}
				}, 22, 26, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getPrivacy(), getString(R.string.help_lable_privacy)));
					}
				});
				break;
			case 3:
				StringUtil.addHyperlinks(tvUserTerms, 17, 21, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getTerms(), getString(R.string.help_lable_term)));
					}
				}, 22, 26, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getPrivacy(), getString(R.string.help_lable_privacy)));
					}
				});
				break;
			case 4:
				StringUtil.addHyperlinks(tvUserTerms, 31, 59, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getTerms(), getString(R.string.help_lable_term)));
					}
				}, 62, 91, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getPrivacy(), getString(R.string.help_lable_privacy)));
					}
				});
				break;
			}
			break;
		case 1:
			StringUtil.addHyperlinks(tvUserTerms, 32, 44, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getTerms(), getString(R.string.help_lable_term)));
				}
			}, 49, 63, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getPrivacy(), getString(R.string.help_lable_privacy)));
				}
			});
			break;
		case 2:
			StringUtil.addHyperlinks(tvUserTerms, 17, 21, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getTerms(), getString(R.string.help_lable_term)));
				}
			}, 22, 26, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getPrivacy(), getString(R.string.help_lable_privacy)));
				}
			});
			break;
		case 3:
			StringUtil.addHyperlinks(tvUserTerms, 17, 21, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getTerms(), getString(R.string.help_lable_term)));
				}
			}, 22, 26, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getPrivacy(), getString(R.string.help_lable_privacy)));
				}
			});
			break;
		case 4:
			StringUtil.addHyperlinks(tvUserTerms, 31, 59, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getTerms(), getString(R.string.help_lable_term)));
				}
			}, 62, 91, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(WebActivity.getIntent(RegisterStep1Activity.this, link.getPrivacy(), getString(R.string.help_lable_privacy)));
				}
			});
			break;
    }
		}
	}

	private void initDatas() {
		mCountryDAO = new CountryDAO(this);
	}

	private void initEvents() {
		llCountryCode.setOnClickListener(this);
		yp_reg_mobile_input_view.setCodeChangelistener(new YPContactFormMobileInputView.CodeChangeListener() {
			@Override
			public void onChange(String code) {
				// With "+" stripped, "+" alone or an empty code shows the select prompt; "+44"
				// looks up zip code "44" and shows its full name, or the not-found text with
				// mCountryInfo left null.
				if (code.replace("+", "").equals("")) {
					tvCountryName.setText(getString(R.string.regbymobile_code_select));
				} else {
					mCountryInfo = mCountryDAO.findByZipCode(code.replace("+", ""));
					if (mCountryInfo != null) {
						tvCountryName.setText(mCountryInfo.getFullName());
					} else {
						tvCountryName.setText(getString(R.string.regbymoile_country_code_null));
					}
				}
			}
		});

	}

	@Override
	public void httpResponse(Response response) {
		// A response on the SMS-sending path goes straight to step 2.
		if (response.match("/welcome/sendsms")) {
			reg_next();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvDone:
			String phone = yp_reg_mobile_input_view.getNumber();
			// The short name is null when no country is known, so the check shows the current
			// country label text as the toast.
			if (checkOutRegisterParams(mCountryInfo != null ? mCountryInfo.getShortName() : null, phone)) {
				// 获取验证码
				requestCountryName = mCountryInfo.getShortName();
				HttpRequest request = HttpManager.sendsms(requestCountryName, phone);
				startRequest(request);

			}
			break;
		case R.id.llCountryCode:
			// The picked country comes back through onActivityResult under the same request code.
			startActivityForResult(CountrySortedListViewActivity.getIntent(this, SELECT_COUNTRY), SELECT_COUNTRY);
			break;
		}
	}

	public void showSmsDialog() {
		// The timer thread only posts to the UI thread, so time and dialog are only touched there.
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Ticks 0 to 19 set the bar; with a one-second period the tick at about 20
						// s sees time 20 and dismisses.
						if (time >= 20) {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
						} else {
							if (dialog != null) {
								ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progress_dialog_bar);
								bar.setProgress(time);
							}
						}
						time++;
					}
				});
			}
		};
		// Reset so each dialog counts from zero; the first tick runs at once with no delay.
		time = 0;
		timer.schedule(task, 0, 1000);
		// The posted runnables run after this method returns on the UI thread, so the first tick
		// already sees the new dialog.
		dialog = new ProgressDialog(RegisterStep1Activity.this);
		View view = LayoutInflater.from(RegisterStep1Activity.this).inflate(R.layout.common_view_mobile_verify_progress_dialog, null);
		TextView teView = (TextView) view.findViewById(R.id.verify_mobile_number);
		teView.setText(yp_reg_mobile_input_view.getCountryCode() + " " + yp_reg_mobile_input_view.getNumber());
		// Not cancelable, so only the timeout or a read SMS code closes it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs for both the timeout and the SMS path, cleaning up before proceeding.
				if (task != null) {
					task.cancel();
					task = null;
				}
				if (content != null) {
					// 注销监听
					getContentResolver().unregisterContentObserver(content);
					content = null;
				}
				reg_next();
			}
		});
		dialog.show();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Screen width minus 40 dp; for example 1080 px at density 3 gives 1080 - 120 = 960 px.
		int viewWidth = wm.getDefaultDisplay().getWidth() - ViewUtil.dip2px(this, 40);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The cast relies on setContentView placing the view in a FrameLayout parent, which
		// converts the LinearLayout params.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.width = viewWidth;

	}

	/**
	 * Goes on with the country the SMS was sent for, even if the code was edited since. The extra
	 * keys must match what RegisterStep2Activity reads.
	 */
	public void reg_next() {
		// The calling code and number are read from the input at call time, not saved with the
		// request.
		String countryCode = yp_reg_mobile_input_view.getCountryCode();
		String phone = yp_reg_mobile_input_view.getNumber();
		Intent intent = new Intent(this, RegisterStep2Activity.class);
		intent.putExtra("country", requestCountryName);
		intent.putExtra("countrycode", countryCode);
		intent.putExtra("phone", phone);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the current country unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_COUNTRY:
				// Replacing mCountryInfo here lets onClick send the picked country even if the
				// text listener did not run.
				mCountryInfo = (CountryInfo) data.getExtras().getSerializable("countryinfo");
				yp_reg_mobile_input_view.setCodeTextNoListerner("+" + mCountryInfo.getZipCode());
				tvCountryName.setText(mCountryInfo.getFullName());
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The first argument holds the country short name passed by onClick; the result is true only
	 * with both a short name and a non-empty phone.
	 */
	private boolean checkOutRegisterParams(String countryCode, String phone) {
		boolean flag = false;
		// The toast reuses the country label, which holds the select prompt or the not-found text
		// at this point.
		if (countryCode == null || countryCode.equals("")) {// 判断国家
			showToast(tvCountryName.getText().toString());
		} else {
			if (TextUtils.isEmpty(phone)) { // 判断手机号
				showToast(getString(R.string.ve_mobile_input_hint));
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the shared Timer stops any pending tick, and the timer cannot schedule new
		// tasks afterwards.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Watches content changes and, on each change, tries to pull a code from the inbox to end the
	 * dialog early.
	 */
	class SmsContent extends ContentObserver {

		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 读取收信箱中指定号码的短信
			Uri uri = Uri.parse("content://sms/inbox");
			String[] projection = new String[] { "_id", "address", "body", "read" };
			ContentResolver cr = getContentResolver();
			// Unread messages whose address matches the pattern, newest first, so moveToFirst
			// reads the most recent one.
			Cursor cusor = cr.query(uri, projection, " address LIKE ? and read=?", new String[] { "008526451%", "0" }, "_id desc");
			try {
				if (cusor != null && cusor.getCount() > 0) {
					cusor.moveToFirst();
					int smsbodyColumn = cusor.getColumnIndex("body");
					String smsBody = cusor.getString(smsbodyColumn);
					// Any failure while reading the row is swallowed, and the finally block still
					// closes the cursor.
					mSmsCode = RegularUtil.getDynamicPassword(smsBody);
				}
			} catch (Exception e) {

			} finally {
				if (cusor != null) {
					cusor.close();
				}
			}
			// Dismissing fires the dialog's listener, which cleans up and opens step 2.
			if (mSmsCode != null && !"".equals(mSmsCode) && dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

}
