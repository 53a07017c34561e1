package org.jpedal.io.types;

import org.jpedal.exception.PdfException;
import org.jpedal.io.StreamDecrypter;
import org.jpedal.utils.LogWriter;

public class ByteScanner {

	//or we may need to allow additional terminators eg [
	static boolean isValueEnd(int arrayEnd, byte[] objectStream, int ptr) {

		boolean allowR = true; //allow for ] at end as well

		int endPos = objectStream.length;

		while ((objectStream[ptr] != ']')) {

			ptr++;
			if ((ptr >= arrayEnd) || (ptr >= endPos)) {
				break;
			}

			if ((objectStream[ptr] == 'R') && ((objectStream[ptr - 1] == 32) || (objectStream[ptr - 1] == 10) || (objectStream[ptr - 1] == 13))) {

				break;
			} else if ((objectStream[ptr] == '>') && (objectStream[ptr - 1] == '>')) { //allow >

				allowR = false;
				break;
			} else if (objectStream[ptr] == '/') { //just reached end of one command and start of another

				allowR = false;
				break;
			}
		}

		return allowR;
	}

	/**
	 * decode HEX streams
	 */
	final static byte[] decodeHexStream(final byte[] data, final StreamDecrypter decrypter, final String key) {

		String values = new String(data);

		byte[] newData = new byte[data.length / 2];

		int ii = 0;
		int count = 0;

		while (ii < data.length) {

			//allow for 1 out
			if (ii + 2 <= data.length) {

				//skip lf at start
				if (values.charAt(ii) == '\n') {
					ii++;
				}

				final String hexStr = values.substring(ii, (ii + 2));
				newData[count++] = (byte) Integer.parseInt(hexStr, 16);
			}
			ii += 2;
		}
		newData = java.util.Arrays.copyOf(newData, count);

		//needs filters but no decryption
		byte[] streamData = newData;

		/**
		 * decrypt as this may or may not be encrypted depending on PDF implementation.
		 * THis uses a second variable as its null on an error so we can return the original data
		 */
		if (decrypter != null) {

			byte[] data2 = null;

			try {

				data2 = decrypter.decrypt(newData, key);

			} catch (final PdfException ex) {
				if (LogWriter.isOutput()) {
					LogWriter.writeLog(errorPrefix+ ex.getMessage());
				}
			}
			streamData = data2 == null ? newData : data2;
		}
		return streamData;

	}

	private static final String errorPrefix = decode("");

	private static String decode(final String value) {

		final char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 14;
					break;
				case 1:
					chars[i] ^= 86;
					break;
				case 2:
					chars[i] ^= 30;
					break;
				default:
					chars[i] ^= 18;
					break;
			}
		}
		return new String(chars).intern();
	}

	public static int skipWhitespace(byte[] objectData, int ii){
		while (objectData[ii] == 32 || objectData[ii] == 10 || objectData[ii] == 13)
			ii++;
		return ii;
	}

	public static int skipLine(byte[] objectData, int ii) {
		//move to end of line
		while (objectData[ii] != 10 && objectData[ii] != 13) {
			ii++;
		}

		//skip any blank lines
		// 32-> <blank> 9 -> /t
		while(objectData[ii] == 10 || objectData[ii] == 13 || objectData[ii] == 32 || objectData[ii] == '\t') {
			ii++;
		}
		return ii;
	}



	static int skipToken(int ptr, byte[] data) {

		byte c=data[ptr];
		while(c != 10 && c!=13 && c!=32 && c!='/' && c!='<' && c!='>') {
			ptr++;
			c=data[ptr];
		}
		return ptr;
	}
}
