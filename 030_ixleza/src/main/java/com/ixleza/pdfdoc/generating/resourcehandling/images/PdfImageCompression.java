/*
 * Pairs an image codec with its codec details and picks the compression that matches an image
 * dictionary's filter list. fromFilters checks the length of the list, converts its last entry to
 * a DecodeFilter through MLFilterTypeFromFilterItem, and returns a new instance of the matching
 * subclass. Lists longer than two entries and unsupported filters raise PdfException.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.midlevel.DecodeFilter;
import com.ixleza.pdfdoc.midlevel.PdfName2;
import com.ixleza.pdfdoc.midlevel.ImageDictionary;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

public class PdfImageCompression
{
  private PdfImageCodec codec;
  private PdfImageCodecDetails details;
  
  private static final String[] messages = new String[] { decode(""), decode(""), decode("") };

  // Decodes a string constant stored in masked form.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 57; break;
        case 1: mask = 27; break;
        case 2: mask = 50; break;
        case 3: mask = 89; break;
        default: mask = 46; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
  
  /**
   * Only details is checked for null; a null codec is accepted and stored.
   */
  protected PdfImageCompression(PdfImageCodec codec, PdfImageCodecDetails details)
  {
    if (details == null)
       throw new IllegalArgumentException (messages[0]);
    
    setCodec(codec);
    setDetails(details);
  }
  
  public final PdfImageCodec getCodec()
  {
    return codec;
  }

  private final void setCodec(PdfImageCodec value)
  {
    codec = value;
  }

  public final PdfImageCodecDetails getDetails()
  {
    return details;
  }

  private final void setDetails(PdfImageCodecDetails value)
  {
    details = value;
  }

  @AtalaInternal 
  static PdfImageCompression fromFilters(ImageDictionary image)
  {
    // A null or empty filter list means no compression, and a list of three or more entries is
    // rejected. For one or two entries only the last entry decides: in a two-entry list ending in
    // a DCT_DECODE filter, the first entry is never examined.
    if (image.getFilter() == null || image.getFilter().size() == 0)
      return new PdfNoneImageCompression();
    else if (image.getFilter().size() > 2)
      throw new com.ixleza.pdfdoc.PdfException(messages[2]);
    else 
    {
      DecodeFilter filterType = MLFilterTypeFromFilterItem(image.getFilter().get((image.getFilter().size() -1)));
      switch (filterType)
      {
        case FLATE_DECODE:
          return new PdfFlateImageCompression();
        case DCT_DECODE:
          // The dictionary gives no quality value, so the highest accepted quality, 100, is used.
          return new PdfDctImageCompression(100);
        case CCITT_FAX_DECODE:
          return new PdfCCITTGroup4ImageCompression();
        case LZW_DECODE:
          return new PdfLzwImageCompression();
        case JBIG2_DECODE:
          return new PdfJbig2ImageCompression();
        case JPX_DECODE:
          return new PdfJpxImageCompression();
        default:
          // Any DecodeFilter not listed above, such as ASCII_85_DECODE, ends here, and the
          // filter's name is appended to the message.
          throw new com.ixleza.pdfdoc.PdfException(messages[1] + filterType.toString());
      }
    }
  }

  @AtalaInternal 
  public static DecodeFilter MLFilterTypeFromFilterItem(Object item)
  {
    // Accepts three forms of item: a PdfName2 whose name is looked up, a String that is looked up
    // directly, or an object that is already a DecodeFilter. Any other type fails with
    // ClassCastException at the final cast.
    PdfName2 n = (PdfName2)ReflectionUtil.as(item, PdfName2.class);
    if (n != null)
      return (DecodeFilter)DecodeFilter.ASCII_85_DECODE.valueof(n.getName());
        
    String s = (String)ReflectionUtil.as(item, String.class);
    if (s != null)
      return (DecodeFilter)DecodeFilter.ASCII_85_DECODE.valueof(s);
    
    return (DecodeFilter)item;
  }
}
