package com.fenrevia.image.heic.options;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

/**
 * Settings of the HEIC encoder (it has none of its own).
 */
public class HeicEncoderOptions implements EncoderOptions {

    @Override
    public OutputFormat getOutputFormat() {
        // Ties these settings to the HEIC output format.
        return OutputFormat.HEIC;
    }
}
