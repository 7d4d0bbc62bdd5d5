// Part of the stand-in for the app's HTTP backend (see BackendServer): what follows a chat (evaluation, tip, cost of a call), a translator's profile and the promotion code.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Call orders between a user and a translator, seeded under "call_orders": the order id, the user
 * (ve_sys_id) and the translator (partner_sys_id), start and end (Unix seconds), the seconds of chat
 * and of voice call with the cost of each per started minute, the tip (reward_cost) and the user's
 * evaluation (star). Orders are made over the command server, which this backend does not hold, so
 * an order id it has not heard of is taken as a new order of the signed-in user, with nothing charged
 * yet; an order of another user is refused.
 */
final class History {

	static final String NO_ORDER = "1301", LOW_BALANCE = "1302";
	static final Map<BackendServer, History> OF = Collections.synchronizedMap(new WeakHashMap<>());

	final BackendServer s;
	final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();

	private History(BackendServer s) {
		this.s = s;
	}

	static void routes(BackendServer s) {
		History h = new History(s);
		OF.put(s, h);
		for (Object o : BackendServer.list(s.seed, "call_orders")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> order = new LinkedHashMap<>((Map<String, Object>) o);
			h.orders.put(BackendServer.s(order, "call_order_id"), order);
		}
		s.routes.put("/user/evaluation", h::evaluation);
		s.routes.put("/user/reward", h::reward);
		s.routes.put("/user/meetrecordcostinfo", h::costInfo);
		s.routes.put("/user/getotherpartnerinfo", h::otherPartnerInfo);
		s.routes.put("/user/getpromotioncode", r -> BackendServer.map("pt_code", s.user(r).get("pt_code")));
	}

	/** The user's grade of the translator for an order: star 1 to 5, or 0 when the user left without one; amount is a tip given with it. */
	Map<String, Object> evaluation(BackendServer.Req r) throws BackendServer.Fail {
		Map<String, Object> u = s.user(r);
		String star = r.need("star");
		if (!star.matches("[0-5]")) throw new BackendServer.Fail(BackendServer.BAD_INPUT, "The grade is 0 to 5 stars");
		BigDecimal amount = amount(r.p("amount").isEmpty() ? "0" : r.p("amount"), true);
		Map<String, Object> order = order(u, r.need("call_order_id"), true);
		if (amount.signum() > 0) tip(u, order, amount);
		order.put("star", star);
		System.out.println("[backend] order " + order.get("call_order_id") + " graded " + star + " stars");
		return Map.of();
	}

	/** A tip for the translator of an order, taken from the user's balance. */
	Map<String, Object> reward(BackendServer.Req r) throws BackendServer.Fail {
		Map<String, Object> u = s.user(r);
		BigDecimal amount = amount(r.need("amount"), false);
		tip(u, order(u, r.need("call_order_id"), true), amount);
		return BackendServer.map("account_balance", u.get("account_balance"));
	}

	/** What an order cost: chat and call seconds each charged per started minute, the tip, and the balance now. */
	Map<String, Object> costInfo(BackendServer.Req r) throws BackendServer.Fail {
		Map<String, Object> u = s.user(r);
		Map<String, Object> o = order(u, r.need("call_order_id"), false);
		long imSec = seconds(o, "im_sec"), callSec = seconds(o, "call_sec");
		BigDecimal imCost = money(o, "im_cost"), callCost = money(o, "call_cost");
		BigDecimal cost = imCost.multiply(BigDecimal.valueOf((imSec + 59) / 60)).add(callCost.multiply(BigDecimal.valueOf((callSec + 59) / 60)));
		Map<String, Object> partner = s.find("ve_sys_id", BackendServer.s(o, "partner_sys_id"));
		return BackendServer.map("end_time", BackendServer.s(o, "end_time"), "cost", cost.setScale(2, RoundingMode.HALF_UP).toPlainString(),
				"partner_name", partner == null ? "" : BackendServer.s(partner, "display_name"),
				"all_sec", String.valueOf(Math.max(0, seconds(o, "end_time") - seconds(o, "start_time"))),
				"im_cost", imCost.toPlainString(), "call_cost", callCost.toPlainString(),
				"account_balance", BackendServer.s(u, "account_balance"), "reward_cost", money(o, "reward_cost").toPlainString());
	}

	/** The public profile of a translator: names, photos, login id, introductions and language skills. */
	@SuppressWarnings("unchecked")
	Map<String, Object> otherPartnerInfo(BackendServer.Req r) throws BackendServer.Fail {
		s.user(r);
		Map<String, Object> t = s.find("ve_sys_id", r.need("ve_sys_id"));
		if (t == null || !"1".equals(t.get("is_partner")) || t.get("partner") == null)
			throw new BackendServer.Fail(BackendServer.NOT_PARTNER, "This account is not a translator");
		Map<String, Object> partner = (Map<String, Object>) t.get("partner");
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : List.of("ve_sys_id", "caller_id", "is_partner", "first_name", "last_name", "display_name", "gender", "country",
				"native_language", "small_photo", "large_photo"))
			m.put(k, t.get(k));
		m.put("partner_login_id", t.get("ve_login_id"));
		m.put("partner_small_photo", t.get("small_photo"));
		m.put("partner_large_photo", t.get("large_photo"));
		for (String k : List.of("text_desc", "voice_desc", "is_online", "skill"))
			m.put(k, partner.get(k));
		return m;
	}

	// ---------------------------------------------------------------- helpers

	Map<String, Object> order(Map<String, Object> u, String id, boolean orNew) throws BackendServer.Fail {
		Map<String, Object> o = orders.get(id);
		if (o == null && orNew) {
			o = BackendServer.map("call_order_id", id, "ve_sys_id", BackendServer.s(u, "ve_sys_id"));
			orders.put(id, o);
		}
		if (o == null || !BackendServer.s(u, "ve_sys_id").equals(o.get("ve_sys_id")))
			throw new BackendServer.Fail(NO_ORDER, "Order not found");
		return o;
	}

	void tip(Map<String, Object> u, Map<String, Object> order, BigDecimal amount) throws BackendServer.Fail {
		BigDecimal balance = money(u, "account_balance");
		if (amount.compareTo(balance) > 0) throw new BackendServer.Fail(LOW_BALANCE, "Your balance is too low for this tip");
		u.put("account_balance", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
		order.put("reward_cost", money(order, "reward_cost").add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
		System.out.println("[backend] tip of " + amount + " for order " + order.get("call_order_id") + ", balance " + u.get("account_balance"));
	}

	/** An amount as the app sends it ("5.0"): a number of at most two decimals, above zero unless zeroOk. */
	static BigDecimal amount(String v, boolean zeroOk) throws BackendServer.Fail {
		BigDecimal a;
		try {
			a = new BigDecimal(v);
		} catch (NumberFormatException e) {
			throw new BackendServer.Fail(BackendServer.BAD_INPUT, "Invalid amount");
		}
		if (a.signum() < 0 || (!zeroOk && a.signum() == 0) || a.stripTrailingZeros().scale() > 2)
			throw new BackendServer.Fail(BackendServer.BAD_INPUT, "Invalid amount");
		return a;
	}

	static BigDecimal money(Map<?, ?> m, String key) {
		String v = BackendServer.s(m, key);
		return v.isEmpty() ? BigDecimal.ZERO.setScale(2) : new BigDecimal(v).setScale(2, RoundingMode.HALF_UP);
	}

	static long seconds(Map<?, ?> m, String key) {
		String v = BackendServer.s(m, key);
		return v.isEmpty() ? 0 : Long.parseLong(v);
	}
}
