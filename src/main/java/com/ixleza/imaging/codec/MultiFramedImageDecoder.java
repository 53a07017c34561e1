package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;

import java.io.IOException;
import javax.imageio.stream.ImageInputStream;

/**
 * A decoder of a format that may hold several images (frames or pages).
 */
public abstract class MultiFramedImageDecoder extends ImageDecoder {

    /**
     * Frame indexes given to the other methods run from 0 up to one below this count.
     */
    public abstract int getFrameCount(ImageInputStream stream) throws IOException;

    public abstract ImageInfo getImageInfo(ImageInputStream stream, int frame) throws IOException;

    public abstract AtalaImage read(ImageInputStream stream, int frame, ProgressEventHandler progress) throws IOException;
}
