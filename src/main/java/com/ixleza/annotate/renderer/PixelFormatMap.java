package com.ixleza.annotate.renderer;

import com.ixleza.imaging.PixelFormat;

/**
 * The case numbers the image rendering engines switch on, by pixel format: 1 bilevel, 2 to 4
 * gray, 5 to 7 colour without alpha; 0 (the rest) colour with alpha or other.
 */
final class PixelFormatMap {
    /**
     * Indexed by ordinal, so a format not set below, including any added later, keeps case 0.
     */
    static final int[] CASES = new int[PixelFormat.values().length];

    static {
        // Each case number must match a case in the rendering engines' switches.
        CASES[PixelFormat.PIXEL_1BPP_INDEXED.ordinal()] = 1;
        CASES[PixelFormat.PIXEL_8BPP_GRAYSCALE.ordinal()] = 2;
        CASES[PixelFormat.PIXEL_16BPP_GRAYSCALE.ordinal()] = 3;
        CASES[PixelFormat.PIXEL_24BPP_BGR.ordinal()] = 5;
        CASES[PixelFormat.PIXEL_32BPP_BGR.ordinal()] = 6;
        CASES[PixelFormat.PIXEL_48BPP_BGR.ordinal()] = 7;
    }

    private PixelFormatMap() {
    }
}
