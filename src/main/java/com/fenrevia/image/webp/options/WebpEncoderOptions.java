/*
 * Holds the WebP encoder settings that a caller sets before encoding, and reports WEBP as the
 * output format.
 */
package com.fenrevia.image.webp.options;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

/**
 * Settings of the WebP encoder: quality from 1 to 100 and lossy or lossless coding.
 */
public class WebpEncoderOptions implements EncoderOptions {

    /**
     * These defaults apply when the setters are never called: quality 75 and lossy coding.
     */
    private int quality = 75;

    private WebpCompressionFormat compressionFormat = WebpCompressionFormat.LOSSY;

    public void setQuality(final int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }

    public void setCompressionFormat(final WebpCompressionFormat compressionFormat) {
        this.compressionFormat = compressionFormat;
    }

    public WebpCompressionFormat getCompressionFormat() {
        return compressionFormat;
    }

    @Override
    public OutputFormat getOutputFormat() {
        return OutputFormat.WEBP;
    }
}
