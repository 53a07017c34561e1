/*
 * Reads an ICC profile header from an image stream and validates it. The parsed header and the
 * last error message are kept as instance state that getHeader and getLastError expose. Each parse
 * call resets both fields first. Validation checks the device class against a fixed list, then the
 * magic field, then the rendering intent. Two static helpers are independent of that state: one
 * turns a 32-bit tag into four characters, the other reads a six-field date.
 */
package com.ixleza.pdfdoc.midlevel.iccparser;

import com.ixleza.pdfdoc.midlevel.truetypeparser.BinaryReader;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

import org.joda.time.DateTime;

/**
 * DO NOT USE: This is for internal use only.
 */
@AtalaInternal
public class IccProfileParser {

	private IccProfileHeader header;
	private String lastError;

	/**
	 * validateHeader accepts a device class only if it exactly equals one of these entries
	 * (String.equals).
	 */
	private static final String supportedDeviceClasses[] = {
	    "",
	    "",
	    "",
	    "",
	    "",
	    "",
	    ""
	};
	
	public boolean parse(ImageInputStream stream) throws IOException {
        reset();
        // parse the header
        header = IccProfileHeader.fromStream(stream);
        // A null header means the header could not be read, so no validation is attempted.
        if (header == null) {
            lastError = "";
            return false;
        }
        // validate it
        String[] errString = new String[1];
        errString[0] = "";
        // If validation fails, the header field stays set, so getHeader still returns it alongside
        // the error.
        if (!validateHeader(errString)) {
            lastError = errString[0];
            return false;
        }
        return true;
    }
	
	private void reset() {
		lastError = "";
		header = null;
	}
	
	private static boolean isSupportedDeviceClass(String deviceClass) {
		for (String supportedDevice : supportedDeviceClasses) {
			if (deviceClass.equals(supportedDevice)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks run in order and the first failure returns false. A message is written only for the
	 * null, magic and rendering-intent failures.
	 */
	private boolean validateHeader(String[] errString) {
		if (header == null) {
			errString[0] = "";
			return false;
		}

	    if (!isSupportedDeviceClass(header.deviceClass)) {
			return false;
		}
		
		if (!header.magic.equals("")) {
			errString[0] = "" + header.magic;
			return false;
		}
		
		// Only the low 16 bits are compared. For example, 0x00010002 masks to 2 and passes, while
		// 4 fails.
		if ((header.renderingIntent & 0xFFFF) > 3) {
			errString[0] = "" + header.renderingIntent;
			return false;
		}
		return true;
	}

	public final IccProfileHeader getHeader() {
		return header;
	}
	
	public final String getLastError() {
		return lastError;
	}
	
	/**
	 * Unpacks the tag big-endian, with the highest byte as the first char. For example, 0x41424344
	 * gives "ABCD". Masking with 0xFF keeps each char in the range 0 to 255, even for negative
	 * tags.
	 */
	public static String stringFromTag(int tag) {
		char[] chars = new char[4];
		chars[3] = (char) (tag & 0xFF);
		tag >>= 8;
		chars[2] = (char) (tag & 0xFF);
		tag >>= 8;
		chars[1] = (char) (tag & 0xFF);
		tag >>= 8;
		chars[0] = (char) (tag & 0xFF);
		return new String(chars, 0, chars.length);
	}
	
	/**
	 * Reads six consecutive shorts in the order year, month, day, hour, minute, second. value[0]
	 * is set to the epoch first, so it holds the epoch whenever a read returns false.
	 */
	public static boolean readDate(ImageInputStream stream, DateTime[] value) throws IOException {
	    value[0] = new DateTime(0);
	    // read in the date structure
	    short[] buffer = new short[1];
        try {
          if (!BinaryReader.read(stream, buffer)) {
            return false;
          }
        }
        catch (IOException ex) {
          throw ex;
        }
	    short year = buffer[0];
        try {
          if (!BinaryReader.read(stream, buffer)) {
            return false;
          }
        }
        catch (IOException ex) {
          throw ex;
        }
	    short month = buffer[0];
        try {
          if (!BinaryReader.read(stream, buffer)) {
            return false;
          }
        }
        catch (IOException ex) {
          throw ex;
        }
	    short day = buffer[0];
        try {
          if (!BinaryReader.read(stream, buffer)) {
            return false;
          }
        }
        catch (IOException ex) {
          throw ex;
        }
	    short hour = buffer[0];
        try {
          if (!BinaryReader.read(stream, buffer)) {
            return false;
          }
        }
        catch (IOException ex) {
          throw ex;
        }
	    short minute = buffer[0];
        try {
          if (!BinaryReader.read(stream, buffer)) {
            return false;
          }
        }
        catch (IOException ex) {
          throw ex;
        }
	    short second = buffer[0];
	    // Joda's constructor throws on out-of-range fields, such as month 0, instead of returning
	    // false.
	    value[0] = new DateTime(year, month, day, hour, minute, second);
	    return true;
	}
	
}
