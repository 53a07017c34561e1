package com.ixleza.pdfdoc;

import java.util.ArrayList;

/**
 * A list of bookmarks.
 */
public class PdfBookmarkList extends ArrayList<PdfBookmark> {
    private static final long serialVersionUID = 1L;
}
