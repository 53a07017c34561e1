/*
 * Adapts a javax.imageio ImageInputStream into a PullStream, so the PullStream chain can pull its
 * bytes one at a time. The stream position at construction is taken as the start, and reset seeks
 * back to it. Ending leaves the underlying stream open for the caller. It serves only as the
 * source at the end of a chain and cannot wrap another PullStream.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class ImageInputStreamSource extends PullStream {
    ImageInputStream iis;
    /**
     * Position recorded by the constructor; onReset seeks here, so a replay covers only the bytes
     * from that point on, not from byte 0.
     */
    long start;

    public ImageInputStreamSource(ImageInputStream iis0) {
        if (iis0 == null)
            throw new IllegalArgumentException(strings[2]);
        iis = iis0;
        try {
            start = iis0.getStreamPosition();
        }
        catch (IOException ex) {
            throw new PdfException(strings[1] + ex.getMessage());
        }
    }

    @Override
    protected void onBegin() {
        // nothing to do
    }

    @Override
    protected void onEnd() {
        // nothing to do. leave the iis open for further reads
    }

    @Override
    protected boolean onReset() {
        try {
            // A failed seek returns false, which makes PullStream.reset throw instead of
            // reopening.
            iis.seek(start);
            return true;
        }
        catch (IOException ex) {
            return false;
        }
    }

    @Override
    protected int onPull() throws IOException {
        // read yields -1 at end of input, which pull treats as exhaustion.
        return iis.read();
    }

    @Override
    protected void onWrap() {
        // Every wrap attempt on this source fails.
        throw new PdfException(strings[0]);
    }

    private static final String[] strings;
    static {
        // decode the XOR-obfuscated message strings
        String[] encoded = { "", "", "" };
        String[] ss = new String[3];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int k = 0; k < cs.length; k++) {
                int key;
                switch (k % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 8;
                    break;
                }
                cs[k] = (char) (cs[k] ^ key);
            }
            ss[n] = new String(cs).intern();
        }
        strings = ss;
    }
}
