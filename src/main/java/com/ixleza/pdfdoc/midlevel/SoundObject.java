package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A sound object: a stream of samples with their rate, channels, bits per sample and encoding.
 */
@AtalaInternal
public class SoundObject extends PdfStream {
    private double r;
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

    @PdfProperty(flags = 4)
    public final PdfName2 getE() { return PdfName2.fromString(e); }
    public final void setE(String value) { e = value; }

    public static int defaultC() {
        return 1;
    }

    public static int defaultB() {
        return 8;
    }
}
