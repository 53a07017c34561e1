/*
 * Writes a PDF indexed color space. The output is an array holding a name, a base color space, the
 * highest palette index, and a lookup table stream. The table has one entry per palette color,
 * with 1, 3 or 4 bytes per entry. The byte count is picked from the color space of the attached
 * ICC profile, or 3 (RGB) when no profile is attached. setIccProfile must be called before
 * toStream for the profile to affect both the base and the table layout.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.CmykColor;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;

class PdfIndexedColorSpace extends PdfStream
{
	final PdfImage bitmap;
	Palette palette;
	/**
	 * When set, this decides both the base written by toStream and the bytes per entry in the
	 * lookup table.
	 */
	PdfIccBasedColorSpace iccProfile;

	private static final String[] STRINGS;

	static {
		// encoded texts, decoded once when the class is loaded
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
			STRINGS[index] = decode(encoded[index]);
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 55;
				break;
			case 1:
				key = 127;
				break;
			case 2:
				key = 53;
				break;
			case 3:
				key = 36;
				break;
			default:
				key = 50;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}
	
	public PdfIndexedColorSpace(PdfImage bitmap, Palette palette) {
		super();
		this.bitmap = bitmap;
		this.palette = palette;
	}

	@Override
	public void toStream(PdfObjectWriter ser, PdfDocumentWriter context) {
		try {
			if (context.hasReference(this))
				writeReferenceDefinitionBegin(this, ser, context);
			
			// push out array header
			context.getWriter().println("");
			context.getWriter().indent();

			// push out colorspace
			writeName(STRINGS[7], ser, context);
			context.getWriter().println();
			
			// push out colorspace base.  note that this must be a name
			if (iccProfile != null)
				writeReferencedObject(iccProfile, ser, context);
			else if (iccProfile != null && iccProfile.getColorProfile() != null) {
				String name = "";
				switch(iccProfile.getColorProfile().getProfileInfo().getColorSpace()) {
				case GRAY:
					name = STRINGS[2];
					break;
				case RGB:
					name = STRINGS[5];
					break;
				case CMYK:
					name = STRINGS[4];
					break;
				default:
					throw new IllegalArgumentException(STRINGS[8] + iccProfile.getColorProfile().getProfileInfo().getColorSpace().toColorSpaceString());
				}
				writeName(name, ser, context);
			} else {
				writeName(STRINGS[3], ser, context);
			}
			context.getWriter().println();
			
			// output hival
			intWriter(palette.getColors() - 1, ser, context, new PropertyInfo());
			context.getWriter().println();
			
			// now push out the lookup table
			this.writeColorTableStream(ser, context);
			
			// tie off the array output.
			context.getWriter().printlnExdent("");
			
			if (context.hasReference(this))
				writeReferenceDefinitionEnd(this, ser, context);
		} catch (IOException e) {
			throw new PdfException(STRINGS[6] + e.getMessage());
		}
	}

	private void writeColorTableStream(PdfObjectWriter ser,
			PdfDocumentWriter context) {
		byte[] bytes = buildColorTable();
		PdfStream stream = new PdfStream();
		stream.setData(bytes);
		stream.toStream(ser, context);
	}

	/**
	 * Lays entries out back to back, compCount bytes each. For example, a 16-color palette with a
	 * CMYK profile gives 64 bytes, and entry 5 starts at byte 20.
	 */
	private byte[] buildColorTable() {
		ColorProfile cp = iccProfile != null ? iccProfile.getColorProfile() : null; 
		int compCount = getComponentCount(cp);
		byte[] bytes = new byte[palette.getColors() * compCount];
		byte[] tmp1 = new byte[1];
		byte[] tmp3 = new byte[3];
		byte[] tmp4 = new byte[4];
		for (int color = 0; color < palette.getColors(); color++) {
			Color c = palette.getEntry(color);
			byte[] tmp = null;
			// The gray byte is the index of the closest color in a new GRAYSCALE palette. That
			// palette is rebuilt for every entry.
			if (compCount == 1) {
				tmp = tmp1;
				tmp[0] = (byte)new Palette(PaletteType.GRAYSCALE).getClosestPaletteIndex(c);
			} else if (compCount == 3) {
				tmp = tmp3;
				// Each cast to byte keeps the low 8 bits of the component.
				tmp[0] = (byte)c.getR();
				tmp[1] = (byte)c.getG();
				tmp[2] = (byte)c.getB();
			} else if (compCount == 4) {
				tmp = tmp4;
				CmykColor cmyk = new CmykColor(c);
				tmp[0] = (byte)cmyk.getC();
				tmp[1] = (byte)cmyk.getM();
				tmp[2] = (byte)cmyk.getY();
				tmp[3] = (byte)cmyk.getK();
			} else {
				throw new IllegalArgumentException(STRINGS[0]);
			}
			
			// Places this entry at offset color * compCount. The tmp buffers are reused because
			// each one is fully overwritten for every entry.
			System.arraycopy(tmp, 0, bytes, color * compCount, tmp.length);
		}
		return bytes;
	}
	
	/**
	 * Returns 3 when there is no profile, and 1, 3 or 4 for a GRAY, RGB or CMYK profile. Any other
	 * profile color space throws.
	 */
	private int getComponentCount(ColorProfile cp)
	{
		int compCount = 3;
		if (cp != null) { 
			switch (cp.getProfileInfo().getColorSpace()) {
			case GRAY:
				compCount = 1;
				break;
			case RGB:
				compCount = 3;
				break;
			case CMYK:
				compCount = 4;
				break;
			default:
				throw new IllegalArgumentException(STRINGS[1] + cp.getProfileInfo().getColorSpace().toColorSpaceString());
			}
		}
		return compCount;
	}

	public final PdfIccBasedColorSpace getIccProfile() {
		return iccProfile;
	}

	/**
	 * Associate an ICC based color space with this indexed color space.  If set to null then
	 * RGB components are written for the palette.
	 * @param profile
	 */
	public final void setIccProfile(PdfIccBasedColorSpace profile) {
		this.iccProfile = profile;
	}
}
