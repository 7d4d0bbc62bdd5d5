/*
 * Login screen for a mobile number and password. Every change to the typed country code is looked
 * up through CountryDAO, and the match is kept in countryInfo, which must be non-null before a
 * login request is sent. The country picker, started with request code 0, sets countryInfo
 * directly. After a /welcome/login reply, the reply and the typed password go to
 * ContextUtil.processLogin, and the number is stored as code#number to be pre-filled on the next
 * start.
 */
package com.gartevik.ve.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.view.VEFormInputView;
import com.gartevik.ve.common.view.YPFormMobileInputView;
import com.gartevik.ve.common.view.dialog.FindPasswordSelectDialog;
import com.gartevik.ve.module.common.activity.CountrySortedListViewActivity;

public class LoginActivity extends HttpActivity implements View.OnClickListener{

	/**
	 * Looks up countries by zip code, both for the code-change listener and for the pre-fill in
	 * init.
	 */
	private CountryDAO countryDAO;

	/**
	 * Never changed in this class, so the other-login button always opens LoginOtherActivity and
	 * finishes this screen instead of opening registration.
	 */
	private boolean isFristLogin = true;

	private FrameLayout llCountryCode;
	private TextView tvCountryName;
	/**
	 * Country found for the most recently looked-up code, or null when that lookup found none.
	 * Login sends its short name to the server.
	 */
	private CountryInfo countryInfo;

	private TextView tvForget;

