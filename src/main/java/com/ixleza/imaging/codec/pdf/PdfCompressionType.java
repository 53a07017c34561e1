package com.ixleza.imaging.codec.pdf;

/**
 * The compression of an image written into a PDF document.
 */
public enum PdfCompressionType {
    /** the best compression for the image's pixel format */
    AUTO,
    /** no compression */
    NONE,
    /** CCITT group 4 fax (bilevel images) */
    CCITT_GROUP_4,
    /** Deflate */
    FLATE,
    /** baseline JPEG */
    DCT,
    /** JPEG 2000 (PDF 1.5) */
    JPX,
    /** JBIG2 (bilevel images, PDF 1.4) */
    JBIG2,
    /** LZW */
    LZW,
    /** run-length */
    RUN_LENGTH
}
