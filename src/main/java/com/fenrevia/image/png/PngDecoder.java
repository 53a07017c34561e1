package com.fenrevia.image.png;

import com.fenrevia.image.Decoder;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads PNG images through the PNG reader of javax.imageio.
 */
public class PngDecoder implements Decoder {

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
            throw new IOException("No PNG reader accepts this data");
        }
        return image;
    }
}
