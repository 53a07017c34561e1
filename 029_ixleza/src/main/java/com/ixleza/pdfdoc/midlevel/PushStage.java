/*
 * Defines a chain of byte consumers in which each stage forwards to a next stage, set once through
 * wrap. Callers begin the chain, push byte ranges into it and end it. begin and end run this
 * stage's hook and then the next stage's, and end sums the byte counts every stage reports from
 * onEnd. The copy helpers drive that whole sequence from an ImageInputStream. An open flag, true
 * on creation, makes push and begin fail once end has run, until reset reopens the stage.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * A writer of some kind that will write the data directly to some
 * underlying output mechanism.
 * This is similar to a stream, but includes a provision for a logical chain
 * of writers all processing a stream before data reaches the interface.
 */
@AtalaInternal
public abstract class PushStage {
    /**
     * Downstream stage, or null at the end of the chain.
     */
    private PushStage next;
    private boolean open = true;
    private static final String[] messages;

    public void wrap(PushStage next) {
        // Only one next stage may be set; unlike PullStage.wrap, this method is not final and
        // calls no hook.
        if(this.next != null) throw new IllegalArgumentException(messages[0]);
        this.next = next;
    }

    protected final PushStage getNext() { return this.next; }

    public long copy(ImageInputStream iStream) throws IOException{
        byte[] buffer = new byte[1024];
        int bytesRead;
        long bytesCopied=0;
        this.begin();
        try {
            // Reads in 1024-byte chunks until read returns -1 at end of stream; the total is the
            // sum of what push reports, not of the bytes read.
            while ((bytesRead = iStream.read(buffer)) > 0) {
                bytesCopied += this.push(buffer, 0, bytesRead);
            }
            return bytesCopied;
        }
        finally {
            // Runs even when a read or push throws, so the chain is closed on failure too; the
            // count returned by end is dropped here.
            this.end();
        }
    }

    public long copy(ImageInputStream iStream, int maxCopied) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        long bytesCopied=0;
        begin();
        while(maxCopied>0) {
            // Asks for no more than the remaining quota, so exactly maxCopied bytes are taken; for
            // example, 2500 is read as 1024, 1024 and 452 when each read is satisfied in full.
            bytesRead = iStream.read(buffer, 0, Math.min(buffer.length, maxCopied));
            // The stream ended before maxCopied bytes arrived; end is not called on this path, so
            // the chain stays open.
            if(bytesRead<=0) throw new IOException(messages[2]);
            maxCopied -= bytesRead;
            bytesCopied += this.push(buffer, 0, bytesRead);
        }
        // Unlike the unbounded copy, the bytes reported by end are added to the total. A maxCopied
        // of zero or less reads nothing and returns only what end reports.
        return bytesCopied + this.end();
    }

    public final int push(byte[] buffer, int offset, int len) throws IOException {
        if(!this.open) throw new com.ixleza.pdfdoc.PdfException(messages[3]);
        // The result comes from onPush unchanged; push itself does no forwarding to the next
        // stage.
        return this.onPush(buffer, offset, len);
    }

    public final int push(byte[] buffer) throws IOException {
        return this.push(buffer, 0, buffer.length);
    }

    protected abstract int onPush(byte[] buffer, int offset, int len) throws IOException;

    /**
     * Opens the filter to push data.
     */
    public final void begin() {
        if(!this.open) throw new com.ixleza.pdfdoc.PdfException(messages[1]);
        this.onBegin();
        if(this.next != null) this.next.begin();
    }

    protected abstract void onBegin();

    /**
     * Closes the filter preventing further push operations.
     */
    public final long end() {
        // There is no open check here, so calling end twice runs onEnd again and adds its count
        // once more.
        long bytsEnded = this.onEnd();
        this.open = false;
        // Downstream stages are ended after this one and their counts are added, so the result
        // covers the rest of the chain.
        if(this.next != null) bytsEnded += this.next.end();
        return bytsEnded;
    }

    protected abstract long onEnd();

    /**
     * Resets the PushStage and the next down the line.
     */
    public final void reset() {
        // An open stage is left as is, and its next stage is not reset either.
        if(this.open) return;
        boolean ret = this.onReset();
        // A false result leaves this stage closed without throwing, unlike PullStage.reset, and
        // the next stage is still reset.
        if(ret) this.open = true;
        if(this.next != null) this.next.reset();
    }

    protected abstract boolean onReset();

    // Decodes the message table.
    static {
        String[] decoded = new String[4];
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
                                key = 92;
                                break;
                            case 1:
                                key = 90;
                                break;
                            case 2:
                                key = 8;
                                break;
                            case 3:
                                key = 89;
                                break;
                            default:
                                key = 21;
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
