package com.ixleza.ocr.pdftranslator;

import com.ixleza.pdfdoc.midlevel.CompressionType;

/**
 * How the PDF translator compresses a page image.
 */
public enum PdfImageCompressionType {
    NONE(CompressionType.NONE),
    FLATE(CompressionType.FLATE),
    DCT(CompressionType.DCT),
    CCITT_GROUP_4(CompressionType.CCITT_GROUP_4),
    JBIG2(CompressionType.JBIG2),
    JPX(CompressionType.JPX);

    private final CompressionType compressionType;

    PdfImageCompressionType(CompressionType compressionType) {
        this.compressionType = compressionType;
    }

    /** The PDF library's compression of the same name. */
    public CompressionType toMLBitmapCompressionType() {
        return compressionType;
    }
}
