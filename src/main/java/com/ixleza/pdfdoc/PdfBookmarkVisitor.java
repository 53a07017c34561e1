package com.ixleza.pdfdoc;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks every bookmark of a tree, depth first, giving each with the list and the bookmark it
 * stands under.
 */
public class PdfBookmarkVisitor implements Iterable<PdfBookmarkResult> {
    private final PdfBookmarkTree tree;
    private final boolean childrenFirst;
    private final PdfBookmarkPredicate predicate;

    /**
     * @param tree the tree to walk
     * @param childrenFirst true to give a bookmark after its children, false before them
     */
    public PdfBookmarkVisitor(PdfBookmarkTree tree, boolean childrenFirst) {
        this.tree = tree;
        this.childrenFirst = childrenFirst;
        this.predicate = new BookmarkVisitorPredicate(this);
    }

    @Override
    public Iterator<PdfBookmarkResult> iterator() {
        return new Iterator<PdfBookmarkResult>() {
            // one state per open level: PC is the index in List, Mark the bookmark List belongs to,
            // Pass 0 before the bookmark at PC has been entered, 1 once its children are under way
            private final Deque<BookmarkTraversalState> states = new ArrayDeque<BookmarkTraversalState>();
            private PdfBookmarkResult next;

            {
                // The root level is the tree's top list, with no parent bookmark.
                states.push(new BookmarkTraversalState(PdfBookmarkVisitor.this, 0, tree.getBookmarks(), null, 0));
            }

            @Override
            public boolean hasNext() {
                // The loop runs past bookmarks the predicate rejects, so a skipped bookmark never
                // ends the walk early.
                while (next == null && !states.isEmpty()) {
                    BookmarkTraversalState state = states.peek();
                    // The level is finished. Popping it resumes the parent, whose current bookmark
                    // is then at Pass 1.
                    if (state.PC >= state.List.size()) {
                        states.pop();
                        continue;
                    }
                    PdfBookmark mark = state.List.get(state.PC);
                    if (state.Pass == 0) {
                        // Setting Pass 1 means that returning from the children advances to the
                        // next bookmark instead of entering this one again.
                        state.Pass = 1;
                        if (!childrenFirst && mark != null && predicate.predicate(mark))
                            next = new PdfBookmarkResult(mark, state.List, state.Mark);
                        // A null entry opens no level, but it is still stepped over.
                        if (mark != null)
                            states.push(new BookmarkTraversalState(PdfBookmarkVisitor.this, 0, mark.getChildren(), mark, 0));
                    } else {
                        // Pass is reset so the next bookmark at this level starts from its first
                        // visit.
                        state.Pass = 0;
                        state.PC++;
                        if (childrenFirst && mark != null && predicate.predicate(mark))
                            next = new PdfBookmarkResult(mark, state.List, state.Mark);
                    }
                }
                // With A holding B, followed by C, the order is A, B, C when parents come first
                // and B, A, C when children come first.
                return next != null;
            }

            @Override
            public PdfBookmarkResult next() {
                // hasNext fills next, so next() works without a prior hasNext call, and each
                // result is handed out once.
                if (!hasNext())
                    throw new NoSuchElementException();
                PdfBookmarkResult result = next;
                next = null;
                return result;
            }
        };
    }
}
