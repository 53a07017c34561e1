/*
 * Ends a push chain by forwarding each pushed block to a wrapped ImageOutputStream and counting
 * the bytes. onBegin and onReset set the count to zero, and onEnd flushes the stream.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/** The end of a push chain: writes every pushed byte to an ImageOutputStream. */
public class ImageOutputStreamAdapter extends PushStream {
    private final ImageOutputStream out;
    private long written;

    public ImageOutputStreamAdapter(ImageOutputStream out) {
        if (out == null)
            throw new IllegalArgumentException("out");
        this.out = out;
    }

    public ImageOutputStream getStream() {
        return out;
    }

    @Override
    protected int onPush(byte[] src, int offset, int len) throws IOException {
        out.write(src, offset, len);
        // The count grows only after the write returns, so a write that throws leaves it
        // unchanged.
        written += len;
        return len;
    }

    @Override
    protected void onBegin() {
        written = 0;
    }

    @Override
    protected long onEnd() {
        try {
            out.flush();
        } catch (IOException e) {
            // A flush failure is rethrown as an unchecked PdfException that keeps only the
            // message.
            throw new com.ixleza.pdfdoc.PdfException(e.getMessage());
        }
        // The byte total is not returned here; it is read through getWritten.
        return 0;
    }

    @Override
    protected boolean onReset() {
        written = 0;
        return true;
    }

    /** Bytes written since begin. */
    public long getWritten() {
        return written;
    }
}
