/*
 * Gives each page of a batch the opened MidLevelDocument for its source stream, opening each
 * stream once and sharing the result among the pages that read from it. The constructor counts how
 * many listed pages use each stream. getDocumentAndMarkUse opens the document on the first request
 * for a stream, counts that use down, and drops the holder's reference once the last counted page
 * has taken it. Calls should therefore come only for pages passed to the constructor, once per
 * listed occurrence.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.MidLevelDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
class DocumentCache
{
    /**
     * One holder per distinct stream, so pages that share a stream share both the use count and
     * the opened document.
     */
    private HashMap<ImageInputStream, DocumentHolder> documents = new HashMap<ImageInputStream, DocumentHolder>();

    public DocumentCache(List<PdfPage> pages)
    {
        // Example: pages p1 and p2 on stream A and p3 on stream B leave A with uses 2 and B with
        // uses 1.
        for (PdfPage page : pages)
        {
            DocumentHolder dh = documents.get(page.getStream());
            if (dh == null)
            {
                dh = new DocumentHolder();
                dh.uses = 1;
                documents.put(page.getStream(), dh);
            }
            else
                dh.uses++;
        }
    }

    /**
     * Continuing the example, the call for p1 opens A and leaves uses 1. The call for p2 returns
     * the same document and leaves uses 0. A further call for an A page throws PdfException.
     */
    public MidLevelDocument getDocumentAndMarkUse(PdfPage page) throws IOException
    {
        DocumentHolder dh = documents.get(page.getStream());

        // A page whose stream was not in the constructor's list has no holder.
        if (dh == null)
            throw new PdfException(messages[0]);

        // A stream whose counted uses are spent cannot be served again, since its document
        // reference was already dropped.
        if (dh.uses == 0)
            throw new PdfException(messages[1]);

        if (dh.doc == null)
        {

            String userPassword = null, ownerPassword = null;
            RepairOptions repairOptions = null;
            // Pages without a parent open the stream with null passwords and null repair options.
            if (page.getParent() != null)
            {
                userPassword = page.getParent().getUserPassword();
                ownerPassword = page.getParent().getOwnerPassword();
                repairOptions = page.getParent().getRepairOptions();
            }
            AtomicReference<ImageInputStream> result = new AtomicReference<ImageInputStream>(
                page.getStream());
            dh.doc = MidLevelDocument.createMLPdfDocument(
                userPassword, ownerPassword, repairOptions, result);
            // the stream may have been replaced while opening the document
            page.setStream(result.get());
        }

        // Clearing doc at zero releases the cache's reference after the last counted page, while
        // the caller keeps the returned object.
        dh.uses--;
        MidLevelDocument doc = dh.doc;
        if (dh.uses == 0)
            dh.doc = null;
        return doc;
    }

    private static final String[] messages;
    // the messages are stored XOR-encoded and decoded once at class load
    static {
        String[] tmp = new String[] { "", "" };
        for (int t = 0; t < tmp.length; t++) {
            char[] cArr = tmp[t].toCharArray();
            int nchar = 0;
            do {
                cArr[nchar] = (char) (cArr[nchar] ^ (nchar % 5 == 0 ? 58 : (nchar % 5 == 1 ? 89 : (nchar % 5 == 2 ? 12 : (nchar % 5 == 3 ? 101 : 119)))));
                nchar++;
            } while (nchar < cArr.length);
            tmp[t] = new String(cArr).intern();
        }
        messages = tmp;
    }

}
