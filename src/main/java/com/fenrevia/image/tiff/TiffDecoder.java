package com.fenrevia.image.tiff;

import com.fenrevia.image.Decoder;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the first image of a TIFF file through the TIFF reader of javax.imageio.
 */
public class TiffDecoder implements Decoder {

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
            throw new IOException("No TIFF reader accepts this data");
        }
        return image;
    }
}
