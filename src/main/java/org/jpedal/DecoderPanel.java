package org.jpedal;

/**
 * the decoder's Swing panel under the name the viewer's swing classes use: a {@link PdfDecoder}
 */
public class DecoderPanel extends PdfDecoder {

    /**
     * Adds nothing to PdfDecoder; every call behaves as it does on one.
     */
    private static final long serialVersionUID = 1L;
}
