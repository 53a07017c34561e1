/*
 * Builds JSON-style text by hand from a list of strings, a list of Dictionary objects, a list of
 * LinkedHashMap objects, or a single map. Each list method walks its items and hands each one to
 * the matching single-item converter. The map converters pass every key and value through
 * stringToJson, which escapes one character at a time. All separators and replacement texts come
 * from the STRINGS table, which the static initializer fills once when the class loads, before any
 * method can run.
 */
package com.ixleza.imaging.webcontrols.capture;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;

class JsonUtil {
	public static String listToJson(List<String> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        for(String item : list) {
            if (sb.length() > 1) {
                sb.append("");
            }
            sb.append(stringToJson(item));
        }
        sb.append("");
        return sb.toString();
    }	
	public static String dictListToJson(List<Dictionary<String, String>> list) {
		StringBuilder sb = new StringBuilder();
        sb.append("");
        for(Dictionary<String,String> item : list) {
            if (sb.length() > 1) {
                sb.append("");
            }
            sb.append(dictToJson(item));
        }
        sb.append("");
        return sb.toString();
	}
	public static String linkedMapListToJson(List<LinkedHashMap<String, String>> list) {
		StringBuilder sb = new StringBuilder();
        sb.append("");
        for(LinkedHashMap<String,String> item : list) {
            if (sb.length() > 1) {
                sb.append("");
            }
            sb.append(linkedHashMapToJson(item));
        }
        sb.append("");
        return sb.toString();
	}
	/**
	 * Keys come out in insertion order because LinkedHashMap iterates that way. Only '{' comes
	 * before the first key, so the length check is true for every key after the first.
	 */
	public static String linkedHashMapToJson(LinkedHashMap<String, String> map) {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		for(String key : map.keySet()) {
			if (sb.length() > 1) {
				sb.append("");
			}
			sb.append(stringToJson(key));
			sb.append(STRINGS[10]);
			// A null value reaches stringToJson and throws NullPointerException at s.length().
			sb.append(stringToJson(map.get(key))); 
		}
		sb.append('}');
		return sb.toString();
	}
	/**
	 * Key order is whatever the concrete Dictionary's keys() enumeration yields. For example, a
	 * Hashtable promises no fixed order.
	 */
	public static String dictToJson(Dictionary<String, String> dict) {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		Enumeration<String> keys = dict.keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (sb.length() > 1) {
				sb.append("");
			}
			sb.append(stringToJson(key));
			// The key-value separator here is entry 9, while linkedHashMapToJson uses entry 10.
			sb.append(STRINGS[9]);
			sb.append(stringToJson(dict.get(key))); 
		}
		sb.append('}');
		return sb.toString();
	}
	public static String stringToJson(String s) {
	    // Two extra chars of capacity are only a starting size. Escapes grow the builder as
	    // needed.
	    StringBuilder sb = new StringBuilder(s.length()+2);
	    sb.append("");
	    for (int i=0;i<s.length();i++) {
	      char c = s.charAt(i);
	      switch(c) {
	      case '\\': sb.append(STRINGS[8]);
	        break;
	      case '"': sb.append(STRINGS[5]);
	        break;
	      case '/': sb.append(STRINGS[1]);
	        break;
	      case '\b': sb.append(STRINGS[7]);
	        break;
	      case '\f': sb.append(STRINGS[3]);
	        break;
	      case '\n': sb.append(STRINGS[0]);
	        break;
	      case '\r': sb.append(STRINGS[2]);
	        break;
	      case '\t': sb.append(STRINGS[4]);
	        break;
	      default:
	        // Printable ASCII is copied as is, everything else is escaped
	        if (c >= ' ' && c <= '\u007f') {
	          sb.append(c);
	        }
	        else {
	          // For example, 'é' (0xE9) is above 0x7f, so it is passed to String.format with
	          // pattern entry 6.
	          sb.append(String.format(STRINGS[6], c));
	        }
	      }
	    }
	    sb.append(""); 
	    return sb.toString();
	  }
	private static final String[] STRINGS;
	static {
		// Each entry is decoded in place by XOR with a repeating five-value key
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int pos = 0;
			do {
				int key;
				// The key cycles with position: pos 6 gives 6 % 5 = 1, so that char is XORed with
				// 107.
				switch (pos % 5) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 47;
					break;
				case 3:
					key = 126;
					break;
				default:
					key = 14;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			} while (pos < chars.length);
			// intern() returns the pooled canonical instance of each decoded string.
			decoded[index] = new String(chars).intern();
		}
		STRINGS = decoded;
	}
}
