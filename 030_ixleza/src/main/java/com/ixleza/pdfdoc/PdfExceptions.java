package com.ixleza.pdfdoc;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

/**
 * (Internal) Provides some static methods for PdfExceptions.
 * 
 */
@AtalaInternal
public class PdfExceptions {

	/**
	 * Throw a PdfException with the given text and cause IOException.
	 */
	public static void exception(String msg, IOException ex) {
		throw new PdfException(strings[1] + msg + strings[0] + ex.getMessage());
	}
	
	/**
	 * Throw a PdfException with the given cause.
	 */
	public static void exception(IOException ex) {
		exception(strings[2], ex);
	}

	private static final String[] strings;

	static {
		// encoded literals, decoded by XOR with a repeating five-value mask
		String[] encoded = new String[] { "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 5) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 79;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 87;
					break;
				default:
					mask = 59;
					break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			strings[i] = new String(chars).intern();
		}
	}
	
}
