package com.ixleza.joltimage.pdfdoc.bridge;

/**
 * How a scanline stream reorders the bytes of each pixel on the way into a PDF image stream.
 */
enum ColorConversion {
    /** bytes as they are in memory */
    AS_IS,
    /** BGR(A) pixels as RGB */
    RGB,
    /** BGRA pixels as ARGB */
    ARGB,
    /** BGRA pixels as RGBA */
    RGBA,
    /** CMYK pixels in PDF component order */
    CMYK,
    /** 16-bit gray samples with their two bytes swapped (big-endian) */
    SWAP_16
}
