package com.ixleza.imaging;

/**
 * The layouts of pixels an image can hold. Multi-channel layouts store their channels in the order
 * the name gives (BGR: blue, green, red); 16-bit channels are little-endian.
 */
public enum PixelFormat {
    /**
     * In 1- and 4-bit rows the leftmost pixel sits in the high bits of each byte.
     */
    PIXEL_1BPP_INDEXED,
    PIXEL_4BPP_INDEXED,
    PIXEL_8BPP_INDEXED,
    PIXEL_8BPP_GRAYSCALE,
    PIXEL_16BPP_GRAYSCALE,
    PIXEL_16BPP_GRAYSCALE_ALPHA,
    PIXEL_24BPP_BGR,
    PIXEL_32BPP_BGR,
    PIXEL_32BPP_BGRA,
    PIXEL_48BPP_BGR,
    PIXEL_64BPP_BGRA,
    PIXEL_32BPP_CMYK,
    PIXEL_1BPP_GRAYSCALE,
    PIXEL_2BPP_GRAYSCALE,
    PIXEL_JBIG2,
    PIXEL_JPEG2000
}
