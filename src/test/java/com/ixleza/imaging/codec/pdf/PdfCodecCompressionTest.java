package com.ixleza.imaging.codec.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The compression an image is written into a PDF with (the image object, PdfImage, and the PDF object
 * writer stop at class load on their blank string tables, so the encoding itself cannot run).
 */
class PdfCodecCompressionTest {

    @Test
    void jpegQualityMustLieBetweenOneAndHundred() {
        // 100 is still accepted, so the upper bound is inclusive.
        PdfCodecCompression compression = new PdfCodecCompression(PdfCompressionType.DCT, 100);
        assertEquals(100, compression.getJpegQuality());
        // Quality 0 is refused by the constructor and 101 by the setter.
        assertThrows(IllegalArgumentException.class, () -> new PdfCodecCompression(PdfCompressionType.DCT, 0));
        assertThrows(IllegalArgumentException.class, () -> compression.setJpegQuality(101));
    }
}
