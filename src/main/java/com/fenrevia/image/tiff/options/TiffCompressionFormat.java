package com.fenrevia.image.tiff.options;

/**
 * Compression of the TIFF encoder.
 */
public enum TiffCompressionFormat {
    /**
     * NONE keeps the writer's default settings; DEFLATE selects its "Deflate" type.
     */
    NONE, DEFLATE
}
