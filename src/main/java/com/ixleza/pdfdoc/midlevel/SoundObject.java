package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A sound object: a stream of samples with their rate, channels, bits per sample and encoding.
 */
@AtalaInternal
public class SoundObject extends PdfStream {
    private double r;
    /**
     * These starting values must match defaultC() and defaultB() below. Change both places
     * together.
     */
    private int c = 1;
    private int b = 8;
    private String e = "Raw";

    @PdfProperty(flags = 4)
    public final PdfName2 getType() { return PdfName2.fromString("Sound"); }

    @PdfProperty(flags = 8)
    public final double getR() { return r; }
    public final void setR(double value) { r = value; }

    @PdfProperty(flags = 4)
    public final int getC() { return c; }
    public final void setC(int value) { c = value; }

    @PdfProperty(flags = 4)
    public final int getB() { return b; }
    public final void setB(int value) { b = value; }

    /** The encoding of the samples (written as a name). */
    @PdfProperty(flags = 4)
    public final String getE() { return e; }
    public final void setE(String value) { e = value; }

    /** The encoding is written as a name. */
    @Override
    protected boolean writeCustomProperty(String key, Object value, PropertyInfo pi,
            java.util.HashMap<String, PdfValue> written, XrefEntry entry, PdfDocumentWriter writer)
            throws java.io.IOException {
        // A non-null E is written as a PDF name, not a string. A null E goes to the base class's
        // handling.
        if (key.equals("E") && value != null) {
            ObjectCodec.writeName(key, entry, writer);
            // The name ends its line, so the next entry starts on a new line.
            writer.getWriter().println(ObjectCodec.nameSyntax((String) value));
            return true;
        }
        return super.writeCustomProperty(key, value, pi, written, entry, writer);
    }

    public static int defaultC() {
        return 1;
    }

    public static int defaultB() {
        return 8;
    }
}
