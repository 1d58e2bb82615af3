/*
 * Parses a JSON value from the start of a string, recursing into objects and arrays.
 */
package tv.bellalia.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads a JSON text into maps, lists, strings, numbers (as Double), booleans and null: the server's own small parser. */
class Json {

	private final String s;
	private int i;

	Json(String s) {
		this.s = s;
	}

	Object value() throws IOException {
		skip();
		if (i >= s.length())
			throw new IOException("JSON ends early");
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			i++;
			skip();
			if (s.charAt(i) == '}') {
				i++;
				return map;
			}
			do {
				skip();
				String key = string();
				skip();
				expect(':');
				map.put(key, value());
				skip();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != '}')
				throw new IOException("} expected at " + i);
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<>();
			i++;
			skip();
			if (s.charAt(i) == ']') {
				i++;
				return list;
			}
			do {
				list.add(value());
				skip();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != ']')
				throw new IOException("] expected at " + i);
			return list;
		}
		if (c == '"')
			return string();
		for (String word : new String[] { "true", "false", "null" })
			if (s.startsWith(word, i)) {
				i += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		int start = i;
		while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0)
			i++;
		if (start == i)
			throw new IOException("unexpected " + c + " at " + i);
		return Double.valueOf(s.substring(start, i));
	}

	private String string() throws IOException {
		expect('"');
		StringBuilder b = new StringBuilder();
		for (char c; (c = s.charAt(i++)) != '"';) {
			if (c == '\\') {
				c = s.charAt(i++);
				switch (c) {
				case 'n': c = '\n'; break;
				case 't': c = '\t'; break;
				case 'r': c = '\r'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
				// Any other escaped character stands for itself, so a backslash and quote gives a
				// quote, though JSON allows only a fixed set of escapes.
				default: break;
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	private void expect(char c) throws IOException {
		if (i >= s.length() || s.charAt(i) != c)
			throw new IOException(c + " expected at " + i);
		i++;
	}

	private void skip() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}
}
