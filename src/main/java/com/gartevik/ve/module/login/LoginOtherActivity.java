/*
 * Login screen for an email or account ID with a password, the alternative to the mobile-number
 * login in LoginActivity. The account stored after the last login reply is pre-filled. A validated
 * tap on login sends HttpManager.login with the trimmed account and password and locks the button
 * for two seconds. Replies for /welcome/login or /welcome/threelogin go to
 * ContextUtil.processLogin and store the account text, and the other-login button starts
 * LoginActivity and finishes this screen.
 */
package com.gartevik.ve.module.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.view.VEFormInputView;
import com.gartevik.ve.common.view.dialog.FindPasswordSelectDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginOtherActivity extends HttpActivity implements View.OnClickListener{
	
	private static final String TAG = "LoginOtherActivity";
	private View btnBackSpalsh;
	private TextView tvForget;
	private VEFormInputView etPassword, etEmailOrVeID;
	private Button btnLogin;
	private View btnOtherLogin;
	
	/**
	 * Starts the screen without requesting a result; LoginActivity finishes itself right after
	 * calling this.
	 */
	public static void otherLogin(Activity act) {
		Intent i = new Intent(act, LoginOtherActivity.class);
		act.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity_other_login);
		hiddenNavigationBar(true);
		etPassword = (VEFormInputView) findViewById(R.id.etPassword);
		etEmailOrVeID = (VEFormInputView) findViewById(R.id.etEmailOrVeID);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);

		tvForget = (TextView) findViewById(R.id.tvForget);
		tvForget.setOnClickListener(this);
		setTitle(getString(R.string.user_login_other_title));
		
		btnOtherLogin = findViewById(R.id.btnOtherLogin);
		btnOtherLogin.setOnClickListener(this);
		
		btnBackSpalsh = findViewById(R.id.btnBackSpalsh);
		btnBackSpalsh.setOnClickListener(this);
		
		etPassword.setTextColor(getResources().getColor(R.color.gray_remark));
		etEmailOrVeID.setTextColor(getResources().getColor(R.color.gray_remark));
		
		// Logs a Base64 SHA-1 digest of each signing certificate of "com.gartevik.ve". Flag 0 is
		// Base64.DEFAULT, which ends each line with a newline. A missing package or algorithm only
		// skips the logging, so the screen still opens.
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.gartevik.ve", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("KeyHash:", Base64.encodeToString(md.digest(), 0));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		
		// Pre-fills the account saved by httpResponse; the field stays as laid out when nothing
		// was stored.
		String lastEmailNum=DefaultPref.getInstance().getLastEmailNum();
		if(!TextUtils.isEmpty(lastEmailNum)){
			etEmailOrVeID.setText(lastEmailNum);
		}
	}
	
	@Override
	public void httpResponse(Response response) {
		if(response.match("/welcome/login")||response.match("/welcome/threelogin")){
			ContextUtil.processLogin(this, response.getResultStr(), etPassword
					.getText().toString().trim(),null);
			// Stores the untrimmed field text, while login() sends the trimmed value.
			DefaultPref.getInstance().setLastEmailNum(etEmailOrVeID
					.getText().toString());
		}
	}
	
	private void login() {
		String account = etEmailOrVeID.getText().toString().trim();
		String password=etPassword.getText().toString().trim();
		HttpRequest request = HttpManager.login(account,password);
		startRequest(request);
	}

	/**
	 * Checks the account first, then the password, and shows a toast and moves focus only for the
	 * first empty field. Returns true only when both fields hold non-blank text.
	 */
	public boolean validate() {
		boolean flag = false;
		if (isNull(etEmailOrVeID.getText().toString())) {
			showToast(getString(R.string.user_verify_input_name));
			etEmailOrVeID.requestFocus();
		} else if (isNull(etPassword.getText().toString())) {
			showToast(getString(R.string.user_verify_input_password));
			etPassword.requestFocus();
		}
		 else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Same blank check as in LoginActivity: whitespace-only text counts as empty, and a null
	 * argument is not accepted because trim runs first.
	 */
	protected boolean isNull(String textStr) {
		String text = textStr.trim();
		if (text == null || text.length() <= 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackSpalsh:
			finish();
			break;
		case R.id.btnLogin:
			if (validate()) {
				// Disables the button for 2000 ms, so repeated taps within that time send no extra
				// requests.
				v.setEnabled(false);
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				},2000);
				login();
			}
			break;
		case R.id.tvForget:
			// Opens the same password-recovery dialog as the mobile login screen.
			FindPasswordSelectDialog dialog = new FindPasswordSelectDialog(this, R.style.common_dialog);
			dialog.show();
			break;
		case R.id.btnOtherLogin:
			// Each login screen finishes itself after opening the other, so switching back and
			// forth does not pile them up on the back stack.
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			finish();
			break;
		}
	}

	private void onClickLogin() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
