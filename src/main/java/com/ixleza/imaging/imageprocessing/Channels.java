package com.ixleza.imaging.imageprocessing;

/**
 * The channels of a pixel in the order they are stored (for BGRA: blue, green, red, alpha).
 */
public enum Channels {
    CHANNEL_1,
    CHANNEL_2,
    CHANNEL_3,
    CHANNEL_4
}
