package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

/**
 * A simple font dictionary (one byte per character): its base font, the range of character codes
 * it gives widths for, the widths and its descriptor.
 */
@AtalaInternal
public class SimpleFont extends ExtraEntry {
    private PdfName2 baseFont;
    private int firstChar;
    private int lastChar;
    /**
     * Starts as an empty list, not null, so widths can be added without setting a list first.
     */
    private MLActionList<Object> widths = new MLActionList<Object>();
    private FontDescriptor fontDescriptor;
    private PdfName2 encoding;

    @PdfProperty(flags = 8)
    public final PdfName2 getType() { return PdfName2.fromString("Font"); }

    /**
     * This getter is not final, so a subclass can override it to change the Subtype (TrueTypeFont
     * does). Every other entry is shared.
     */
    @PdfProperty(flags = 8)
    public PdfName2 getSubtype() { return PdfName2.fromString("Type1"); }

    @PdfProperty(flags = 8)
    public final PdfName2 getBaseFont() { return baseFont; }
    public final void setBaseFont(PdfName2 value) { baseFont = value; }

    /**
     * Widths covers the codes FirstChar to LastChar, so it should hold LastChar - FirstChar + 1
     * values. For example, codes 32 to 126 need 95 widths.
     */
    @PdfProperty(flags = 4)
    public final int getFirstChar() { return firstChar; }
    public final void setFirstChar(int value) { firstChar = value; }

    @PdfProperty(flags = 4)
    public final int getLastChar() { return lastChar; }
    public final void setLastChar(int value) { lastChar = value; }

    /** The advance of each code from FirstChar to LastChar, as Double. */
    @PdfProperty(flags = 4)
    public final MLActionList<Object> getWidths() { return widths; }
    public final void setWidths(MLActionList<Object> value) { widths = value; }

    @PdfProperty(flags = 2 | 4)
    public final FontDescriptor getFontDescriptor() { return fontDescriptor; }
    public final void setFontDescriptor(FontDescriptor value) { fontDescriptor = value; }

    @PdfProperty(flags = 4)
    public final PdfName2 getEncoding() { return encoding; }
    public final void setEncoding(PdfName2 value) { encoding = value; }
}
