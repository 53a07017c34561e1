package org.jpedal;

/**
 * the decoder's Swing panel under the name the viewer's swing classes use: a {@link PdfDecoder} (and a {@link PdfDecoder2}, the name the
 * viewer's display panes take it under)
 */
public class PdfDecoderPanel extends PdfDecoder2 {

    /**
     * Has only the implicit constructor, which calls PdfDecoder2's no-argument one.
     */
    private static final long serialVersionUID = 1L;
}
