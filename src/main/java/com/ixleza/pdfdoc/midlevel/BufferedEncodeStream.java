package com.ixleza.pdfdoc.midlevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base of the image encoders that need the whole image: collects the pushed
 * rows and encodes them when the stream ends, pushing the result to the next stream.
 */
public abstract class BufferedEncodeStream extends PushStream {
    /**
     * Holds the whole image until the end, so memory grows with image size.
     */
    private ByteArrayOutputStream rows = new ByteArrayOutputStream();
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    protected int onPush(byte[] src, int offset, int len) throws IOException {
        rows.write(src, offset, len);
        return 0;
    }

    @Override
    protected void onBegin() {
    }

    @Override
    protected long onEnd() {
        try {
            byte[] encoded = encode(rows.toByteArray());
            // Without a next stream the encoded bytes are only counted, not kept.
            if (getNext() != null)
                getNext().push(encoded, 0, encoded.length);
            return encoded.length;
        } catch (IOException e) {
            throw new com.ixleza.pdfdoc.PdfException(e.getMessage());
        } finally {
            // Cleared even when encoding fails, so the next image starts with no leftover rows.
            rows = new ByteArrayOutputStream();
        }
    }

    @Override
    protected boolean onReset() {
        // Drops every row pushed so far.
        rows = new ByteArrayOutputStream();
        return true;
    }

    /** Encode the collected sample rows (top to bottom, each row padded to a byte). */
    protected abstract byte[] encode(byte[] samples) throws IOException;

    protected void checkSize(byte[] samples, int rowBytes) throws IOException {
        // Both sizes must be set positive before encoding.
        if (width <= 0 || height <= 0)
            throw new IOException("image size not set: " + width + "x" + height);
        // Multiplied as long so large images cannot overflow int: 100000 bytes per row times 30000
        // rows is 3e9. Bytes beyond the expected rows are allowed.
        if (samples.length < (long) rowBytes * height)
            throw new IOException("image data too short: " + samples.length + " bytes for "
                    + height + " rows of " + rowBytes);
    }
}
