/*
 * Bookmark predicate that keeps a visitor but accepts every bookmark, returning true for any
 * input.
 */
package com.ixleza.pdfdoc;

class BookmarkVisitorPredicate implements PdfBookmarkPredicate {
    final PdfBookmarkVisitor visitor;

    BookmarkVisitorPredicate(PdfBookmarkVisitor visitor) {
        this.visitor = visitor;
    }

    @Override
    public boolean predicate(PdfBookmark bookmark) {
        return true;
    }

}
