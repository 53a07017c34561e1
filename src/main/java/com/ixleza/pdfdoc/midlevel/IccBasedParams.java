package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;


/**
 * The stream of an ICCBased colour space: the profile data, its number of components and the
 * alternate colour space.
 */
@AtalaInternal
public class IccBasedParams extends PdfStream {
    private int n;
    private ColorSpaceType alternate;

    public IccBasedParams() {
    }

    /**
     * N is the number of components of the profile: 1, 3 or 4.
     */
    @PdfProperty(flags = 8)
    public final int getN() { return n; }
    public final void setN(int value) { n = value; }

    /**
     * The alternate space is null while unset.
     */
    @PdfProperty(flags = 4)
    public final ColorSpaceType getAlternate() { return alternate; }
    public final void setAlternate(ColorSpaceType value) { alternate = value; }
}
