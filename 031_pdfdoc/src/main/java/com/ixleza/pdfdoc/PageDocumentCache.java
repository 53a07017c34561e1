/*
 * Shares one lazily built midlevel document among all pages that read the same input stream,
 * counting uses per page. The constructor records how many of the given pages use each stream.
 * Each getDocumentAndMarkUse call consumes one of those counts. The first call for a stream builds
 * the document, and the last call makes the cache drop its reference. A page whose stream was
 * never counted, or a call after the count is spent, throws.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
class PageDocumentCache {

    @SuppressWarnings("hiding")
    @AtalaInternal
    static class CachedDocumentEntry {
        /**
         * Fetches still expected for this stream; reaching zero makes the entry forget its
         * document.
         */
        public int uses;
        /**
         * Null until the first fetch for the stream and again after the last.
         */
        public PdfDocument2 doc;
    }

    /*
     * A cache to hold the document instances for a sequence of pages, suitably
     * reference counted.
     */
    private HashMap<ImageInputStream, CachedDocumentEntry> documentsByStream;

    public PageDocumentCache(List<PdfPage> pages) {
        this.documentsByStream = new HashMap<ImageInputStream, CachedDocumentEntry>();
        // Construct the actual cache data for the pages.
        for (PdfPage page : pages) {
            // A page listed twice is counted twice, since every occurrence bumps the count.
            CachedDocumentEntry cacheEntry = this.documentsByStream.get(page.getStream());
            if (cacheEntry != null) {
                ++cacheEntry.uses;
            } else {
                cacheEntry = new CachedDocumentEntry();
                cacheEntry.uses = 1;
                this.documentsByStream.put(page.getStream(), cacheEntry);
            }
        }
    }

    /**
     * Example: p1 and p2 on stream A and p3 on stream B give A a count of 2 and B a count of 1.
     * Fetching p1 builds A's document and leaves 1. Fetching p2 returns the same document and
     * clears it. A further A fetch throws.
     */
    public PdfDocument2 getDocumentAndMarkUse(PdfPage page) throws IOException {
        CachedDocumentEntry cacheEntry = this.documentsByStream.get(page.getStream());
        if (cacheEntry == null) {
            throw new PdfException(MSGS[0]);
        }
        if (cacheEntry.uses == 0) {
            throw new PdfException(MSGS[1]);
        }
        if (cacheEntry.doc == null) {
            // A page without a parent opens its document with null passwords and null repair
            // options.
            String userPw = page.getParent() == null ? null : page.getParent().getUserPassword();
            String ownerPw = page.getParent() == null ? null : page.getParent().getOwnerPassword();
            RepairOptions ro = page.getParent() == null ? null : page.getParent().getRepairOptions();
            // The holder lets document creation supply a replacement stream, which is stored back
            // on the page; the cache key remains the original stream.
            AtomicReference<ImageInputStream> resetPlaceholder = new AtomicReference<ImageInputStream>(page.getStream());
            cacheEntry.doc = PdfDocument2.createMLPdfDocument(userPw, ownerPw,
                    ro,
                    resetPlaceholder);
            page.setStream(resetPlaceholder.get());
        }
        --cacheEntry.uses;
        PdfDocument2 doc = cacheEntry.doc;
        if (cacheEntry.uses == 0) {
            cacheEntry.doc = null;
        }
        return doc;
    }
    
    /**
     * Index 0 is the message for an uncounted stream, index 1 for a stream whose uses are
     * exhausted.
     */
    private static final String[] MSGS;
    static {
        String s1 = decode("");
        String s2 = decode("");
        String[] a1 = new String[]{null, null };
        a1[0] = s1;
        a1[1] = s2;
        MSGS = a1;
    }

    // Decodes a message string stored in obfuscated form.
    private static String decode(String encoded) {
        char[] cbuf = encoded.toCharArray();
        int i = 0, n = cbuf.length;
        while (i < n)
          {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 39;
                    break;
            }
            cbuf[i] = (char)(cbuf[i] ^ key);
            i = i + 1;
          }
        return new String(cbuf).intern();
    }

}
