/*
 * Checks SupportedFormats both as a lookup from format names to OutputFormat values and as a
 * factory for encoder options and encoders. One test obtains TIFF options by name, selects Deflate
 * compression, builds the encoder and verifies a pixel read back through ImageIO. The other test
 * checks name lookups in either case, plus unknown and empty names.
 */
package com.fenrevia.image.utility;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.tiff.options.TiffCompressionFormat;
import com.fenrevia.image.tiff.options.TiffEncoderOptions;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SupportedFormatsTest {

    @Test
    void encoderFromTheFactoryWritesItsFormat() throws Exception {
        // The short name "TIF" resolves to the TIFF entry. The cast relies on that entry's options
        // being TiffEncoderOptions.
        final TiffEncoderOptions options = (TiffEncoderOptions) SupportedFormats.getEncoderOptions(SupportedFormats.getEnumFromString("TIF"));
        options.setCompressionFormat(TiffCompressionFormat.DEFLATE);
        final Encoder encoder = SupportedFormats.getEncoder(OutputFormat.TIFF, options);
        final BufferedImage src = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        src.setRGB(2, 1, 0x123456);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.write(src, out);

        // Reading back uses ImageIO's TIFF reader, so the Deflate output must be standard enough
        // for it, and the pixel at 2,1 must survive unchanged.
        assertEquals(0x123456, ImageIO.read(new ByteArrayInputStream(out.toByteArray())).getRGB(2, 1) & 0xffffff);
    }

    @Test
    void answersFormatQueriesByAnyOfTheirNames() {
        // Lowercase "jp2" resolves to JPEG2000, and an unknown name gives null rather than an
        // exception.
        assertEquals(OutputFormat.JPEG2000, SupportedFormats.getEnumFromString("jp2"));
        assertNull(SupportedFormats.getEnumFromString("xyz"));
        assertTrue(SupportedFormats.hasEncoderSupportForImageFormat("WEBP"));
        assertFalse(SupportedFormats.hasEncoderSupportForImageFormat("sgi"));
        assertTrue(SupportedFormats.hasDecoderSupportForImageFormat("tiff"));
        // An empty name yields false instead of throwing.
        assertFalse(SupportedFormats.hasDecoderSupportForImageFormat(""));
    }
}
