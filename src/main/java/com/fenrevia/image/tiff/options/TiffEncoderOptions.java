/*
 * Mutable settings that TiffEncoder reads when it writes.
 */
package com.fenrevia.image.tiff.options;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

/**
 * Settings of the TIFF encoder: the compression and the XMP metadata to embed.
 */
public class TiffEncoderOptions implements EncoderOptions {

    /**
     * Only DEFLATE changes the writer's compression; NONE leaves the writer's default.
     */
    private TiffCompressionFormat compressionFormat = TiffCompressionFormat.NONE;

    /**
     * When null, no XMP tag is written.
     */
    private String xmpMetaData = null;

    public void setCompressionFormat(final TiffCompressionFormat compressionFormat) {
        this.compressionFormat = compressionFormat;
    }

    public TiffCompressionFormat getCompressionFormat() {
        return compressionFormat;
    }

    public void setXmpMetaData(final String xmpMetaData) {
        this.xmpMetaData = xmpMetaData;
    }

    public String getXmpMetaData() {
        return xmpMetaData;
    }

    @Override
    public OutputFormat getOutputFormat() {
        return OutputFormat.TIFF;
    }
}