	private Button btnOtherLogin;
	private Button btnSwitchAccount;
	private View btnBackSpalsh;
	private YPFormMobileInputView yp_reg_mobile_input_view;
	private View btnLogin;
	private YPFormMobileInputView.CodeChangeListener codeChangelistener;
	private View flSelectZipCode;
	private VEFormInputView etPassword;
	private LoginFragmentCallback loginFragmentCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity_root_login);
		init();

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Morgan", "LoginActivity TaskId:" + getTaskId());
	}

	private void init() {
		hiddenNavigationBar(true);
		countryDAO = new CountryDAO(this);

		btnBackSpalsh = findViewById(R.id.btnBackSpalsh);
		btnBackSpalsh.setOnClickListener(this);
		
		btnSwitchAccount = (Button) findViewById(R.id.btnSwitchAccount);
		btnSwitchAccount.setOnClickListener(this);

		llCountryCode = (FrameLayout) findViewById(R.id.llCountryCode);
		llCountryCode.setOnClickListener(this);

		tvCountryName = (TextView) findViewById(R.id.tvCountryName);
		yp_reg_mobile_input_view = (YPFormMobileInputView) findViewById(R.id.yp_reg_mobile_input_view);
		codeChangelistener = new YPFormMobileInputView.CodeChangeListener() {

			@Override
			public void onChange(String paramString) {
				// The plus sign is stripped before the lookup, so +86 and 86 find the same
				// country. An empty code only shows the select prompt and leaves countryInfo as it
				// was.
				if (paramString.replace("+", "").equals("")) {
					tvCountryName
							.setText(getString(R.string.regbymobile_code_select));
				} else {
					countryInfo = countryDAO.findByZipCode(paramString.replace(
							"+", ""));
					if (countryInfo != null) {
						tvCountryName.setText(countryInfo.getFullName());
					} else {
						tvCountryName
								.setText(getString(R.string.regbymoile_country_code_null));
					}
				}
			}
		};
		yp_reg_mobile_input_view.setCodeChangelistener(codeChangelistener);
		etPassword = (VEFormInputView) findViewById(R.id.etPassword);
		etPassword.setTextColor(getResources().getColor(R.color.gray_remark));
		
		tvForget = (TextView) findViewById(R.id.tvForget);
		tvForget.setOnClickListener(this);

	
		btnLogin = findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);


		btnOtherLogin = (Button) findViewById(R.id.btnOtherLogin);
		btnOtherLogin.setOnClickListener(this);
		// Stored as country code, '#', then number. For example, +86#13800001111 splits into +86
		// and 13800001111; the code is looked up first, then both parts are written into the input
		// fields.
		String lastPhoneNum=DefaultPref.getInstance().getLastPhoneNum();
		if(!TextUtils.isEmpty(lastPhoneNum)){
			String []split=lastPhoneNum.split("#");
			countryInfo = countryDAO.findByZipCode(split[0].replace(
					"+", ""));
			if (countryInfo != null) {
				tvCountryName.setText(countryInfo.getFullName());
			}
			yp_reg_mobile_input_view.getCodeEditText().setText(split[0]);
			yp_reg_mobile_input_view.getNumEditText().setText(split[1]);
		}
	}


	@Override
	public void httpResponse(Response response) {
		if (response.match("/welcome/login")) {
			// processLogin receives the trimmed password. The number is saved after processLogin
			// returns, in the same code#number form that init splits.
			ContextUtil.processLogin(this, response.getResultStr(), etPassword
					.getText().toString().trim(),null);
			DefaultPref.getInstance().setLastPhoneNum(yp_reg_mobile_input_view.getCountryCode()+"#"+
					yp_reg_mobile_input_view.getNumber());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCountryCode:
			Intent intent = CountrySortedListViewActivity.getIntent(this, 0);
			startActivityForResult(intent, 0);
			break;
			case R.id.btnBackSpalsh:
				finish();
				break;
		case R.id.btnLogin:
			// After each accepted tap the button is disabled for 2000 ms, so a double tap cannot
			// send two login requests within that window.
			if (validate()&& countryInfo!=null) {
				v.setEnabled(false);
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				},2000);
				String number=yp_reg_mobile_input_view.getNumber();
				String password=etPassword.getText().toString().trim();
				// The server receives the country's short name, not the numeric code typed by the
				// user.
				String countryName=countryInfo.getShortName();
				HttpRequest request = HttpManager.login(countryName,number, password);
				startRequest(request);
			}
			break;
		case R.id.tvForget:
			FindPasswordSelectDialog dialog = new FindPasswordSelectDialog(this, R.style.common_dialog);
			dialog.show();
			break;
		case R.id.btnOtherLogin:
			if (isFristLogin) {
				LoginOtherActivity.otherLogin(this);
				finish();
			} else {
				Intent i = new Intent(this, RegisterStep1Activity.class);
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the number, password, country code and matched country in that order and shows a
	 * toast only for the first failure, so the user fixes one field at a time. Returns true only
	 * when all four checks pass.
	 */
	public boolean validate() {
		boolean flag = false;
		if (isNull(yp_reg_mobile_input_view.getNumber())) {
			showToast(getString(R.string.user_verify_input_phonenum));
			yp_reg_mobile_input_view.getNumEditText().requestFocus();
		}else if (isNull(etPassword.getText().toString())) {
			showToast(getString(R.string.user_verify_input_password));
			etPassword.requestFocus();
		}else if(yp_reg_mobile_input_view.getCodeEditText().getText().toString().replace("+", "").equals("")){
			showToast(getString(R.string.regbymobile_code_select));
		} else if (countryInfo == null) {
			showToast(getString(R.string.regbymoile_country_code_null));
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Treats blank or whitespace-only text as empty. textStr must not be null, because it is
	 * trimmed before any check.
	 */
	protected boolean isNull(String textStr) {
		String text = textStr.trim();
		if (text == null || text.length() <= 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only a RESULT_OK from the country list (request code 0). The picked CountryInfo
		// comes back under the countryinfo extra, and its zip code is shown with a leading plus.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 国家列表查询
				countryInfo = (CountryInfo) data.getExtras().getSerializable("countryinfo");
				yp_reg_mobile_input_view.setCodeTextNoListerner("+"+
						countryInfo.getZipCode());
				tvCountryName.setText(countryInfo.getFullName());
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public LoginFragmentCallback getLoginFragmentCallback() {
		return loginFragmentCallback;
	}

	public void setLoginFragmentCallback(
			LoginFragmentCallback loginFragmentCallback) {
		this.loginFragmentCallback = loginFragmentCallback;
	}

	public interface LoginFragmentCallback {
		void back();
	}

}
