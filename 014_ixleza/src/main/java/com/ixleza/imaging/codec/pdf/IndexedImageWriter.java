/*
 * Writes a palette as an indexed color space array. The array holds a name, the base color space,
 * the highest palette index and a byte string with the color of each entry. The base is a
 * reference to the IccProfileStream set through setIccProfile, or a name when none is set. The
 * profile's color space also sets the bytes per entry: 1 for gray, 3 for RGB, 4 for CMYK, and 3
 * when there is no profile. Any other profile color space raises IllegalArgumentException. As in
 * IccProfileStream, the output is wrapped in reference definition markers when the writer holds a
 * reference to this object.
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
import com.ixleza.pdfdoc.midlevel.PdfIntegerFormat;
import com.ixleza.pdfdoc.midlevel.PdfOutput;
import com.ixleza.pdfdoc.midlevel.PdfWriteContext;

import java.io.IOException;

/**
 * Writes a palette as a PDF color space object, using an optional ICC profile stream
 * for the base color space.
 */
class IndexedImageWriter extends PdfBaseObject 
{
    /**
     * The number of colors sets both the highest index written and the length of the lookup byte
     * string.
     */
    Palette palette;
    
    /**
     * Optional; when null, the base color space is written as a name and each entry as three RGB
     * bytes.
     */
    IccProfileStream iccProfile; 
    
    final PdfImageObject context;

    public IndexedImageWriter(PdfImageObject context, Palette palette)
    {
        super();
        this.context = context;
        this.palette = palette;
    }
    
    @Override
    public void toStream(PdfOutput out, PdfWriteContext writer)
    {
        try
        {
            // Paired with the same test after the array body, so begin and end markers match.
            if (writer.hasReference(this))
            {
                PdfBaseObject.writeReferenceDefinitionBegin(this, out, writer);
            }
            
            writer.getWriter().println("");
            writer.getWriter().indent();
            // First element of the array; the base color space, the highest index and the lookup
            // data follow, each on its own line.
            PdfBaseObject.writeName(strings[5], out, writer);                
            writer.getWriter().println();
            if (iccProfile != null)
            {
                // With a profile, the base color space is the profile stream, so the entry byte
                // count from getComponentCount matches that profile's color space.
                PdfBaseObject.writeReferencedObject(iccProfile, out, writer);
            }
            else
            {
                // Name used for the base color space when no profile is set.
                String colorSpace = strings[2];
                if (iccProfile != null && iccProfile.getColorProfile() != null)
                {
                    ColorSpace space = iccProfile.getColorProfile().getProfileInfo().getColorSpace();
                    switch (space)
                    {
                        case GRAY:
                            colorSpace = strings[4];
                            break;
                            
                        case RGB:
                            colorSpace = strings[6];
                            break;
                            
                        case CMYK:
                            colorSpace = strings[7];
                            break;
                            
                        default: 
                            throw new IllegalArgumentException(strings[3] + space.toColorSpaceString());
                    }
                }
                
                PdfBaseObject.writeName(colorSpace, out, writer);
            }
            writer.getWriter().println();
            // Writes the highest valid index, which is the color count minus one; a 256-entry
            // palette writes 255.
            PdfBaseObject.intWriter(this.palette.getColors() - 1, out, writer, new PdfIntegerFormat());
            writer.getWriter().println();
            
            // The lookup data must come last in the array, after the highest index.
            writeImageData(out, writer);
            
            writer.getWriter().printlnExdent("");
            
            if (writer.hasReference(this))
            {
                PdfBaseObject.writeReferenceDefinitionEnd(this, out, writer);
            }
        }
        catch (IOException e)
        {
            // Converts I/O failures into an unchecked PdfException with a message prefix plus the
            // original message.
            throw new PdfException(strings[8] + e.getMessage());
        }
    }

    /**
     * Serializes the palette bytes from buildPaletteBytes as a PDF byte string in the current
     * output position.
     */
    private void writeImageData(PdfOutput out, PdfWriteContext writer) 
    {
        byte[] paletteData = buildPaletteBytes();
        PdfByteString newData = new PdfByteString();
        newData.setData(paletteData);
        newData.toStream(out, writer);
    }

