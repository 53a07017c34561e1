package com.ixleza.imaging.codec.tiff;

import javax.imageio.stream.ImageInputStream;

/**
 * The stream a TIFF file is read from, with its byte order.
 */
class TiffInputReader {
    /**
     * Directories seek this stream while their values are read, so its position is not kept across
     * writes.
     */
    private final ImageInputStream stream;
    private final TiffByteOrder byteOrder;

    TiffInputReader(ImageInputStream stream, TiffByteOrder byteOrder) {
        this.stream = stream;
        this.byteOrder = byteOrder;
    }

    ImageInputStream getStream() {
        return stream;
    }

    TiffByteOrder getByteOrder() {
        return byteOrder;
    }
}
