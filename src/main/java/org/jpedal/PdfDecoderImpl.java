package org.jpedal;

/**
 * the engine front under the name the image and page readers use: a {@link PdfDecoder}
 */
public class PdfDecoderImpl extends PdfDecoder2 {

    private static final long serialVersionUID = 1L;

    /**
     * useDisplay passes through PdfDecoder2 to PdfDecoder unchanged.
     */
    public PdfDecoderImpl(final boolean useDisplay) {
        super(useDisplay);
    }
}
