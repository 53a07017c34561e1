package com.fenrevia.image.png.options;

/**
 * How the PNG encoder reduces the image: NONE keeps its colours, QUANTISED8BIT reduces them to an 8-bit palette.
 */
public enum PngCompressionFormat {
    /**
     * NONE is the PngEncoderOptions default, and setCompressed(false) selects it too.
     */
    NONE, QUANTISED8BIT
}
