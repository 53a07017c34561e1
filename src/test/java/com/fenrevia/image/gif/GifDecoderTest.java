/*
 * Reads GIFs and checks size and pixel colours twice: once for a non-interlaced file written by
 * the JDK ImageIO writer and read by GifDecoder, and once through JDeli's own writer and reader.
 */
package com.fenrevia.image.gif;

import com.fenrevia.image.JDeli;
import org.junit.jupiter.api.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GifDecoderTest {

    @Test
    void readsPixelsOfAGif() throws Exception {
        // Palette entries are 0 black, 1 red, 2 green and 3 blue. setRGB picks the exact entry,
        // and every pixel left unset stays index 0, which is black, as the check on (1,1) shows.
        final IndexColorModel icm = new IndexColorModel(8, 4,
                new byte[]{0, (byte) 255, 0, 0}, new byte[]{0, 0, (byte) 255, 0}, new byte[]{0, 0, 0, (byte) 255});
        final BufferedImage src = new BufferedImage(5, 3, BufferedImage.TYPE_BYTE_INDEXED, icm);
        src.setRGB(0, 0, 0xffff0000);
        src.setRGB(4, 2, 0xff0000ff);
        src.setRGB(2, 1, 0xff00ff00);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        final ImageWriteParam param = writer.getDefaultWriteParam();
        param.setProgressiveMode(ImageWriteParam.MODE_DISABLED); // rows in order, not interlaced
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(src, null, null), param);
        }

        final BufferedImage img = new GifDecoder().read(out.toByteArray());

        assertEquals(5, img.getWidth());
        assertEquals(3, img.getHeight());
        // Alpha is masked off so that only the colour is compared.
        assertEquals(0xff0000, img.getRGB(0, 0) & 0xffffff);
        assertEquals(0x0000ff, img.getRGB(4, 2) & 0xffffff);
        assertEquals(0x00ff00, img.getRGB(2, 1) & 0xffffff);
        assertEquals(0x000000, img.getRGB(1, 1) & 0xffffff);
    }

    @Test
    void readsAnInterlacedGifWrittenByJDeli() throws Exception {
        final BufferedImage src = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 12; y++) {
            // Pixel (y, y) gets red plus 0x10y of blue, from 0xff0000 to 0xff00b0. Each row's
            // colour is therefore distinct, so a row put in the wrong place shows as a wrong
            // colour on the diagonal. Column 15 is never set and must stay black.
            src.setRGB(y, y, 0xff0000 | y * 0x10);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        JDeli.write(src, "gif", out); // the GIF writer interlaces its rows

        final BufferedImage img = JDeli.read(new ByteArrayInputStream(out.toByteArray()));

        for (int y = 0; y < 12; y++) {
            assertEquals(0xff0000 | y * 0x10, img.getRGB(y, y) & 0xffffff);
            assertEquals(0, img.getRGB(15, y) & 0xffffff);
        }
    }
}
