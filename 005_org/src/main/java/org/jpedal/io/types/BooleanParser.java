/*
 * Reads a PDF boolean from raw object bytes, starting one byte after dataPointer. It skips line
 * ends, spaces and slashes, checks whether the token starts with true or false, and stores the
 * result on the PdfObject under objKey. It returns the index of the token's last byte so the
 * caller can resume scanning there. Any other token throws a RuntimeException whose message ends
 * with the key.
 */
package org.jpedal.io.types;

import org.jpedal.objects.raw.PdfObject;

public class BooleanParser {

	public static int parseBoolean(PdfObject rawObject, final int dataPointer,
								   final byte[] objectData, final int objKey) {

		int ptr = dataPointer + 1;

		//skip any spaces, line ends and leading /
		while (objectData[ptr] == 10 || objectData[ptr] == 13 || objectData[ptr] == ' ' || objectData[ptr] == '/') {
			ptr++;
		}

		final int booleanStart = ptr;

		// token ends at a line end, space, '/', '<' or '>', e.g. "true/" starting at 5 stops on
		// the '/' at 9
		while (objectData[ptr] != 10 && objectData[ptr] != 13 && objectData[ptr] != 32 && objectData[ptr] != '/' && objectData[ptr] != '<' && objectData[ptr] != '>') {
			ptr++;
		}

		// step back so the returned index is the last byte of the token (8 in the example above)
		ptr--;

		if ((objectData[booleanStart] == 't') && (objectData[booleanStart + 1] == 'r') && (objectData[booleanStart + 2] == 'u') && (objectData[booleanStart + 3] == 'e')) {
			rawObject.setBoolean(objKey, true);
		} else if ((objectData[booleanStart] == 'f') && (objectData[booleanStart + 1] == 'a') && (objectData[booleanStart + 2] == 'l') && (objectData[booleanStart + 3] == 's') && (objectData[booleanStart + 4] == 'e')) {
			rawObject.setBoolean(objKey, false);
		} else {
			throw new RuntimeException(errorPrefix + objKey);
		}

		return ptr;
	}

	private static final String errorPrefix = decode("");

	/**
	 * each char is XORed with one of five values picked by its position mod 5, so applying it
	 * again gives back the input
	 */
	private static String decode(final String value) {

		final char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 49;
					break;
				case 1:
					chars[i] ^= 21;
					break;
				case 2:
					chars[i] ^= 111;
					break;
				case 3:
					chars[i] ^= 41;
					break;
				default:
					chars[i] ^= 110;
					break;
			}
		}
		return new String(chars).intern();
	}
}
