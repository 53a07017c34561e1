/*
 * Builds a small four-component JPEG with the ImageIO JPEG writer and checks that
 * ARGBJpegDecoder.read turns its samples into RGB with the YCbCr formulas. The helper writes the
 * raster, then walks the marker segments and copies every one except APP14. The walk needs all
 * marker segments to come before the start-of-scan marker. Everything from that marker on is
 * copied unchanged.
 */
package com.fenrevia.image.jpeg;

import org.junit.jupiter.api.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ARGBJpegDecoderTest {

    /** A 16x16 four-component JPEG whose samples are Y, Cb, Cr and a fourth channel, with no Adobe marker. */
    private static byte[] fourComponentJpeg(final int y, final int cb, final int cr) throws Exception {
        // Four interleaved byte bands of 16x16 samples; the null location puts the raster origin
        // at 0,0.
        final WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, 16, 16, 4, null);
        for (int i = 0; i < 256; i++) {
            raster.setPixel(i % 16, i / 16, new int[]{y, cb, cr, 0});
        }
        final ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            // Passing a bare raster gives the writer the four sample values with no colour model
            // to convert them.
            writer.write(null, new IIOImage(raster, null, null), null);
        }
        final byte[] jpeg = out.toByteArray();
        // drop any APP14 (Adobe) segment
        final ByteArrayOutputStream stripped = new ByteArrayOutputStream();
        // The first two bytes are the start-of-image marker, which has no length field.
        stripped.write(jpeg, 0, 2);
        int p = 2;
        // Each segment is 0xFF, a marker byte and a big-endian length that counts its own two
        // bytes, so a segment spans length + 2 bytes; for example, length bytes 0x00 0x10 mean 18
        // bytes are skipped. The loop stops at the start-of-scan marker (0xDA).
        while ((jpeg[p + 1] & 0xff) != 0xDA) {
            final int len = ((jpeg[p + 2] & 0xff) << 8 | (jpeg[p + 3] & 0xff)) + 2;
            // 0xEE is the APP14 marker; only these segments are left out of the copy.
            if ((jpeg[p + 1] & 0xff) != 0xEE) {
                stripped.write(jpeg, p, len);
            }
            p += len;
        }
        stripped.write(jpeg, p, jpeg.length - p);
        return stripped.toByteArray();
    }

    @Test
    void convertsFourComponentYccToRgb() throws Exception {
        final BufferedImage img = ARGBJpegDecoder.read(fourComponentJpeg(100, 128, 200));

        // With Cb = 128 and Cr = 200, only the Cr terms count: R = 100 + 1.402 * 72 = 200.9, G =
        // 100 - 0.714 * 72 = 48.6 and B = 100. The delta of 3 allows for rounding and lossy
        // quantisation.
        final int rgb = img.getRGB(5, 5);
        // R = Y + 1.402 (Cr - 128), G = Y - 0.344 (Cb - 128) - 0.714 (Cr - 128), B = Y + 1.772 (Cb - 128)
        assertEquals(201, rgb >> 16 & 0xff, 3);
        assertEquals(49, rgb >> 8 & 0xff, 3);
        assertEquals(100, rgb & 0xff, 3);
    }
}