    /**
     * Returns colors × components bytes with entry i at offset i × components; for example, a
     * 16-entry palette with a CMYK profile gives 64 bytes, and entry 3 starts at offset 12.
     */
    private byte[] buildPaletteBytes() 
    {
        ColorProfile profile;
        try
        {
            profile = iccProfile != null ? iccProfile.getColorProfile() : null;
        }
        catch (IllegalArgumentException ex)
        {
            throw ex;
        }
        // The same profile decides both the base color space written in toStream and the byte
        // layout here, so the two stay consistent.
        int componentCount = getComponentCount(profile);
        
        byte[] data = new byte[palette.getColors()*componentCount];
        // Scratch buffers reused for every entry; this is harmless because each one is copied into
        // data before the next entry overwrites it.
        byte[] gray = new byte[1];
        byte[] rgb = new byte[3];
        byte[] cmyk = new byte[4];
            
        for (int i = 0; i < palette.getColors(); i++)
        {
            byte[] colorData = null;
            Color c = palette.getEntry(i);
            if (componentCount == 1)
            {
                // In the gray case, each entry is matched to the closest color in a fresh
                // grayscale palette, and that palette index is stored as the gray byte.
                Palette grayPalette = new Palette(PaletteType.GRAYSCALE);
                int paletteIndex = grayPalette.getClosestPaletteIndex(c);
                colorData = gray;
                // The cast keeps the low 8 bits, so indices above 127 become negative Java bytes
                // but keep the same unsigned byte value.
                gray[0] = (byte)paletteIndex;
            }
            else if (componentCount == 3)
            {
                colorData = rgb;
                // Each channel is narrowed to its low 8 bits by the byte cast.
                rgb[0] = (byte)c.getR();
                rgb[1] = (byte)c.getG();
                rgb[2] = (byte)c.getB();
            }
            else if (componentCount == 4) 
            {
                colorData = cmyk;
                // CMYK values come from converting the palette color through CmykColor, one byte
                // per channel.
                CmykColor cmykColor = new CmykColor(c);
                cmyk[0] = (byte)cmykColor.getC();
                cmyk[1] = (byte)cmykColor.getM();
                cmyk[2] = (byte)cmykColor.getY();
                cmyk[3] = (byte)cmykColor.getK();
            }
            else
            {
                // getComponentCount returns only 1, 3 or 4 or throws, so this branch is reached
                // only if that method changes.
                throw new IllegalArgumentException(strings[1]);
            }
            // Copies this entry's 1, 3 or 4 bytes into its slot at i × componentCount.
            System.arraycopy(colorData, 0, data, i*componentCount, colorData.length);
        }
        
        return data;
    }

    /**
     * Maps the profile to bytes per palette entry: null gives 3, GRAY gives 1, RGB gives 3 and
     * CMYK gives 4.
     */
    private int getComponentCount(ColorProfile profile) 
    {
        if (profile == null)
        {
            return 3;
        }
        else
        {
            try {
                switch (profile.getProfileInfo().getColorSpace())
                {
                    case GRAY:
                        return 1;
                        
                    case RGB:
                        return 3;
                        
                    case CMYK:
                        return 4;
                        
                    default:
                        break;
                }
            }
            catch (IllegalArgumentException ex) {
                throw ex;
            }
            // Reached only for a color space other than GRAY, RGB or CMYK; the message ends with
            // that color space's string.
            throw new IllegalArgumentException(strings[0] + profile.getProfileInfo().getColorSpace().toColorSpaceString());
        }
    }

    /**
     * @param iccProfile the iccProfile to set
     */
    public final void setIccProfile(IccProfileStream iccProfile) 
    {
        // The profile is only stored here and is read in toStream, so it must be set before
        // writing for it to affect the output.
        this.iccProfile = iccProfile;
    }

    /**
     * @return the iccProfile
     */
    public final IccProfileStream getIccProfile() 
    {
        return iccProfile;
    }
    
