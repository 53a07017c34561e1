package com.fenrevia.image.webp;

import com.fenrevia.image.Decoder;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads WebP images through the javax.imageio reader plug-in for WebP that the build adds.
 */
public class WebpDecoder implements Decoder {

    @Override
    public BufferedImage read(final byte[] data) throws IOException {
        return checked(ImageIO.read(new ByteArrayInputStream(data)));
    }

    @Override
    public BufferedImage read(final File file) throws IOException {
        return checked(ImageIO.read(file));
    }

    private static BufferedImage checked(final BufferedImage image) throws IOException {
        if (image == null) {
            throw new IOException("No WebP reader accepts this data");
        }
        return image;
    }
}
