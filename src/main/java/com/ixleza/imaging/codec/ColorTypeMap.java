package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.png.ColorType;

/**
 * The case numbers {@link PngScanlineUnpacker} switches on, by PNG colour type: 1 paletted, 2 gray,
 * 3 RGB, 4 gray with alpha, 5 RGB with alpha.
 */
final class ColorTypeMap {
    /**
     * The table is indexed by ordinal and filled at class load; any ColorType not set below maps
     * to 0.
     */
    static final int[] indexMap = new int[ColorType.values().length];

    static {
        indexMap[ColorType.PALETTED.ordinal()] = 1;
        indexMap[ColorType.GRAY.ordinal()] = 2;
        indexMap[ColorType.RGB.ordinal()] = 3;
        indexMap[ColorType.GRAY_ALPHA.ordinal()] = 4;
        indexMap[ColorType.RGBA.ordinal()] = 5;
    }

    private ColorTypeMap() {
    }
}
