package com.ixleza.imaging.codec.tiff;

import java.io.EOFException;
import java.io.IOException;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads TIFF values from a stream in the file's byte order.
 */
class TiffInputStream {
    private final ImageInputStream stream;
    private final TiffByteOrder order;

    TiffInputStream(ImageInputStream stream, TiffByteOrder order) {
        this.stream = stream;
        this.order = order;
    }

    ImageInputStream getStream() {
        return stream;
    }

    TiffByteOrder getByteOrder() {
        return order;
    }

    /** The next count bytes as an unsigned number in the byte order, or -1 at the end of the stream. */
    long readBits(int count) throws IOException {
        long value = 0;
        for (int i = 0; i < count; i++) {
            int b = stream.read();
            // Bytes already taken before the end of the stream are consumed and lost.
            if (b < 0)
                return -1;
            // MAC takes the first byte as the most significant, PC as the least: bytes 01 02 read
            // as 0x0102 or 0x0201.
            value = order == TiffByteOrder.MAC ? (value << 8) | b : value | ((long) b << (8 * i));
        }
        return value;
    }

    boolean read(UShort value) throws IOException {
        long bits = readBits(2);
        if (bits < 0)
            return false;
        value.setValue((int) bits);
        return true;
    }

    boolean read(SInt value) throws IOException {
        long bits = readBits(4);
        if (bits < 0)
            return false;
        // A value of 0x80000000 or more becomes negative in the int.
        value.setValue((int) bits);
        return true;
    }

    /**
     * Turns a false from read into an EOFException.
     */
    static void throwOnEOF(boolean read) throws EOFException {
        if (!read)
            throw new EOFException();
    }
}
