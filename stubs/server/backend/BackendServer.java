// Stand-in for the app's HTTP backend (the HttpConfig hosts, the paths in WebAPI and HttpManager), which
// can't be had here. A small working server on the JDK's com.sun.net.httpserver, seeded from
// stubs/server/seed.json: it keeps users, sessions, verification codes (printed, not sent), profiles,
// photos, balances and coupons in memory. Payments stay unpaid. Replies use the app's envelope
// {"error_code":"0","error_msg":"","result":{...}}.
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	/** Error codes. 1001 makes the app log out (except on the login paths); the others are toasted. */
	static final String NOT_SIGNED_IN = "1001", BAD_INPUT = "1002", NO_ACCOUNT = "1003", WRONG_PASSWORD = "1004",
			EXISTS = "1005", WRONG_CODE = "1006", PASSWORDS_DIFFER = "1007", NOT_VERIFIED = "1008",
			BAD_COUPON = "1009", NOT_PARTNER = "1010";
	static final List<String> USER_FIELDS = List.of("ve_sys_id", "ve_login_id", "token", "first_name", "last_name",
			"display_name", "gender", "email", "email_verify", "country", "native_language", "first_language",
			"mobile_country", "mobile_num", "small_photo", "large_photo", "is_up_vsloginid", "is_partner",
			"sip_secret", "caller_id", "account_balance", "status", "pt_code");
	/** Kept per user but never sent. */
	static final List<String> PRIVATE = List.of("password", "partner", "coupons", "third");
	static final long CODE_TTL = 10 * 60_000L, VERIFIED_TTL = 30 * 60_000L;

	final HttpServer server;
	final ExecutorService pool;
	final Map<String, Api> routes = new HashMap<>();
	final Map<String, Object> seed;
	final List<Map<String, Object>> users = new ArrayList<>();
	final Map<String, Map<String, String>> sessions = new HashMap<>();
	final Map<String, String[]> codes = new HashMap<>();
	final Map<String, String> lastCodes = new HashMap<>();
	final Map<String, Long> verifiedPhones = new HashMap<>();
	final Map<String, String> resetByDevice = new HashMap<>();
	final Map<String, byte[]> media = new HashMap<>();
	final List<Path> logs = new ArrayList<>();
	final SecureRandom random = new SecureRandom();
	long nextSysId = 10001, nextCouponId = 1;
	byte[] apk;
	Path logDir;

	interface Api {
		Map<String, Object> call(Req r) throws Fail;
	}

	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	record Part(String filename, byte[] data) {
	}

	static final class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, Part> files = new HashMap<>();
		Headers headers;
		Map<String, String> session;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		String need(String k) throws Fail {
			String v = p(k);
			if (v.isEmpty()) throw new Fail(BAD_INPUT, "Missing " + k);
			return v;
		}
	}

	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public static void main(String[] args) throws Exception {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("[backend] listening on " + s.url() + " (seed " + seedPath() + ")");
		Thread.currentThread().join();
	}

	@SuppressWarnings("unchecked")
	private BackendServer(int port) throws IOException {
		seed = (Map<String, Object>) Json.parse(Files.readString(seedPath(), UTF_8));
		for (Object o : list(seed, "users")) {
			Map<String, Object> u = (Map<String, Object>) o;
			users.add(u);
			nextSysId = Math.max(nextSysId, Long.parseLong(s(u, "ve_sys_id")) + 1);
			normalize(u);
		}
		makeApk();
		routes.put("/welcome/loadconfig", this::loadConfig);
		routes.put("/welcome/install", r -> Map.of());
		routes.put("/welcome/uploadlog", this::uploadLog);
		routes.put("/welcome/server", r -> serverList());
		routes.put("/welcome/login", this::login);
		routes.put("/welcome/threelogin", this::threeLogin);
		routes.put("/welcome/sendsms", this::sendSms);
		routes.put("/welcome/checkRegSms", this::checkRegSms);
		routes.put("/welcome/regNew", this::regNew);
		routes.put("/welcome/forgetpwd1", this::forgetPwd1);
		routes.put("/welcome/forgetpwd2", this::forgetPwd2);
		routes.put("/welcome/forgetpwd3", this::forgetPwd3);
		routes.put("/user/logout", this::logout);
		routes.put("/user/getuserinfo", r -> publicUser(user(r)));
		routes.put("/user/getbalance", r -> map("account_balance", user(r).get("account_balance")));
		routes.put("/user/edituserinfo", this::editUserInfo);
		routes.put("/user/coupon", this::coupon);
		routes.put("/user/getpartnerinfo", this::partnerInfo);
		Profile.routes(this);
		Translator.routes(this);
		History.routes(this);
		Settings.routes(this);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newFixedThreadPool(4, run -> {
			Thread t = new Thread(run, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		Payments.routes(this);
		Calls.routes(this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The last verification code "sent" to an address such as "+86 13800000000" or an email. */
	public synchronized String lastCode(String address) {
		return lastCodes.get(address);
	}

	/** Changes the client version the config offers (and the APK behind it). */
	@SuppressWarnings("unchecked")
	public synchronized void setClientVersion(int version, String versionName, boolean mandatory) {
		Map<String, Object> c = (Map<String, Object>) seed.get("client");
		c.put("version", String.valueOf(version));
		c.put("versionname", versionName);
		c.put("ismustupgrade", mandatory ? 1 : 0);
		makeApk();
	}

	/** Crash logs uploaded through /welcome/uploadlog, as files in a temp folder. */
	public synchronized List<Path> uploadedLogs() {
		return new ArrayList<>(logs);
	}

	static Path seedPath() {
		return Path.of(System.getProperty("ve.server.seed", "stubs/server/seed.json"));
	}

	// ---------------------------------------------------------------- transport

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Api api = routes.get(path);
			if (api == null) {
				byte[] data;
				String type;
				synchronized (this) {
					if (path.startsWith("/media/")) {
						data = media.get(path.substring(7));
						type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg" : "image/jpeg";
					} else if (path.equals(apkPath())) {
						data = apk;
						type = "application/vnd.android.package-archive";
					} else if (path.startsWith("/web/")) {
						// Any /web/ path is answered with a generated placeholder page, whose
						// heading is the rest of the path, instead of real page content from the
						// backend.
						data = ("<html><body><h1>" + path.substring(5) + "</h1><p>Page of the backend stand-in.</p></body></html>").getBytes(UTF_8);
						type = "text/html; charset=utf-8";
					} else {
						data = null;
						type = null;
					}
				}
				int status = data == null ? 404 : 200;
				send(ex, status, type == null ? "text/plain" : type, data == null ? "not found".getBytes(UTF_8) : data);
				System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> " + status);
				return;
			}
			Req r = new Req();
			r.headers = ex.getRequestHeaders();
			form(ex.getRequestURI().getRawQuery(), r.p);
			String type = r.headers.getFirst("Content-Type");
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1).trim(), r);
			else form(new String(body, ISO_8859_1), r.p);
			String code = "0", msg = "", cookie = null;
			Map<String, Object> result;
			synchronized (this) {
				String sid = cookie(r.headers, "ve_sid");
				r.session = sid == null ? null : sessions.get(sid);
				boolean fresh = r.session == null;
				if (fresh) r.session = new HashMap<>();
				try {
					result = api.call(r);
				} catch (Fail f) {
					code = f.code;
					msg = f.getMessage();
					result = Map.of();
				}
				if (fresh && !r.session.isEmpty()) {
					sid = hex(12);
					sessions.put(sid, r.session);
					cookie = "ve_sid=" + sid + "; Path=/";
				}
			}
			if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
			send(ex, 200, "application/json; charset=utf-8",
					Json.write(map("error_code", code, "error_msg", msg, "result", result)).getBytes(UTF_8));
			System.out.println("[backend] " + path + " -> " + code + (msg.isEmpty() ? "" : " " + msg));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
	}

	static void form(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
	}

	static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(ISO_8859_1), gap = "\r\n\r\n".getBytes(ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			int headEnd = indexOf(body, gap, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) return;
			String head = new String(body, start, headEnd - start, UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name != null && file != null) r.files.put(name, new Part(file, data));
			else if (name != null) r.p.put(name, new String(data, UTF_8));
			pos = next;
		}
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	static String cookie(Headers h, String name) {
		for (String line : h.getOrDefault("Cookie", List.of()))
			for (String c : line.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) return kv[1];
			}
		return null;
	}

	// ---------------------------------------------------------------- start: config, install, log

	@SuppressWarnings("unchecked")
	Map<String, Object> loadConfig(Req r) {
		Map<String, Object> cfg = (Map<String, Object>) seed.get("config"), client = (Map<String, Object>) seed.get("client");
		Map<String, Object> list = new LinkedHashMap<>();
		if (!r.p("version_config").equals(s(cfg, "version"))) {
			Map<String, Object> langs = new LinkedHashMap<>();
			for (Object pair : list(seed, "pairs")) {
				List<Object> p = (List<Object>) pair;
				((List<Object>) langs.computeIfAbsent((String) p.get(0), k -> new ArrayList<>())).add(p.get(1));
			}
			List<Object> langAndCountry = new ArrayList<>();
			for (Object l : list(seed, "languages"))
				langAndCountry.add(map("lang", ((Map<?, ?>) l).get("shortName"), "country", ((Map<?, ?>) l).get("country")));
			list.put("serviceLangArray", langs);
			list.put("langAndCountry", langAndCountry);
			for (String k : List.of("pay_price", "reward_price", "pstnPermitInfo")) list.put(k, cfg.get(k));
			Map<String, Object> link = new LinkedHashMap<>();
			((Map<String, Object>) cfg.get("link")).forEach((k, v) -> link.put(k, fill((String) v)));
			list.put("link", link);
		}
		Map<String, Object> result = map("config", map("version", s(cfg, "version"), "list", list));
		int have = r.p("version_client").matches("\\d+") ? Integer.parseInt(r.p("version_client")) : 0;
		if (Integer.parseInt(s(client, "version")) > have)
			result.put("client", map("version", s(client, "version"), "list", map("ismustupgrade", client.get("ismustupgrade"),
					"downloadurl", url() + apkPath(), "verifycode", md5(apk), "versionname", s(client, "versionname"))));
		return result;
	}

	String apkPath() {
		return "/download/GarteVik" + s((Map<?, ?>) seed.get("client"), "versionname") + ".apk";
	}

	void makeApk() {
		StringBuilder b = new StringBuilder();
		// The download is only a repeated line of text, padded to at least 32 KiB, not an
		// installable Android package. Its MD5 is the verifycode that loadConfig offers, so a
		// checksum check on the download passes, but Android's installer cannot parse the file.
		while (b.length() < 32 * 1024) b.append("GarteVik backend stand-in APK, client version ")
				.append(s((Map<?, ?>) seed.get("client"), "version")).append('\n');
		apk = b.toString().getBytes(UTF_8);
	}

	Map<String, Object> uploadLog(Req r) throws Fail {
		Part f = r.files.get("file");
		if (f == null || f.data().length == 0) throw new Fail(BAD_INPUT, "Missing file");
		try {
			if (logDir == null) logDir = Files.createTempDirectory("ve-backend-logs");
			Path p = logDir.resolve((logs.size() + 1) + "-" + r.p("ve_sys_id") + "-" + Path.of(f.filename()).getFileName());
			Files.write(p, f.data());
			logs.add(p);
			System.out.println("[backend] crash log kept in " + p);
		} catch (IOException e) {
			throw new Fail("500", "Cannot store the log");
		}
		return Map.of();
	}

	Map<String, Object> serverList() {
		Map<String, Object> m = map("register", "0");
		((Map<?, ?>) seed.get("server")).forEach((k, v) -> m.put((String) k, fill((String) v)));
		return m;
	}

	// ---------------------------------------------------------------- account

	Map<String, Object> login(Req r) throws Fail {
		String id = r.p("login_id");
		Map<String, Object> u = null;
		if (id.isEmpty()) {
			u = byPhone(r.need("mobile_country"), number(r));
		} else {
			for (Map<String, Object> x : users)
				if (id.equalsIgnoreCase(s(x, "ve_login_id")) || id.equalsIgnoreCase(s(x, "email")) || id.equals(s(x, "mobile_num"))) u = x;
		}
		if (u == null) throw new Fail(NO_ACCOUNT, "Account not found");
		String pw = r.need("password");
		if (s(u, "password").isEmpty() || !s(u, "password").equals(pw)) throw new Fail(WRONG_PASSWORD, "Wrong password");
		return signIn(u, r);
	}

	/** The token stands for the third-party account: nothing here can ask VK or WeChat who it is. */
	@SuppressWarnings("unchecked")
	Map<String, Object> threeLogin(Req r) throws Fail {
		String token = r.need("code"), type = r.need("type");
		for (Map<String, Object> u : users)
			if (token.equals(((Map<String, Object>) u.get("third")).get(type))) return signIn(u, r);
		Map<String, Object> u = newUser();
		((Map<String, Object>) u.get("third")).put(type, token);
		return signIn(u, r);
	}

	Map<String, Object> sendSms(Req r) throws Fail {
		String c = r.need("mobile_country"), n = number(r);
		if (byPhone(c, n) != null) throw new Fail(EXISTS, "This number is already registered");
		sendCode("register", phone(c, n));
		return Map.of();
	}

	Map<String, Object> checkRegSms(Req r) throws Fail {
		String phone = phone(r.need("mobile_country"), number(r));
		checkCode("register", phone, r.need("verify_code"));
		verifiedPhones.put(phone, System.currentTimeMillis() + VERIFIED_TTL);
		return Map.of();
	}

	Map<String, Object> regNew(Req r) throws Fail {
		String c = r.need("mobile_country").toUpperCase(), n = number(r), phone = phone(c, n);
		String pw = newPassword(r);
		if (byPhone(c, n) != null) throw new Fail(EXISTS, "This number is already registered");
		Long until = verifiedPhones.get(phone);
		if (until == null || until < System.currentTimeMillis()) throw new Fail(NOT_VERIFIED, "Verify the phone number first");
		verifiedPhones.remove(phone);
		Map<String, Object> u = newUser();
		u.put("mobile_country", c);
		u.put("mobile_num", n);
		u.put("password", pw);
		return signIn(u, r);
	}

	Map<String, Object> forgetPwd1(Req r) throws Fail {
		String type = r.need("type"), to;
		Map<String, Object> u;
		if (type.equals("1")) {
			to = r.need("email");
			u = find("email", to);
		} else if (type.equals("2")) {
			to = phone(r.need("mobile_country"), number(r));
			u = byPhone(r.need("mobile_country"), number(r));
		} else {
			throw new Fail(BAD_INPUT, "Unknown type");
		}
		if (u == null) throw new Fail(NO_ACCOUNT, "Account not found");
		sendCode("reset", to);
		return map("ve_sys_id", s(u, "ve_sys_id"));
	}

	Map<String, Object> forgetPwd2(Req r) throws Fail {
		boolean byEmail = r.need("type").equals("1");
		Map<String, Object> u = byEmail ? find("email", r.need("email")) : find("ve_sys_id", r.need("ve_sys_id"));
		if (u == null) throw new Fail(NO_ACCOUNT, "Account not found");
		checkCode("reset", byEmail ? r.p("email") : phone(s(u, "mobile_country"), s(u, "mobile_num")), r.need("vcode"));
		r.session.put("reset", s(u, "ve_sys_id"));
		if (!r.p("device_id").isEmpty()) resetByDevice.put(r.p("device_id"), s(u, "ve_sys_id"));
		return Map.of();
	}

	/** Carries no account: it sets the password of the one whose code this client (cookie or device) entered. */
	Map<String, Object> forgetPwd3(Req r) throws Fail {
		String pw = newPassword(r);
		String id = r.session.get("reset");
		if (id == null && !r.p("device_id").isEmpty()) id = resetByDevice.get(r.p("device_id"));
		Map<String, Object> u = id == null ? null : find("ve_sys_id", id);
		if (u == null) throw new Fail(NOT_VERIFIED, "Enter the verification code first");
		u.put("password", pw);
		r.session.remove("reset");
		resetByDevice.values().remove(id);
		return Map.of();
	}

	Map<String, Object> logout(Req r) {
		Map<String, Object> u = signedIn(r);
		if (u != null) u.put("token", "");
		r.session.remove("auth");
		return Map.of();
	}

	// ---------------------------------------------------------------- profile, coupons, translator

	@SuppressWarnings("unchecked")
	Map<String, Object> editUserInfo(Req r) throws Fail {
		Map<String, Object> u = user(r);
		for (String k : List.of("first_name", "last_name", "gender", "country", "native_language"))
			if (r.p.containsKey("edit_" + k) && r.p("edit_" + k).isEmpty()) throw new Fail(BAD_INPUT, "Missing edit_" + k);
		String gender = r.p("edit_gender"), loginId = r.p("edit_ve_login_id"), email = r.p("edit_email");
		if (!gender.isEmpty() && !gender.matches("[MF]")) throw new Fail(BAD_INPUT, "Gender is M or F");
		if (!loginId.isEmpty()) {
			if (!"1".equals(u.get("is_up_vsloginid"))) throw new Fail(BAD_INPUT, "The VE ID can be changed only once");
			if (!loginId.matches("[A-Za-z][A-Za-z0-9_]{3,19}")) throw new Fail(BAD_INPUT, "Invalid VE ID");
			if (find("ve_login_id", loginId) != null) throw new Fail(EXISTS, "This VE ID is taken");
		}
		if (!email.isEmpty()) {
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(BAD_INPUT, "Invalid email");
			Map<String, Object> other = find("email", email);
			if (other != null && other != u) throw new Fail(EXISTS, "This email is already used");
		}
		for (String k : List.of("first_name", "last_name", "display_name", "gender", "country", "native_language",
				"first_language", "major"))
			if (r.p.containsKey("edit_" + k)) u.put(k, r.p("edit_" + k));
		if (r.p.containsKey("edit_first_name") || r.p.containsKey("edit_last_name"))
			u.put("display_name", (s(u, "first_name") + " " + s(u, "last_name")).trim());
		if (!loginId.isEmpty()) {
			u.put("ve_login_id", loginId);
			u.put("is_up_vsloginid", "2");
		}
		if (!email.isEmpty() && !email.equalsIgnoreCase(s(u, "email"))) {
			u.put("email", email);
			u.put("email_verify", "N");
			// No verification mail is sent when the email changes; only this console line is
			// printed, and the address stays marked "N".
			System.out.println("[backend] verification mail for " + email + " (not sent)");
		}
		Part photo = r.files.get("photo");
		if (photo == null) return Map.of();
		if (photo.data().length == 0) throw new Fail(BAD_INPUT, "Empty photo");
		String name = "p" + (media.size() + 1) + (photo.filename().toLowerCase().endsWith(".png") ? ".png" : ".jpg");
		media.put(name, photo.data());
		String url = url() + "/media/" + name;
		u.put("large_photo", url);
		u.put("small_photo", url);
		return map("large_photo", url, "small_photo", url);
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> coupon(Req r) throws Fail {
		Map<String, Object> u = user(r);
		String code = r.need("code");
		Map<String, Object> tpl = null;
		for (Object o : list(seed, "coupons"))
			if (code.equalsIgnoreCase(s((Map<?, ?>) o, "code"))) tpl = (Map<String, Object>) o;
		if (tpl == null) throw new Fail(BAD_COUPON, "Invalid promotion code");
		List<Object> mine = (List<Object>) u.get("coupons");
		for (Object o : mine)
			if (s(tpl, "code").equals(((Map<?, ?>) o).get("code"))) throw new Fail(BAD_COUPON, "This code has already been used");
		long days = ((Number) tpl.get("days")).longValue();
		Map<String, Object> c = map("coupon_id", String.valueOf(nextCouponId++), "code", s(tpl, "code"),
				"coupon_mode", s(tpl, "coupon_mode"), "coupon_amount", s(tpl, "coupon_amount"), "is_use", "0",
				"expired_date", days > 0 ? String.valueOf(System.currentTimeMillis() / 1000 + days * 86400) : "",
				"desc", s(tpl, "desc"));
		mine.add(c);
		return c;
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> partnerInfo(Req r) throws Fail {
		Map<String, Object> u = user(r);
		Map<String, Object> partner = (Map<String, Object>) u.get("partner");
		if (partner == null || !"1".equals(u.get("is_partner"))) throw new Fail(NOT_PARTNER, "This account is not a translator");
		Map<String, Object> t = new LinkedHashMap<>();
		for (String k : List.of("ve_sys_id", "caller_id", "first_name", "last_name", "gender", "country", "native_language"))
			t.put(k, u.get(k));
		t.put("partner_login_id", u.get("ve_login_id"));
		t.put("partner_small_photo", u.get("small_photo"));
		t.put("partner_large_photo", u.get("large_photo"));
		t.putAll(partner);
		t.put("voice_desc", fill(s(partner, "voice_desc")));
		return t;
	}

	// ---------------------------------------------------------------- users, sessions, codes

	Map<String, Object> newUser() {
		String id = String.valueOf(nextSysId++);
		Map<String, Object> u = map("ve_sys_id", id, "ve_login_id", "ve" + id, "is_up_vsloginid", "1");
		users.add(u);
		normalize(u);
		return u;
	}

	/** Fills what a seeded or new user leaves out; caller_id, sip_secret and pt_code derive from ve_sys_id. */
	void normalize(Map<String, Object> u) {
		String id = s(u, "ve_sys_id");
		u.putIfAbsent("caller_id", "8" + id);
		u.putIfAbsent("sip_secret", md5(("sip:" + id).getBytes(UTF_8)).substring(0, 16));
		u.putIfAbsent("pt_code", "VE" + id);
		u.putIfAbsent("is_partner", "0");
		u.putIfAbsent("account_balance", "0.00");
		u.putIfAbsent("status", "1");
		u.putIfAbsent("email_verify", "N");
		u.putIfAbsent("display_name", (s(u, "first_name") + " " + s(u, "last_name")).trim());
		u.putIfAbsent("coupons", new ArrayList<>());
		u.putIfAbsent("third", new LinkedHashMap<>());
		for (String k : USER_FIELDS) u.putIfAbsent(k, "");
	}

	Map<String, Object> signIn(Map<String, Object> u, Req r) {
		u.put("token", hex(16));
		r.session.put("auth", s(u, "ve_sys_id") + ":" + s(u, "token"));
		String coupon = ((List<?>) u.get("coupons")).isEmpty() && !list(seed, "coupons").isEmpty() ? "1" : "0";
		Map<String, Object> action = s(u, "first_name").isEmpty()
				? map("step", "1", "total", coupon.equals("1") ? "2" : "1") : map("step", "0", "total", "0");
		return map("user", publicUser(u), "server_ip", serverList(), "action", action, "is_coupon", coupon);
	}

	static Map<String, Object> publicUser(Map<String, Object> u) {
		Map<String, Object> m = new LinkedHashMap<>(u);
		m.keySet().removeAll(PRIVATE);
		return m;
	}

	/** The signed-in user from "Authorization: Basic b64(ve_sys_id:token)", else from the session cookie. */
	Map<String, Object> user(Req r) throws Fail {
		Map<String, Object> u = signedIn(r);
		if (u == null) throw new Fail(NOT_SIGNED_IN, "Please log in again");
		return u;
	}

	Map<String, Object> signedIn(Req r) {
		String auth = r.headers.getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			try {
				Map<String, Object> u = byToken(new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8));
				if (u != null) return u;
			} catch (IllegalArgumentException e) {
				// not base64: fall back to the cookie
			}
		}
		return byToken(r.session.get("auth"));
	}

	Map<String, Object> byToken(String credentials) {
		int colon = credentials == null ? -1 : credentials.indexOf(':');
		if (colon < 0) return null;
		Map<String, Object> u = find("ve_sys_id", credentials.substring(0, colon));
		String token = credentials.substring(colon + 1);
		return u != null && !token.isEmpty() && token.equals(u.get("token")) ? u : null;
	}

	Map<String, Object> find(String key, String value) {
		for (Map<String, Object> u : users)
			if (!value.isEmpty() && value.equalsIgnoreCase(s(u, key))) return u;
		return null;
	}

	Map<String, Object> byPhone(String country, String number) {
		for (Map<String, Object> u : users)
			if (country.equalsIgnoreCase(s(u, "mobile_country")) && number.equals(s(u, "mobile_num"))) return u;
		return null;
	}

	static String number(Req r) throws Fail {
		String n = r.need("mobile_num").replaceAll("[\\s-]", "");
		if (!n.matches("\\d{5,15}")) throw new Fail(BAD_INPUT, "Invalid phone number");
		return n;
	}

	static String newPassword(Req r) throws Fail {
		String pw = r.need("password_1");
		if (!pw.equals(r.p("password_2"))) throw new Fail(PASSWORDS_DIFFER, "The passwords do not match");
		return pw;
	}

	/** "+86 13800000000" for CN, from the seeded dial codes. */
	String phone(String country, String number) {
		for (Object o : list(seed, "countries"))
			if (country.equalsIgnoreCase(s((Map<?, ?>) o, "shortName"))) return "+" + s((Map<?, ?>) o, "zipCode") + " " + number;
		return country.toUpperCase() + " " + number;
	}

	void sendCode(String purpose, String to) {
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(purpose + " " + to, new String[] { code, String.valueOf(System.currentTimeMillis() + CODE_TTL) });
		lastCodes.put(to, code);
		System.out.println("[backend] code for " + to + ": " + code);
	}

	void checkCode(String purpose, String to, String given) throws Fail {
		String[] c = codes.get(purpose + " " + to);
		if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(given))
			throw new Fail(WRONG_CODE, "Wrong or expired verification code");
		codes.remove(purpose + " " + to);
	}

	// ---------------------------------------------------------------- small helpers

	String fill(String v) {
		return v.replace("{url}", url()).replace("{port}", String.valueOf(port()));
	}

	static List<?> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? List.of() : (List<?>) v;
	}

	static String s(Map<?, ?> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	static String md5(byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
