/*
 * Defines a chain of byte producers in which each stage holds a reference to the stage it reads
 * from, set once through wrap. The final begin, end, reset and pull methods keep an open flag and
 * the lifecycle order, then hand off to the protected on* hooks that subclasses implement; begin,
 * end and reset also walk on to the previous stage. A stage is open when created, end closes it,
 * and only reset reopens it. The helper methods drain a stage into memory, an ImageOutputStream or
 * a PushStage, running begin, pull to exhaustion and end in that order.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * A stage from which bytes may be pulled.
 * Stages may be chained, each one wrapping a previous stage.
 */
@AtalaInternal
public abstract class PullStage {
    /**
     * Upstream stage, or null for the head of a chain.
     */
    private PullStage prev;
    /**
     * Starts true; cleared by end and set again only by reset, and begin and pull refuse to run
     * while it is false.
     */
    private boolean open = true;
    private static final String[] messages;

    /**
     * Set the previous pull stage.
     */
    public final void wrap(PullStage prev) {
        // A stage accepts only one previous stage: a second wrap once prev is non-null throws. The
        // field is assigned before onWrap runs, so the hook sees the new value through getPrev.
        if(this.prev != null) throw new IllegalArgumentException(messages[3]);
        this.prev = prev;
        onWrap();
    }

    protected abstract void onWrap();

    /**
     * Get the previous pull stage.
     */
    protected final PullStage getPrev() {
        return this.prev;
    }

    /**
     * Opens the filter to read data.
     */
    public final void begin() {
        if(!this.open) throw new com.ixleza.pdfdoc.PdfException(messages[7]);
        // This stage's hook runs before the previous stage's begin, so in a chain where A wraps B
        // and B wraps C the order is A, B, C.
        this.onBegin();
        if(this.prev != null) this.prev.begin();
    }

    protected abstract void onBegin();

    /**
     * Closes the filter preventing further pull operations.
     */
    public final void end() {
        if(!this.open) throw new com.ixleza.pdfdoc.PdfException(messages[5]);
        this.onEnd();
        // Closed before the previous stage is ended, so a failure in prev.end still leaves this
        // stage closed.
        this.open = false;
        if(this.prev != null) this.prev.end();
    }

    protected abstract void onEnd();

    /**
     * Resets the PullStage and all previous PullStages and reopens them.
     *
     * Throws if this stage reports that it cannot be reset.
     */
    public final void reset() {
        // Unlike begin and end, reset does not check the open flag, so it works on an open or a
        // closed stage. This stage's hook runs first, and a false result stops the walk before any
        // previous stage is touched.
        boolean ret = this.onReset();
        if(!ret) throw new com.ixleza.pdfdoc.PdfException(messages[1]);
        if(this.prev != null) this.prev.reset();
        // Reopened only after the whole upstream chain has been reset without throwing.
        this.open = true;
    }

    protected abstract boolean onReset();

    /**
     * Pulls the next byte.  Returns -1 if the stream is complete.
     * @return next byte or -1 if stream is complete.
     */
    public final int pull() throws IOException {
        if(!this.open) throw new com.ixleza.pdfdoc.PdfException(messages[2]);
        // Only this stage's hook is called; pull does not itself read from the previous stage.
        return this.onPull();
    }
    /**
     * Pulls up to len bytes into the buffer.
     * @return number of bytes read in, fewer than len if the stream is complete.
     */
    public final int pull(byte[] buffer, int offset, int len) throws IOException {
        if(!this.open) throw new com.ixleza.pdfdoc.PdfException(messages[6]);
        int count=0;
        // Fills byte by byte through onPull. For example, with len 4 and two bytes left, the third
        // onPull gives -1 and 2 is returned. A len of 0 returns 0 without pulling.
        for(count=0; count<len; count++) {
            int b = this.onPull();
            if(b<0) break;
            buffer[offset+count] = (byte)b;
        }
        return count;
    }

    protected abstract int onPull() throws IOException;

    /**
     * Reads the entire stage into memory and ends it, so the returned stream is independent of the
     * chain; the stage must be reset before it can be read again.
     */
    public InputStream toInputStream() {
        ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
        try {
            this.begin();
            int b;
            while( (b = this.pull()) >= 0) {
                tempStream.write((byte) b);
            }
            this.end();
            byte[] tempArray = tempStream.toByteArray();
            return new ByteArrayInputStream(tempArray);
        }
        catch(IOException ioe) {
            // The IOException is replaced by a PdfException without its message or cause, and end
            // is skipped, leaving the stage open.
            throw new com.ixleza.pdfdoc.PdfException(messages[4]);
        }
    }

    public ImageInputStream toImageInputStream() {
        MemoryImageOutputStream tempStream = new MemoryImageOutputStream();
        try {
            this.begin();
            int b;
            while( (b = this.pull()) >= 0) {
                tempStream.write((byte) b);
            }
            this.end();
            // Rewinds the in-memory stream so the caller reads from its first byte rather than
            // from where writing stopped.
            tempStream.seek(0);

            return tempStream;
        }
        catch(IOException ioe) {
            throw new com.ixleza.pdfdoc.PdfException(messages[0]);
        }
    }

    public void copyTo(ImageOutputStream iOStream) throws IOException {
        this.begin();
        int b;
        while((b = this.pull()) >= 0)
            iOStream.write((byte)b);
        this.end();
        // The target is rewound to position 0 after writing, regardless of where it stood before
        // the copy began.
        iOStream.seek(0L);
    }

    public void copyTo(PushStage target, int bufSize) throws IOException {
        this.begin();
        // Both stages are begun before any data moves and are ended in reverse order, target
        // first.
        target.begin();
        byte[] buffer = new byte[bufSize];
        int count;
        // The loop stops when a chunk pull returns 0, meaning the source is exhausted. bufSize
        // must be positive, since with 0 every pull returns 0 and nothing is copied.
        while((count = this.pull(buffer, 0, bufSize)) > 0) {
            target.push(buffer, 0, count);
        }
        target.end();
        this.end();
    }

    // Decodes the message table.
    static {
        String[] decoded = new String[8];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        decode: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int ready;
            if (length <= 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 23;
                                break;
                            case 1:
                                key = 117;
                                break;
                            case 2:
                                key = 114;
                                break;
                            case 3:
                                key = 94;
                                break;
                            default:
                                key = 123;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    ready = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    int at = limit;
                    switch (currentCase) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            nextCase = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            nextCase = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            nextCase = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            nextCase = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            messages = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decode;
                    }
                }
                ready = 0;
            }
        }
    }

}
