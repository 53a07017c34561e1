/*
 * Holds a font descriptor's metrics and style as annotated properties for the inherited dictionary
 * code, with Type fixed to the name FontDescriptor. writeCustomProperty turns the bounding box
 * into a PDF rectangle array and hands every other value to the inherited handling.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;

/**
 * A font descriptor: the metrics and style of a font that a viewer needs when it draws or
 * substitutes the font (glyph space, thousandths of the font size).
 */
@AtalaInternal
public class FontDescriptor extends DictCodec {
    private PdfName2 fontName;
    private int flags;
    /**
     * Starts as an empty rectangle at the origin, so a descriptor without a set box has all four
     * coordinates zero.
     */
    private Rectangle2D fontBBox = new Rectangle2D.Double();
    private double italicAngle;
    private double ascent;
    private double descent;
    /**
     * Starts at 0, the value defaultLeading returns.
     */
    private double leading;
    private double capHeight;
    private double stemV;
    private PdfStream fontFile2;

    @PdfProperty(flags = 8)
    public final PdfName2 getType() { return PdfName2.fromString("FontDescriptor"); }

    @PdfProperty(flags = 8)
    public final PdfName2 getFontName() { return fontName; }
    public final void setFontName(PdfName2 value) { fontName = value; }

    @PdfProperty(flags = 8)
    public final int getFlags() { return flags; }
    public final void setFlags(int value) { flags = value; }

    @PdfProperty(flags = 8)
    public final Rectangle2D getFontBBox() { return fontBBox; }
    public final void setFontBBox(Rectangle2D value) { fontBBox = value; }

    @PdfProperty(flags = 8)
    public final double getItalicAngle() { return italicAngle; }
    public final void setItalicAngle(double value) { italicAngle = value; }

    @PdfProperty(flags = 8)
    public final double getAscent() { return ascent; }
    public final void setAscent(double value) { ascent = value; }

    @PdfProperty(flags = 8)
    public final double getDescent() { return descent; }
    public final void setDescent(double value) { descent = value; }

    @PdfProperty(flags = 4)
    public final double getLeading() { return leading; }
    public final void setLeading(double value) { leading = value; }

    @PdfProperty(flags = 8)
    public final double getCapHeight() { return capHeight; }
    public final void setCapHeight(double value) { capHeight = value; }

    @PdfProperty(flags = 8)
    public final double getStemV() { return stemV; }
    public final void setStemV(double value) { stemV = value; }

    /** The embedded TrueType font program, if any. */
    @PdfProperty(flags = 2 | 4)
    public final PdfStream getFontFile2() { return fontFile2; }
    public final void setFontFile2(PdfStream value) { fontFile2 = value; }

    public static double defaultLeading() {
        return 0;
    }

    /** The bounding box is written as [left bottom right top]. */
    @Override
    protected boolean writeCustomProperty(String key, Object value, PropertyInfo pi, HashMap<String, PdfValue> written,
            XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        // The box is written from its corners rather than its width and height; for example x
        // -100, y -200, width 1100 and height 1100 give [-100 -200 1000 900].
        if (value instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) value;
            ObjectCodec.writeName(key, entry, writer);
            ObjectCodec.writeArray(new double[] {r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY()}, entry, writer, pi);
            return true;
        }
        // Any other value goes to the inherited handling, whose result is returned unchanged.
        return super.writeCustomProperty(key, value, pi, written, entry, writer);
    }
}
