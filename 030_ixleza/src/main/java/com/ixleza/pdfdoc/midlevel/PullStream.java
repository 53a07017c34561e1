package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

@AtalaInternal
public abstract class PullStream {
    // some streams can wrap other streams, so
    // if this links to another PullStream, this method will
    // record that link.
    public final void wrap(PullStream prev0) {
        if (this.prev != null)
            throw new IllegalArgumentException(strings[1]);
        this.prev = prev0;

        // now indicate to the subclass
        onWrap();
    }

    protected abstract void onWrap();

    protected final PullStream getPrev() {
        return prev;
    }

    // start the stream.
    // if prev != null then prev.begin() will be called.
    public final void begin() {
        if (!open)
            throw new PdfException(strings[3]);
        onBegin();
        if (prev != null)
            prev.begin();
    }

    protected abstract void onBegin();

    // complete the stream and close it.
    // if prev != null then prev.end() will be called.
    public final void end() {
        if (!open)
            throw new PdfException(strings[6]);
        onEnd();
        open = false;
        if (prev != null)
            prev.end();
    }

    protected abstract void onEnd();

    // reset the stream and open it again.
    // fails where onReset returns false.
    // if prev != null then prev.reset() will be called.
    public final void reset() {
        if (!onReset())
            throw new PdfException(strings[7]);
        if (prev != null)
            prev.reset();
        open = true;
    }

    protected abstract boolean onReset();

    // pull a byte from the stream or return -1 if the stream
    // is exhausted.
    public final int pull() throws IOException {
        if (!open)
            throw new PdfException(strings[0]);
        return onPull();
    }

    // pull up to len bytes into data at off, returning the
    // number of bytes read
    public final int pull(byte[] data, int off, int len) throws IOException {
        if (!open)
            throw new PdfException(strings[4]);
        int count = 0;
        for (; count < len; count++) {
            int b = onPull();
            if (b < 0)
                return count;
            data[off + count] = (byte) b;
        }
        return count;
    }

    protected abstract int onPull() throws IOException;

    // copy the stream to an InputStream
    public InputStream toInputStream() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            begin();
            int val = 0;
            while ((val = pull()) >= 0)
                baos.write((byte) val);
            end();
            byte[] data = baos.toByteArray();
            return new ByteArrayInputStream(data);
        }
        catch (IOException ex) {
            throw new PdfException(strings[2]);
        }
    }

    public ImageInputStream toImageInputStream() {
        MemoryImageOutputStream mios = new MemoryImageOutputStream();
        try {
            begin();
            int val = 0;
            while ((val = pull()) >= 0)
                mios.write((byte) val);
            end();
            mios.seek(0L);
            return mios;
        }
        catch (IOException ex) {
            throw new PdfException(strings[5]);
        }
    }

    public void copyTo(ImageOutputStream ios) throws IOException {
        begin();
        int val = 0;
        while ((val = pull()) >= 0)
            ios.write((byte) val);
        end();
        ios.seek(0L);
    }

    public void copyTo(PushStream ps, int bufsize) throws IOException {
        begin();
        ps.begin();
        byte[] bytes = new byte[bufsize];
        int numBytes = 0;
        while ((numBytes = pull(bytes, 0, bytes.length)) > 0) {
            ps.push(bytes, 0, numBytes);
        }
        ps.end();
        end();
    }

    private PullStream prev;
    private boolean open = true;

    private static final String[] strings;
    static {
        // decode the XOR-obfuscated message strings
        String[] encoded = { "", "", "", "", "", "", "", "" };
        String[] ss = new String[8];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int k = 0; k < cs.length; k++) {
                int key;
                switch (k % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 68;
                    break;
                }
                cs[k] = (char) (cs[k] ^ key);
            }
            ss[n] = new String(cs).intern();
        }
        strings = ss;
    }
}
