package com.gartevik.ve.common.util;

import android.util.Base64;

import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.http.WebAPI;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Builds and signs the order string the Alipay client (PayTask) takes. The merchant's partner id,
 * seller account and RSA key are placeholders here, as in the other request signers.
 */
public class AliPayUtils {

	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";
	/**
	 * PKCS#8 private key, Base64.
	 */
	private static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE";

	/**
	 * The order parameters, each as key="value", joined with "&amp;". price is the amount in the
	 * order's currency, orderNo the app server's order number.
	 */
	public static String getOrderInfo(String subject, String body, String price, String orderNo) {
		StringBuilder info = new StringBuilder();
		info.append("partner=\"").append(PARTNER).append("\"");
		info.append("&seller_id=\"").append(SELLER).append("\"");
		info.append("&out_trade_no=\"").append(orderNo).append("\"");
		info.append("&subject=\"").append(subject).append("\"");
		info.append("&body=\"").append(body).append("\"");
		info.append("&total_fee=\"").append(price).append("\"");
		info.append("&notify_url=\"").append(HttpConfig.httpHost()).append(WebAPI.PAY_VERIFY).append("\"");
		info.append("&service=\"mobile.securitypay.pay\"");
		info.append("&payment_type=\"1\"");
		info.append("&_input_charset=\"utf-8\"");
		info.append("&it_b_pay=\"30m\"");
		info.append("&return_url=\"m.alipay.com\"");
		return info.toString();
	}

	/**
	 * SHA1withRSA signature of content, Base64; "" when no usable key is configured, which Alipay
	 * refuses like any bad signature.
	 */
	public static String sign(String content) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
