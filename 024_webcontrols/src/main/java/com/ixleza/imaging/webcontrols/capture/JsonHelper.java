/*
 * Turns lists of strings, Dictionary objects and LinkedHashMap objects into quoted, escaped text
 * built around fixed pieces from the table z. The list methods pass each element to dictToJson,
 * linkedHashMapToJson or stringToJson, and the map methods send every key and value through
 * stringToJson, so all escaping happens there. A null list, map, key or value throws
 * NullPointerException.
 */
package com.ixleza.imaging.webcontrols.capture;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;

class JsonHelper {
	/**
	 * Elements are written in list order; an empty list yields only the opening and closing
	 * pieces.
	 */
	public static String listToJson(List<String> list) {
		StringBuilder result = new StringBuilder();
		result.append("");

		for(String item : list) {
			if(result.length() > 1) result.append("");

			result.append(stringToJson(item));
		}

		result.append("");

		return result.toString();
	}

	public static String dictListToJson(List<Dictionary<String, String>> list) {
		StringBuilder result = new StringBuilder();
		result.append("");

		for(Dictionary<String, String> item : list) {
			if(result.length() > 1) result.append("");

			result.append(dictToJson(item));
		}

		result.append("");

		return result.toString();
	}

	public static String linkedMapListToJson(List<LinkedHashMap<String, String>> list) {
		StringBuilder result = new StringBuilder();
		result.append("");

		for(LinkedHashMap<String, String> item : list) {
			if(result.length() > 1) result.append("");

			result.append(linkedHashMapToJson(item));
		}

		result.append("");

		return result.toString();
	}

	public static String linkedHashMapToJson(LinkedHashMap<String, String> map) {
		StringBuilder result = new StringBuilder();
		result.append('{');

		// Keys come in the map's insertion order, and each value is fetched again by key.
		for(String key : map.keySet()) {
			// The opening brace leaves the builder at length 1, so the first pair gets no
			// separator and later pairs do.
			if(result.length() > 1) result.append("");

			result.append(stringToJson(key)).append(z[9]).append(stringToJson(map.get(key)));
		}

		result.append('}');

		return result.toString();
	}

	public static String dictToJson(Dictionary<String, String> dict) {
		StringBuilder result = new StringBuilder();
		result.append('{');

		// Pair order is whatever this Dictionary's keys() yields, not the insertion order used by
		// linkedHashMapToJson.
		Enumeration<String> keyEnum = dict.keys();
		while(keyEnum.hasMoreElements()) {
			String key = keyEnum.nextElement();

			if(result.length() > 1) result.append("");

			result.append(stringToJson(key)).append(z[10]).append(stringToJson(dict.get(key)));
		}

		result.append('}');

		return result.toString();
	}

	public static String stringToJson(String value) {
		StringBuilder result = new StringBuilder(value.length() + 2);

		result.append("");
		for(int index = 0; index < value.length(); index++) {
			char c = value.charAt(index);

			// Backslash, double quote, slash, backspace, form feed, newline, carriage return and
			// tab each get their own entry from z.
			switch(c) {
				case '\\':
					result.append(z[2]);
					break;

				case '"':
					result.append(z[4]);
					break;

				case '/':
					result.append(z[8]);
					break;

				case '\b':
					result.append(z[7]);
					break;

				case '\f':
					result.append(z[3]);
					break;

				case '\n':
					result.append(z[6]);
					break;

				case '\r':
					result.append(z[1]);
					break;

				case '\t':
					result.append(z[0]);
					break;

				default:
					// Characters from space (32) through 127 pass unchanged, e.g. 'A' (65);
					// others, such as 'é' (233) or control char 1, go through the format pattern
					// z[5].
					if(c >= ' ' && c <= '\177') {
						result.append(c);
					} else {
						result.append(String.format(z[5], Character.valueOf(c)));
					}
					break;
			}
		}

		result.append("");

		return result.toString();
	}

	/**
	 * Fixed texts shared by every method above, filled once by the static initializer before any
	 * method runs.
	 */
	private static final String[] z;

	// decodes the obfuscated string table
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for(int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for(int i = 0; i < chars.length; i++) {
				int mask;
				// Each char is XORed with a mask picked by its position modulo 5, cycling 53, 107,
				// 29, 10, 93; index 2 uses 29 and index 5 wraps back to 53.
				switch(i % 5) {
					case 0:
						mask = 53;
						break;
					case 1:
						mask = 107;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 10;
						break;
					default:
						mask = 93;
						break;
				}
				chars[i] = (char)(chars[i] ^ mask);
			}
			decoded[index] = new String(chars).intern();
		}
		z = decoded;
	}
}
