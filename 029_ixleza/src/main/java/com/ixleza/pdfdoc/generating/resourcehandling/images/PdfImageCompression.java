/*
 * Maps an image dictionary's filter list to a compression object, which holds a codec and its
 * details. createFor reads the filters: none gives PdfNoneImageCompression, more than two throws,
 * and otherwise the last filter picks the subclass. MLFilterTypeFromFilterItem turns each filter
 * entry into a FilterType, whether the entry is a name object, a string or already a FilterType.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.FilterType;
import com.ixleza.pdfdoc.midlevel.ImageDictionary;
import com.ixleza.pdfdoc.midlevel.PdfName2;
import com.ixleza.products.AtalaInternal;

/**
 Base for all image compressions techniques.
*/
public class PdfImageCompression
{
    
    private PdfImageCodec codec;
    private PdfImageCodecDetails details;
    
    protected PdfImageCompression(PdfImageCodec codec, PdfImageCodecDetails details)
    {
        // Only details is required; codec may be null.
        if (details == null)
            throw new IllegalArgumentException(messages[0]);
            
        this.setCodec(codec);
        this.setDetails(details);
    }
    
    public final PdfImageCodec getCodec() { return codec; }
    private final void setCodec(PdfImageCodec value) { codec = value; }
    
    public final PdfImageCodecDetails getDetails() { return details; }
    private final void setDetails(PdfImageCodecDetails value) { details = value; }

    /**
     Creates a PdfImageCompression matching the filters of the given image dictionary.
    */
    @AtalaInternal
    static PdfImageCompression createFor(ImageDictionary image)
    {
        // A null list and an empty list both mean the image is stored uncompressed.
        if  (image.getFilter() == null ||
             image.getFilter().size() == 0 )
            return new PdfNoneImageCompression();
            
        if (image.getFilter().size() > 2)
            throw new PdfException(messages[2]);
            
        // single or paired filters, the last one decides the compression
        int lastFilterIndex = image.getFilter().size() - 1;
        // For a pair such as [X, FLATE_DECODE], lastFilterIndex is 1, so FLATE_DECODE yields
        // PdfFlateImageCompression and the first filter is not examined.
        FilterType lastFilter = MLFilterTypeFromFilterItem(image.getFilter().get(lastFilterIndex));
        
        // which compression do we use?
        switch (lastFilter)
        {
            case FLATE_DECODE:
                return new PdfFlateImageCompression();

            case LZW_DECODE:
                return new PdfLzwImageCompression();

            case CCITT_FAX_DECODE:
                // always treated as Group 4
                return new PdfCCITTGroup4ImageCompression();

            case DCT_DECODE:
                // The quality is fixed at 100 because no quality value is read from the
                // dictionary.
                return new PdfDctImageCompression(100);

            case JPX_DECODE:
                return new PdfJpxImageCompression();

            case JBIG2_DECODE:
                return new PdfJbig2ImageCompression();
                
            // Any other filter type throws, with the type's name appended to the message.
            default:
                throw new PdfException(messages[1] + lastFilter.toString());
        }
    }
    
    @AtalaInternal
    public static FilterType MLFilterTypeFromFilterItem(Object item)
    {
        // Tried in order: a name object, then a plain string, each looked up through valueof on
        // the ASCII_85_DECODE constant. Anything else is cast directly, so a null item comes back
        // as null and a foreign type raises ClassCastException.
        PdfName2 nameOrValue = (PdfName2) ReflectionUtil.as(item, PdfName2.class);
        if (nameOrValue != null)
            return (FilterType) FilterType.ASCII_85_DECODE.valueof(nameOrValue.getName());

        String stringValue = (String) ReflectionUtil.as(item, String.class);
        if (stringValue != null)
            return (FilterType) FilterType.ASCII_85_DECODE.valueof(stringValue);
            
        return (FilterType)item;
    }

    // messages are stored XOR-encoded with a repeating five-value key
    private static String decode(String text, int[] key)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        return new String(chars).intern();
    }

    private static final String[] messages;
    static
    {
        int[] key = {56, 98, 52, 47, 26};
        messages = new String[] {decode("", key), decode("", key), decode("", key)};
    }
}
