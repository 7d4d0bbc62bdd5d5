// Part of the stand-in for the app's HTTP backend (see BackendServer): the translator side's paths.
package backend;

import static backend.BackendServer.BAD_INPUT;
import static backend.BackendServer.EXISTS;
import static backend.BackendServer.NOT_PARTNER;
import static backend.BackendServer.NOT_VERIFIED;
import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.s;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Commission (balance, records, withdrawals to a bound PayPal account or to the account balance),
 * bound transfer accounts and their verification mail, the report on an interrupted chat, and the
 * system notices. A translator's commission figures live in the user's "partner" block of the seed;
 * accounts, records and reports in the seed's "partners" entry for the translator. /user/noticelist
 * hands each notice once per sign-in (the app stores what it gets as unread and shows it before the
 * new ones; a fresh install signs in anew and gets them all); /user/noticeinfo gives one again. No
 * notice has a user's ve_sys_id as id: that one is the welcome notice the app makes itself.
 */
public final class Translator {

	static final int PAGE = 10;
	static final BigDecimal MINIMUM_TO_CARD = new BigDecimal("50");
	static final List<String> ACCOUNT_FIELDS = List.of("receipt_id", "name", "card_no", "icon_url", "verify");

	private Translator() {
	}

	static void routes(BackendServer s) {
		// a translator's voice introduction seeded as {url}/media/NAME.mp3 is served as a silent MP3
		for (Map<String, Object> u : s.users) {
			Object p = u.get("partner");
			String voice = p == null ? "" : s((Map<?, ?>) p, "voice_desc");
			if (voice.startsWith("{url}/media/") && voice.endsWith(".mp3")) s.media.put(voice.substring(12), silentMp3(3));
		}
		Map<String, Set<String>> delivered = new HashMap<>();
		s.routes.put("/user/noticelist", r -> {
			Map<String, Object> u = s.user(r);
			Set<String> mine = delivered.computeIfAbsent(s(u, "ve_sys_id") + ":" + s(u, "token"), k -> new HashSet<>());
			List<Object> fresh = new ArrayList<>();
			for (Map<String, Object> n : notices(s))
				if (mine.add(s(n, "id"))) fresh.add(n);
			return map("list", fresh);
		});
		s.routes.put("/user/noticeinfo", r -> {
			s.user(r);
			String id = r.need("id");
			for (Map<String, Object> n : notices(s))
				if (id.equals(n.get("id"))) return n;
			throw new BackendServer.Fail(BAD_INPUT, "No such notice");
		});
		s.routes.put("/user/getpartnerbalance", r -> {
			Map<String, Object> p = partner(s, r);
			return map("commi_balance", s(p, "commi_balance"), "commi_history", s(p, "commi_history"));
		});
		s.routes.put("/user/partnerservlist", r -> {
			List<Object> rows = new ArrayList<>(records(s, r));
			rows.sort((a, b) -> Long.compare(Long.parseLong(s((Map<?, ?>) b, "adddate")), Long.parseLong(s((Map<?, ?>) a, "adddate"))));
			int page = r.p("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.p("page"))) : 1;
			int from = Math.min(rows.size(), (page - 1) * PAGE);
			return map("list", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE))));
		});
		s.routes.put("/user/turntocard", r -> {
			Map<String, Object> account = account(s, r);
			if (!"1".equals(account.get("verify"))) throw new BackendServer.Fail(NOT_VERIFIED, "Verify this account first");
			BigDecimal amount = amount(r);
			if (amount.compareTo(MINIMUM_TO_CARD) < 0) throw new BackendServer.Fail(BAD_INPUT, "The minimum withdrawal is USD 50");
			Map<String, Object> p = withdraw(s, r, amount, "Transfer to " + s(account, "name") + " " + s(account, "card_no"));
			add(p, "commi_paid", amount);
			return map("commi_balance", s(p, "commi_balance"));
		});
		s.routes.put("/user/turntoaccount", r -> {
			BigDecimal amount = amount(r);
			Map<String, Object> p = withdraw(s, r, amount, "Moved to your account balance");
			add(p, "commi_account", amount);
			add(s.user(r), "account_balance", amount);
			return map("commi_balance", s(p, "commi_balance"));
		});
		s.routes.put("/user/bindcardlist", r -> {
			List<Object> list = new ArrayList<>();
			for (Object a : accounts(s, r)) list.add(shown((Map<?, ?>) a));
			return map("list", list);
		});
		s.routes.put("/user/bindcardpaypal", r -> {
			String email = r.need("email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new BackendServer.Fail(BAD_INPUT, "Invalid email");
			List<Object> accounts = accounts(s, r);
			for (Object a : accounts)
				if (email.equalsIgnoreCase(s((Map<?, ?>) a, "card_no"))) throw new BackendServer.Fail(EXISTS, "This account is already bound");
			int id = 1;
			for (Map<String, Object> p : state(s).values())
				for (Object a : list(p, "accounts")) id = Math.max(id, Integer.parseInt(s((Map<?, ?>) a, "receipt_id")) + 1);
			Map<String, Object> a = map("receipt_id", String.valueOf(id), "name", "PayPal", "card_no", email, "icon_url", "", "verify", "2");
			accounts.add(a);
			return shown(a);
		});
		s.routes.put("/user/bindcardemail", r -> {
			Map<String, Object> a = account(s, r);
			if ("1".equals(a.get("verify"))) throw new BackendServer.Fail(BAD_INPUT, "This account is already verified");
			a.put("code", s.hex(8));
			System.out.println("[backend] verification mail for " + s(a, "card_no") + " (not sent): open " + s.url()
					+ "/card/verify?receipt_id=" + s(a, "receipt_id") + "&code=" + s(a, "code"));
			return Map.of();
		});
		// the link in the verification mail
		s.routes.put("/card/verify", r -> {
			for (Map<String, Object> p : state(s).values())
				for (Object o : list(p, "accounts")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> a = (Map<String, Object>) o;
					if (r.p("receipt_id").equals(a.get("receipt_id")) && !r.p("code").isEmpty() && r.p("code").equals(a.get("code"))) {
						a.put("verify", "1");
						a.remove("code");
						return map("card_no", s(a, "card_no"), "verify", "1");
					}
				}
			throw new BackendServer.Fail(BackendServer.WRONG_CODE, "Wrong or used link");
		});
		s.routes.put("/user/delbindcard", r -> {
			Map<String, Object> a = account(s, r);
			accounts(s, r).remove(a);
			return Map.of();
		});
		s.routes.put("/user/partnerfeedback", r -> {
			String order = r.need("call_order_id"), reason = r.need("reason");
			if (!reason.matches("[1-7]")) throw new BackendServer.Fail(BAD_INPUT, "Unknown reason");
			feedback(s, r).add(map("call_order_id", order, "reason", reason, "content", r.p("content"),
					"time", String.valueOf(System.currentTimeMillis() / 1000)));
			return Map.of();
		});
	}

	/** A copy of what the stand-in keeps for a translator (accounts, records, reports). */
	public static Map<String, Object> partner(BackendServer s, String veSysId) {
		synchronized (s) {
			Object p = state(s).get(veSysId);
			return p == null ? Map.of() : copy(p);
		}
	}

	/** A copy of a user as the stand-in holds it, without what it never sends. */
	public static Map<String, Object> user(BackendServer s, String veSysId) {
		synchronized (s) {
			Map<String, Object> u = s.find("ve_sys_id", veSysId);
			return u == null ? Map.of() : copy(BackendServer.publicUser(u));
		}
	}

	/** The translator's own commission figures as the stand-in holds them. */
	public static Map<String, Object> commission(BackendServer s, String veSysId) {
		synchronized (s) {
			Map<String, Object> u = s.find("ve_sys_id", veSysId);
			Object p = u == null ? null : u.get("partner");
			return p == null ? Map.of() : copy(p);
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> copy(Object o) {
		return (Map<String, Object>) Json.parse(Json.write(o));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> notices(BackendServer s) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Object o : list(s.seed, "notices")) out.add(new LinkedHashMap<>((Map<String, Object>) o));
		return out;
	}

	/** The signed-in user's commission figures; only a translator has them. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> partner(BackendServer s, BackendServer.Req r) throws BackendServer.Fail {
		Map<String, Object> u = s.user(r);
		Map<String, Object> p = (Map<String, Object>) u.get("partner");
		if (p == null || !"1".equals(u.get("is_partner"))) throw new BackendServer.Fail(NOT_PARTNER, "This account is not a translator");
		return p;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Map<String, Object>> state(BackendServer s) {
		return (Map<String, Map<String, Object>>) (Map<String, ?>) s.seed.computeIfAbsent("partners", k -> new LinkedHashMap<>());
	}

	/** The signed-in translator's entry in the seed's "partners". */
	static Map<String, Object> entry(BackendServer s, BackendServer.Req r) throws BackendServer.Fail {
		partner(s, r);
		Map<String, Object> e = state(s).computeIfAbsent(s(s.user(r), "ve_sys_id"), k -> new LinkedHashMap<>());
		for (String k : List.of("accounts", "services", "feedback")) e.putIfAbsent(k, new ArrayList<>());
		return e;
	}

	@SuppressWarnings("unchecked")
	static List<Object> accounts(BackendServer s, BackendServer.Req r) throws BackendServer.Fail {
		return (List<Object>) entry(s, r).get("accounts");
	}

	@SuppressWarnings("unchecked")
	static List<Object> records(BackendServer s, BackendServer.Req r) throws BackendServer.Fail {
		return (List<Object>) entry(s, r).get("services");
	}

	@SuppressWarnings("unchecked")
	static List<Object> feedback(BackendServer s, BackendServer.Req r) throws BackendServer.Fail {
		return (List<Object>) entry(s, r).get("feedback");
	}

	/** One of the signed-in translator's accounts, by receipt_id. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> account(BackendServer s, BackendServer.Req r) throws BackendServer.Fail {
		String id = r.need("receipt_id");
		for (Object a : accounts(s, r))
			if (id.equals(((Map<?, ?>) a).get("receipt_id"))) return (Map<String, Object>) a;
		throw new BackendServer.Fail(BAD_INPUT, "No such account");
	}

	static Map<String, Object> shown(Map<?, ?> a) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : ACCOUNT_FIELDS) m.put(k, s(a, k));
		return m;
	}

	static BigDecimal amount(BackendServer.Req r) throws BackendServer.Fail {
		String a = r.need("amount");
		if (!a.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(a).signum() <= 0) throw new BackendServer.Fail(BAD_INPUT, "Invalid amount");
		return new BigDecimal(a);
	}

	/** Takes the amount off the commission balance and records it; more than the balance is refused. */
	static Map<String, Object> withdraw(BackendServer s, BackendServer.Req r, BigDecimal amount, String desc) throws BackendServer.Fail {
		Map<String, Object> p = partner(s, r);
		BigDecimal balance = new BigDecimal(s(p, "commi_balance"));
		if (amount.compareTo(balance) > 0) throw new BackendServer.Fail(BAD_INPUT, "The amount is more than your commission balance");
		p.put("commi_balance", balance.subtract(amount).setScale(2).toPlainString());
		records(s, r).add(map("desc", desc, "adddate", String.valueOf(System.currentTimeMillis() / 1000),
				"amount", amount.negate().setScale(2).toPlainString()));
		return p;
	}

	/** MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono, holding no sound: about 38 a second. */
	static byte[] silentMp3(int seconds) {
		int frame = 144 * 128000 / 44100, frames = seconds * 44100 / 1152;
		byte[] data = new byte[frame * frames];
		for (int i = 0; i < frames; i++) {
			data[i * frame] = (byte) 0xFF;
			data[i * frame + 1] = (byte) 0xFB;
			data[i * frame + 2] = (byte) 0x90;
			data[i * frame + 3] = (byte) 0xC4;
		}
		return data;
	}

	static void add(Map<String, Object> m, String key, BigDecimal amount) {
		String v = s(m, key);
		m.put(key, (v.isEmpty() ? amount : new BigDecimal(v).add(amount)).setScale(2).toPlainString());
	}
}
