/*
 * Writes an ICC-based color space for a PDF image. toStream wraps the profile's bytes in a PDF
 * stream, adds the component count and the alternate color space as extra entries on that stream,
 * then writes a name followed by the stream as a referenced object. When the writer context holds
 * a reference to this object, the output is bracketed by reference definition begin and end
 * markers. An IOException during writing is rethrown as a PdfException with the cause's message
 * appended.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.DictCodec;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfObjectWriter;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.XrefEntry;

import java.io.IOException;

/**
 * The indexed color space in this package reads the profile through getColorProfile to decide how
 * many bytes each of its palette entries takes.
 */
class PdfIccBasedColorSpace extends DictCodec {
	final PdfImage owner;
	ColorProfile colorProfile;
	int componentCount;
	ColorSpaceType alternate;
	private static final String[] STRINGS;

	static {
		String[] encoded = { "", "", "" };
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
					key = 36;
					break;
				case 1:
					key = 19;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 65;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public PdfIccBasedColorSpace(PdfImage owner, ColorProfile colorProfile, ColorSpaceType alternate, int componentCount) {
		this.owner = owner;
		this.colorProfile = colorProfile;
		this.alternate = alternate;
		this.componentCount = componentCount;
	}

	@Override
	public void toStream(XrefEntry entry, PdfDocumentWriter context) {
		PdfObjectWriter stream = context.getWriter();
		try {
			// The stream's content is the complete byte array returned by getProfileBytes, read
			// into memory.
			ByteArrayImageInputStream ms = new ByteArrayImageInputStream(colorProfile.getProfileBytes());
			PdfStream colorProfileStream = new PdfStream(ms);

			colorProfileStream.getExtraEntries().put("", new PdfNumber(this.componentCount));
			colorProfileStream.getExtraEntries().put(STRINGS[0], alternate);

			// The same check guards the end marker below, so begin and end markers are written as
			// a pair around the indented body.
			if (context.hasReference(this)) {
				writeReferenceDefinitionBegin(this, stream, context);
			}

			context.getWriter().println("");
			context.getWriter().indent();

			writeName(STRINGS[1], stream, context);
			writeReferencedObject(colorProfileStream, stream, context);

			context.getWriter().printlnExdent("");

			if (context.hasReference(this)) {
				writeReferenceDefinitionEnd(this, stream, context);
			}
		}
		catch (IOException ex) {
			throw new PdfException(STRINGS[2] + ex.getMessage());
		}
	}

	public final ColorSpaceType getAlternate() {
		return alternate;
	}

	public final ColorProfile getColorProfile() {
		return colorProfile;
	}
}
