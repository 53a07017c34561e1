/*
 * Holds JPEG encoder settings: a fixed JPEG output format and a quality value.
 */
package com.fenrevia.image.jpeg.options;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class JpegEncoderOptions implements EncoderOptions {

    /**
     * Stays 50 unless setQuality is called, and setQuality stores any int unchecked.
     */
    private int quality = 50;

    @Override
    public OutputFormat getOutputFormat() {
        return OutputFormat.JPEG;
    }

    public void setQuality(final int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }

}
