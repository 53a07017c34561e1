/*
 * Supplies per-character advance metrics for a simple font from the font's widths list and font
 * descriptor. The constructor copies the font's first and last character codes, passes ascent,
 * descent, leading and bounding box from the descriptor to the base class setters, and wraps the
 * font in a new FontHolder. A font without a descriptor is rejected with PdfException.
 * getCharMetrics then maps a character to its width and passes that width through the caller's
 * transform.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.pdfdoc.midlevel.FontDescriptor;
import com.ixleza.pdfdoc.midlevel.SimpleFont;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class PdfSimpleFontMetrics extends PdfFontMetrics
{
  public PdfSimpleFontMetrics(SimpleFont font)
  {    
    this.font=font;
    firstChar = font.getFirstChar();
    lastChar = font.getLastChar();
        
    FontDescriptor fontDescriptor = font.getFontDescriptor();
    if (fontDescriptor != null)
    {
      setAscent(fontDescriptor.getAscent());
      setDescent(fontDescriptor.getDescent());
      setLeading(fontDescriptor.getLeading());
      // The bounds are built from the box's minimum X and maximum Y, which is its top-left corner,
      // followed by its width and height.
      setFontBounds(new PdfBounds(fontDescriptor.getFontBBox().getMinX(), fontDescriptor.getFontBBox().getMaxY(), fontDescriptor.getFontBBox().getWidth(), fontDescriptor.getFontBBox().getHeight()));
      // The holder is created only on this path, so every constructed instance has a non-null
      // FontHolder.
      setFontHolder(new FontHolder());
      this.getFontHolder().setTTFont(this.font);
    }
    else
      throw new PdfException(message);
  }

  @Override
  protected PdfPoint getCharMetrics(char c, PdfTransform mat)
  {
    PdfPoint pt = PdfPoint.empty();
    // The range check is inclusive at both ends. With firstChar 32 and lastChar 126, 'A' (65)
    // reads width index 33. A character outside the range keeps the empty point, which is still
    // transformed before it is returned.
    if (c >= this.firstChar && c <= this.lastChar)
    {
      // The cast assumes the widths list holds Double values; any other element type throws
      // ClassCastException.
      double val = (Double)font.getWidths().get(c - firstChar); 
      pt = new PdfPoint(val, 0.0);
    }
    else 
      return mat.transform(pt);

    return mat.transform(pt);
  }

  @AtalaInternal
  public final FontHolder getFontHolder()
  {
    return fontHolder;
  }
  /**
   * The setter is private and is called only from the constructor.
   */
  private final void setFontHolder(FontHolder value)
  {
    fontHolder = value;    
  }

  // Decodes a string constant stored in masked form.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 80; break;
        case 1: mask = 5; break;
        case 2: mask = 17; break;
        case 3: mask = 28; break;
        default: mask = 93; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  private FontHolder fontHolder;
  private SimpleFont font;
  /**
   * These bounds are set once in the constructor and used to turn a character into a widths index.
   */
  private int firstChar;
  private int lastChar;
  private static final String message = decode("");
}
