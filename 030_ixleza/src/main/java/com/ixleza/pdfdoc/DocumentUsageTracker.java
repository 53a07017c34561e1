/*
 * Counts how many pages share each input stream, then hands out one PdfDocument per stream,
 * opening it lazily when a page first asks and dropping the stored reference once the last counted
 * page has taken it. The constructor must see the full page list before any getDocumentAndMarkUse
 * call, because its counts decide when each document is released. Once a stream's count is used
 * up, a further request for it throws. Error messages come from a static string table filled at
 * class load.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
class DocumentUsageTracker {
    /**
     * Per-stream record holding the document opened for that stream and how many pages have yet to
     * claim it.
     */
    private class Usage {
        public PdfDocument doc;
        public int uses;
    }
    private HashMap<ImageInputStream, Usage> usageByStream = new HashMap<>();

    public DocumentUsageTracker(List<PdfPage> pages) {
        for(PdfPage p : pages) {
            // Pages whose streams match as HashMap keys share one counter; three pages on stream A
            // and one on B give A=3 and B=1.
            Usage ux = usageByStream.get(p.getStream());
            if (ux != null)
                ++ux.uses;
            else {
                ux = new Usage();
                ux.uses = 1;
                usageByStream.put(p.getStream(), ux);
            }
        }
    }

    /**
     * With A=3, the first call opens the document, and the second and third return that same
     * instance. The third call also clears the stored reference, so a fourth call finds uses at 0
     * and throws.
     */
    public PdfDocument getDocumentAndMarkUse(PdfPage page) throws IOException {
        // A page whose stream the constructor never saw falls through to the exception at the end.
        Usage ux = usageByStream.get(page.getStream());
        if (ux != null) {
            if (ux.uses == 0)
                throw new PdfException(strings[1]);
            // Reaching here with a null doc means no page has claimed this stream yet, since a
            // used-up entry already threw above.
            if (ux.doc == null) {
                // re-establish it
                String userPassword = page.getParent() == null ? null : page.getParent().getUserPassword();
                String ownerPassword = page.getParent() == null ? null : page.getParent().getOwnerPassword();
                RepairOptions repairOptions = page.getParent() == null ? null : page.getParent().getRepairOptions();
                // The factory may replace the stream, so it gets an AtomicReference, and whatever
                // it leaves there is written back to the page.
                AtomicReference<ImageInputStream> workingAtomicStreamReference = new AtomicReference<>(page.getStream());
                ux.doc = PdfDocument.createMLPdfDocument(userPassword, ownerPassword, repairOptions, workingAtomicStreamReference);
                page.setStream(workingAtomicStreamReference.get());
            }
            --ux.uses;
            PdfDocument doc = ux.doc;
            // Releasing the reference after the last counted use means the tracker no longer holds
            // the document.
            if (ux.uses == 0)
                ux.doc = null;
            return doc;
        }
        throw new PdfException(strings[0]);
    }

    private static final String[] strings;

    // Decodes the masked string table.
    static {
        // One pass of the outer loop fills one slot. Step -1 fills slot 0 and moves to step 0,
        // which fills slot 1 and publishes the table to strings.
        String[] table = new String[2];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    //decrypt the strings
                    char[] current = buffer;
                    int at = pos;
                    while (true) {
                        char ch = current[at];
                        int key;
                        // Each character is XORed with a key chosen by its position modulo 5.
                        switch (pos % 5) {
                            case 0: key = 18; break;
                            case 1: key = 79; break;
                            case 2: key = 44; break;
                            case 3: key = 41; break;
                            default: key = 117; break;
                        }
                        current[at] = (char) (ch ^ key);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        current = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                // Once pos reaches end, the buffer becomes an interned string and is stored at the
                // current index.
                if (end <= pos) {
                    //set up list of protected strings
                    String decoded = new String(buffer).intern();
                    switch (currentStep) {
                        case 0:
                            target[index] = decoded;
                            strings = table;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }
}
