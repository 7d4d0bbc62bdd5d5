/*
 * Shows the signed-in user's current mobile number and offers a button that opens the step-2
 * screen to change it. The dialling code is put in front of the number when the stored country
 * short name is found in the country table. onCreate binds the views and fills the number text
 * once through initData.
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
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;

/**
 * 用户的手机号验证界面。
 *
 */
public class UserVerifyNumberStep1Activity extends HttpActivity
		implements View.OnClickListener {

	/**
	 * Request code under which open starts this screen, so the caller can match the result that
	 * comes back.
	 */
	public static final int REQUEST_CODE = 1011;

	// view
	private Button btnChange;
	private TextView tvNumber;

	/** 打开手机号验证界面 **/
	public static void open(Activity act) {
		Intent intent = new Intent(act, UserVerifyNumberStep1Activity.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// UI
		setContentView(R.layout.user_activity_verify_number);
		tvNumber = (TextView) findViewById(R.id.tvNumber);
		btnChange = (Button) findViewById(R.id.btnChange);
		btnChange.setOnClickListener(this);
		setTitle(getString(R.string.myprofile_lable_banding_phone));
		hiddenDoneButton(true);
		initData();
	}

	private void initData() {
		CountryDAO dao = new CountryDAO(this);

		String countryCode = UserManager.getInstance().getUser().getMobile_country();
		CountryInfo countryInfo = dao.findByShortName(countryCode);
		// A found country with zip code 44 gives the prefix "+44 "; an unknown short name gives an
		// empty prefix, so only the bare number is shown.
		String zipPrefix = countryInfo != null ? "+" + countryInfo.getZipCode() + " " : "";
		// The resource string is formatted with the prefixed number and then parsed as HTML, so
		// markup in the resource shows as styled text.
		tvNumber.setText(
				Html.fromHtml(getString(R.string.myprofile_lable_banding_phone_verify, zipPrefix + UserManager.getInstance().getUser().getMobile_num())));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnChange:
				// Opened through open, which marks step 2 as a change rather than a bind, so it
				// prefills the current country and number.
				UserVerifyNumberStep2Activity.open(this);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void httpResponse(Response response) {

	}

}
