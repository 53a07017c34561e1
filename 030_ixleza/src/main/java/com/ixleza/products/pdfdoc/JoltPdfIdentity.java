/*
 * Builds a product identity from two strings decoded when the class loads, passing them to
 * Identity with an empty int array.
 */
package com.ixleza.products.pdfdoc;

import com.ixleza.products.Identity;

public class JoltPdfIdentity extends Identity {
	private static final String[] STRINGS = new String[] { decode(""), decode("") };

	JoltPdfIdentity() {
		// The second decoded string is passed first, then the first.
		super(STRINGS[1], STRINGS[0], //$NON-NLS-1$
				new int[] {});
	}

	// XOR-decodes an embedded string with a key that repeats every five characters.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Index 5 gets the same key as index 0, so the key cycles with the character position.
			switch (i % 5) {
			case 0:
				key = 99;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 21;
				break;
			case 3:
				key = 44;
				break;
			default:
				key = 52;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
