/*
 * Provides static factory methods that build RgbColor, CmykColor and GrayColor values, with or
 * without a color-space resource name. fromColor converts a java.awt.Color by dividing each 0 to
 * 255 channel by 255.0. copyOf makes a copy of the same kind through the copy constructors and
 * throws PdfException for any other PdfColor.
 */
package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.PdfException;

import java.awt.Color;

public class PdfColorFactory {
	public static PdfRgbColor fromRgb(double r, double g, double b) {
		return new RgbColor(r , g, b);
	}
	public static PdfRgbColor fromRgb(double r, double g, double b, String colorSpaceResourceName) {
		return new RgbColor( r , g , b , colorSpaceResourceName);
	}
	public static PdfRgbColor fromColor(Color c) {
		// The cast to String makes the call resolve to the two-argument fromColor overload.
		return PdfColorFactory.fromColor(c,(String)null);
	}
	public static PdfRgbColor fromColor(Color c, String colorSpaceResourceName) {
		// The divisions map 0 to 255 onto 0.0 to 1.0. For example, a red of 255 becomes 1.0 and a
		// red of 51 becomes 0.2. The alpha channel is not used.
		return PdfColorFactory.fromRgb((double)c.getRed() / 255.0  , (double)c.getGreen() / 255.0 , (double)c.getBlue() / 255.0 , colorSpaceResourceName);
	}
	public static PdfCmykColor fromCmyk(double c, double m, double y, double k) {
		return new CmykColor(c,m,y,k);
	}
	public static PdfCmykColor fromCmyk(double c, double m, double y, double k, String colorSpaceResourceName) {
		return new CmykColor(c,m,y,k, colorSpaceResourceName);
	}
	public static PdfGrayColor fromGray(double g) {
		return new GrayColor(g);
	}
	public static PdfGrayColor fromGray(double g, String colorSpaceResourceName) {
		return new GrayColor(g,colorSpaceResourceName);
	}
	/**
	 * A null input returns null. Otherwise the first matching interface wins, in the order gray,
	 * RGB, CMYK, so an object that implements more than one is copied as the earliest one.
	 */
	public static PdfColor copyOf(PdfColor c) {
		if (c==null)
			return null;
		else if (c instanceof PdfGrayColor)
			return new GrayColor((PdfGrayColor)c);
		else if (c instanceof PdfRgbColor)
			return new RgbColor((PdfRgbColor)c);
		else if (c instanceof PdfCmykColor)
			return new CmykColor((PdfCmykColor)c);
		// The message is copyErrorPrefix followed by the runtime class name of the color that did
		// not match.
		throw new PdfException(copyErrorPrefix + c.getClass().getName());
	}
	/**
	 * Declared after copyOf, but the static initializer below sets it during class initialization,
	 * so it is set before any static method can run.
	 */
	private static final String copyErrorPrefix;

	// Decodes the obfuscated message text at class initialization.
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int limit = length;
		char[] buffer = chars;
		int state;
		if (length <= 1) {
			state = 0;
		} else {
			state = 1;
		}
		while (true) {
			if (state == 0) {
				char[] target = buffer;
				int position = index;
				while (true) {
					char current = target[position];
					int key;
					switch (index % 5) {
						case 0:
							key = 49;
							break;
						case 1:
							key = 78;
							break;
						case 2:
							key = 123;
							break;
						case 3:
							key = 56;
							break;
						default:
							key = 37;
							break;
					}
					target[position] = (char) (current ^ key);
					index++;
					if (limit != 0) {
						break;
					}
					target = buffer;
					position = limit;
				}
				state = 1;
				continue;
			}
			if (limit <= index) {
				String decoded = new String(buffer).intern();
				copyErrorPrefix = decoded;
				break;
			}
			state = 0;
		}
	}
}
