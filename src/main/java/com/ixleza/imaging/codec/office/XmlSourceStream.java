package com.ixleza.imaging.codec.office;

import javax.imageio.stream.ImageInputStream;

/**
 * The image stream from its start, for the XML parser.
 */
class XmlSourceStream extends ZipSourceStream {
    /**
     * Reads start at position 0 of the image stream, not at its current position.
     */
    XmlSourceStream(ImageInputStream stream) {
        super(stream);
    }
}
