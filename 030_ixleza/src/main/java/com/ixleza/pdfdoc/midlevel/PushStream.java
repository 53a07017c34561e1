/*
 * Base for chainable byte sinks. Subclasses supply onPush, onBegin, onEnd and onReset, and the
 * final methods guard them with an open flag: end clears it, and a successful reset sets it again.
 * The copy methods run a whole pass: begin, push the input in chunks of up to 1024 bytes, then
 * end.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

// a push stream that may wrap a next stream;
// begin, end and reset are passed along the chain
@AtalaInternal
public abstract class PushStream {
    public void wrap(PushStream next0) {
        // A link can be made only once. A second wrap throws once a non-null next is set.
        if (this.next != null)
            throw new IllegalArgumentException(strings[0]);
        this.next = next0;
    }

    protected final PushStream getNext() {
        return next;
    }

    // copy an input stream into this one, return the sum of the push results
    public long copy(ImageInputStream iis) throws IOException {
        byte[] buf = new byte[1024];
        long count = 0;
        // Reading stops when read returns -1 or 0. end runs in finally, so the chain is closed
        // even if read or push throws. The result sums only the push results, not end's length.
        begin();
        try {
            int n = 0;
            while ((n = iis.read(buf)) > 0)
                count += push(buf, 0, n);
        }
        finally {
            end();
        }
        return count;
    }

    // copy exactly len bytes, failing if the input ends early
    public long copy(ImageInputStream iis, int len) throws IOException {
        long count = 0;
        byte buf[] = new byte[1024];

        begin();
        while (len > 0) {
            // Each read asks for at most min(1024, remaining). For example, len 2500 reads 1024,
            // 1024, then 452.
            int max = Math.min(buf.length, len);
            int n = iis.read(buf, 0, max);
            // Input that runs out before len bytes are read throws here.
            if (n <= 0)
                throw new IOException(strings[3]);
            len -= n;
            count += push(buf, 0, n);
        }
        // Unlike the other copy, this one adds the chain's end total to the result.
        count += end();
        return count;
    }

    public final int push(byte[] src, int offset, int len) throws IOException {
        // Pushing after end is rejected until a reset reopens the stream.
        if (!open)
            throw new PdfException(strings[1]);
        return onPush(src, offset, len);
    }

    public final int push(byte[] b) throws IOException {
        return push(b, 0, b.length);
    }

    protected abstract int onPush(byte[] src, int offset, int len) throws IOException;

    public final void begin() {
        if (!open)
            throw new PdfException(strings[2]);
        // This stream begins before next, so each stream initializes ahead of the one it forwards
        // to.
        onBegin();
        if (next != null)
            next.begin();
    }

    protected abstract void onBegin();

    public final long end() {
        // end does not check open. It runs onEnd, marks this stream closed, then adds next's
        // total, so the result covers the whole chain. For example, 10 here plus 5 from next gives
        // 15.
        long len = onEnd();
        open = false;
        if (next != null)
            len += next.end();
        return len;
    }

    protected abstract long onEnd();

    public final void reset() {
        // Only a closed stream is reset. If onReset fails, this stream stays closed but next is
        // still reset.
        if (open)
            return;
        boolean ok = onReset();
        if (ok)
            open = true;
        if (next != null)
            next.reset();
    }

    protected abstract boolean onReset();

    private PushStream next;
    private boolean open = true;

    private static final String[] strings;
    static {
        // decode the XOR-obfuscated message strings
        String[] encoded = { "", "", "", "" };
        String[] ss = new String[4];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int k = 0; k < cs.length; k++) {
                int key;
                switch (k % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 124;
                    break;
                }
                cs[k] = (char) (cs[k] ^ key);
            }
            ss[n] = new String(cs).intern();
        }
        strings = ss;
    }
}
