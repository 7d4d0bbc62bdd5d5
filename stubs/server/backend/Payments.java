// Part of the stand-in for the app's HTTP backend (see BackendServer): payment orders and the card pay page.
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Orders: a recharge by PayPal or Alipay (/user/createorder, an amount of the config's pay_price), a
 * product (/order/create, seed "products") and a card recharge made by the card pay page
 * (/user/v1/webuser/paySubmit). The stand-in can charge no PayPal account, Alipay account or card, so
 * every order it makes stays "unpaid" and its queries (/user/queryorder, /order/check) answer that
 * nothing came in (amount and creditsnum "0", the balance unchanged). Nothing here sets an order's
 * state to "paid"; only test code does (playing the payment provider's notice). A paid order credits
 * the user's balance once, when the server next looks at it.
 */
final class Payments {

	static final String NO_ORDER = "1201", BAD_CARD = "1202";
	static final String PAY_PAGE = "/user/v1/webuser/paySubmit";
	static final Map<BackendServer, Payments> OF = Collections.synchronizedMap(new WeakHashMap<>());

	final BackendServer s;
	final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
	long next = 100001;

	private Payments(BackendServer s) {
		this.s = s;
	}

	static void routes(BackendServer s) {
		Payments p = new Payments(s);
		OF.put(s, p);
		for (Object o : BackendServer.list(s.seed, "orders")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> order = new LinkedHashMap<>((Map<String, Object>) o);
			p.orders.put(BackendServer.s(order, "orderno"), order);
			p.next = Math.max(p.next, Long.parseLong(BackendServer.s(order, "orderno").substring(2)) + 1);
		}
		s.routes.put("/user/createorder", p::createOrder);
		s.routes.put("/user/queryorder", p::queryOrder);
		s.routes.put("/order/price", r -> BackendServer.map("list", BackendServer.list(s.seed, "products")));
		s.routes.put("/order/create", p::createProductOrder);
		s.routes.put("/order/check", p::check);
		s.server.createContext(PAY_PAGE, p::payPage);
	}

	// ---------------------------------------------------------------- orders

	/** item_code of the config's pay_price, payment_type PP or AP, and in tip mode reward_amount and call_order_id. */
	Map<String, Object> createOrder(BackendServer.Req r) throws BackendServer.Fail {
		Map<String, Object> u = s.user(r);
		Map<?, ?> price = item("pay_price", r.need("item_code"));
		String type = r.need("payment_type");
		if (!type.equals("PP") && !type.equals("AP")) throw new BackendServer.Fail(BackendServer.BAD_INPUT, "Unknown payment type");
		Map<String, Object> o = newOrder(u, type, BackendServer.s(price, "item_code"), money(BackendServer.s(price, "amount")), r);
		return BackendServer.map("orderno", o.get("orderno"), "amount", o.get("amount"));
	}

	Map<String, Object> createProductOrder(BackendServer.Req r) throws BackendServer.Fail {
		Map<String, Object> u = s.user(r);
		String type = r.need("type");
		if (!type.equals("PP")) throw new BackendServer.Fail(BackendServer.BAD_INPUT, "Unknown payment type");
		Map<?, ?> product = item("products", r.need("item_code"));
		Map<String, Object> o = newOrder(u, type, BackendServer.s(product, "item_code"), money(BackendServer.s(product, "total")), r);
		o.put("creditsnum", text(money(BackendServer.s(product, "creditsnum"))));
		return BackendServer.map("orderno", o.get("orderno"));
	}

	Map<String, Object> newOrder(Map<String, Object> u, String type, String itemCode, BigDecimal amount, BackendServer.Req r)
			throws BackendServer.Fail {
		BigDecimal reward = amount(r.p("reward_amount"));
		if (reward.signum() > 0 && r.p("call_order_id").isEmpty()) throw new BackendServer.Fail(BackendServer.BAD_INPUT, "Missing call_order_id");
		if (reward.compareTo(money(BackendServer.s(u, "account_balance")).add(amount)) > 0)
			throw new BackendServer.Fail(BackendServer.BAD_INPUT, "The recharge and the balance do not cover the tip");
		String no = "VE" + next++;
		Map<String, Object> o = BackendServer.map("orderno", no, "ve_sys_id", BackendServer.s(u, "ve_sys_id"), "item_code", itemCode,
				"payment_type", type, "amount", text(amount), "creditsnum", text(amount), "reward_amount", text(reward),
				"call_order_id", r.p("call_order_id"), "payment_id", "", "txnid", "", "state", "unpaid");
		orders.put(no, o);
		System.out.println("[backend] order " + no + ": " + text(amount) + " USD by " + type + ", unpaid");
		return o;
	}

	/** orderno of the user's order, and payment_id when the client has one (PayPal's payment id). */
	Map<String, Object> queryOrder(BackendServer.Req r) throws BackendServer.Fail {
		Map<String, Object> u = s.user(r);
		Map<String, Object> o = orders.get(r.need("orderno"));
		if (o == null || !o.get("ve_sys_id").equals(u.get("ve_sys_id"))) throw new BackendServer.Fail(NO_ORDER, "Order not found");
		String paymentId = r.p("payment_id");
		if (!paymentId.isEmpty()) {
			if (BackendServer.s(o, "payment_id").isEmpty()) o.put("payment_id", paymentId);
			else if (!paymentId.equals(o.get("payment_id"))) throw new BackendServer.Fail(BackendServer.BAD_INPUT, "The payment belongs to another order");
		}
		return answer(o, u);
	}

	/** type and payment_id: the product order that payment paid, if the server has heard of it. */
	Map<String, Object> check(BackendServer.Req r) throws BackendServer.Fail {
		Map<String, Object> u = s.user(r);
		r.need("type");
		String paymentId = r.need("payment_id");
		for (Map<String, Object> o : orders.values())
			if (paymentId.equals(o.get("payment_id")) && o.get("ve_sys_id").equals(u.get("ve_sys_id"))) return answer(o, u);
		// no notice of this payment has come in: nothing was paid
		String balance = text(money(BackendServer.s(u, "account_balance")));
		return BackendServer.map("orderno", "", "txnid", "", "payment_id", paymentId, "amount", "0", "creditsnum", "0",
				"reward_amount", "0", "before_account_balance", balance, "account_balance", balance);
	}

	/** The reply of both queries: QueryPayResult's and PayResult's fields. */
	Map<String, Object> answer(Map<String, Object> o, Map<String, Object> u) {
		boolean paid = "paid".equals(o.get("state"));
		if (paid && !o.containsKey("before_account_balance")) {
			BigDecimal before = money(BackendServer.s(u, "account_balance"));
			BigDecimal after = before.add(money(BackendServer.s(o, "creditsnum"))).subtract(money(BackendServer.s(o, "reward_amount")));
			o.put("before_account_balance", text(before));
			u.put("account_balance", text(after));
			System.out.println("[backend] order " + o.get("orderno") + " paid: balance " + text(before) + " -> " + text(after));
		}
		String balance = text(money(BackendServer.s(u, "account_balance")));
		return BackendServer.map("orderno", o.get("orderno"), "txnid", o.get("txnid"), "payment_id", o.get("payment_id"),
				"amount", paid ? o.get("amount") : "0", "creditsnum", paid ? o.get("creditsnum") : "0",
				"reward_amount", paid ? o.get("reward_amount") : "0",
				"before_account_balance", paid ? o.get("before_account_balance") : balance, "account_balance", balance);
	}

	// ---------------------------------------------------------------- card pay page

	/**
	 * GET with access_token, amount (one of pay_price), payment_type WH, call_order_id, reward_amount,
	 * p_method VISA|Master, card_no, security_code, card_holder, ep_month, ep_year: checks the card and
	 * makes the order, which stays unpaid. The page tells the result; its link back carries pay_result=fail.
	 */
	void payPage(HttpExchange ex) throws IOException {
		try {
			BackendServer.Req r = new BackendServer.Req();
			BackendServer.form(ex.getRequestURI().getRawQuery(), r.p);
			String title, message, orderno = "";
			int status = 200;
			synchronized (s) {
				try {
					Map<String, Object> o = cardOrder(r);
					orderno = (String) o.get("orderno");
					title = "Payment not made";
					message = "Order " + orderno + ": " + o.get("amount") + " USD by " + o.get("card")
							+ ". The card was not charged: this backend stand-in takes no payment.";
				} catch (BackendServer.Fail f) {
					status = 400;
					title = "Payment refused";
					message = f.getMessage() + " (" + f.code + ")";
				}
			}
			String back = s.url() + "/web/payresult?pay_result=fail&orderno=" + orderno;
			BackendServer.send(ex, status, "text/html; charset=utf-8", ("<html><body><h1>" + html(title) + "</h1><p>" + html(message)
					+ "</p><p><a href=\"" + back + "\">Back</a></p></body></html>").getBytes(UTF_8));
			System.out.println("[backend] GET " + PAY_PAGE + " -> " + status + " " + message);
		} finally {
			ex.close();
		}
	}

	Map<String, Object> cardOrder(BackendServer.Req r) throws BackendServer.Fail {
		Map<String, Object> u = null;
		for (Map<String, Object> x : s.users)
			if (!r.p("access_token").isEmpty() && r.p("access_token").equals(x.get("token"))) u = x;
		if (u == null) throw new BackendServer.Fail(BackendServer.NOT_SIGNED_IN, "Please log in again");
		if (!r.need("payment_type").equals("WH")) throw new BackendServer.Fail(BackendServer.BAD_INPUT, "Unknown payment type");
		BigDecimal amount = amount(r.need("amount"));
		Map<?, ?> price = null;
		for (Object o : BackendServer.list(config(), "pay_price"))
			if (money(BackendServer.s((Map<?, ?>) o, "amount")).compareTo(amount) == 0) price = (Map<?, ?>) o;
		if (price == null) throw new BackendServer.Fail(BackendServer.BAD_INPUT, "Unknown amount");
		String method = r.need("p_method"), number = r.need("card_no").replaceAll("[\\s-]", "");
		if (!number.matches("\\d{13,19}") || !luhn(number)) throw new BackendServer.Fail(BAD_CARD, "Invalid card number");
		if (method.equals("VISA") ? !number.startsWith("4") : method.equals("Master") ? !number.matches("(5[1-5]|2[2-7]).*") : true)
			throw new BackendServer.Fail(BAD_CARD, "The card number is not a " + method + " card");
		if (!r.need("security_code").matches("\\d{3,4}")) throw new BackendServer.Fail(BAD_CARD, "Invalid security code");
		r.need("card_holder");
		String month = r.need("ep_month"), year = r.need("ep_year");
		if (!month.matches("0[1-9]|1[0-2]") || !year.matches("\\d{4}")) throw new BackendServer.Fail(BAD_CARD, "Invalid expiry date");
		if (YearMonth.of(Integer.parseInt(year), Integer.parseInt(month)).isBefore(YearMonth.now())) throw new BackendServer.Fail(BAD_CARD, "The card has expired");
		Map<String, Object> o = newOrder(u, "WH", BackendServer.s(price, "item_code"), money(BackendServer.s(price, "amount")), r);
		o.put("card", method + " ****" + number.substring(number.length() - 4));
		return o;
	}

	// ---------------------------------------------------------------- helpers

	Map<String, Object> config() {
		@SuppressWarnings("unchecked")
		Map<String, Object> c = (Map<String, Object>) s.seed.get("config");
		return c;
	}

	Map<?, ?> item(String list, String code) throws BackendServer.Fail {
		for (Object o : BackendServer.list(list.equals("pay_price") ? config() : s.seed, list))
			if (code.equals(BackendServer.s((Map<?, ?>) o, "item_code"))) return (Map<?, ?>) o;
		throw new BackendServer.Fail(BackendServer.BAD_INPUT, "Unknown item_code");
	}

	/** A kept amount such as "25.00" ("" is 0). */
	static BigDecimal money(String v) {
		return new BigDecimal(v.isEmpty() ? "0" : v).setScale(2, RoundingMode.HALF_UP);
	}

	/** An amount in a request, such as "5.0" ("" is 0). */
	static BigDecimal amount(String v) throws BackendServer.Fail {
		if (!v.matches("\\d{0,9}(\\.\\d*)?")) throw new BackendServer.Fail(BackendServer.BAD_INPUT, "Not an amount: " + v);
		return money(v.equals(".") ? "" : v);
	}

	static String text(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
			sum += d;
		}
		return sum % 10 == 0;
	}

	static String html(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
