/*
 * Checks which pairings of image pixel format and compression type the PdfImage constructor
 * accepts.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import org.junit.jupiter.api.Test;

class PdfImageTest {

    @Test
    void acceptsTheBestCompressionForCmykAndRefusesDctWhereItCannotHold() {
        AtalaImage cmyk = new AtalaImage(2, 2, PixelFormat.PIXEL_32BPP_CMYK);
        // Whatever getBestCompression picks for a 32-bit CMYK image must be accepted by the
        // constructor.
        assertDoesNotThrow(() -> new PdfImage(cmyk, PdfImage.getBestCompression(cmyk)));
        // DCT is refused with IllegalArgumentException for an 8-bit indexed image and for a 16-bit
        // grayscale image.
        assertThrows(IllegalArgumentException.class,
                () -> new PdfImage(new AtalaImage(2, 2, PixelFormat.PIXEL_8BPP_INDEXED), CompressionType.DCT));
        assertThrows(IllegalArgumentException.class,
                () -> new PdfImage(new AtalaImage(2, 2, PixelFormat.PIXEL_16BPP_GRAYSCALE), CompressionType.DCT));
    }
}
