/*
 * Wraps javax.imageio for one format: both read overloads hand the data to ImageIO.read and pass
 * its result through checked, which turns a null into an IOException naming the format.
 */
package com.fenrevia.image;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads images of one format through the javax.imageio reader for it.
 */
public abstract class ImageIODecoder implements Decoder {

    private final String formatName;

    protected ImageIODecoder(final String formatName) {
        this.formatName = formatName;
    }

    @Override
    public BufferedImage read(final byte[] data) throws IOException {
        return checked(ImageIO.read(new ByteArrayInputStream(data)));
    }

    @Override
    public BufferedImage read(final File file) throws IOException {
        return checked(ImageIO.read(file));
    }

    private BufferedImage checked(final BufferedImage image) throws IOException {
        // ImageIO.read returns null rather than throwing when no registered reader recognises the
        // input.
        if (image == null) {
            throw new IOException("No " + formatName + " reader accepts this data");
        }
        return image;
    }
}
