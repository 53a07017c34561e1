package com.fenrevia.image.png.options;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

/**
 * Settings of the PNG encoder: the compression format and whether the colour type is chosen from the colours used.
 */
public class PngEncoderOptions implements EncoderOptions {

    /**
     * By default the image is written with its own colours unless QUANTISED8BIT is set.
     */
    private PngCompressionFormat compressionFormat = PngCompressionFormat.NONE;

    /**
     * This is final and true, so isOptimizeBasedOnColors never returns false.
     */
    private final boolean optimizeBasedOnColors = true;

    public void setCompressionFormat(final PngCompressionFormat compressionFormat) {
        this.compressionFormat = compressionFormat;
    }

    public PngCompressionFormat getCompressionFormat() {
        return compressionFormat;
    }

    public boolean isOptimizeBasedOnColors() {
        return optimizeBasedOnColors;
    }

    @Override
    public OutputFormat getOutputFormat() {
        return OutputFormat.PNG;
    }
}
