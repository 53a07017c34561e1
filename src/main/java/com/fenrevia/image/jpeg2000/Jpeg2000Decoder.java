package com.fenrevia.image.jpeg2000;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.jpeg2000.data.TileResolution;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * Reads JPEG 2000 images through the javax.imageio reader plug-in for "jpeg2000" that the build adds.
 */
public class Jpeg2000Decoder implements Decoder {

    @Override
    public BufferedImage read(final byte[] data) throws IOException {
        // Several plug-ins may register "jpeg2000"; each gets its own fresh stream over the data.
        final Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg2000");
        while (readers.hasNext()) {
            final ImageReader reader = readers.next();
            try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
                reader.setInput(iis);
                // Only the first image in the data is read.
                return reader.read(0);
            } catch (final IOException ex) {
                // try the next reader registered for the format
            } finally {
                // Runs after a successful return as well as after a failed attempt.
                reader.dispose();
            }
        }
        throw new IOException("No JPEG 2000 reader accepts this data");
    }

    @Override
    public BufferedImage read(final File file) throws IOException {
        return read(Files.readAllBytes(file.toPath()));
    }

    /**
     * Sets the precinct size exponents of resolution r in its subbands' coordinates: the subbands
     * above resolution 0 are half the resolution's size, so their precincts are too.
     */
    public static void updatePrecinctInfo(final TileResolution tr, final int r, final int ppx, final int ppy) {
        // Resolution 0 holds only LL, at full size. Above it, e.g. exponent 15 becomes 14 in the
        // subbands.
        tr.ppx = r == 0 ? ppx : ppx - 1;
        tr.ppy = r == 0 ? ppy : ppy - 1;
    }
}
