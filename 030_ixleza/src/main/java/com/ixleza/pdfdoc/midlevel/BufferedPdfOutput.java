/*
 * Collects bytes in a fixed-size array and pushes each full batch, and any remainder on flush, to
 * the stage returned by the source's getNext. It also counts the total bytes accepted since the
 * last reset. Callers write, then call flush to push what remains and read that total; reset
 * starts a new count and drops any bytes still held.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

@AtalaInternal
public class BufferedPdfOutput {
    private final PushStage source;
    private final int bufferSize;

    private byte[] buffer;
    /**
     * Number of bytes currently held in buffer, from 0 to bufferSize.
     */
    private int count;
    /**
     * Bytes accepted by write since the last reset, including bytes already pushed; flush returns
     * this value.
     */
    private int bytesWritten;
    private static final String[] strings;

    static {
        // Decodes the string table; each character is XOR-ed with a five-value key.
        String[] encoded = { "", "" };
        int[] key = { 68, 37, 92, 127, 102 };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            strings[index] = new String(chars).intern();
        }
    }

    public BufferedPdfOutput(PushStage source, int bufferSize) {
        // A non-positive size would leave no room for even one byte, so write could never store
        // anything.
        if (bufferSize <= 0) {
            throw new IllegalArgumentException(strings[0]);
        }
        this.source = source;
        this.bufferSize = bufferSize;
        this.buffer = new byte[this.bufferSize];
        reset();
    }

    public boolean isEmpty() {
        try {
            return this.count == 0;
        } catch (IllegalArgumentException exception) {
            throw exception;
        }
    }

    public int write(byte[] buf, int off, int len) throws IOException {
        int bytesWritten = 0;
        // The buffer is flushed only when it is full and another byte must go in, so a write that
        // exactly fills it leaves it full until the next write or flush. With bufferSize 4,
        // writing 6 bytes pushes the first 4 and leaves count at 2.
        while (bytesWritten < len) {
            try {
                if (this.count >= this.bufferSize) {
                    flushBuffer();
                }
            } catch (IOException exception) {
                throw exception;
            }
            this.buffer[(this.count++)] = buf[(bytesWritten + off)];
            bytesWritten++;
        }
        this.bytesWritten += len;
        return len;
    }

    public void reset() {
        this.count = 0;
        this.bytesWritten = 0;
    }

    private void flushBuffer() throws IOException {
        if (this.count == 0) {
            return;
        }
        PushStage next = this.source.getNext();
        // A source with no next stage has nowhere to push, so a non-empty buffer fails here; an
        // empty buffer returns earlier without this check.
        if (next == null) {
            throw new NullPointerException(strings[1]);
        }
        next.push(this.buffer, 0, this.count);
        this.count = 0;
    }

    public int flush() throws IOException {
        flushBuffer();
        // Returns the running total since the last reset, not only the bytes pushed by this call.
        return this.bytesWritten;
    }
}
