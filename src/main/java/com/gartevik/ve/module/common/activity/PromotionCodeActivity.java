/*
 * Lets the user redeem a promotion code and see their coupons. onResume fetches the coupon list
 * each time the screen is shown, and the submit button, enabled only while the field has text,
 * sends the entered code. httpResponse handles both answers. A redeemed coupon opens a dialog and
 * triggers a fresh list fetch, and a non-empty list replaces the adapter's rows. Using a coupon,
 * from the dialog or from a list row's button, opens the payment web page with that coupon's id
 * when the config holds a link.
 */
package com.gartevik.ve.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.ve.R;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.Link;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.common.adapter.CouponAdapter;
import com.gartevik.ve.module.common.po.Coupon;

import java.util.List;

public class PromotionCodeActivity extends HttpActivity implements
		View.OnClickListener, CouponAdapter.BtnUseIconClickListener {

	private static final String TAG = "UserEditPromotionCodeActivity";

	private VEClearEditText etPromoteCode;
	private View btnSubmit;
	private ListView lvPromotion;
	private View empty;
	private CouponAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_promotion_code);

		initViews();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list is reloaded whenever the screen returns to the
		// foreground, such as after the payment page.
		startRequest(HttpManager.getCouponlist());
	}

	private void initViews() {
		setTitle(getString(R.string.me_lable_promotion_code));

		etPromoteCode = (VEClearEditText) findViewById(R.id.etPromoteCode);
		btnSubmit = findViewById(R.id.btnSubmit);

		lvPromotion = (ListView) findViewById(R.id.lvPromotion);
		empty = findViewById(R.id.empty);

		// The empty view is shown in place of the list while the adapter has no rows.
		lvPromotion.setEmptyView(empty);

		adapter = new CouponAdapter(this, this);
		lvPromotion.setAdapter(adapter);

	}

	private void initEvents() {
		btnSubmit.setOnClickListener(this);

		etPromoteCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text enables the button, including only spaces. The text is
				// trimmed when sent, so such input submits an empty code.
				if (s.toString().length() > 0) {
					btnSubmit.setEnabled(true);
				} else {
					btnSubmit.setEnabled(false);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnSubmit:
			startRequest(HttpManager.inputCoupon(etPromoteCode.getText()
					.toString().trim(), "2"));
			break;
		default:
			break;
		}
	}

	@Override
	public void httpResponse(Response response) {
		try {
			// A redeemed code comes back as a single Coupon. The list is fetched again so the new
			// coupon appears.
			if (response.match("/user/coupon")) {
				Coupon coupon = JSON.parseObject(response.getResultStr(),
						Coupon.class);
				showSuccessDialog(coupon);

				startRequest(HttpManager.getCouponlist());
			} else if (response.match("/user/getcouponlist")) {

				JSONObject result = JSON.parseObject(response.getResultStr());
				if (result.containsKey("list")) {
					String cl = result.getString("list");
					// A missing, empty or zero-length list leaves the adapter's current rows
					// unchanged.
					if (cl.length() > 0) {
						List<Coupon> tempList = JSON.parseArray(cl,
								Coupon.class);

						if (tempList != null && tempList.size() > 0) {
							adapter.setCouponList(tempList);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any parsing or response failure is printed and otherwise ignored, so the screen
			// keeps its previous state.
			e.printStackTrace();
		}
	}

	private void showSuccessDialog(final Coupon coupon) {

		final VEDialog dialog = new VEDialog(PromotionCodeActivity.this,
				R.style.common_dialog);
		// A coupon_mode of "1" picks the cash-coupon label and every other value picks the
		// credit-point label. The message prefixes the amount with "USD", so an amount of 5 reads
		// "USD5" followed by the label.
		dialog.setCenterTitle(Html.fromHtml(getString(
				R.string.my_promotion_btn_title, getString(coupon
						.getCoupon_mode().equals("1") ? R.string.my_promotion_cash_coupon
						: R.string.my_promotion_credit_point))));
		dialog.setCenterMessage(Html.fromHtml(getString(
				R.string.my_promotion_btn_message,
				"USD" + coupon.getCoupon_amount() + ""
						+ getString(coupon.getCoupon_mode().equals("1") ? R.string.my_promotion_cash_coupon
								: R.string.my_promotion_credit_point))));
		dialog.setCancelBtnTitle(getString(R.string.my_promotion_btn_no));
		dialog.setDoneBtnTitle(getString(R.string.my_promotion_btn_yes));
		dialog.setBtnTextColor(getResources()
				.getColor(R.color.coupon_btn_blue));
		dialog.setCancelOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setDoneOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before going to the payment page, so it is not left open
				// behind it.
				dialog.cancel();
				userCoupon(coupon);
			}
		});

		dialog.show();
	}

	@Override
	public void onClick(Coupon coupon) {
		userCoupon(coupon);
	}

	public void userCoupon(Coupon coupon) {
		Intent intent = new Intent();

		Link link = null;
		// If the config info is absent, or it holds no link, nothing is opened.
		if (VEApplication.getInstance().getGlobalConstant()
				.getConfigInfoNew() != null) {
			link = VEApplication.getInstance().getGlobalConstant()
					.getConfigInfoNew().getConfigDo().getLink();
		}

		if (link != null) {
			String url_payment = link.getPayment();
			// Opens the payment URL under the buy-credit title and passes the coupon id along.
			intent = WebPayActivity.getIntent(PromotionCodeActivity.this,
					url_payment, getString(R.string.me_lable_buy_credit),
					coupon.getCoupon_id());
			startActivity(intent);
		}
	}
}
