package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;

import java.io.IOException;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes images in one format.
 */
public abstract class ImageEncoder {

    /** Writes the image to the stream. */
    public abstract void save(ImageOutputStream stream, AtalaImage image, ProgressEventHandler progress) throws IOException;
}
