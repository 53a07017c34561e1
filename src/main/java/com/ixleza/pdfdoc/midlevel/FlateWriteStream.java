/*
 * Compresses each pushed block with a zlib Deflater and passes the output on to the next stream in
 * buffer-sized pieces.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.util.zip.Deflater;

/** FlateDecode (zlib) encoder: deflates the pushed bytes into the next stream. */
public class FlateWriteStream extends PushStream {
    private Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
    private final byte[] buffer = new byte[8192];
    private int level = Deflater.DEFAULT_COMPRESSION;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        deflater.setLevel(level);
    }

    @Override
    protected int onPush(byte[] src, int offset, int len) throws IOException {
        deflater.setInput(src, offset, len);
        int total = 0;
        // Drains until the deflater has consumed the whole input; the returned count includes
        // output even when no next stream is set.
        while (!deflater.needsInput())
            total += drain(Deflater.NO_FLUSH);
        return total;
    }

    private int drain(int flush) throws IOException {
        int n = deflater.deflate(buffer, 0, buffer.length, flush);
        if (n > 0 && getNext() != null)
            getNext().push(buffer, 0, n);
        return n;
    }

    @Override
    protected void onBegin() {
    }

    @Override
    protected long onEnd() {
        long total = 0;
        try {
            // finish followed by repeated draining flushes the remaining compressed data; end
            // releases the deflater, so onReset must build a new one before the stream is used
            // again.
            deflater.finish();
            while (!deflater.finished())
                total += drain(Deflater.NO_FLUSH);
        } catch (IOException e) {
            throw new com.ixleza.pdfdoc.PdfException(e.getMessage());
        }
        deflater.end();
        return total;
    }

    @Override
    protected boolean onReset() {
        // The new deflater uses the last level set.
        deflater = new Deflater(level);
        return true;
    }
}
