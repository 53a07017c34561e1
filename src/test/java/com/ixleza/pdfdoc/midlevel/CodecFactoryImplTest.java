package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The image XObject codec factory encodes the image's samples as its properties say. */
class CodecFactoryImplTest {
    /** Stands for 020's PdfImage: a stream with the image bean properties. */
    public static class GrayImage extends PdfStream {
        public int getWidth() { return 8; }
        public int getHeight() { return 4; }
        public ColorSpaceType getColorSpace() { return ColorSpaceType.DEVICE_GRAY; }
        public int getBitsPerComponent() { return 8; }
        public int getJpegQuality() { return 80; }
    }

    @Test
    void dctOfGraySamples() throws Exception {
        byte[] gray = new byte[8 * 4];
        java.util.Arrays.fill(gray, (byte) 200);
        byte[] jpeg = new CodecFactoryImpl(new GrayImage()).encode(DecodeFilter.DCT_DECODE, null, gray);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(8, img.getWidth());
        assertEquals(4, img.getHeight());
        assertEquals(200, img.getRaster().getSample(3, 2, 0), 3);
    }
}
