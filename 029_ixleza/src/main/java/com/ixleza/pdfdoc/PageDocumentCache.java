package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.MLPdfDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

// Caches internal documents per page stream and drops each one after its last expected use
@AtalaInternal
class PageDocumentCache {

    private class CachedDocument {
        // Number of reads we should expect to get before we can throw this
        // document out of the cache
        public int uses;
        // The actual document.  The document is null when we haven't decoded
        // the document for rendering yet.
        public MLPdfDocument doc;

    }

    private HashMap<ImageInputStream, CachedDocument> documents;

    public PageDocumentCache(List<PdfPage> pages) {
        documents = new HashMap<ImageInputStream, CachedDocument>();

        // Count how many times each document will be used so we can use
        // that information to garbage collect documents we no longer need
        for (PdfPage page : pages) {
            CachedDocument uses = documents.get(page.getStream());
            if (uses != null)
                uses.uses++;
            else {
                uses = new CachedDocument();
                uses.uses = 1;

                documents.put(page.getStream(), uses);
            }
        }

    }

    public MLPdfDocument getDocumentAndMarkUse(PdfPage page) throws IOException {

        CachedDocument cache = documents.get(page.getStream());
        if (cache == null)
            throw new PdfException(strings[0]);
        else if (cache.uses == 0)
            throw new PdfException(strings[1]);

        // If we do not have a document for this page yet, create it
        if (cache.doc == null) {

            // Get the passwords and repair options from the document the
            // page belongs to, if it has one.
            String userPw = page.getParent() != null ? page.getParent().getUserPassword() : null;
            String ownerPw = page.getParent() != null ? page.getParent().getOwnerPassword() : null;
            RepairOptions repairOptions = page.getParent() != null ? page.getParent().getRepairOptions() : null;

            AtomicReference<ImageInputStream> stream = new AtomicReference<ImageInputStream>(page.getStream());
            cache.doc = MLPdfDocument.createMLPdfDocument(userPw, ownerPw, repairOptions, stream);
            page.setStream(stream.get());	// the stream may have been replaced while opening the document
        }

        // Reduce the number of expected uses
        cache.uses--;

        // Get a reference to our cached internal document
        MLPdfDocument doc = cache.doc;

        // If we have used this document for all the expected times, remove
        // it from the cache
        if (cache.uses == 0)
            cache.doc = null;

        return doc;
    }
    private static final String[] strings;
    // Strings are stored XOR-encoded with a five-value rolling key
    static {
        final String[] szObfuscatedStrings = new String[]{"", ""};
        strings = new String[szObfuscatedStrings.length];
        for (int i = 0; i < szObfuscatedStrings.length; i++) {
            final char[] chars = szObfuscatedStrings[i].toCharArray();
            for (int j = 0; j <= chars.length - 1; j++) {
                final int nOpIdx = j % 5;
                int nKey;
                switch (nOpIdx) {
                    case 0:
                        nKey = 55;
                        break;
                    case 1:
                        nKey = 30;
                        break;
                    case 2:
                        nKey = 26;
                        break;
                    case 3:
                        nKey = 116;
                        break;
                    default:
                        nKey = 122;
                        break;
                }
                chars[j] ^= (char)nKey;
            }
            strings[i] = new String(chars).intern();
        }
    }


}
