package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

/**
 * A CID-keyed font dictionary whose glyphs are not embedded as a font program (a viewer takes
 * them from an installed font): its descriptor, its default width and the widths of its
 * characters (W: a first code and a list of widths, or a first code, a last code and one width).
 */
@AtalaInternal
public class NonStreamCidFont extends ExtraEntry {
    private FontDescriptor fontDescriptor;
    /**
     * DW starts at 1000. Characters that W does not list take this width.
     */
    private double dw = 1000;
    /**
     * For example, [1 [500 600] 10 20 300] gives codes 1 and 2 the widths 500 and 600, and codes
     * 10 to 20 the width 300.
     */
    private MLActionList<Object> w = new MLActionList<Object>();

    @PdfProperty(flags = 2 | 4)
    public final FontDescriptor getFontDescriptor() { return fontDescriptor; }
    public final void setFontDescriptor(FontDescriptor value) { fontDescriptor = value; }

    @PdfProperty(flags = 4)
    public final double getDW() { return dw; }
    public final void setDW(double value) { dw = value; }

    @PdfProperty(flags = 4)
    public final MLActionList<Object> getW() { return w; }
    public final void setW(MLActionList<Object> value) { w = value; }
}
