package com.ixleza.pdfdoc;

/**
 * A PdfBookmark found in a bookmark tree.  Has the bookmark, its parent
 * if there is one and its parent list.
 */
public class PdfBookmarkResult {

    /**
     * Constructs the object.
     * @param entry The bookmark being represented.
     * @param parentList The list of its siblings.
     * @param parent The parent of this item or null if no parent.
     */
    public PdfBookmarkResult(PdfBookmark entry, PdfBookmarkList parentList, PdfBookmark parent) {
        if (entry == null) {
            throw new IllegalArgumentException(strings[0]);
        }
        if (parentList == null) {
            throw new IllegalArgumentException(strings[1]);
        }
        this.setBookmark(entry);
        this.setParentList(parentList);
        this.setParent(parent);
    }

    /**
     * The bookmark this result represents.
     */
    private PdfBookmark bookmark;

    /**
     * The bookmark this result represents, cannot be null.
     * @return PdfBookmark.
     */
    public final PdfBookmark getBookmark() {
        return this.bookmark;
    }

    /**
     * The bookmark this result represents, cannot be null.
     * @param value PdfBookmark.
     */
    private final void setBookmark(PdfBookmark value) {
        this.bookmark = value;
    }

    /**
     * The parent list that contains this result, cannot be null.
     */
    private PdfBookmarkList parentList;

    /**
     * The parent list that contains this result, cannot be null.
     * @return A PdfBookmarkList, cannot be null.
     */
    public final PdfBookmarkList getParentList() {
        return this.parentList;
    }

    /**
     * The parent list that contains this result, cannot be null.
     * @param value A PdfBookmarkList, cannot be null.
     */
    private final void setParentList(PdfBookmarkList value) {
        this.parentList = value;
    }

    /**
     * The parent bookmark of the associated book mark, can be null.
     */
    private PdfBookmark parent;

    /**
     * The parent bookmark of the associated book mark, can be null.
     * @return A PdfBookmark, can be null.
     */
    public final PdfBookmark getParent() {
        return this.parent;
    }

    /**
     * The parent bookmark of the associated book mark, can be null.
     * @param value A PdfBookmark, can be null.
     */
    private final void setParent(PdfBookmark value) {
        this.parent = value;
    }

    /**
     * Decodes one entry of the obfuscated string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 108;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private static final String[] strings = {decode(""), decode("")};

}
