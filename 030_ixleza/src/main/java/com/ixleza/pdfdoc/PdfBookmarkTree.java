/*
 * Holds an ordered list of top-level bookmarks and converts it to and from a mid-level outline
 * node. fromMLPdfOutline walks the node's sibling chain into a new tree. toMLPdfOutline rebuilds a
 * doubly linked chain of outline items from the list and records its ends and count on a new node.
 * validate checks each bookmark the visitor yields, giving each one a subcontext derived from the
 * BookmarkRepairContext that makeRepairContext creates.
 */
package com.ixleza.pdfdoc;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.midlevel.Document;
import com.ixleza.pdfdoc.midlevel.MLOutlineItem;
import com.ixleza.pdfdoc.midlevel.MLOutlineNode;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

/**
 * Represents a tree of PDF bookmarks, their levels and ordering. 
 */

public class PdfBookmarkTree implements Validatable
{
	// Messages are stored XOR-encoded and decoded once when the class loads.
	private static final String[] MESSAGES = {
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	private PdfBookmarkList bookmarks;
	
	/**
	 * Each character is XORed with key[i % 5], so the five-value key repeats every five
	 * characters; an empty input yields an empty string.
	 */
	private static String decode(String encoded)
	{
		int[] key = {108, 114, 87, 78, 55};
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		return new String(chars).intern();
	}
	
	public final PdfBookmarkList getBookmarks()
	{
		return this.bookmarks;
	}
	
	private final void setBookmarks(PdfBookmarkList value)
	{
		this.bookmarks = value;
	}
	// <constructors>
	/**
	 * Constructs a new, empty PdfBookmarkTree object. 
	 */
	public PdfBookmarkTree()
	{
		this.setBookmarks(new PdfBookmarkList());
	}
	// </constructors>

	@com.ixleza.products.AtalaInternal()
	public static PdfBookmarkTree fromMLPdfOutline(com.ixleza.pdfdoc.midlevel.PdfDocument doc, com.ixleza.pdfdoc.midlevel.MLOutlineNode node)
	{
		PdfBookmarkTree tree = new PdfBookmarkTree();
		// Stops at node.getLast() even if items are linked beyond it, and bookmarks that fail
		// conversion (null) are skipped rather than ending the walk.
		MLOutlineItem item = node.getFirst();
		while (item != null)
		{
			PdfBookmark bookmark = PdfBookmark.fromMLPdfOutlineItem(doc, item);
			if (bookmark != null)
			{
				tree.getBookmarks().add(bookmark);
			}
			if (item == node.getLast())
			{
				break;
			}
			item = item.getNext();
		}
		return tree;
	}
	
	@com.ixleza.products.AtalaInternal()
	public MLOutlineNode toMLPdfOutline(Document doc, PdfDocumentWriter writer)
	{
		// An empty tree yields null instead of an empty node.
		if (this.getBookmarks().size() == 0)
		{
			return null;
		}
		MLOutlineNode node = new MLOutlineNode();
		MLOutlineItem first = null;
		MLOutlineItem last = null;
		MLOutlineItem previous = null;
		MLOutlineItem current;
		for (int i = 0; i < this.getBookmarks().size(); i++)
		{
			PdfBookmark bookmark = this.getBookmarks().get(i);
			if (bookmark == null)
			{
				throw new PdfException(MESSAGES[0]);
			}
			// A null bookmark or a null converted item aborts the whole conversion with a
			// PdfException.
			current = bookmark.toMLPdfOutlineItem(doc, node, writer);
			if (current == null)
			{
				throw new PdfException(MESSAGES[1]);
			}
			if (i == 0)
			{
				first = current;
			}
			// With a single bookmark, index 0 makes the same item both first and last.
			if (i == this.getBookmarks().size() - 1)
			{
				last = current;
			}
			// Links each item to its predecessor in both directions; for A, B, C this gives A<->B
			// and B<->C, leaving A with no prev and C with no next.
			if (previous != null)
			{
				current.setPrev(previous);
				previous.setNext(current);
			}
			previous = current;
		}
		node.setFirst(first);
		node.setLast(last);
		
		// Calculate bookmark count for the root node.
		node.calculateCount();
		
		return node;
	}

// <interface com.ixleza.validation.Validatable>
	
	/**
	 * Creates a repair context for the given container.
	 * 
	 * @param container The document holding this tree; a PdfDocument or a PdfGeneratedDocument.
	 * @return A repair context for validating the bookmarks of this tree.
	 */
	public RepairContext makeRepairContext(Object container)
	{
		// Any container other than the two accepted document types is rejected with its class name
		// in the message.
		if (!(container instanceof PdfDocument) && !(container instanceof PdfGeneratedDocument))
		{
			throw new IllegalArgumentException(MESSAGES[2] + container.getClass().getName());			
		}
		return new BookmarkRepairContext(container);
	}
	
	public void validate(ProblemList problems, RepairContext context)
	{
		// A null result from the cast means the context is not a BookmarkRepairContext.
		BookmarkRepairContext bookmarkContext = (BookmarkRepairContext) ReflectionUtil.as(context, BookmarkRepairContext.class);
		if (bookmarkContext == null)
		{
			throw new IllegalArgumentException(MESSAGES[3] + ((Object) context).getClass().getName());			
		}
		
		for (PdfBookmarkResult result : new PdfBookmarkVisitor(this, false))
		{
			RepairContext subcontext = result.getBookmark().makeRepairContext(bookmarkContext);
			result.getBookmark().validate(problems, subcontext);
		}
	}
	// </interface>
}
