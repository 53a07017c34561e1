package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.MLOutline;
import com.ixleza.pdfdoc.midlevel.OutlineItem;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

/**
 * This class contains a tree of {@link PdfBookmark}s and facilities for
 * modifying existing PDF Bookmark trees.
 */
public class PdfBookmarkTree implements Validatable
{
	/**
	 * Constructs a new <code>PdfBookmarkTree</code> object, but does not
	 * associate it with a PDF document.
	 */
	public PdfBookmarkTree()
	{
		setBookmarks(new PdfBookmarkList());
	}

	private PdfBookmarkList bookmarks;

	/**
	 * The first-level bookmarks.
	 */
	public final PdfBookmarkList getBookmarks()
    {
		return bookmarks;
	}
	private final void setBookmarks(PdfBookmarkList value)
    {
		bookmarks = value;
	}

	/**
	 * Gets a new PdfBookmarkTree from a document previously read from a PDF and
	 * an MLOutline object.
	 * 
	 * @param document
	 *            A Document from which the <code>MLOutline</code> was read.
	 * @param outline
	 *            An MLOutline object.
	 * @return A new <code>PdfBookmarkTree</code> object that is a
	 *         representation of the MLOutline object.
	 */
	@AtalaInternal
	public static PdfBookmarkTree fromMLPdfOutline(PdfDocument2 document,
	                                               MLOutline outline)
	{
		PdfBookmarkTree result = new PdfBookmarkTree();
		OutlineItem currentMLItem = outline.getFirst();
		while (currentMLItem != null)
		{
			PdfBookmark bookmark = PdfBookmark.fromMLPdfOutlineItem(document,
			                                                        currentMLItem);
			if (bookmark != null)
			{
				result.getBookmarks().add(bookmark);
			}

			if (currentMLItem == outline.getLast())
			{
				break;
			}

			currentMLItem = currentMLItem.getNext();
		}

		return result;
	}

	/**
	 * Converts this tree into a mid-level outline.
	 * 
	 * @param catalog
	 *            The document's catalog.
	 * @param writer
	 *            A writer for writing the <code>PdfDestination</code>s, if
	 *            necessary.
	 * @return A new <code>MLOutline</code> holding the bookmarks of this
	 *         tree, or null if the tree is empty.
	 */
	@AtalaInternal
	public MLOutline toMLPdfOutline(Catalog catalog, PdfDocumentWriter writer)
	{
		// If the tree is empty, then return null to prevent creating an MLOutline
		if (this.getBookmarks().size() == 0)
		{
			return null;
		}

		MLOutline result = new MLOutline();

		OutlineItem first = null, last = null;
		OutlineItem prev = null, itemTuple = null;
		for (int i = 0; i < getBookmarks().size(); i++)
		{
			PdfBookmark currentBookmark = getBookmarks().get(i);
            if (currentBookmark == null)
            {
                throw new PdfException(strings[2]);
            }

		    itemTuple = currentBookmark.toMLPdfOutlineItem(catalog, result, writer);
		    if (itemTuple == null)
		    {
		        throw new PdfException(strings[3]);
		    }

			if (i == 0)
			{
				first = itemTuple;
			}
			if (i == getBookmarks().size() - 1)
			{
				last = itemTuple;
			}

			if (prev != null)
			{
				itemTuple.setPrev(prev);
				prev.setNext(itemTuple);
			}
			prev = itemTuple;
		}

		result.setFirst(first);
		result.setLast(last);
		result.calculateCount();

		return result;
	}
	
	public RepairContext makeRepairContext(Object obj)
	{
		if (!(obj instanceof PdfDocument) && !(obj instanceof PdfGeneratedDocument))
			throw new IllegalArgumentException(strings[0]+
					obj.getClass().getName());
		return new BookmarkRepairContext(obj);
	}

	public void validate(ProblemList problems, RepairContext context)
	{
		BookmarkRepairContext brc = (BookmarkRepairContext) ReflectionUtil.as(context, BookmarkRepairContext.class);
		if (brc == null)
			throw new IllegalArgumentException(strings[1]+
					context.getClass().getName());
		// validate each bookmark
		PdfBookmarkVisitor bmv = new PdfBookmarkVisitor(this, false);
		for (PdfBookmarkResult pbr : bmv)
		{
			RepairContext rc = pbr.getBookmark().makeRepairContext(brc);
			pbr.getBookmark().validate(problems, rc);
		}
	}

    private static final String[] strings;

    static
    {
        String[] ss = { "", "", "", "" };
        for (int j = 0; j < ss.length; j++)
        {
            char[] ca = ss[j].toCharArray();
            int k = 0;
            // each character is XORed with a five-value rotating key
            do
            {
                int n;
                switch (k % 5)
                {
                    case 0:
                        n = 74;
                        break;
                    case 1:
                        n = 39;
                        break;
                    case 2:
                        n = 78;
                        break;
                    case 3:
                        n = 100;
                        break;
                    default:
                        n = 111;
                        break;
                }
                ca[k] = (char) (ca[k] ^ n);
                k++;
            }
            while (k < ca.length);
            ss[j] = new String(ca).intern();
        }
        strings = ss;
    }
}
