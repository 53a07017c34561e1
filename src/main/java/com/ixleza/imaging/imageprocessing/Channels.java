package com.ixleza.imaging.imageprocessing;

import java.util.EnumSet;

/**
 * The channels of a pixel in the order they are stored (for BGRA: blue, green, red, alpha).
 */
public enum Channels {
    /**
     * CHANNEL_1 is the first byte stored in a pixel, whatever the colour.
     */
    CHANNEL_1,
    CHANNEL_2,
    CHANNEL_3,
    CHANNEL_4;

    /** All four channels. */
    public static final EnumSet<Channels> ALL_CHANNELS = EnumSet.allOf(Channels.class);
}
