/*
 * Writes a palette as a PDF indexed color space: a base color space, the highest palette index and
 * a byte lookup table of every palette entry. The base and the table's bytes per entry both depend
 * on the optional ICC profile. Without a profile the table holds three RGB bytes per entry; with a
 * gray, RGB or CMYK profile it holds one, three or four bytes, and the profile stream is written
 * as a reference. setIccProfile must therefore be called before toStream for the profile to affect
 * the output, and any other profile color space is rejected with IllegalArgumentException.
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
import com.ixleza.pdfdoc.midlevel.PdfDataObject;
import com.ixleza.pdfdoc.midlevel.PdfNumberFormat;
import com.ixleza.pdfdoc.midlevel.PdfOutputStream;
import com.ixleza.pdfdoc.midlevel.PdfWriteContext;

import java.io.IOException;

/**
 * Represents the indexed color space object that is used to describe images that
 * use a palette.
 */
class IndexedColorSpace
extends PdfBaseObject
{
    /**
     * Entries are read by index 0 to getColors() - 1; the entry count sets both the highest index
     * written and the lookup table length.
     */
    Palette palette;
    /**
     * Null unless setIccProfile is called; it decides both the base color space written and the
     * number of bytes per table entry.
     */
    IccProfileStream iccProfile;
	final PdfImageObject owner;
    private static final String[] STRINGS = new String[] {
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString("")
    };
    
    /**
     * Constructs an {@link IndexedColorSpace} to describe a given palette.
     * @param owner The owner of the indexed color space.
     * @param palette The palette to describe.
     */
    public IndexedColorSpace(PdfImageObject owner, Palette palette)
    {
        super();
        
        this.owner = owner;
        this.palette = palette;
    }

    /**
     * Decodes an obfuscated string by XOR-ing each character with a repeating five-value key.
     */
    private static String decodeString(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Writes an indexed colorspace to the open PDF file.
     */
    @Override
    public void toStream(PdfOutputStream stream, PdfWriteContext context)
    {
        try
        {
            // The begin and end markers are written only when the context holds a reference to
            // this object, and the two checks must stay paired.
            if (context.hasReference(this))
                writeReferenceDefinitionBegin(this, stream, context);

            context.getWriter().println("");
            // Must be balanced by the printlnExdent call below, or later output in the stream
            // stays indented.
            context.getWriter().indent();
            
            writeName(STRINGS[2], stream, context);
            context.getWriter().println();
            // With a profile, the base is a reference to the profile stream, which carries its own
            // color space.
            if (iccProfile != null)
            {
                writeReferencedObject(iccProfile, stream, context);
            }
            else
            {
                // Without a profile, the base color space is written as a name instead.
                String colorSpace = "";
                if (iccProfile != null && iccProfile.getColorProfile() != null)
                {
                    ColorSpace autoColorSpace = iccProfile.getColorProfile().getProfileInfo().getColorSpace();
                    switch (autoColorSpace)
                    {
                        case RGB:
                            colorSpace = STRINGS[5];
                            break;
                        case GRAY:
                            colorSpace = STRINGS[3];
                            break;
                        case CMYK:
                            colorSpace = STRINGS[6];
                            break;
                        default:
                            throw new IllegalArgumentException(STRINGS[1] + autoColorSpace.toColorSpaceString());
                    }
                }
                else
                {
                    colorSpace = STRINGS[4];                        
                }
                
                writeName(colorSpace, stream, context);
            }
            context.getWriter().println();
            // The highest valid index, not the count: a 256-color palette writes 255 and a 2-color
            // palette writes 1.
            intWriter(palette.getColors() - 1, stream, context, new PdfNumberFormat());
            context.getWriter().println();

            writeColorTable(stream, context);

            context.getWriter().printlnExdent("");
            
            if (context.hasReference(this))
                writeReferenceDefinitionEnd(this, stream, context);
        }
        catch (IOException ex)
        {
            // Wraps the checked IOException in an unchecked PdfException, keeping its message.
            throw new PdfException(STRINGS[0] + ex.getMessage());
        }
    }
    
    private void writeColorTable(PdfOutputStream stream, PdfWriteContext context)
    {
        byte[] utilBytes = buildColorTableBytes();
        
        PdfDataObject pdfDataStream = new PdfDataObject();
        pdfDataStream.setData(utilBytes);
        pdfDataStream.toStream(stream, context);
    }
    
    /**
     * Produces getColors() times componentCount bytes with entries laid out back to back in
     * palette order, e.g. 256 entries with no profile give 768 bytes.
     */
    private byte[] buildColorTableBytes()
    {
        ColorProfile colorProfile = ((iccProfile != null) ? iccProfile.getColorProfile() : null);
        int componentCount = getComponentCount(colorProfile);
        byte[] colorTable = new byte[palette.getColors() * componentCount];
        byte[] target = null;
        // Scratch buffers are reused for every entry because each is fully overwritten before it
        // is copied out.
        byte[] grayBytes = new byte[1];
        byte[] rgbBytes = new byte[3];
        byte[] cmykBytes = new byte[4];

        for (int i = 0; i < palette.getColors(); i++)
        {
            Color color = palette.getEntry(i);

            if (componentCount == 1) // gray
            {
                target = grayBytes;
                Palette grayPalette = new Palette(PaletteType.GRAYSCALE);
                // The gray value is the index of the nearest color in a standard grayscale
                // palette, not a luminance computed here.
                target[0] = (byte)grayPalette.getClosestPaletteIndex(color);
            }
            else if (componentCount == 3) // RGB
            {
                target = rgbBytes;
                // Casting to byte keeps the low 8 bits, so 0 to 255 component values keep their
                // bit patterns even though values above 127 read as negative in Java.
                target[0] = (byte)color.getR();
                target[1] = (byte)color.getG();
                target[2] = (byte)color.getB();
            }
            else if (componentCount == 4) // CMYK
            {
                target = cmykBytes;
                // Converts the palette color to CMYK for the four component bytes.
                CmykColor cmyk = new CmykColor(color);
                target[0] = (byte)cmyk.getC();
                target[1] = (byte)cmyk.getM();
                target[2] = (byte)cmyk.getY();
                target[3] = (byte)cmyk.getK();
            }
            else 
            {
                throw new IllegalArgumentException(STRINGS[7]);	
            }

            // Places entry i at offset i times componentCount, e.g. entry 2 in an RGB table fills
            // bytes 6 to 8.
            System. arraycopy(target, 0, colorTable, (i * componentCount), target.length);
        }
        
        return colorTable;        
    }
    
    private int getComponentCount(ColorProfile colorProfile)
    {
        // No profile means RGB, matching the base color space that toStream writes in that case.
        if (colorProfile == null)
            return 3;
        
        switch (colorProfile.getProfileInfo().getColorSpace())
        {
            case GRAY:
                return 1;
            case RGB:
                return 3;
            case CMYK:
                return 4;
            default:
                // Any profile color space other than gray, RGB or CMYK cannot be turned into a
                // lookup table and is rejected.
                throw new IllegalArgumentException(STRINGS[8] + colorProfile.getProfileInfo().getColorSpace().toColorSpaceString());
        }
    }

    /**
     * Gets the ICC Color Profile stream that describes the color profile of the
     * palette.
     */
    public final IccProfileStream getIccProfile()
    {
        return this.iccProfile;
    }
    
    /**
     * Must be set before toStream runs, since both the written base color space and the table
     * layout read this field.
     */
    public final void setIccProfile(IccProfileStream value)
    {
        this.iccProfile = value;
    }
}
