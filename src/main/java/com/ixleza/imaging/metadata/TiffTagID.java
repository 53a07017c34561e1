/*
 * Gives names to the numbers of common TIFF tags, listed in ascending order from 256 to 337, and
 * intValue reads each number back; there is no lookup from a number to a name.
 */
package com.ixleza.imaging.metadata;

/**
 * Numbers of well-known TIFF tags.
 */
public enum TiffTagID {
    IMAGE_WIDTH(256),
    IMAGE_LENGTH(257),
    BITS_PER_SAMPLE(258),
    COMPRESSION(259),
    PHOTOMETRIC_INTERPRETATION(262),
    DOCUMENT_NAME(269),
    IMAGE_DESCRIPTION(270),
    MAKE(271),
    MODEL(272),
    ORIENTATION(274),
    X_RESOLUTION(282),
    Y_RESOLUTION(283),
    PAGE_NAME(285),
    RESOLUTION_UNIT(296),
    SOFTWARE(305),
    DATE_TIME(306),
    ARTIST(315),
    HOST_COMPUTER(316),
    TILE_WIDTH(322),
    TILE_LENGTH(323),
    INK_SET(332),
    INK_NAMES(333),
    NUMBER_OF_INKS(334),
    TARGET_PRINTER(337);

    private final int value;

    TiffTagID(int value) {
        this.value = value;
    }

    /**
     * Gives the number to compare with TiffTag.getID; for example, COMPRESSION gives 259.
     */
    public int intValue() {
        return value;
    }
}
