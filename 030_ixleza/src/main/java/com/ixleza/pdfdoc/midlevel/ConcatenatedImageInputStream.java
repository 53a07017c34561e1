/*
 * Presents a list of image input streams as one continuous stream whose positions run through each
 * stream in list order. length sums the parts. seek maps a combined position to a stream index
 * plus an offset inside that stream. The byte-array read fills its buffer from the current stream,
 * and when that stream is exhausted it moves to the next one and rewinds it. currentIndex and the
 * inherited streamPos are the shared state that seek sets and read advances.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;

@AtalaInternal
public class ConcatenatedImageInputStream
    extends ImageInputStreamImpl
{
    /**
     * Index into streams of the part that read takes bytes from; it starts at zero.
     */
    private int currentIndex;
    private ArrayList<ImageInputStream> streams = new ArrayList<ImageInputStream>();

    public ConcatenatedImageInputStream()
    {

    }

    /**
     * An empty list makes get(0) throw IndexOutOfBoundsException, which the catch does not cover;
     * an IOException from rewinding the first stream is swallowed.
     */
    public ConcatenatedImageInputStream(List<ImageInputStream> coll)
    {
        this.streams.addAll(coll);
        try
        {
            coll.get(0).seek(0);
        }
        catch (IOException ignored) { }
    }

    /**
     * Returns the internal list itself, so parts added through it after the no-argument
     * constructor become part of the combined stream.
     */
    public final List<ImageInputStream> getStreams()
    {
        return streams;
    }

    @Override
    public long length()
    {
        long len = 0;
        // A part whose length throws IOException adds nothing to the total.
        for (ImageInputStream stream : streams)
        {
            try
            {
                len += stream.length();
            }
            catch (IOException ignored) { }
        }
        return len;
    }

    @Override
    public int read() throws IOException
    {
        byte[] b = new byte[1];
        int ret = this.read(b, 0, 1);
        // Masking yields 0 to 255 for a byte, so -1 can only mean that no byte came back.
        return (ret != 1) ? -1 : b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        ImageInputStream current = streams.get(currentIndex);
        int total = 0;

        do
        {
            // A negative end-of-stream result counts as zero bytes, which keeps total, off and len
            // consistent.
            int readed = Math.max(current.read(b, off, len), 0);
            total += readed;
            off += readed;
            this.streamPos += readed;
            len -= readed;

            if (len == 0)
            {
                break;
            }
            // Only a part that has reached its own length is left behind; a short read with bytes
            // still remaining loops and reads again. Example: with parts of 3 and 5 bytes, reading
            // 6 from position 0 takes 3, switches to the second part, rewinds it and takes 3 more.
            if (current.getStreamPosition() == current.length())
            {
                if (currentIndex == streams.size() - 1)
                {
                    break;
                }
                // count of bytes read != requested, switch stream
                ++currentIndex;
                current = streams.get(currentIndex);
                current.seek(0);
            }
        } while (true);

        // Returns -1 only when nothing was read but bytes were still wanted; a request for zero
        // bytes returns 0.
        return (total == 0 && len > 0) ? -1 : total;
    }

    private static final String messages = decode("");

    @Override
    public void seek(long pos) throws IOException
    {
        checkClosed();
        if (pos < this.flushedPos)
        {
            throw new IndexOutOfBoundsException(messages);
        }
        long p = 0;
        for (int i = 0; i < streams.size(); i++)
        {
            // Example with parts of 3 and 5 bytes: seek(4) skips the first part because 3 < 4,
            // sets currentIndex to 1 and seeks that part to 1. A position on a boundary, such as
            // 3, stays at the end of the earlier part, and read then switches.
            if (p + streams.get(i).length() >= pos)
            {
                currentIndex = i;
                this.streamPos = pos;
                streams.get(i).seek(pos - p);
                break;
            }
            else
            {
                p += streams.get(i).length();
            }
        }
    }

    // Reverses the XOR obfuscation of a string constant.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
