/*
 * Adapts an ImageInputStream as the first stage of a PullStage chain, handing out one byte per
 * pull straight from the stream. The constructor records the stream's position so that reset can
 * seek back to it and replay the same bytes. begin and end leave the stream open and untouched, so
 * the caller keeps ownership of it. Giving this stage a previous stage is rejected, because a
 * source has nothing upstream to read from.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class ImageInputStreamSource extends PullStage {
    ImageInputStream iStream;
    /**
     * Captured at construction, not at begin, so reset returns to where the stream stood when this
     * source was made, even if bytes were read before begin.
     */
    long startPosition;
    private static final String[] messages;

    public ImageInputStreamSource(ImageInputStream iStream) {
        // A null stream is refused here rather than failing later inside onPull or onReset.
        if(iStream==null) throw new IllegalArgumentException(messages[1]);
        this.iStream = iStream;
        try {
            startPosition = iStream.getStreamPosition();
        }
        catch (IOException e) {
            // The IOException becomes an unchecked PdfException whose text appends the original
            // message; the cause itself is not attached.
            throw new com.ixleza.pdfdoc.PdfException(messages[2] + e.getMessage());
        }
    }

    @Override
    protected void onBegin() {
    }

    @Override
    protected void onEnd() {
    }

    @Override
    protected boolean onReset() {
        try {
            // If the seek fails, false is returned and PullStage.reset turns that into a
            // PdfException.
            iStream.seek(startPosition);
            return true;
        }
        catch(IOException e) {
            return false;
        }
    }

    @Override
    protected int onPull() throws IOException {
        // ImageInputStream.read already returns -1 at end of stream, which is the same end marker
        // PullStage.pull promises, so no translation is needed.
        return iStream.read();
    }

    @Override
    protected void onWrap() {
        // Reached from PullStage.wrap, so trying to give this source a previous stage ends in a
        // PdfException.
        throw new com.ixleza.pdfdoc.PdfException(messages[0]);
    }

    // Decodes the message table.
    static {
        String[] decoded = new String[3];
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
                                key = 55;
                                break;
                            case 1:
                                key = 51;
                                break;
                            case 2:
                                key = 77;
                                break;
                            case 3:
                                key = 57;
                                break;
                            default:
                                key = 6;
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
