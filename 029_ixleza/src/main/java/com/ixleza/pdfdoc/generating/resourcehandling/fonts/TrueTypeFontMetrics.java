/*
 * Supplies PdfFontMetrics for a simple TrueType font. Ascent, descent, leading and bounds come
 * from its font descriptor. Per-character advance widths come from its widths list, indexed from
 * the first character code. A FontHolder wrapping the same font is kept for callers that need the
 * font itself.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.pdfdoc.midlevel.FontDescriptor;
import com.ixleza.pdfdoc.midlevel.TrueTypeFont;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class TrueTypeFontMetrics extends PdfFontMetrics
{
    private int firstChar;
    private int lastChar;
    private TrueTypeFont ttFont;
    private FontHolder fontHolder;

    /**
     * Throws when the font has no descriptor, so every instance has ascent, descent, leading and
     * bounds set.
     */
    public TrueTypeFontMetrics(TrueTypeFont ttFont)
    {
        this.ttFont = ttFont;
        firstChar = ttFont.getFirstChar();
        lastChar = ttFont.getLastChar();

        FontDescriptor descriptor = ttFont.getFontDescriptor();
        if (descriptor != null)
        {
            setAscent(descriptor.getAscent());
            setDescent(descriptor.getDescent());
            setLeading(descriptor.getLeading());
            // Bounds are passed as left, top, width, height: the bbox's minX and maxY, then its
            // size.
            setFontBounds(new PdfBounds(descriptor.getFontBBox().getMinX(), descriptor.getFontBBox().getMaxY(),
                    descriptor.getFontBBox().getWidth(), descriptor.getFontBBox().getHeight()));
        }
        else
            throw new PdfException(message);

        this.setFontHolder(new FontHolder());
        this.getFontHolder().setTTFont(this.ttFont);
    }

    @Override
    protected PdfPoint getCharMetrics(char ch, PdfTransform matrix)
    {
        PdfPoint size = PdfPoint.empty();
        // Codes outside firstChar..lastChar keep the empty point instead of reading past the
        // widths list.
        if (ch >= firstChar && ch <= lastChar)
        {
            // Example: with firstChar 32, 'A' (65) reads width index 33; the width is a horizontal
            // advance with no vertical part.
            double d = (Double)ttFont.getWidths().get(ch - firstChar);

            size = new PdfPoint(d, 0);
        }

        // The advance is mapped through the given matrix, so callers get it in their coordinate
        // space.
        return matrix.transform(size);
    }

    @AtalaInternal
    public final FontHolder getFontHolder()
    {
        return fontHolder;
    }

    private final void setFontHolder(FontHolder fontHolder)
    {
        this.fontHolder = fontHolder;
    }

    private static final String message = "";

}