    /**
     * Filled once by the static initializer; the entries are used as names and message prefixes in
     * toStream and buildPaletteBytes.
     */
    private static final String[] strings;
    static
    {
        strings = new String[9];
        
        String value_0 = "";
        char[] array_0 = value_0.toCharArray();
        for (int char_0 = 0; char_0 < array_0.length; char_0++)
        {
        	switch (char_0 % 5)
        	{
        		case 0 : array_0[char_0] ^= 117; break;
        		case 1 : array_0[char_0] ^= 13; break;
        		case 2 : array_0[char_0] ^= 105; break;
        		case 3 : array_0[char_0] ^= 105; break;
        		case 4 : array_0[char_0] ^= 34; break;
        	}
        }        
        value_0 = new String(array_0).intern();
        strings[0] = value_0;

        String value_1 = "";
        char[] array_1 = value_1.toCharArray();
        for (int char_1 = 0; char_1 < array_1.length; char_1++)
        {
        	switch (char_1 % 5)
        	{
        		case 0 : array_1[char_1] ^= 117; break;
        		case 1 : array_1[char_1] ^= 13; break;
        		case 2 : array_1[char_1] ^= 105; break;
        		case 3 : array_1[char_1] ^= 105; break;
        		case 4 : array_1[char_1] ^= 34; break;
        	}
        }        
        value_1 = new String(array_1).intern();
        strings[1] = value_1;

        String value_2 = "";
        char[] array_2 = value_2.toCharArray();
        for (int char_2 = 0; char_2 < array_2.length; char_2++)
        {
        	switch (char_2 % 5)
        	{
        		case 0 : array_2[char_2] ^= 117; break;
        		case 1 : array_2[char_2] ^= 13; break;
        		case 2 : array_2[char_2] ^= 105; break;
        		case 3 : array_2[char_2] ^= 105; break;
        		case 4 : array_2[char_2] ^= 34; break;
        	}
        }        
        value_2 = new String(array_2).intern();      
        strings[2] = value_2;

        String value_3 = "";
        char[] array_3 = value_3.toCharArray();
        for (int char_3 = 0; char_3 < array_3.length; char_3++)
        {
        	switch (char_3 % 5)
        	{
        		case 0 : array_3[char_3] ^= 117; break;
        		case 1 : array_3[char_3] ^= 13; break;
        		case 2 : array_3[char_3] ^= 105; break;
        		case 3 : array_3[char_3] ^= 105; break;
        		case 4 : array_3[char_3] ^= 34; break;
        	}
        }
        value_3 = new String(array_3).intern();
        strings[3] = value_3;

        String value_4 = "";
        char[] array_4 = value_4.toCharArray();
        for (int char_4 = 0; char_4 < array_4.length; char_4++)
        {
        	switch (char_4 % 5)
        	{
        		case 0 : array_4[char_4] ^= 117; break;
        		case 1 : array_4[char_4] ^= 13; break;
        		case 2 : array_4[char_4] ^= 105; break;
        		case 3 : array_4[char_4] ^= 105; break;
        		case 4 : array_4[char_4] ^= 34; break;
        	}
        }
        value_4 = new String(array_4).intern();
        strings[4] = value_4;

        String value_5 = "";
        char[] array_5 = value_5.toCharArray();
        for (int char_5 = 0; char_5 < array_5.length; char_5++)
        {
        	switch (char_5 % 5)
        	{
        		case 0 : array_5[char_5] ^= 117; break;
        		case 1 : array_5[char_5] ^= 13; break;
        		case 2 : array_5[char_5] ^= 105; break;
        		case 3 : array_5[char_5] ^= 105; break;
        		case 4 : array_5[char_5] ^= 34; break;
        	}
        }
        value_5 = new String(array_5).intern();
        strings[5] = value_5;
        
        String value_6 = "";
        char[] array_6 = value_6.toCharArray();
        for (int char_6 = 0; char_6 < array_6.length; char_6++)
        {
        	switch (char_6 % 5)
        	{
        		case 0 : array_6[char_6] ^= 117; break;
        		case 1 : array_6[char_6] ^= 13; break;
        		case 2 : array_6[char_6] ^= 105; break;
        		case 3 : array_6[char_6] ^= 105; break;
        		case 4 : array_6[char_6] ^= 34; break;
        	}
        }
        value_6 = new String(array_6).intern();
        strings[6] = value_6;
        
        String value_7 = "";
        char[] array_7 = value_7.toCharArray();
        for (int char_7 = 0; char_7 < array_7.length; char_7++)
        {
        	switch (char_7 % 5)
        	{
        		case 0 : array_7[char_7] ^= 117; break;
        		case 1 : array_7[char_7] ^= 13; break;
        		case 2 : array_7[char_7] ^= 105; break;
        		case 3 : array_7[char_7] ^= 105; break;
        		case 4 : array_7[char_7] ^= 34; break;
        	}
        }
        value_7 = new String(array_7).intern();
        strings[7] = value_7;
        
        String value_8 = "";
        char[] array_8 = value_8.toCharArray();
        for (int char_8 = 0; char_8 < array_8.length; char_8++)
        {
        	switch (char_8 % 5)
        	{
        		case 0 : array_8[char_8] ^= 117; break;
        		case 1 : array_8[char_8] ^= 13; break;
        		case 2 : array_8[char_8] ^= 105; break;
        		case 3 : array_8[char_8] ^= 105; break;
        		case 4 : array_8[char_8] ^= 34; break;
        	}
        }
        value_8 = new String(array_8).intern();
        strings[8] = value_8;
    }

    
}
