package org.jpedal;

/**
 * the engine front for converters run without a screen: a {@link PdfDecoder}
 */
public class PdfDecoderServer extends PdfDecoder {

    private static final long serialVersionUID = 1L;

    public PdfDecoderServer(final boolean useDisplay) {
        super(useDisplay);
    }

    /** tells that this build carries no licence and is for evaluation only */
    public static void showExpiry() {
        // Printed to standard output, not the log; no decoder is changed by calling it.
        System.out.println("This build carries no licence: it is for evaluation only.");
    }
}
