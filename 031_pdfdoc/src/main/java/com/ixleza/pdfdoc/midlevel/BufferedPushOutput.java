package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

/**
 * This class implements a buffered push output, where a fixed sized buffer
 * (specified by the buffer size) contains data being written with 'write()'.
 * When the buffer is filled, data is pushed to the next stage. Data is also
 * pushed to the next stage when the stream is flushed by calling 'flush()'.
 * <p/>
 * After a general usage, the write position can be reset by calling
 * 'reset()'.
 */
@AtalaInternal
public class BufferedPushOutput {

    private final PushStage next;

    private final int bufferSize;
    private byte[] Buffer;
    private int bufferCount;
    private int totalWritten;
    private static final String[] STRINGS;

    static {
        String[] encoded = { "", "" };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Strings are stored XOR-masked and unmasked when the class is loaded.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public BufferedPushOutput(PushStage next, int bufferSize) {
        if (bufferSize <= 0)
            throw new IllegalArgumentException(STRINGS[0]);

        this.next = next;
        this.bufferSize = bufferSize;
        Buffer = new byte[bufferSize];
        reset();
    }

    public boolean isEmpty() {
        return bufferCount == 0;
    }

    /**
     * Write the specified <tt>buffer</tt> to the backing store.
     *
     * @param buffer The original buffer.
     * @param index  First index to use from the buffer.
     * @param count  The number of bytes to use from the buffer.
     * @return The number of bytes written, which is <tt>count</tt>.
     */
    public int write(byte[] buffer, int index, int count) throws IOException {
        int i = 0;
        while (i < count) {
            if (bufferCount >= bufferSize)
                drainBuffer();
            Buffer[bufferCount++] = buffer[i + index];
            i++;
        }
        totalWritten += count;
        return count;
    }

    /**
     * Resets the output stream, clearing the immediate buffer, resetting
     * the write position to the beginning.
     */
    public void reset() {
        bufferCount = totalWritten = 0;
    }

    /**
     * Writes all the data in the buffer to the next level filter.
     *
     * @throws java.io.IOException
     */
    private void drainBuffer() throws IOException {
        if (bufferCount == 0)
            return;
        PushStage n = next.getNext();
        if (n == null)
            throw new NullPointerException(STRINGS[1]);
        n.push(Buffer, 0, bufferCount);
        bufferCount = 0;
    }

    /**
     * Flushes the contents of the stream, and returns the number of bytes
     * written since the last call to 'reset()'.
     *
     * @return Number of bytes written.
     * @throws java.io.IOException
     */
    public int flush() throws IOException {
        drainBuffer();
        return totalWritten;
    }
}
