package com.ixleza.pdfdoc;

/**
 * The repair context a bookmark tree is validated in; its bookmarks are validated in it too.
 */
public class BookmarkRepairContext extends BasicPdfRepairContext {
    public BookmarkRepairContext(Object doc) {
        // Uses the same decision rules as BasicPdfRepairContext.
        super(doc);
    }
}
