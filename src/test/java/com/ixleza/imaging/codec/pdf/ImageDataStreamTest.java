package com.ixleza.imaging.codec.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.PixelFormat;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

class ImageDataStreamTest {
    @Test
    void givesRgbSamplesRowByRowWithoutTheMemoryPadding() throws Exception {
        AtalaImage image = new AtalaImage(3, 2, PixelFormat.PIXEL_24BPP_BGR);
        image.setPixelColor(0, 0, new Color(255, 10, 20, 30));
        image.setPixelColor(2, 1, new Color(255, 40, 50, 60));
        try (InputStream samples = new ImageDataStream(image)) {
            assertArrayEquals(new byte[] {10, 20, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40, 50, 60},
                    samples.readAllBytes());
        }
    }
}
