/*
 * Writes a color profile into PDF output as a name followed by a stream that holds the raw profile
 * bytes. toStream builds that stream from the profile bytes and adds the profile index and the
 * alternate color space as extra dictionary entries. It then writes the name and the stream
 * reference between an indent and an exdent. When the writer holds a reference for this object,
 * the output is wrapped in reference definition begin and end markers. IndexedImageWriter uses an
 * instance as the base color space of its palette, and any IOException during writing becomes a
 * PdfException.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.PdfBaseObject;
import com.ixleza.pdfdoc.midlevel.PdfColorSpace;
import com.ixleza.pdfdoc.midlevel.PdfInteger;
import com.ixleza.pdfdoc.midlevel.PdfOutput;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.PdfWriteContext;

import java.io.IOException;

/**
 * Wraps a color profile so it can be written into a PDF as a stream object.
 */
class IccProfileStream extends PdfBaseObject 
{
    final PdfImageObject context;

    /**
     * Color space stored in the profile stream's dictionary as an extra entry, and returned by
     * getAlternate.
     */
    PdfColorSpace alternate;

    /**
     * Supplies the bytes written as the stream body; IndexedImageWriter also reads its color space
     * to pick the number of components per palette entry.
     */
    ColorProfile colorProfile;

    /**
     * Written as an integer extra entry in the profile stream's dictionary.
     */
    int profileIndex;
    
    /**
     * Stores the arguments as given and checks none of them; a null profile fails only in
     * toStream, when getProfileBytes is called on it.
     */
    public IccProfileStream(PdfImageObject context, ColorProfile colorProfile, PdfColorSpace alternate, int profileIndex)
    {
        this.context = context;
        this.colorProfile = colorProfile;
        this.alternate = alternate;
        this.profileIndex = profileIndex;
    }
    
    /**
     * Order of output: optional reference definition begin, line break and indent, the name, the
     * profile stream, the exdent, then the optional reference definition end.
     */
    @Override
    public void toStream(PdfOutput out, PdfWriteContext writer)
    {
        try 
        {
            // The profile bytes are read from an in-memory input stream that becomes the body of
            // the PdfStream.
            ByteArrayImageInputStream in = new ByteArrayImageInputStream(colorProfile.getProfileBytes());
            PdfStream profileObj = new PdfStream(in);
            
            try {
                // Both extra entries are added before the stream is written, so its dictionary is
                // complete by the time writeReferencedObject runs.
                profileObj.getExtraEntries().put("", new PdfInteger(profileIndex));
                profileObj.getExtraEntries().put(strings[2], alternate);
                
                // The same hasReference test guards the end marker below, so the begin and end
                // markers are always written as a pair.
                if (writer.hasReference(this))
                {
                    PdfBaseObject.writeReferenceDefinitionBegin(this, out, writer);
                }
            }
            catch (IOException ex) {
                throw ex;
            }
            
            try {
                writer.getWriter().println("");
                writer.getWriter().indent();
                PdfBaseObject.writeName(strings[0], out, writer);
                
                PdfBaseObject.writeReferencedObject(profileObj, out, writer);
                
                writer.getWriter().printlnExdent("");
                
                if (writer.hasReference(this))
                {
                    PdfBaseObject.writeReferenceDefinitionEnd(this, out, writer);
                }
            }
            catch (IOException ex) {
                throw ex;
            }
        }
        catch (IOException e)
        {
            // Any IOException from either block ends up here and is rethrown as an unchecked
            // PdfException whose message is a prefix plus the original message.
            throw new PdfException(strings[1] + e.getMessage());
        }
    }

    /**
     * @return the alternate
     */
    public final PdfColorSpace getAlternate() {
        return alternate;
    }

    /**
     * @return the colorProfile
     */
    public final ColorProfile getColorProfile() {
        return colorProfile;
    }

    /**
     * Filled once by the static initializer below; the entries are used as the name, the
     * dictionary key and the message prefix in toStream.
     */
    private static final String[] strings;
    static
    {
        strings = new String[3];
        
        String value_0 = "";
        char[] array_0 = value_0.toCharArray();
        for (int char_0 = 0; char_0 < array_0.length; char_0++)
        {
        	// Each character is XORed with one of five values, chosen by its position modulo 5.
        	switch (char_0 % 5)
        	{
        		case 0 : array_0[char_0] ^= 125; break;
        		case 1 : array_0[char_0] ^= 85; break;
        		case 2 : array_0[char_0] ^= 103; break;
        		case 3 : array_0[char_0] ^= 76; break;
        		case 4 : array_0[char_0] ^= 22; break;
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
        		case 0 : array_1[char_1] ^= 125; break;
        		case 1 : array_1[char_1] ^= 85; break;
        		case 2 : array_1[char_1] ^= 103; break;
        		case 3 : array_1[char_1] ^= 76; break;
        		case 4 : array_1[char_1] ^= 22; break;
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
        		case 0 : array_2[char_2] ^= 125; break;
        		case 1 : array_2[char_2] ^= 85; break;
        		case 2 : array_2[char_2] ^= 103; break;
        		case 3 : array_2[char_2] ^= 76; break;
        		case 4 : array_2[char_2] ^= 22; break;
        	}
	    }        
        value_2 = new String(array_2).intern();                                        
        strings[2] = value_2;
    }    
    
    
}
