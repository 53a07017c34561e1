/*
 * Writes a palette color space object into PDF output as a sequence of parts: a leading name, then
 * the base color space, then the highest palette index, then a byte string holding the color
 * table. When an ICC profile stream is set, it is written by reference as the base. Otherwise a
 * name is written. The profile's color space decides how many bytes each table entry takes: 1 for
 * gray, 3 for RGB or 4 for CMYK. With no profile, each entry is three RGB bytes. IOExceptions
 * raised while writing are rethrown as PdfException.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.CmykColor;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.colormanagement.support.ColorSpace;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.PdfBaseObject;
import com.ixleza.pdfdoc.midlevel.PdfByteString;
import com.ixleza.pdfdoc.midlevel.PdfOutputStream;
import com.ixleza.pdfdoc.midlevel.PdfIntegerFormat;
import com.ixleza.pdfdoc.midlevel.PdfWriteContext;

import java.io.IOException;

class PaletteColorSpace extends PdfBaseObject
{
	public PaletteColorSpace(ImageXObject context, Palette palette)
	{
		this.context = context;
		this.palette = palette;
			}

    final ImageXObject context;
	
	Palette palette;

	/**
	 * When this is set, the stream is written by reference as the base, and its color space
	 * decides the width of each table entry.
	 */
	IccProfileStream iccProfile;
	public final IccProfileStream getIccProfile()
	{
		return this.iccProfile;
	}
	public final void setIccProfile(IccProfileStream value)
	{
		this.iccProfile = value;
	}

	@Override
	public void toStream(PdfOutputStream stream, PdfWriteContext writer)
	{
		try
		{
			// Reference definition markers are written only when the writer holds a reference for
			// this object; the matching check at the end pairs the begin marker with its end.
			if (writer.hasReference(this))
			{
				writeReferenceDefinitionBegin(this, stream, writer);
			}
			writer.getWriter().println("");
			writer.getWriter().indent();
			writeName(strings[2], stream, writer);
			writer.getWriter().println();
			if(this.iccProfile != null)
			{
				writeReferencedObject(this.iccProfile, stream, writer);
			}
			else
			{
				String colorSpaceName;
				if(this.iccProfile != null && this.iccProfile.getColorProfile() != null)
				{
					ColorSpace cs = this.iccProfile.getColorProfile().getProfileInfo().getColorSpace();
					switch(cs)
					{
						case Gray:
							colorSpaceName = strings[3];
							break;
						case Rgb:
							colorSpaceName = strings[6];
							break;
						case Cmyk:
							colorSpaceName = strings[5];
							break;
						default:
							throw new IllegalArgumentException(strings[1] + cs.toColorSpaceString());
					}
				}
				else
				{
					colorSpaceName = strings[4];
				}


				writeName(colorSpaceName, stream, writer);
			}
			writer.getWriter().println();
			// This is the highest valid index, the color count minus one; a 256-entry palette
			// writes 255.
			intWriter(this.palette.getColors() - 1, stream, writer, new PdfIntegerFormat());
			writer.getWriter().println();
			writeColorData(stream, writer);
			writer.getWriter().printlnExdent("");
			if (writer.hasReference(this))
			{
				writeReferenceDefinitionEnd(this, stream, writer);
			}
		}
		catch(IOException ex)
		{
			throw new PdfException(strings[0] + ex.getMessage());
        }
    }
	
	private void writeColorData(PdfOutputStream stream, PdfWriteContext writer) 
	{
		byte[] data = buildColorTable();
		PdfByteString colorDataStream = new PdfByteString();
		colorDataStream.setData(data);
		colorDataStream.toStream(stream, writer);
	}

	private byte[] buildColorTable() 
	{		
		ColorProfile cp = iccProfile != null ? iccProfile.getColorProfile() : null;
		int componentCount = componentCount(cp);
		// The table size is the entry count times the component count; 16 colors with an RGB
		// profile give 48 bytes.
		byte[] colorData = new byte[palette.getColors() * componentCount];
		
		// These scratch arrays are reused for every entry; each is fully overwritten before it is
		// copied into the table.
		byte[] GRAY = new byte[1];
		byte[] RGB = new byte[3];
		byte[] CMYK = new byte[4];
		Color c;
		for(int i = 0; i < palette.getColors();i++)
		{
			c = palette.getEntry(i);
			byte[] data = null;
			if(componentCount == 1)
			{
				// The gray byte is the index of the closest entry in a grayscale palette, and that
				// palette is built anew for each color.
				GRAY[0] = (byte)new Palette(PaletteType.GRAYSCALE).getClosestPaletteIndex(c);
				data = GRAY;
			}
			else if(componentCount == 3)
			{
				// Casting to byte keeps the low 8 bits, so 200 becomes a negative byte that still
				// carries the same bits.
				RGB[0] = (byte)c.getR(); 
				RGB[1] = (byte)c.getG(); 
				RGB[2] = (byte)c.getB();
				data = RGB;
			}
			else if(componentCount == 4)
			{
				CmykColor cmyk = new CmykColor(c);
				CMYK[0] = (byte)cmyk.getC();
				CMYK[1] = (byte)cmyk.getM();
				CMYK[2] = (byte)cmyk.getY();
				CMYK[3] = (byte)cmyk.getK();
				data = CMYK;
			}
			else
			{
				throw new IllegalArgumentException(strings[7]);			
			}

			// Entry i goes at offset i times the component count; in CMYK, entry 2 fills bytes 8
			// to 11.
			System.arraycopy(data, 0, colorData, i * componentCount, data.length);
		}
		
		return colorData;
	}

	private int componentCount(ColorProfile cp) 
	{
		int componentCount;

		if(cp == null)
		{
			// With no profile, three components are used, matching the RGB layout of the table.
			componentCount = 3;
		}
		else
		{
			ColorSpace space  = cp.getProfileInfo().getColorSpace();
			
			switch(space)
			{
				case Gray:
					componentCount = 1;
					break;
				case Rgb:
					componentCount = 3;
					break;
				case Cmyk:
					componentCount = 4;
					break;
				default:
					// Any color space other than gray, RGB or CMYK is rejected here.
					throw new IllegalArgumentException(strings[8] + cp.getProfileInfo().getColorSpace().toColorSpaceString());			
			}
		}
		
		return componentCount;
	}

	// Decodes an obfuscated string literal.
	private static String unscramble(String text)
	{
		// Each character is XORed with one of five keys, picked by its index modulo 5, and the
		// result is interned.
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 112;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 47;
					break;
				default:
					key = 7;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * The names and messages this class uses are all built once, when the class is loaded.
	 */
	private final static String[] strings = { unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble("") };
}
