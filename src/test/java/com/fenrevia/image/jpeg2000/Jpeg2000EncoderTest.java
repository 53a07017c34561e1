/*
 * Encodes synthetic images with Jpeg2000Encoder at a set quality and decodes them again. Quality
 * 100 must round-trip an RGB gradient exactly through Jpeg2000Decoder. Quality 90 must keep a gray
 * ramp within a tolerance when read back through ImageIO. The shared encode helper sets the
 * quality on the options before the encoder writes to a byte stream.
 */
package com.fenrevia.image.jpeg2000;

import com.fenrevia.image.jpeg2000.options.Jpeg2000EncoderOptions;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;

class Jpeg2000EncoderTest {

    private static BufferedImage gradient(final int w, final int h) {
        final BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Red follows x, green follows y and blue is the low byte of x * y; for example, x
                // = 35 with w = 70 gives red 127.
                img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | ((x * y) & 0xff));
            }
        }
        return img;
    }

    private static byte[] encode(final BufferedImage img, final int quality) throws Exception {
        final Jpeg2000EncoderOptions options = new Jpeg2000EncoderOptions();
        options.setQuality(quality);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Jpeg2000Encoder(options).write(img, out);
        return out.toByteArray();
    }

    @Test
    void losslessJp2ReadsBackExactly() throws Exception {
        final BufferedImage src = gradient(70, 45);
        final byte[] jp2 = encode(src, 100);

        // image header box: height before width
        final ByteBuffer ihdr = ByteBuffer.wrap(jp2, 48, 8);
        // Offset 48 is reached after the 12-byte signature box, a 20-byte file type box and the
        // 8-byte headers of the jp2h and ihdr boxes. The height is stored before the width.
        assertEquals(45, ihdr.getInt());
        assertEquals(70, ihdr.getInt());

        final BufferedImage back = new Jpeg2000Decoder().read(jp2);
        assertEquals(70, back.getWidth());
        assertEquals(45, back.getHeight());
        for (int y = 0; y < 45; y++) {
            for (int x = 0; x < 70; x++) {
                // Alpha is masked off because only the RGB samples have to round-trip.
                assertEquals(src.getRGB(x, y) & 0xffffff, back.getRGB(x, y) & 0xffffff, "pixel " + x + "," + y);
            }
        }
    }

    @Test
    void lossyGrayStaysClose() throws Exception {
        final BufferedImage src = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_GRAY);
        for (int i = 0; i < 1200; i++) {
            // Each sample is its column times 6, so a row runs 0, 6, ..., 234.
            src.getRaster().setSample(i % 40, i / 40, 0, (i % 40) * 6);
        }
        // Decoding here goes through whichever ImageIO reader accepts the JPEG 2000 stream, not
        // through Jpeg2000Decoder.
        final BufferedImage back = ImageIO.read(new ByteArrayInputStream(encode(src, 90)));

        for (int x = 2; x < 38; x += 5) {
            // Columns 2, 7, ..., 37 of row 15 expect 12 up to 222, within 8 levels of lossy error.
            assertEquals(x * 6, back.getRaster().getSample(x, 15, 0), 8);
        }
    }
}
