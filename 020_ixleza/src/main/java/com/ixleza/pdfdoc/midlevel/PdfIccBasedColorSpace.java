/*
 * Writes an ICC-based color space into PDF output. The profile bytes go into a new PdfStream that
 * also carries the component count and the alternate color space as extra entries. toStream writes
 * a name followed by that stream as a referenced object, inside an indented block. When the
 * context holds a reference to this object, the block is wrapped in reference-definition markers.
 * PdfIndexedColorSpace reads getColorProfile to decide how many bytes each palette entry takes.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

class PdfIccBasedColorSpace extends PdfStream
{
	final PdfImage bitmap;
	ColorProfile colorProfile;
	/**
	 * Written into the stream entries exactly as given; it is not compared with the profile's own
	 * color space.
	 */
	int componentCount;
	ColorSpaceType alternate;

	private static final String[] STRINGS;

	static {
		// encoded texts, decoded once when the class is loaded
		String[] encoded = { "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
			STRINGS[index] = decode(encoded[index]);
	}

	/**
	 * Same position-modulo-5 XOR scheme as in the other classes, with its own five keys, and the
	 * result is interned.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 62;
				break;
			case 1:
				key = 105;
				break;
			case 2:
				key = 65;
				break;
			case 3:
				key = 46;
				break;
			default:
				key = 69;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}
	
	public PdfIccBasedColorSpace(PdfImage bitmap, ColorProfile colorProfile,
			ColorSpaceType alternate, int componentCount) {
		super();
		this.bitmap = bitmap;
		this.colorProfile = colorProfile;
		this.alternate = alternate;
		this.componentCount = componentCount;
	}

	/**
	 * The profile stream is built before anything is printed, so a failure reading the profile
	 * bytes stops the write before any output is produced.
	 */
	public void toStream(PdfObjectWriter ser, PdfDocumentWriter context) {
		try {
			ByteArrayImageInputStream bais = new ByteArrayImageInputStream(colorProfile.getProfileBytes());
			PdfStream stm = new PdfStream(bais);
			stm.getExtraEntries().put("", new PdfNumber(componentCount));
			stm.getExtraEntries().put(STRINGS[0], alternate);
			
			// The begin and end markers are both guarded by the same hasReference test, which
			// keeps them paired.
			if (context.hasReference(this))
				writeReferenceDefinitionBegin(this, ser, context);
			context.getWriter().println("");
			context.getWriter().indent();
			
			// write the type of stream
			writeName(STRINGS[2], ser, context);
			writeReferencedObject(stm, ser, context);
			context.getWriter().printlnExdent("");
			if (context.hasReference(this))
				writeReferenceDefinitionEnd(this, ser, context);
		} catch (IOException e) {
			// Wraps the IOException in the unchecked PdfException and keeps its message.
			throw new PdfException(STRINGS[1] + e.getMessage());
		}
	}

	public final ColorSpaceType getAlternate() {
		return alternate;
	}

	public final ColorProfile getColorProfile() {
		return colorProfile;
	}
}
