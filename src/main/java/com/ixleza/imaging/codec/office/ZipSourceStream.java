package com.ixleza.imaging.codec.office;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads an image stream from its start as an input stream, leaving the image stream's own position
 * as it was, so that the next format check starts where the last one did.
 */
class ZipSourceStream extends InputStream {
    private final ImageInputStream stream;
    /**
     * The absolute stream position of the next byte to read, starting at 0.
     */
    private long position;

    ZipSourceStream(ImageInputStream stream) {
        this.stream = stream;
    }

    @Override
    public int read() throws IOException {
        // Goes through the bulk read, so the seek-and-restore applies here too.
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Seeks to this stream's position and back on every read, even on failure, so a shared
        // stream keeps its position.
        long saved = stream.getStreamPosition();
        try {
            stream.seek(position);
            int count = stream.read(buffer, offset, length);
            // Advances only on bytes read; -1 at the end leaves the position as it was.
            if (count > 0) {
                position += count;
            }
            return count;
        } finally {
            stream.seek(saved);
        }
    }
}
