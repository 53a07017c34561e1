package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;

import java.io.IOException;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads one image format: tells whether a stream holds it, what the image is, and reads it.
 */
public abstract class ImageDecoder {

    /** Whether the data at the stream's position is in this decoder's format. */
    public abstract boolean isValidFormat(ImageInputStream stream) throws IOException;

    /** Size, pixel format and resolution of the image in the stream, read from its header. */
    public abstract ImageInfo getImageInfo(ImageInputStream stream) throws IOException;

    /** Reads the image in the stream. */
    public abstract AtalaImage read(ImageInputStream stream, ProgressEventHandler progress) throws IOException;
}
