package com.ixleza.products.ocr;

import com.ixleza.products.Identity;

public class JoltTesseractIdentity extends Identity {

	private static final String[] strings;
	static {
		strings = new String[] { decode(""), decode("") };
	}

	/**
	 * Reverses the XOR encoding applied to the stored string literals.
	 */
	private static String decode(String word) {
		int[] keys = { 83, 25, 22, 22, 76 };
		char[] chars = word.toCharArray();
		int length = chars.length;
		for (int keyIndex = 0; keyIndex < length; keyIndex++) {
			chars[keyIndex] ^= keys[keyIndex % keys.length];
		}
		return new String(chars).intern();
	}

	/**
	 * Initializes a new instance of the {@link JoltTesseractIdentity} class.
	 */
	JoltTesseractIdentity(){
		super(strings[0], strings[1], new int[] {});
	}

}
