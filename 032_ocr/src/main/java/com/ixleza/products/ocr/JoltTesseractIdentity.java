/*
 * Supplies the fixed identity for this OCR product: the constructor passes two strings, decoded in
 * the static initializer, and an empty int array to the Identity superclass.
 */
package com.ixleza.products.ocr;

import com.ixleza.products.Identity;

public class JoltTesseractIdentity extends Identity {
	
	JoltTesseractIdentity() {
		super(strings[0],strings[1],new int[] {});
	}
	
	private static final String[] strings;

	// Decodes the XOR-masked strings
	static {
		String[] str = new String[] { "", "" };
		for (int stringIndex = 0; stringIndex < str.length; stringIndex++) {
			char[] chars = str[stringIndex].toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (
						i % 5 == 0 ? 78 : 
						i % 5 == 1 ? 123 : 
						i % 5 == 2 ? 1 : 
						i % 5 == 3 ? 98 : 83));
			// Interning lets equal decoded strings share one instance.
			str[stringIndex] = new String(chars).intern();
		}
		strings = str;
	}
}
