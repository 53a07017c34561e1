package com.ixleza.imaging;

/**
 * Palettes a {@link Palette} can be built with.
 */
public enum PaletteType {
    /** Two entries: black, then white. */
    BLACK_AND_WHITE,
    /** 256 gray levels from black to white. */
    GRAYSCALE
}
