/*
 * Reads an ICC profile header and tag table from an image stream, and checks the header before the
 * tag table is read. parse clears earlier results, reads the header, checks its device class,
 * signature and rendering intent, then reads the tag table. On failure it keeps a message that
 * getLastError returns. Static helpers turn a packed four-byte tag into text and read six shorts
 * into a date array.
 */
package com.ixleza.imaging.colormanagement.support;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

class IccProfileParser {
	private IccHeader header;
	private IccTagTable tagTable;
	private String lastError;
	
	private static final String[] allowedDeviceClasses;
	
	public IccProfileParser() {
	}
	
	public boolean parse(ImageInputStream stream) throws IOException {
		reset();
		header = IccHeader.fromStream(stream);
		if (header == null) {		
			lastError = errorMessages[1];
			return false;
		}
		// A one-element array acts as an out parameter, so validateHeader can return its message
		// alongside the boolean.
		String[] errorMessage = new String[] { "" };
		if (!validateHeader(errorMessage)) {
			lastError = errorMessage[0];
			return false;
		}		
		// The tag table is read only after the header passes, so a rejected header leaves tagTable
		// unread.
		tagTable = IccTagTable.fromStream(stream);
		if (tagTable == null) {
			lastError = errorMessages[0];
			return false;			
		}
		return true;
	}
	
	private void reset() {		
		lastError = "";
		header = null;
	}

	private static boolean isAllowedDeviceClass(String deviceClass) {		
		for (String dc : allowedDeviceClasses) {
			if (deviceClass.equals(dc))
				return true;
		}
		return false;
	}

	private boolean validateHeader(String[] errorMessage) {		
		if (header == null) {			
			errorMessage[0] = errorMessages[6];
			return false;
		}

		// A device class outside the allowed list returns false without setting a message, so
		// lastError stays the empty string that reset assigned.
		if (!isAllowedDeviceClass(header.deviceClass))
			return false;

		if (!header.magic.equals(errorMessages[3])) {
			errorMessage[0] = errorMessages[4] + header.magic;
			return false;
		}

		// Only the low 16 bits are compared, so values 0 through 3 pass; for example, 0x00010002
		// masks to 2 and is accepted.
		if ((header.renderingIntent & 65535) > 3) {			
			errorMessage[0] = errorMessages[5] + header.renderingIntent;
			return false;
		}

		return true;
	}
	
	public final IccHeader getHeader() { return header; }
	public final IccTagTable getTagTable() { return tagTable; }
	public final String getLastError() { return lastError; }
	
	/**
	 * The most significant byte becomes the first character; for example, 0x41424344 yields
	 * "ABCD".
	 */
	public static String stringFromTag(int tagValue) {
		char[] txt = new char[4];
		
		txt[3] = (char)(tagValue & 255);
		txt[2] = (char)((tagValue >> 8) & 255);
		txt[1] = (char)((tagValue >> 16) & 255);
		txt[0] = (char)((tagValue >> 24) & 255);
		
		return new String(txt, 0, txt.length);
	}
	    
	/**
	 * The six slots are filled in order, one short per read; if a read fails, it returns false and
	 * any slots already filled keep their new values.
	 */
	public static boolean readDate(ImageInputStream stream, short[] date) throws IOException {
		if (date.length != 6)
			throw new IllegalArgumentException(errorMessages[2]);

		short[] tmp = new short[1];
		
		if (!IccStreamReader.read(stream, tmp)) {
			return false;
		}
		date[0] = (short)tmp[0];

		if (!IccStreamReader.read(stream, tmp)) {
			return false;
		}
		date[1] = (short)tmp[0];

		if (!IccStreamReader.read(stream, tmp)) {
			return false;
		}
		date[2] = (short)tmp[0];

		if (!IccStreamReader.read(stream, tmp)) {
			return false;
		}
		date[3] = (short)tmp[0];

		if (!IccStreamReader.read(stream, tmp)) {
			return false;
		}
		date[4] = (short)tmp[0];

		if (!IccStreamReader.read(stream, tmp)) {
			return false;
		}
		date[5] = (short)tmp[0];

		return true;
	}
	
	/** Error messages and the expected profile signature (index 3). */
	private static final String[] errorMessages;
	
	static {
		errorMessages = new String[] {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
		};
		allowedDeviceClasses = new String[] {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
		};
	}
	
	/** Unmasks a stored string by XOR-ing each character with a repeating five-value pattern. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 99;
				break;
			case 1:
				mask = 74;
				break;
			case 2:
				mask = 53;
				break;
			case 3:
				mask = 113;
				break;
			default:
				mask = 85;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
