package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The appearance characteristics of a widget annotation (its MK entry): rotation and caption.
 */
@AtalaInternal
public class AppearanceCharacteristics extends DictCodec {
    private int r;
    private String ca;

    @PdfProperty(flags = 4)
    public final int getR() { return r; }
    public final void setR(int value) { r = value; }

    @PdfProperty(flags = 4)
    public final String getCA() { return ca; }
    public final void setCA(String value) { ca = value; }

    /**
     * The same value r starts with, so a new object reports the default rotation.
     */
    public static int defaultR() {
        return 0;
    }
}
