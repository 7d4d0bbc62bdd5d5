package com.gartevik.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevik.ve.module.paypal.PPOrder;
import com.gartevik.ve.module.paypal.PPOrderDAO;
import com.gartevik.ve.module.paypal.PayPalMainActivity;
import com.gartevik.ve.module.user.CreditPayActivity;
import com.gartevik.ve.module.user.PayFailedActivity;
import com.gartevik.ve.module.user.PaySuccessActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserRechargeActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.WriteCreditActivity;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import backend.StandInState;

/**
 * E1 recharge and E2 product purchase and pending-order check. Nothing the app or the stand-ins do
 * pays an order: PayPal's own screen is not run here (it answers cancelled), Alipay answers 6001 and
 * the card page charges nothing. Where a test needs PayPal's answer for an approved payment, it plays
 * that screen (approval below); only a test marks an order paid at the stand-in (StandInState.markPaid).
 */
public class PaymentTest extends AppTest {

	/** Alice's balance before the test: a paid order changes it at the stand-in, which outlives the test. */
	private final String aliceBalance = StandInState.balance(AppRunner.backend, "10001");

	@After
	public void restoreBalance() {
		StandInState.setBalance(AppRunner.backend, "10001", aliceBalance);
	}

	@Test
	public void e1RechargeIsQueriedAtTheServerAndShownUnpaid() throws Exception {
		Launcher launcher = new Launcher(System.out);
		UserMainActivity main = logIn(launcher);
		main.findViewById(R.id.buy_layout).performClick();
		UserRechargeActivity recharge = launcher.waitFor(UserRechargeActivity.class);
		GridView amounts = (GridView) recharge.findViewById(R.id.gv_gold);
		assertEquals(3, amounts.getCount());
		assertEquals("$ 25.00", text(recharge, R.id.tv_balance));

		recharge.findViewById(R.id.llt_paypal).performClick();
		assertEquals(recharge.getString(R.string.choice_the_encourage_gold_please), toast());

		amounts.performItemClick(amounts.getChildAt(1), 1, 1);
		recharge.findViewById(R.id.llt_alipay).performClick();
		launcher.settle();
		recharge.findViewById(R.id.llt_paypal).performClick();
		launcher.settle();
		// Alipay answered 6001 and PayPal's screen cancelled: two unpaid orders, the screen stays
		List<Map<String, Object>> orders = orders();
		Map<String, Object> byAlipay = orders.get(orders.size() - 2), byPayPal = orders.get(orders.size() - 1);
		assertEquals("AP 20.00 unpaid", describe(byAlipay));
		assertEquals("PP 20.00 unpaid", describe(byPayPal));
		assertTrue(launcher.top() instanceof UserRechargeActivity);

		shadowOf(recharge).receiveResult(new Intent(recharge, PaymentActivity.class), Activity.RESULT_OK, approval("PAY-E1"));
		PayFailedActivity failed = launcher.waitFor(PayFailedActivity.class);
		assertTrue(Launcher.texts(failed.getWindow().getDecorView()).contains(failed.getString(R.string.pay_failed_message)));
		assertEquals("PAY-E1", byPayPal.get("payment_id"));
		assertEquals("PP 20.00 unpaid", describe(byPayPal));
		assertEquals("$ 25.00", text(recharge, R.id.tv_balance));
	}

