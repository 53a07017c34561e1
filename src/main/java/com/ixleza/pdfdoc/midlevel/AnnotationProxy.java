package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Stands for a page of a document by its cross-reference entry, and reads the page when it is
 * first asked for.
 */
@AtalaInternal
public class AnnotationProxy {
    private final PdfDocument2 document;
    private final XrefEntry xrefEntry;
    /**
     * Null until read. For a proxy of a new page it is set from the start and never dropped.
     */
    private PdfMidlevelPage page;

    public AnnotationProxy(PdfDocument2 document, XrefEntry xrefEntry) {
        this.document = document;
        this.xrefEntry = xrefEntry;
    }

    /** The proxy of a new page (one that is written, not read). */
    public AnnotationProxy(PdfMidlevelPage page) {
        // With no document or entry, getPage only returns the page given, and unload leaves it in
        // place.
        this.document = null;
        this.xrefEntry = null;
        this.page = page;
    }

    /** A proxy of no page. */
    public static AnnotationProxy emptyPage(PdfDocument2 document) {
        // With no entry, getPage always returns null.
        return new AnnotationProxy(document, null);
    }

    public final XrefEntry getXrefEntry() {
        return xrefEntry;
    }

    /** The page, or null for an empty proxy or an entry that holds no dictionary. */
    public final PdfMidlevelPage getPage() {
        // Loads once on success. If the entry holds no dictionary, every call dereferences again
        // and returns null.
        if (page == null && xrefEntry != null) {
            PdfObject obj = document.dereferenceFileObjectIfNeeded(
                    new PdfIndirectRef(xrefEntry.getID(), xrefEntry.getGeneration()));
            if (obj instanceof PdfDictionary)
                page = new PdfMidlevelPage(document, (PdfDictionary) obj);
        }
        return page;
    }

    /** Whether the page has been read (or is a new page). */
    public final boolean getIsLoaded() {
        return page != null;
    }

    /** Forgets the page read from the file (it is read again when asked for); new pages stay. */
    public void unload(PdfDocument2 doc) {
        // doc is not used. Only pages read from a file are forgotten, since a new page could not
        // be read back.
        if (xrefEntry != null)
            page = null;
    }

    /** The proxy this one was copied from: itself, for a proxy of a document read from a file. */
    public AnnotationProxy getSourceProxy() {
        return this;
    }
}
