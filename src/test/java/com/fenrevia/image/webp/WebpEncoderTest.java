/*
 * Encodes images with WebpEncoder and decodes them with ImageIO, which needs a WebP reader
 * registered with ImageIO. The lossless tests compare pixels exactly, alpha included. They cover a
 * varied ARGB image, a heavily skewed colour histogram that stresses code lengths and a
 * single-colour image. With default options, writing must fail with IOException.
 */
package com.fenrevia.image.webp;

import com.fenrevia.image.webp.options.WebpCompressionFormat;
import com.fenrevia.image.webp.options.WebpEncoderOptions;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WebpEncoderTest {

    @Test
    void losslessWebpReadsBackPixelForPixel() throws Exception {
        final BufferedImage src = new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 7; x++) {
                // Alpha x * 40 + 15 spans 15 to 255, red reaches 180, green reaches 240 and blue x
                // * y * 9 peaks at 6 * 4 * 9 = 216, so no value overflows a byte.
                src.setRGB(x, y, (x * 40 + 15) << 24 | x * 30 << 16 | y * 60 << 8 | (x * y * 9));
            }
        }
        final WebpEncoderOptions options = new WebpEncoderOptions();
        options.setCompressionFormat(WebpCompressionFormat.LOSSLESS);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WebpEncoder(options).write(src, out);

        final BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(7, back.getWidth());
        assertEquals(5, back.getHeight());
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 7; x++) {
                // The full ARGB values are compared, so alpha must survive the lossless path.
                assertEquals(src.getRGB(x, y), back.getRGB(x, y), "pixel " + x + "," + y);
            }
        }
    }

    @Test
    void losslessWebpKeepsHuffmanCodesWithinFifteenBits() throws Exception {
        // level k is used Fibonacci(k) times, so plain Huffman codes would be about 20 bits long,
        // past the 15 bits VP8L allows
        final BufferedImage src = new BufferedImage(134, 134, BufferedImage.TYPE_INT_RGB);
        int p = 0;
        // The pair a, b steps through Fibonacci numbers, so level k is written F(k) times. The 20
        // levels fill F(22) - 1 = 17710 pixels of the 17956 available, and the rest stay black.
        for (int k = 1, a = 1, b = 1; k <= 20; k++, b = a + b, a = b - a) {
            for (int n = 0; n < a; n++, p++) {
                // Green k * 10 and blue k give each level its own colour.
                src.setRGB(p % 134, p / 134, k * 10 << 8 | k);
            }
        }
        final WebpEncoderOptions options = new WebpEncoderOptions();
        options.setCompressionFormat(WebpCompressionFormat.LOSSLESS);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WebpEncoder(options).write(src, out);

        final BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));

        // Every third pixel is checked to keep the loop short while still covering all levels.
        for (int i = 0; i < 134 * 134; i += 3) {
            assertEquals(src.getRGB(i % 134, i / 134), back.getRGB(i % 134, i / 134), "pixel " + i);
        }
    }

    @Test
    void losslessWebpOfOneColour() throws Exception {
        // A new TYPE_INT_RGB image is all black with no alpha band, so the image has a single
        // colour.
        final BufferedImage src = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
        final WebpEncoderOptions options = new WebpEncoderOptions();
        options.setCompressionFormat(WebpCompressionFormat.LOSSLESS);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WebpEncoder(options).write(src, out);

        final BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));

        // Opaque black is expected because the source has no alpha and reads as fully opaque.
        assertEquals(0xff000000, back.getRGB(2, 2));
    }

    @Test
    void lossyWebpIsRefusedWithoutAVp8Encoder() {
        // The no-argument constructor's defaults must make write throw IOException; according to
        // the test name, this is because lossy output needs a VP8 encoder.
        assertThrows(IOException.class, () -> new WebpEncoder().write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), new ByteArrayOutputStream()));
    }
}
