package com.fenrevia.image.gif.options;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

/**
 * Settings of the GIF encoder (it has none of its own).
 */
public class GifEncoderOptions implements EncoderOptions {

    @Override
    public OutputFormat getOutputFormat() {
        // Ties these settings to the GIF output format.
        return OutputFormat.GIF;
    }
}
