package com.fenrevia.image;

import com.fenrevia.image.metadata.Metadata;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Base class of the codecs: the reads a format does not override fall back on the single image
 * read from the whole data.
 */
public abstract class JDeliImage {

    /**
     * The whole file is loaded into memory and handed to the byte reader.
     */
    public BufferedImage read(final File file) throws Exception {
        return read(Files.readAllBytes(file.toPath()));
    }

    /**
     * Every format that decodes must override this; the base class has no decoder of its own.
     */
    public BufferedImage read(final byte[] data) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not read images");
    }

    /**
     * Decodes the full image only to measure it; a format can override this with a header-only
     * read.
     */
    public Rectangle readDimension(final File file) throws Exception {
        final BufferedImage image = read(file);
        return new Rectangle(image.getWidth(), image.getHeight());
    }

    public Rectangle readDimension(final byte[] data) throws Exception {
        final BufferedImage image = read(data);
        return new Rectangle(image.getWidth(), image.getHeight());
    }

    /**
     * @return the thumbnail stored in the file, or null where the format has none
     */
    public BufferedImage readEmbeddedThumbnail(final File file) throws Exception {
        return null;
    }

    public BufferedImage readEmbeddedThumbnail(final byte[] data) throws Exception {
        return null;
    }

    public BufferedImage readImageAt(final int imageNumber, final File file) throws Exception {
        return readImageAt(imageNumber, Files.readAllBytes(file.toPath()));
    }

    /**
     * Single-image formats accept only index 0; any other index, negative included, is rejected.
     */
    public BufferedImage readImageAt(final int imageNumber, final byte[] data) throws Exception {
        if (imageNumber != 0) {
            throw new IllegalArgumentException("Image " + imageNumber + " is out of range");
        }
        return read(data);
    }

    /**
     * Both counts assume one image; formats holding several override them.
     */
    public int getImageCount(final byte[] data) throws IOException {
        return 1;
    }

    public int getImageCount(final File file) throws IOException {
        return 1;
    }

    /**
     * Adds the fields only this format holds to the metadata; formats without any leave it as it is.
     */
    public void readImageSpecificMetaData(final File file, final Metadata metadata) throws Exception {
        // no format specific fields
    }

    /**
     * A TYPE_CUSTOM result becomes a standard INT type; other images pass through unchanged.
     */
    public BufferedImage optimiseImage(final BufferedImage image) {
        return JDeliImageSupport.optimiseImage(image);
    }
}
