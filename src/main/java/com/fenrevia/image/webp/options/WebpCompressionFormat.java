package com.fenrevia.image.webp.options;

/**
 * Coding of the WebP encoder: LOSSY (VP8) or LOSSLESS (VP8L).
 */
public enum WebpCompressionFormat {
    /**
     * LOSSY is the default in WebpEncoderOptions.
     */
    LOSSY, LOSSLESS
}
