package com.ixleza.imaging.codec.office;

import javax.imageio.stream.ImageInputStream;

/**
 * The image stream from its start, for reading an OpenDocument package.
 */
class OasisZipSourceStream extends ZipSourceStream {
    /**
     * Reads start at position 0 of the image stream, not at its current position.
     */
    OasisZipSourceStream(ImageInputStream stream) {
        super(stream);
    }
}
