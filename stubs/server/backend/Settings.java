// Part of the stand-in for the app's HTTP backend: the language pairs with their prices per translator
// grade, and the countries a phone call may reach with their charges (pickers, settings).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Settings {

	private Settings() {
	}

	static void routes(BackendServer s) {
		s.routes.put("/welcome/translatelang", r -> translateLang(s));
		s.routes.put("/welcome/getPstn", r -> pstn(s));
	}

	/** Every seeded pair, each with the price of each grade (1, 2, 4) in that order. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> translateLang(BackendServer s) {
		List<Object> pairs = new ArrayList<>();
		for (Object o : BackendServer.list(s.seed, "pairs")) {
			List<Object> p = (List<Object>) o;
			pairs.add(BackendServer.map("language_1", p.get(0), "language_2", p.get(1), "list", BackendServer.list(s.seed, "pair_costs")));
		}
		return BackendServer.map("list", pairs);
	}

	/** The config's pstnPermitInfo ("CN=0.02") as {country, charge} rows. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> pstn(BackendServer s) {
		List<Object> rows = new ArrayList<>();
		for (Object o : BackendServer.list((Map<String, Object>) s.seed.get("config"), "pstnPermitInfo")) {
			String[] kv = String.valueOf(o).split("=", 2);
			rows.add(BackendServer.map("country", kv[0].trim(), "charge", kv.length > 1 ? kv[1].trim() : ""));
		}
		return BackendServer.map("list", rows);
	}
}
