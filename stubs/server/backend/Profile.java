// Part of the stand-in for the app's HTTP backend (see BackendServer): password change, mobile and email verification, coupon list.
package backend;

import static backend.BackendServer.BAD_INPUT;
import static backend.BackendServer.EXISTS;
import static backend.BackendServer.NOT_VERIFIED;
import static backend.BackendServer.WRONG_PASSWORD;
import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.s;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Profile {

	private Profile() {
	}

	@SuppressWarnings("unchecked")
	static void routes(BackendServer s) {
		// mobile numbers asked for by edit_mobile_*, per ve_sys_id, until their code is entered
		Map<String, String[]> pendingMobile = new HashMap<>();

		s.routes.put("/user/changepwd", r -> {
			Map<String, Object> u = s.user(r);
			if (!s(u, "password").isEmpty() && !s(u, "password").equals(r.p("password")))
				throw new BackendServer.Fail(WRONG_PASSWORD, "The current password is wrong");
			u.put("password", BackendServer.newPassword(r));
			return Map.of();
		});

		// edituserinfo also takes a new mobile number (held until its code is entered) and sends a
		// changed email address its verification link
		BackendServer.Api edit = s.routes.get("/user/edituserinfo");
		s.routes.put("/user/edituserinfo", r -> {
			Map<String, Object> u = s.user(r);
			String[] mobile = null;
			if (r.p.containsKey("edit_mobile_country") || r.p.containsKey("edit_mobile_num")) {
				String c = r.need("edit_mobile_country").toUpperCase(), n = r.need("edit_mobile_num").replaceAll("[\\s-]", "");
				if (!n.matches("\\d{5,15}")) throw new BackendServer.Fail(BAD_INPUT, "Invalid phone number");
				Map<String, Object> other = s.byPhone(c, n);
				if (other != null && other != u) throw new BackendServer.Fail(EXISTS, "This number is already registered");
				mobile = new String[] { c, n };
			}
			String email = s(u, "email");
			Map<String, Object> result = edit.call(r);
			if (mobile != null) {
				pendingMobile.put(s(u, "ve_sys_id"), mobile);
				s.sendCode("mobile", s.phone(mobile[0], mobile[1]));
			}
			if (!s(u, "email").equals(email)) {
				s.sendCode("email", s(u, "email"));
				System.out.println("[backend] verification link for " + s(u, "email") + ": " + s.url() + "/welcome/userinfoverify?type=1&ve_sys_id="
						+ s(u, "ve_sys_id") + "&vcode=" + URLEncoder.encode(s.lastCode(s(u, "email")), StandardCharsets.UTF_8));
			}
			return result;
		});

		// type 2: the code sent to the new mobile number; type 1: the code of the email's verification link
		s.routes.put("/welcome/userinfoverify", r -> {
			String type = r.need("type");
			Map<String, Object> u = s.find("ve_sys_id", r.need("ve_sys_id"));
			if (type.equals("1")) {
				if (u == null || s(u, "email").isEmpty()) throw new BackendServer.Fail(NOT_VERIFIED, "Set an email address first");
				s.checkCode("email", s(u, "email"), r.need("vcode"));
				u.put("email_verify", "Y");
				return Map.of();
			}
			if (!type.equals("2")) throw new BackendServer.Fail(BAD_INPUT, "Unknown type");
			String[] m = u == null ? null : pendingMobile.get(s(u, "ve_sys_id"));
			if (m == null) throw new BackendServer.Fail(NOT_VERIFIED, "Enter the new number first");
			s.checkCode("mobile", s.phone(m[0], m[1]), r.need("vcode"));
			Map<String, Object> other = s.byPhone(m[0], m[1]);
			if (other != null && other != u) throw new BackendServer.Fail(EXISTS, "This number is already registered");
			pendingMobile.remove(s(u, "ve_sys_id"));
			u.put("mobile_country", m[0]);
			u.put("mobile_num", m[1]);
			boolean coupon = ((List<?>) u.get("coupons")).isEmpty() && !list(s.seed, "coupons").isEmpty();
			return map("is_coupon", coupon ? "1" : "0");
		});

		s.routes.put("/user/getcouponlist", r -> map("list", s.user(r).get("coupons")));

		// the coupons seeded per ve_sys_id ("user_coupons"), as /user/coupon would have added them
		Map<String, Object> seeded = (Map<String, Object>) s.seed.getOrDefault("user_coupons", Map.of());
		seeded.forEach((id, coupons) -> {
			Map<String, Object> u = s.find("ve_sys_id", id);
			for (Object o : (List<Object>) coupons) {
				Map<String, Object> c = (Map<String, Object>) o;
				long days = ((Number) c.get("days")).longValue();
				((List<Object>) u.get("coupons")).add(map("coupon_id", String.valueOf(s.nextCouponId++), "code", s(c, "code"),
						"coupon_mode", s(c, "coupon_mode"), "coupon_amount", s(c, "coupon_amount"), "is_use", "0",
						"expired_date", days > 0 ? String.valueOf(System.currentTimeMillis() / 1000 + days * 86400) : "",
						"desc", s(c, "desc")));
			}
		});
	}
}
