/*
 * Stand-in for Alipay's PayTask, a billing service that no registry serves. Billing is not
 * rebuilt: a payment is never made. pay answers at once with the result the Alipay app gives
 * when the user leaves without paying (resultStatus 6001), or, for missing order info, an order
 * error (4000).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @return "resultStatus={status};memo={why};result={}", the form the Alipay app answers in
	 */
	public String pay(String orderInfo) {
		if (TextUtils.isEmpty(orderInfo)) {
			return "resultStatus={4000};memo={order info missing};result={}";
		}
		return "resultStatus={6001};memo={Alipay is not available here, nothing was paid};result={}";
	}
}
