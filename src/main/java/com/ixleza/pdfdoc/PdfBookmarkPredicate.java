package com.ixleza.pdfdoc;

/**
 * Chooses the bookmarks a {@link PdfBookmarkVisitor} reports.
 */
public interface PdfBookmarkPredicate {
    /**
     * True reports the bookmark. False skips only that bookmark; the visitor still walks its
     * children.
     */
    boolean predicate(PdfBookmark bookmark);
}
