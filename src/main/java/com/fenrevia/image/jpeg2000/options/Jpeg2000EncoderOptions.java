package com.fenrevia.image.jpeg2000.options;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

/**
 * Settings of the JPEG 2000 encoder: quality from 1 to 100 (100 is lossless) and the file layout.
 */
public class Jpeg2000EncoderOptions implements EncoderOptions {

    /**
     * setQuality stores any value as given. The class doc gives the range 1 to 100, where 100 is
     * lossless.
     */
    private int quality = 75;

    /**
     * There is no setter, so every instance reports JP2.
     */
    private Jpeg2000OutputSubtype outputSubtype = Jpeg2000OutputSubtype.JP2;

    public void setQuality(final int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }

    public Jpeg2000OutputSubtype getOutputSubtype() {
        return outputSubtype;
    }

    @Override
    public OutputFormat getOutputFormat() {
        return OutputFormat.JPEG2000;
    }
}
