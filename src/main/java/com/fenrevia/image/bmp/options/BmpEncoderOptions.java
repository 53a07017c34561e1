package com.fenrevia.image.bmp.options;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

/**
 * Settings of the BMP encoder (it has none of its own).
 */
public class BmpEncoderOptions implements EncoderOptions {

    /**
     * Tells the encoder which format these options are for.
     */
    @Override
    public OutputFormat getOutputFormat() {
        return OutputFormat.BMP;
    }
}
