/*
 * Encodes a 5x3 RGB image with BmpEncoder and reads it back with ImageIO, so the check does not
 * rely on the project's own decoder. The size and every pixel must match exactly.
 */
package com.fenrevia.image.bmp;

import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BmpEncoderTest {

    @Test
    void writesABmpThatReadsBackPixelForPixel() throws Exception {
        final BufferedImage src = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 5; x++) {
                // Red is 50x (0 to 200), green is 100y (0 to 200) and blue is 7, so every pixel is
                // distinct and a flipped or shifted row shows up as a wrong value.
                src.setRGB(x, y, x * 50 << 16 | y * 100 << 8 | 7);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BmpEncoder().write(src, out);

        final BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(5, back.getWidth());
        assertEquals(3, back.getHeight());
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 5; x++) {
                assertEquals(src.getRGB(x, y), back.getRGB(x, y), "pixel " + x + "," + y);
            }
        }
    }
}
