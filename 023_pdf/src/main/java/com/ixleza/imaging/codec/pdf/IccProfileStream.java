/*
 * Writes an ICC color profile as a PDF stream object. The profile bytes become the stream data,
 * and the stream dictionary carries the component count and the alternate color space given at
 * construction. The body is wrapped in a reference definition only when the write context holds a
 * reference to this object. Any IOException raised while writing comes out as a PdfException.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.PdfColorSpaceObject;
import com.ixleza.pdfdoc.midlevel.PdfIntegerObject;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfOutput;
import com.ixleza.pdfdoc.midlevel.PdfStreamDictionary;
import com.ixleza.pdfdoc.midlevel.PdfWriteContext;

import java.io.IOException;

class IccProfileStream
    extends PdfObject
{
    /**
     * Component count stored in the stream dictionary; it is used as given and is not checked
     * against the profile.
     */
    int numComponents;
    PdfColorSpaceObject alternate;
    ColorProfile colorProfile;
    final ImageXObject context;

    public IccProfileStream(ImageXObject context, ColorProfile inProfile, PdfColorSpaceObject inAlternate, int inNumComps)
    {
        super();
        this.context = context;
        colorProfile = inProfile;
        alternate = inAlternate;
        numComponents = inNumComps;
    }

    public void toStream(PdfOutput arStream, PdfWriteContext arContext)
    {
        try
        {
            ByteArrayImageInputStream stream = new ByteArrayImageInputStream(colorProfile.getProfileBytes());
            PdfStreamDictionary strDict = new PdfStreamDictionary(stream);

            try
            {
                // Both extra entries are added before the dictionary is handed to
                // writeReferencedObject below, so they are in place when it is written.
                strDict.getExtraEntries().put("", new PdfIntegerObject(numComponents));
                strDict.getExtraEntries().put(strings[2], alternate);
                // The begin and end markers use the same hasReference test, so they are written as
                // a matched pair around the body.
                if (arContext.hasReference(this))
                    writeReferenceDefinitionBegin(this, arStream, arContext);
            }
            catch (IOException ioe)
            {
                throw ioe;
            }

            arContext.getWriter().println("");
            arContext.getWriter().indent();
            writeName(strings[0], arStream, arContext);
            writeReferencedObject(strDict, arStream, arContext);
            arContext.getWriter().printlnExdent("");

            if (arContext.hasReference(this))
                writeReferenceDefinitionEnd(this, arStream, arContext);
        }
        catch (IOException ioe)
        {
            throw new PdfException(strings[1] + ioe.getMessage());
        }
    }

    public final PdfColorSpaceObject getAlternate()
    {
        return alternate;
    }

    public final ColorProfile getColorProfile()
    {
        return colorProfile;
    }
    
    private static final String[] strings = {
        "",
        "",
        "",
    };
}
