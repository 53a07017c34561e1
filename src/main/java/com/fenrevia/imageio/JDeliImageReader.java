/*
 * Gives ImageIO one image decoded by JDeli from the whole input stream. The first call that needs
 * the image (its size, its types or read) reads every remaining byte of the stream, decodes it and
 * keeps the result. Later calls reuse that result until setInput clears it.
 */
package com.fenrevia.imageio;

import com.fenrevia.image.JDeli;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

/**
 * Reads the one image of its input with JDeli.read; no metadata.
 */
public class JDeliImageReader extends ImageReader {

    /**
     * The decoded image of the current input, or null until it is first needed.
     */
    private BufferedImage image;

    public JDeliImageReader(final ImageReaderSpi provider) {
        super(provider);
    }

    @Override
    public void setInput(final Object input, final boolean seekForwardOnly, final boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);
        // Drops the image of the previous input so that the new input is read.
        image = null;
    }

    @Override
    public int getNumImages(final boolean allowSearch) {
        // Always returns one, even before the input has been read.
        return 1;
    }

    @Override
    public int getWidth(final int imageIndex) throws IOException {
        return image(imageIndex).getWidth();
    }

    @Override
    public int getHeight(final int imageIndex) throws IOException {
        return image(imageIndex).getHeight();
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(final int imageIndex) throws IOException {
        return Collections.singletonList(ImageTypeSpecifier.createFromRenderedImage(image(imageIndex))).iterator();
    }

    @Override
    public IIOMetadata getStreamMetadata() {
        return null;
    }

    @Override
    public IIOMetadata getImageMetadata(final int imageIndex) {
        return null;
    }

    @Override
    public BufferedImage read(final int imageIndex, final ImageReadParam param) throws IOException {
        return image(imageIndex);
    }

    private BufferedImage image(final int imageIndex) throws IOException {
        // Any index other than 0 is rejected before the stream is touched.
        if (imageIndex != 0) {
            throw new IndexOutOfBoundsException("JDeli reads one image: " + imageIndex);
        }
        if (image == null) {
            try {
                // Reads from the stream's current position to its end.
                image = JDeli.read(JDeliImageReaderSpi.readAll((ImageInputStream) getInput()));
            } catch (final Exception ex) {
                // Any failure, including an input that is not an ImageInputStream, comes out as
                // IIOException with the cause attached, and image stays null.
                throw new IIOException("JDeli cannot read this data", ex);
            }
        }
        return image;
    }
}
