package org.jpedal;

/**
 * the engine front under the name the viewer commands use: a {@link PdfDecoder}
 */
public class PdfDecoder2 extends PdfDecoder {

    private static final long serialVersionUID = 1L;

    public PdfDecoder2() {
        super();
    }

    /**
     * useDisplay goes to PdfDecoder as it is; this class adds nothing of its own.
     */
    public PdfDecoder2(final boolean useDisplay) {
        super(useDisplay);
    }
}
