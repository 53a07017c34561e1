/*
 * Picks an AnnotationDeserializer for a DOM document. It scans elements named strings[0] in
 * document order and tests whether attribute strings[1] starts with the DotImage prefix
 * (strings[4]) or the Jolt prefix (strings[3]). The first element matching either prefix decides.
 * When nothing matches, or there are no such elements, JoltImageDeserializer is returned. The
 * names come from a five-entry table filled by the static initializer, which uses the XOR scheme
 * with masks 14, 44, 85, 9 and 57.
 */
package com.ixleza.annotate;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmpFormatterFactory {

	private static final String[] strings;

	static {
		String[] strs = new String[5];
		String[] target = strs;
		int index = 0;
		String str = "";
		int next = -1;

		outer: while (true) {
			int state = next;
			char[] chars = str.toCharArray();
			int length = chars.length;
			int j = 0;
			int end = length;
			char[] chars1 = chars;
			int ready;
			if (length <= 1) {
				ready = 0;
			} else {
				ready = 1;
			}
			while (true) {
				if (ready == 0) {
					char[] buffer = chars1;
					int k = j;
					while (true) {
						char l = buffer[k];
						int mask;
						switch (j % 5) {
						case 0:
							mask = 14;
							break;
						case 1:
							mask = 44;
							break;
						case 2:
							mask = 85;
							break;
						case 3:
							mask = 9;
							break;
						default:
							mask = 57;
							break;
						}

						buffer[k] = (char) (l ^ mask);
						j++;
						if (end != 0) {
							break;
						}

						buffer = chars1;
						k = end;
					}

					ready = 1;
					continue;
				}
				if (end <= j) {
					String str1 = new String(chars1).intern();
					switch (state) {
					case 0:
						target[index] = str1;
						target = strs;
						index = 2;
						str = "";
						next = 1;
						continue outer;
					case 1:
						target[index] = str1;
						target = strs;
						index = 3;
						str = "";
						next = 2;
						continue outer;
					case 2:
						target[index] = str1;
						target = strs;
						index = 4;
						str = "";
						next = 3;
						continue outer;
					case 3:
						target[index] = str1;
						strings = strs;
						break outer;
					default:
						target[index] = str1;
						target = strs;
						index = 1;
						str = "";
						next = 0;
						continue outer;
					}
				}
				ready = 0;
			}
		}
	}

	public static AnnotationDeserializer getFormatterForDocument(Document doc) {
		NodeList nodes = doc.getElementsByTagName(strings[0]);
		for (int i = 0; i < nodes.getLength(); i++) {
			// The DotImage test runs first for each element, so an attribute matching both
			// prefixes selects DotImageDeserializer.
			if(isDotImage(nodes.item(i))) {
				return new DotImageDeserializer();
			} else if(isJoltImage(nodes.item(i))) {
				return new JoltImageDeserializer();
			}
		}
		return new JoltImageDeserializer();
	}

	private static boolean matchesImagePrefix(Node node, String toMatch) {
		// A null node, a node without attributes, or a missing attribute yields false rather than
		// a NullPointerException.
		if(node == null || node.getAttributes() == null || node.getAttributes().getNamedItem(strings[1]) == null) {
			return false;
		}
		String attributeValue = node.getAttributes().getNamedItem(strings[1]).getNodeValue();
		// The match is a case-sensitive prefix test, so extra trailing text in the attribute value
		// still matches.
		if(attributeValue.startsWith(toMatch)) {
			return true;
		}
		return false;
	}
	
	public static boolean isDotImage(Node node) {
		return matchesImagePrefix(node, strings[4]);
	}
	
	public static boolean isJoltImage(Node node) {
		return matchesImagePrefix(node, strings[3]);
	}
}
