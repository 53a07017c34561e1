/*
 * Exposes a window of another image input stream, with the inherited stream position as the offset
 * inside the window. Reads past the window length report end of stream, and length() gives the
 * window size rather than the base stream's.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;

/**
 * A range of bytes of another image input stream, read as a stream of its own (position 0 is the
 * start of the range).
 */
@AtalaInternal
public class BoundedImageInputStream extends ImageInputStreamImpl {
    private final ImageInputStream base;
    private final long start;
    private final long length;

    public BoundedImageInputStream(ImageInputStream base, long start, long length) {
        this.base = base;
        this.start = start;
        this.length = length;
    }

    @Override
    public int read() throws IOException {
        checkClosed();
        bitOffset = 0;
        if (streamPos >= length)
            return -1;
        // Seeks before each read, so the window reads correctly even if the base stream was moved
        // since the last call.
        base.seek(start + streamPos);
        int b = base.read();
        if (b >= 0)
            streamPos++;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkClosed();
        bitOffset = 0;
        if (len == 0)
            return 0;
        if (streamPos >= length)
            return -1;
        base.seek(start + streamPos);
        // Clamped to what is left of the window: with length 100 and position 90, a request for 50
        // bytes reads at most 10.
        int n = base.read(b, off, (int) Math.min(len, length - streamPos));
        if (n > 0)
            streamPos += n;
        return n;
    }

    @Override
    public long length() {
        return length;
    }
}
