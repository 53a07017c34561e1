/*
 * Collects bytes in a fixed-size array and passes them in chunks to the stage returned by
 * next.getNext(). A chunk goes out when a write finds the array full, or when flush is called. A
 * running count of accepted bytes is returned by flush and cleared by reset.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

/**
 * Buffers bytes and pushes them to the next stage when the buffer is full.
 */
@AtalaInternal
public class SignatureBufferWriter
{
    private int count;
    private final int bufferSize;
    private byte[] buffer;
    private final PushStage next;
    private int totalWritten;

    public SignatureBufferWriter(PushStage next, int bufferSize)
    {
        // A size of zero or less would leave no slot for even one byte, so it is rejected before
        // the array is allocated.
        if (bufferSize <= 0) throw new IllegalArgumentException(lookupStrings[1]);
        this.next = next;
        this.bufferSize = bufferSize;
        this.buffer = new byte[this.bufferSize];
        reset();
    }

    public boolean isEmpty() { return count == 0; }

    /**
     * Bytes are copied one at a time from buffer[offset] onward; for example, with bufferSize 4 a
     * 10-byte write pushes 4 bytes when the fifth arrives, 4 more at the ninth, and leaves 2
     * pending.
     */
    public int write(byte[] buffer, int offset, int length) throws IOException
    {
        for (int i = 0; i < length; i++)
        {
            // The check runs before storing, so a completely filled array stays pending until the
            // next byte or an explicit flush.
            if (count >= bufferSize) flushBuffer();
            this.buffer[count++] = buffer[i + offset];
        }
        totalWritten += length;
        return length;
    }

    public void reset()
    {
        // Pending bytes are dropped without being pushed, since only the fill index moves back to
        // zero.
        count = 0;
        totalWritten = 0;
    }

    private void flushBuffer() throws IOException
    {
        // Nothing is pushed for an empty array, so flushing twice in a row is harmless.
        if (count == 0) return;
        PushStage writer = this.next.getNext();
        if (writer == null) throw new NullPointerException(lookupStrings[0]);
        writer.push(buffer, 0, count);
        count = 0;
    }

    public int flush() throws IOException
    {
        // Pushes the partial remainder (the 2 leftover bytes in the example above) and reports the
        // total accepted since the last reset, 10 there.
        flushBuffer();
        return totalWritten;
    }

    private static final String [] lookupStrings = new String [] {
        decode(""),
        decode(""),
    };

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
