package com.fenrevia.image.encoder.options;

import com.fenrevia.image.encoder.OutputFormat;

/**
 * Settings of one encoder; each format has its own implementation.
 */
public interface EncoderOptions {

    /**
     * Tells which encoder these settings belong to.
     */
    OutputFormat getOutputFormat();
}
