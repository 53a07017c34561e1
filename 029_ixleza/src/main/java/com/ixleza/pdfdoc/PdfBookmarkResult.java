/*
 * Pairs a bookmark with a PdfBookmarkList and an optional parent PdfBookmark. The constructor
 * rejects a null bookmark or list but accepts a null parent. All setters are private, so none of
 * the three references can change after construction.
 */
package com.ixleza.pdfdoc;

public class PdfBookmarkResult
{
	private static final String[] strings;
    private PdfBookmark bookmark;
    private PdfBookmarkList parentList;
    /**
     * Owning bookmark of parentList. The constructor does not check it, so any reader must allow
     * for null.
     */
    private PdfBookmark parent;
  
    public PdfBookmarkResult(PdfBookmark bookmark, PdfBookmarkList parentList, PdfBookmark parent)
    {
        // The checks run in order, so when both the bookmark and the list are null, the bookmark
        // message is the one thrown.
        if(bookmark == null)
            throw new IllegalArgumentException(strings[0]);
        if(parentList == null)
        {
            throw new IllegalArgumentException(strings[1]);
        } else
        {
            this.setBookmark(bookmark);
            this.setParentList(parentList);
            this.setParent(parent);
            return;
        }
    }

  
    public final PdfBookmark getBookmark()
    {
        return bookmark;
    }

    private final void setBookmark(PdfBookmark value)
    {
        bookmark = value;
    }

    public final PdfBookmarkList getParentList()
    {
        return parentList;
    }

    private final void setParentList(PdfBookmarkList value)
    {
        parentList = value;
    }

    public final PdfBookmark getParent()
    {
        return parent;
    }

    private final void setParent(PdfBookmark value)
    {
        parent = value;
    }

    static {
        // Index 0 is the message for a null bookmark and index 1 the message for a null list.
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XORed with a key that cycles over five values;
            // the first character is decoded before the length is checked
            do
            {
                int key;
                switch (pos % 5)
                {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 3;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
