/*
 * Writes a PDF indexed color space as one indented block: a name, then the base color space, then
 * the highest palette index, then the palette as a byte lookup table. When an IccProfileStream has
 * been set through setIccProfile, the base is a reference to it; otherwise the base is a name. The
 * same profile decides how many bytes each table entry takes, so setIccProfile must be called
 * before toStream for the table width to match the base. IOExceptions come out as PdfException.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.CmykColor;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.colormanagement.support.ColorSpace;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.PdfNumberFormat;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfOutput;
import com.ixleza.pdfdoc.midlevel.PdfWriteContext;
import com.ixleza.pdfdoc.midlevel.PdfByteStream;

import java.io.IOException;

/**
 * An object to write out an indexed colorspace.
 */
class IndexedColorSpaceWriter
    extends PdfObject
{
    /**
     * Source colors for the lookup table; its color count sets both the highest index written and
     * the table length.
     */
    Palette palette;
    /**
     * Null until setIccProfile is called; both toStream and buildLookupTable read it.
     */
    IccProfileStream iccProfile;
    final ImageXObject context;

    public IndexedColorSpaceWriter(ImageXObject context, Palette palette)
    {
        super();
        this.context = context;
        this.palette = palette;
    }

    public void toStream(PdfOutput arStream, PdfWriteContext arContext)
    {
        try
        {
    
            // The begin and end markers share the hasReference test, so they stay paired around
            // the whole body.
            if (arContext.hasReference(this))
                writeReferenceDefinitionBegin(this, arStream, arContext);
    
            arContext.getWriter().println("");
            arContext.getWriter().indent();
            writeName(strings[3], arStream, arContext);
            arContext.getWriter().println();
    
            // With a profile stream set, the base is written as that object rather than as a name.
            if (iccProfile != null)
            {
                // points to a profile
                writeReferencedObject(iccProfile, arStream, arContext);
            }
            else
            {
                String colorSpaceName = "";
                if (iccProfile != null && iccProfile.getColorProfile() != null)
                {
                    ColorSpace colorSpace = iccProfile.getColorProfile().getProfileInfo().getColorSpace();
                    switch (colorSpace)
                    {
                    case RGB:
                        colorSpaceName = strings[6];
                        break;
                    case CMYK:
                        colorSpaceName = strings[7];
                        break;
                    case GRAY:
                        colorSpaceName = strings[5];
                        break;
                    default:
                        throw new IllegalArgumentException(strings[2] + colorSpace.toColorSpaceString());
                    }
                }
                else
                    colorSpaceName = strings[1];
                writeName(colorSpaceName, arStream, arContext);
            }
    
            arContext.getWriter().println();
            // This is the highest valid index, not the count: a 256-color palette writes 255, and
            // a 16-color one writes 15.
            intWriter(palette.getColors() - 1, arStream, arContext, new PdfNumberFormat());
            arContext.getWriter().println();
            // now write out the palette itself
            writeLookupTable(arStream, arContext);
            // and close up...
            arContext.getWriter().printlnExdent("");
            if (arContext.hasReference(this))
                writeReferenceDefinitionEnd(this, arStream, arContext);
        }
        catch (IOException ioe)
        {
            throw new PdfException(strings[4] + ioe.getMessage());
        }
    }

    /**
     * Build and write out a look up table for the palette
     * @param arStream the output stream to write to
     * @param arContext the context information
     */
    private void writeLookupTable(PdfOutput arStream, PdfWriteContext arContext)
    {
        byte[] bytes = buildLookupTable();
        PdfByteStream pdfBytes = new PdfByteStream();
        pdfBytes.setData(bytes);
        pdfBytes.toStream(arStream, arContext);
    }

    /**
     * Builds a lookup table of the right depth (based on the colorspace the palette will
     * become) for writing to the PDF.
     * @return a byte array corresponding to the palette.
     */
    private byte[] buildLookupTable()
    {
        ColorProfile colorProf = null;
        if (iccProfile != null)
            colorProf = iccProfile.getColorProfile();
        // Each palette entry takes bytesPerColor consecutive bytes, so entry i starts at offset
        // bytesPerColor * i. For 16 colors with a CMYK profile the array is 64 bytes, and entry 5
        // starts at byte 20.
        int bytesPerColor = componentCount(colorProf);
        byte[] pixels = new byte[palette.getColors() * bytesPerColor];

        // things to avoid inner loop allocations
        byte[] singlePalGray = new byte[1];
        // These scratch arrays are reused for every entry; this works because arraycopy copies
        // each one into pixels before the next iteration overwrites it.
        byte[] singlePalRGB = new byte[3];
        byte[] singlePalCMYK = new byte[4];

        for (int i = 0; i < palette.getColors(); i++)
        {
            Color srcColor = palette.getEntry(i);

            byte[] bytes = null;

            if (bytesPerColor == 1)
            {
                // grayscale, map to the closest entry of a grayscale palette
                bytes = singlePalGray;
                Palette p = new Palette(PaletteType.GRAYSCALE);
                // The stored byte is an index into a grayscale palette, picked as the closest
                // match to the source color, not a value computed from its channels.
                bytes[0] = (byte) p.getClosestPaletteIndex(srcColor);
            }
            else if (bytesPerColor == 3)
            {
                bytes = singlePalRGB;
                // The casts keep only the low eight bits, so channel values above 127 become
                // negative bytes with the same bit pattern.
                bytes[0] = (byte) srcColor.getR();
                bytes[1] = (byte) srcColor.getG();
                bytes[2] = (byte) srcColor.getB();
            }
            else if (bytesPerColor == 4)
            {
                bytes = singlePalCMYK;
                // Each color is converted through CmykColor, and its four components are written
                // in C, M, Y, K order.
                CmykColor cmyk = new CmykColor(srcColor);
                bytes[0] = (byte) cmyk.getC();
                bytes[1] = (byte) cmyk.getM();
                bytes[2] = (byte) cmyk.getY();
                bytes[3] = (byte) cmyk.getK();
            }
            else
                throw new IllegalArgumentException(strings[0]);
            System.arraycopy(bytes, 0, pixels, bytesPerColor * i, bytes.length);
        }
        return pixels;
    }

    /**
     * With no profile the table defaults to 3 bytes per color, as for RGB. Gray and CMYK profiles
     * give 1 and 4, and any other profile color space throws.
     */
    private int componentCount(ColorProfile colorProf)
    {
        int comps = 3;
        if (colorProf == null)
            return comps;

        ColorSpace colorSpace = colorProf.getProfileInfo().getColorSpace();
        switch (colorSpace)
        {
            case RGB:
                comps = 3;
                break;
            case CMYK:
                comps = 4;
                break;
            case GRAY:
                comps = 1;
                break;
            default:
                throw new IllegalArgumentException(strings[8] + colorProf.getProfileInfo().getColorSpace().toColorSpaceString());
        }
        return comps;
    }

    public final IccProfileStream getIccProfile()
    {
        return iccProfile;
    }

    public final void setIccProfile(IccProfileStream iccProfile)
    {
        this.iccProfile = iccProfile;
    }
    
    private static final String[] strings = {
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
    };
}
