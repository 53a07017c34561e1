/*
 * Gives reference-counted access to a single ImageOutputStream that subclasses create and release.
 * The first acquire creates the stream through llAquire, and every acquire rewinds it to position
 * 0 and increments the count. Each release decrements the count and, when it reaches zero, hands
 * the stream to llRelease and drops the reference, so the next acquire creates a new one. Disposal
 * runs only once: dispose(true) runs the managed and then the unmanaged cleanup hook, and later
 * calls return immediately.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.shared.Disposable;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

public abstract class StoredStream implements Disposable {
    private boolean disposed = false;
    private ImageOutputStream stream;
    /**
     * Number of acquire calls not yet matched by release; the stream field is non-null only while
     * this is above zero.
     */
    int users;
    private static final String MESSAGE = decode("");

    // Unmasks a message literal stored XOR-ed with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 3;
                    break;
                default:
                    mask = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void dispose() {
        dispose(true);
    }

    protected void dispose(boolean disposing) {
        if (disposed) {
            return;
        }

        // dispose(false) skips the managed hook but still runs the unmanaged one and marks the
        // object disposed.
        if (disposing) {
            disposeManagedResources();
        }

        disposeUnmanagedResources();

        disposed = true;
    }

    protected void disposeManagedResources() {
    }

    protected void disposeUnmanagedResources() {
    }

    public ImageOutputStream acquire()
        throws IOException {
        if (users == 0) {
            stream = llAquire();
        }
        // All holders share one stream and therefore one position, and every acquire moves it back
        // to the start, including for holders that already had it.
        stream.seek(0);
        users++;
        return stream;
    }

    public void release() {
        // A release without a matching acquire throws a PdfException, and the count is left
        // unchanged.
        if (users <= 0) {
            throw new PdfException(
                MESSAGE);
        }
        users--;
        if (users == 0) {
            llRelease(stream);
            stream = null;
        }
    }

    protected abstract ImageOutputStream llAquire();

    protected abstract void llRelease(ImageOutputStream stream);

    public abstract boolean canCloseStream();
}
