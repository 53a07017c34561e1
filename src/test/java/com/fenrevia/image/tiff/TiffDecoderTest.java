/*
 * Round-trips TiffEncoder output through TiffDecoder to check that an XMP string set in the
 * encoder options is returned by getXMPMetaData after read. The same decoder then reads a TIFF
 * written without XMP and must report null. Passing this requires each read to clear metadata left
 * from the previous call.
 */
package com.fenrevia.image.tiff;

import com.fenrevia.image.tiff.options.TiffEncoderOptions;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class TiffDecoderTest {

    @Test
    void readsBackTheXmpPacketTheEncoderWrote() throws Exception {
        final TiffEncoderOptions options = new TiffEncoderOptions();
        options.setXmpMetaData("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"/>");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TiffEncoder(options).write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), out);
        final TiffDecoder decoder = new TiffDecoder();

        assertEquals(4, decoder.read(out.toByteArray()).getWidth());
        assertEquals("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"/>", decoder.getXMPMetaData());

        final ByteArrayOutputStream plain = new ByteArrayOutputStream();
        new TiffEncoder(new TiffEncoderOptions()).write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), plain);
        // The decoder instance is reused deliberately, so a leftover XMP value would fail the next
        // assertion.
        decoder.read(plain.toByteArray());
        assertNull(decoder.getXMPMetaData());
    }
}
