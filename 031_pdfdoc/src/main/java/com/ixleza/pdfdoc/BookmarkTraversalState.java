/*
 * Holds, in public mutable fields, a visitor fixed at construction together with PC, a bookmark
 * list, a bookmark and a pass number.
 */
package com.ixleza.pdfdoc;

class BookmarkTraversalState {
    public BookmarkTraversalState(PdfBookmarkVisitor visitor, int pC, PdfBookmarkList list, PdfBookmark mark, int pass) {
        this.visitor = visitor;
        PC = pC;
        List = list;
        Mark = mark;
        Pass = pass;
    }

    public int PC;
    public PdfBookmarkList List;
    public PdfBookmark Mark;
    public int Pass;

    final PdfBookmarkVisitor visitor;

}
