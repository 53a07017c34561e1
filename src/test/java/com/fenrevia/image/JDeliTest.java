/*
 * Round-trips a small gradient image through JDeli: writing by OutputFormat, by format name and
 * with WebP options, converting bytes between formats, and running CommandLine.main with an input
 * and an output path. Lossless paths are checked for exact pixels, and the JPEG 2000 step is
 * checked per channel with a tolerance.
 */
package com.fenrevia.image;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.webp.options.WebpCompressionFormat;
import com.fenrevia.image.webp.options.WebpEncoderOptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class JDeliTest {

    /**
     * Pixel i goes to (i % 9, i / 9) with red 4i and blue 252 - 4i, because * binds tighter than
     * << and |. For (5,3), i = 32, which gives 0x80007c.
     */
    private static BufferedImage sample() {
        final BufferedImage img = new BufferedImage(9, 7, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 63; i++) {
            img.setRGB(i % 9, i / 9, i * 4 << 16 | 252 - i * 4);
        }
        return img;
    }

    @Test
    void writesConvertsAndReadsBackByFormatName() throws Exception {
        final ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        JDeli.write(sample(), OutputFormat.BMP, bmp);

        // The chain is bmp, then jp2, then png, and the type is checked at the middle step.
        final byte[] jp2 = JDeli.convert(bmp.toByteArray(), "jp2");
        assertEquals(ImageFormat.JPEG2000_IMAGE, ImageTypeFinder.getImageType(jp2));
        final byte[] png = JDeli.convert(jp2, "png");

        final BufferedImage back = JDeli.read(png);
        final int expected = sample().getRGB(5, 3);
        // Shifts 0, 8 and 16 pick blue, green and red, and each must be within 8 of the source
        // value.
        for (int shift = 0; shift < 24; shift += 8) { // JPEG 2000 at the default quality is lossy
            assertEquals(expected >> shift & 0xff, back.getRGB(5, 3) >> shift & 0xff, 8);
        }
        // An unknown format name is expected to fail with IOException.
        assertThrows(IOException.class, () -> JDeli.write(sample(), "xyz", new ByteArrayOutputStream()));
    }

    @Test
    void commandLineConvertsByTheOutputName(@TempDir final Path dir) throws Exception {
        final File in = dir.resolve("in.tif").toFile();
        final File out = dir.resolve("out.bmp").toFile();
        JDeli.write(sample(), "tiff", in);

        // The input is TIFF and the output path ends in .bmp. The assertions expect a BMP whose
        // pixel (2,1), i = 11, matches the source exactly.
        CommandLine.main(new String[]{in.getPath(), out.getPath()});

        assertEquals(ImageFormat.BMP_IMAGE, JDeli.getImageInfo(out).getType());
        assertEquals(sample().getRGB(2, 1), JDeli.read(out).getRGB(2, 1));
    }

    @Test
    void readsAndConvertsWebp(@TempDir final Path dir) throws Exception {
        final File in = dir.resolve("in.webp").toFile();
        final File out = dir.resolve("out.png").toFile();
        final WebpEncoderOptions options = new WebpEncoderOptions();
        // Lossless WebP lets pixel (4,6), i = 58, be compared exactly after reading back.
        options.setCompressionFormat(WebpCompressionFormat.LOSSLESS);
        try (OutputStream stream = new FileOutputStream(in)) {
            JDeli.write(sample(), options, stream);
        }

        assertEquals(sample().getRGB(4, 6), JDeli.read(in).getRGB(4, 6));
        CommandLine.main(new String[]{in.getPath(), out.getPath()});
        assertEquals(sample().getRGB(2, 1), JDeli.read(out).getRGB(2, 1));
    }
}
