package com.ixleza.imaging.codec;

/**
 * Compressions a TIFF page can be written with. DEFAULT chooses by pixel format: Group 4 fax
 * for bilevel images, LZW for the rest.
 */
public enum TiffCompression {
    /**
     * LZW is reached only through DEFAULT; no constant names it.
     */
    DEFAULT,
    GROUP_4_FAX_ENCODING,
    DEFLATE
}