	@Test
	public void e1CardFormMarksEachMissingFieldThenLoadsTheBackendsPayPage() {
		Launcher launcher = new Launcher(System.out);
		UserMainActivity main = logIn(launcher);
		main.findViewById(R.id.buy_layout).performClick();
		UserRechargeActivity recharge = launcher.waitFor(UserRechargeActivity.class);
		GridView amounts = (GridView) recharge.findViewById(R.id.gv_gold);
		amounts.performItemClick(amounts.getChildAt(0), 0, 0);
		recharge.findViewById(R.id.llt_credit).performClick();
		WriteCreditActivity form = launcher.waitFor(WriteCreditActivity.class);
		View pay = form.findViewById(R.id.btn_pay);

		pay.performClick();
		assertMarked(form, R.id.rg_credit, 0);
		form.findViewById(R.id.rb_visa).performClick();
		pay.performClick();
		assertMarked(form, R.id.llt_credit_num, R.id.tv_credit_number);
		((EditText) form.findViewById(R.id.et_credit_number)).setText("4111 1111 1111 1111");
		pay.performClick();
		assertMarked(form, R.id.rlt_month, R.id.tv_month);
		pick(form, R.id.rlt_month);
		pay.performClick();
		assertMarked(form, R.id.rlt_year, R.id.tv_year);
		pick(form, R.id.rlt_year);
		pay.performClick();
		assertMarked(form, R.id.llt_credit_name, R.id.tv_credit_name);
		((EditText) form.findViewById(R.id.et_name)).setText("Alice Chen");
		pay.performClick();
		assertMarked(form, R.id.llt_credit_cvv, R.id.tv_credit_cvv);
		assertTrue(launcher.settle() instanceof WriteCreditActivity);
		((EditText) form.findViewById(R.id.et_cvv)).setText("123");
		pay.performClick();

		CreditPayActivity page = launcher.waitFor(CreditPayActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		String token = UserManager.getInstance().getUser().getToken();
		assertTrue(url, url.startsWith(AppRunner.backend.url() + "/user/v1/webuser/paySubmit?access_token=" + token
				+ "&amount=10.0&payment_type=WH&call_order_id=&reward_amount=0.0&p_method=VISA&card_no=4111111111111111"
				+ "&security_code=123&card_holder=Alice+Chen&ep_month="));
	}

	@Test
	public void e1PaidTipRechargeShowsPaySuccessAndTheNewBalance() throws Exception {
		Launcher launcher = new Launcher(System.out);
		UserMainActivity main = logIn(launcher);
		// the tip screen (D6) opens the recharge so: a 40.00 tip for call 7 with 25.00 in the account
		UserRechargeActivity.open(main, UserRechargeActivity.ENCOURAGEMODE, 40.0, "7");
		UserRechargeActivity recharge = launcher.waitFor(UserRechargeActivity.class);
		GridView amounts = (GridView) recharge.findViewById(R.id.gv_gold);
		amounts.performItemClick(amounts.getChildAt(0), 0, 0);
		assertEquals(recharge.getString(R.string.recharge_has_greater_than_encourage), toast());
		amounts.performItemClick(amounts.getChildAt(1), 1, 1);
		recharge.findViewById(R.id.llt_paypal).performClick();
		launcher.settle();

		List<Map<String, Object>> orders = orders();
		StandInState.markPaid(AppRunner.backend, (String) orders.get(orders.size() - 1).get("orderno"), null);
		shadowOf(recharge).receiveResult(new Intent(recharge, PaymentActivity.class), Activity.RESULT_OK, approval("PAY-E1-TIP"));
		PaySuccessActivity success = launcher.waitFor(PaySuccessActivity.class);
		assertEquals("USD 25.00", text(success, R.id.tv_before_account_balance));
		assertEquals("USD 20.00", text(success, R.id.tv_amount));
		assertEquals("USD 40.00", text(success, R.id.tv_reward_amount));
		assertEquals("USD 5.00", text(success, R.id.tv_account_balance));

		success.findViewById(R.id.btnOk).performClick();
		assertEquals(success.getString(R.string.encourage_success), toast());
		assertTrue(launcher.waitFor(UserMainActivity.class) == main);
		assertTrue(text(main, R.id.tvCredit), text(main, R.id.tvCredit).endsWith("USD 5.00"));
	}

	@Test
	public void e2PendingPayPalOrderIsCheckedAndAPaidProductRaisesTheBalance() throws Exception {
		// an earlier run left the PayPal payment of the seeded order VE100000 waiting for the server
		PPOrder pending = new PPOrder();
		pending.setId("PAY-5TY20000SEED");
		pending.setState("approved");
		pending.setOrderno("VE100000");
		new PPOrderDAO(RuntimeEnvironment.getApplication()).saveOrUpdate(pending);
		Launcher launcher = new Launcher(System.out);
		UserMainActivity main = logIn(launcher);
		PPOrderDAO stored = new PPOrderDAO(main);
		for (long end = System.currentTimeMillis() + 10000; stored.findById("PAY-5TY20000SEED") != null
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertNull(stored.findById("PAY-5TY20000SEED"));
		assertEquals("PP 10.00 unpaid", describe(orders().get(0)));

		main.startActivity(new Intent(main, PayPalMainActivity.class));
		PayPalMainActivity purchase = launcher.waitFor(PayPalMainActivity.class);
		ListView products = (ListView) purchase.findViewById(R.id.lvProduct);
		// three products between the balance header and the order button
		assertEquals(1 + 3 + 1, products.getCount());
		assertEquals("25.00", text(purchase, R.id.tvBlance));
		// the list's first row is the balance header: row 2 is the second product
		products.performItemClick(products.getChildAt(2), 2, 2);
		purchase.findViewById(R.id.tvOrderNow).performClick();
		launcher.settle();
		// PayPal's screen cancelled: the order stays unpaid
		List<Map<String, Object>> orders = orders();
		Map<String, Object> order = orders.get(orders.size() - 1);
		assertEquals("PP 20.00 unpaid", describe(order));

		StandInState.markPaid(AppRunner.backend, (String) order.get("orderno"), "PAY-E2");
		shadowOf(purchase).receiveResult(new Intent(purchase, PaymentActivity.class), Activity.RESULT_OK, approval("PAY-E2"));
		launcher.settle();
		// the product's 22 credits
		assertEquals("47.00", text(purchase, R.id.tvBlance));
		assertNull(stored.findById("PAY-E2"));
	}

	// ---------------------------------------------------------------- helpers

	/** Alice's saved login from an earlier run; the app logs in again and opens the main screen. */
	private static UserMainActivity logIn(Launcher launcher) {
		savedLogin("10001", "alice", "alice123");
		launcher.start();
		return launcher.waitFor(UserMainActivity.class);
	}

	/** What PayPal's payment screen (not run here) hands back when the user approves the payment. */
	private static Intent approval(String paymentId) throws Exception {
		Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class,
				String.class, String.class, String.class);
		proof.setAccessible(true);
		Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class,
				PayPalPayment.class, ProofOfPayment.class);
		confirmation.setAccessible(true);
		PayPalPayment payment = new PayPalPayment(new BigDecimal("20.00"), "USD", " ", PayPalPayment.PAYMENT_INTENT_SALE);
		return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation.newInstance("sandbox", payment,
				proof.newInstance("approved", paymentId, "2024-05-01T10:00:00Z", "sale", null)));
	}

	/** Alice's orders at the stand-in, oldest first. */
	private static List<Map<String, Object>> orders() {
		return StandInState.orders(AppRunner.backend, "10001");
	}

	private static String describe(Map<String, Object> order) {
		return order.get("payment_type") + " " + order.get("amount") + " " + order.get("state");
	}

	/** Opens the month or year picker and confirms what it shows (this month, this year). */
	private static void pick(Activity form, int row) {
		form.findViewById(row).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_confirm).performClick();
	}

	/** The form's mark for a missing field: its row gets a red border, and its label turns red. */
	private static void assertMarked(Activity form, int row, int label) {
		assertEquals(R.drawable.user_supplement_red_border_bg, shadowOf(form.findViewById(row).getBackground()).getCreatedFromResId());
		if (label != 0) {
			assertEquals(form.getResources().getColor(R.color.red), ((TextView) form.findViewById(label)).getCurrentTextColor());
		}
	}
}
