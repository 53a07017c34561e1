/*
 * Writes an indexed (palette) color space for a PDF image. toStream writes a name, then either a
 * reference to the attached ICC-based color space or a device color space name, then the highest
 * palette index, then the packed palette bytes built by buildPaletteBytes. The byte layout follows
 * the ICC profile's color space: one byte per entry for gray, three for RGB, four for CMYK, and
 * three when no profile is attached. setIccProfile must be called before toStream for the profile
 * to affect either the base color space or the byte layout.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.CmykColor;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.colormanagement.support.ColorSpace;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.DestinationBytes;
import com.ixleza.pdfdoc.midlevel.DictCodec;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfObjectWriter;
import com.ixleza.pdfdoc.midlevel.PropertyInfo;
import com.ixleza.pdfdoc.midlevel.XrefEntry;

import java.io.IOException;

/**
 * iccProfile starts null and is set only through setIccProfile.
 */
class PdfIndexedColorSpace extends DictCodec {
	final PdfImage owner;
	Palette palette;
	PdfIccBasedColorSpace iccProfile;
	private static final String[] STRINGS;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			STRINGS[i] = decode(encoded[i]);
		}
	}

	// Restores a string stored with a repeating five-value XOR key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 38;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 88;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public PdfIndexedColorSpace(final PdfImage owner, final Palette palette) {
		this.owner = owner;
		this.palette = palette;
	}

	public void toStream(XrefEntry entry, PdfDocumentWriter context) {
		PdfObjectWriter stream = context.getWriter();
		try {
			// The same check guards the end marker below, keeping begin and end markers paired
			// around the indented body.
			if (context.hasReference(this)) {
				writeReferenceDefinitionBegin(this, stream, context);
			}

			context.getWriter().println("");
			context.getWriter().indent();

			writeName(STRINGS[5], stream, context);
			context.getWriter().println();

			// An attached ICC color space is written as a referenced object and serves as the base
			// color space of the index.
			if (iccProfile != null) {
				writeReferencedObject(iccProfile, stream, context);
			} else {
				String colorSpaceName = STRINGS[7];
				if (iccProfile != null && iccProfile.getColorProfile() != null) {
					ColorSpace colorSpace = iccProfile.getColorProfile().getProfileInfo().getColorSpace();

					switch (colorSpace) {
						case RGB:
							colorSpaceName = STRINGS[3];
							break;
						case CMYK:
							colorSpaceName = STRINGS[8];
							break;
						case GRAY:
							colorSpaceName = STRINGS[6];
							break;
						default:
							throw new IllegalArgumentException(STRINGS[4] + colorSpace.toColorSpaceString());
					}
				}

				writeName(colorSpaceName, stream, context);
			}

			context.getWriter().println();
			// PDF indexed color spaces store the highest valid index rather than the entry count,
			// so a 256-entry palette writes 255.
			DictCodec.intWriter(palette.getColors() - 1, stream, context, new PropertyInfo());
			context.getWriter().println();
			writePaletteData(entry, context);
			context.getWriter().printlnExdent("");

			if (context.hasReference(this)) {
				writeReferenceDefinitionEnd(this, stream, context);
			}
		}
		catch (IOException ex) {
			throw new PdfException(STRINGS[2] + ex.getMessage());
		}
	}

	private void writePaletteData(XrefEntry entry, PdfDocumentWriter context) {
		// The packed bytes are written directly after the high index, as the last element before
		// the closing line.
		byte[] data = buildPaletteBytes();
		DestinationBytes pdfData = new DestinationBytes();
		pdfData.setData(data);
		pdfData.toStream(entry, context);
	}

	/*
	 * Creates byte array with palette data.
	 */
	private byte[] buildPaletteBytes() {
		ColorProfile colorProfile = iccProfile != null ? iccProfile.getColorProfile() : null;
		int componentCount = this.getComponentCount(colorProfile);

		// Entry i starts at offset i * componentCount; for example, 16 entries with a CMYK profile
		// give 16 * 4 = 64 bytes, the sixth entry starting at 5 * 4 = 20.
		final byte[] data = new byte[palette.getColors() * componentCount];

		// One scratch array per width is reused for every entry, which works because its contents
		// are copied into data at the end of each iteration.
		final byte[] grayColorItem = new byte[1];
		final byte[] rgbColorItem = new byte[3];
		final byte[] cmykColorItem = new byte[4];

		// for each palette entry
		for (int i = 0; i < palette.getColors(); i++) {
			// get entry from indexed palette and transform to current color space
			Color entry = palette.getEntry(i);
			byte[] colorItem = null;

			if (componentCount == 1) {
				// gray: index of the closest entry in a grayscale palette
				colorItem = grayColorItem;
				// The stored byte is the index of the nearest color in a newly built grayscale
				// palette, not a computed luminance; a new Palette is created for every entry.
				colorItem[0] = (byte) new Palette(PaletteType.GRAYSCALE).getClosestPaletteIndex(entry);
			}
			else if (componentCount == 3) {
				// RGB
				colorItem = rgbColorItem;
				// The byte cast keeps the low eight bits of each component.
				colorItem[0] = (byte) entry.getR();
				colorItem[1] = (byte) entry.getG();
				colorItem[2] = (byte) entry.getB();
			}
			else if (componentCount == 4) {
				// CMYK
				colorItem = cmykColorItem;

				// CMYK components come from CmykColor's conversion of the palette entry and are
				// cast to bytes the same way.
				CmykColor cmykColor = new CmykColor(entry);

				colorItem[0] = (byte) cmykColor.getC();
				colorItem[1] = (byte) cmykColor.getM();
				colorItem[2] = (byte) cmykColor.getY();
				colorItem[3] = (byte) cmykColor.getK();
			}
			else {
				// getComponentCount returns only 1, 3 or 4 or throws, so this branch is not
				// reached with counts from it.
				throw new IllegalArgumentException(STRINGS[0]);
			}

			// store transformed color in data
			System.arraycopy(colorItem, 0, data, i * componentCount, colorItem.length);
		}

		return data;
	}

	private int getComponentCount(ColorProfile colorProfile) {

		// Without a profile the palette is written as RGB, three bytes per entry.
		if (colorProfile == null) {
			// default value - return 3
			return 3;
		}

		ColorSpace sourceColorSpace = colorProfile.getProfileInfo().getColorSpace();
		switch (sourceColorSpace) {
			case RGB:
				return 3;

			case GRAY:
				return 1;

			case CMYK:
				return 4;

			// Color spaces other than RGB, gray and CMYK are rejected, with the space's name
			// appended to the message.
			default:
				throw new IllegalArgumentException(STRINGS[1] + colorProfile.getProfileInfo().getColorSpace().toColorSpaceString());
		}
	}

	public final PdfIccBasedColorSpace getIccProfile() {
		return iccProfile;
	}

	public final void setIccProfile(PdfIccBasedColorSpace value) {
		iccProfile = value;
	}
}
