package com.fenrevia.image;

import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ImageTypeFinderTest {

    private static byte[] encode(final String format) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    @Test
    void detectsFormatsFromTheirSignatures() throws IOException {
        assertEquals(ImageFormat.PNG_IMAGE, ImageTypeFinder.getImageType(encode("png")));
        assertEquals(ImageFormat.JPEG_IMAGE, ImageTypeFinder.getImageType(encode("jpeg")));
        assertEquals(ImageFormat.GIF_IMAGE, ImageTypeFinder.getImageType(encode("gif")));
        assertEquals(ImageFormat.BMP_IMAGE, ImageTypeFinder.getImageType(encode("bmp")));
        assertEquals(ImageFormat.TIFF_IMAGE, ImageTypeFinder.getImageType(encode("tiff")));
    }

    @Test
    void emfNeedsItsSignatureNotOnlyAFirstRecordOfOne() {
        final byte[] notEmf = new byte[64];
        notEmf[0] = 1; // first little-endian int is 1, but no " EMF" signature
        assertEquals(ImageFormat.UNSUPPORTED_IMAGE, ImageTypeFinder.getImageType(notEmf));

        final byte[] emf = notEmf.clone();
        emf[40] = ' ';
        emf[41] = 'E';
        emf[42] = 'M';
        emf[43] = 'F';
        assertEquals(ImageFormat.EMF_IMAGE, ImageTypeFinder.getImageType(emf));
    }
}
