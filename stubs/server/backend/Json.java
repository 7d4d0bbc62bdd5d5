// Stand-in for the app's HTTP backend (see BackendServer): a minimal JSON reader and writer, JDK only.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objects read as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.ws();
		if (p.i != text.length()) throw p.error("trailing text");
		return v;
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	private static void write(Object v, StringBuilder b) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Map<?, ?> m) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : m.entrySet()) {
				if (!first) b.append(',');
				first = false;
				string(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (v instanceof List<?> l) {
			b.append('[');
			for (int k = 0; k < l.size(); k++) {
				if (k > 0) b.append(',');
				write(l.get(k), b);
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			string(v.toString(), b);
		}
	}

	private static void string(String v, StringBuilder b) {
		b.append('"');
		for (char c : v.toCharArray()) {
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
		}
		b.append('"');
	}

	private Object value() {
		ws();
		if (i >= s.length()) throw error("unexpected end");
		char c = s.charAt(i);
		if (c == '{') {
			i++;
			Map<String, Object> m = new LinkedHashMap<>();
			ws();
			if (peek('}')) return m;
			do {
				ws();
				String k = str();
				ws();
				expect(':');
				m.put(k, value());
				ws();
			} while (peek(','));
			expect('}');
			return m;
		}
		if (c == '[') {
			i++;
			List<Object> l = new ArrayList<>();
			ws();
			if (peek(']')) return l;
			do {
				l.add(value());
				ws();
			} while (peek(','));
			expect(']');
			return l;
		}
		if (c == '"') return str();
		for (String w : new String[] { "true", "false", "null" }) {
			if (s.startsWith(w, i)) {
				i += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w);
			}
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
		String n = s.substring(start, i);
		if (n.isEmpty()) throw error("unexpected '" + c + "'");
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private String str() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			if (i >= s.length()) throw error("unterminated string");
			char c = s.charAt(i++);
			if (c == '"') return b.toString();
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = s.charAt(i++);
			// Unlike strict JSON, an escape letter other than n, r, t, b, f or u stands for
			// itself: \/ gives / as JSON requires, but \q gives q rather than an error.
			switch (e) {
			case 'n': b.append('\n'); break;
			case 'r': b.append('\r'); break;
			case 't': b.append('\t'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
			default: b.append(e);
			}
		}
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private boolean peek(char c) {
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c)) throw error("expected '" + c + "'");
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}
}
