package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Work the catalog holds for a destination read with a page number instead of a page: once the
 * pages are known, the destination gets the page of that number.
 */
@AtalaInternal
public class PageDestinationTask {
    private final Destination destination;
    private final Catalog catalog;
    private final int pageNumber;
    private final PdfDocument2 document;

    public PageDestinationTask(Destination destination, Catalog catalog, int pageNumber, PdfDocument2 document,
            Object owner) {
        this.destination = destination;
        this.catalog = catalog;
        this.pageNumber = pageNumber;
        this.document = document;
    }

    /** Gives the destination the proxy of its page, when the page tree has a page of that number. */
    public void resolve(java.util.List<AnnotationProxy> pages) {
        // Page numbers count from zero. A number outside the list leaves the destination without a
        // page, and no error is raised.
        if (pageNumber >= 0 && pageNumber < pages.size())
            destination.setPage(pages.get(pageNumber));
    }

    public final Catalog getCatalog() {
        return catalog;
    }

    public final PdfDocument2 getDocument() {
        return document;
    }
}
