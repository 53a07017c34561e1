/*
 * Supplies the identity of the barcode-reading module, which is passed to the licensing and
 * metadata calls. It hands two decoded strings and an empty int array to the Identity constructor.
 */
package com.ixleza.products.barcoding.reading;

import com.ixleza.products.Identity;

public class BarcodingIdentity extends Identity {
	BarcodingIdentity() {
		// identityStrings is set during class initialization, which finishes before any instance
		// is built, so both entries are ready here.
		super(identityStrings[0],
				identityStrings[1], new int[] {
				});
	}

	private static final String[] identityStrings = {
			decode(""),
			decode("")
	};

	// Strings are stored XOR-masked with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 43;
				break;
			case 1:
				key = 4;
				break;
			case 2:
				key = 79;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 26;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
