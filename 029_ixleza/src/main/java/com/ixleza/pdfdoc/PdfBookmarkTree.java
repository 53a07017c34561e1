package com.ixleza.pdfdoc;

import com.ixleza.internals.reflection.Casting;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.midlevel.MidLevelDocument;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfOutline;
import com.ixleza.pdfdoc.midlevel.PdfOutlineItem;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.util.Iterator;

/**
 * A tree structure of PdfBookmarks.
 */
public class PdfBookmarkTree implements Validatable {

    private PdfBookmarkList bookmarks;
	
    public PdfBookmarkTree() {
        setBookmarks(new PdfBookmarkList());
    }

    /**
     * Property for all of the top-level bookmarks in the list.
     *  Only the top-level bookmarks are saved as a list.
     *  All recursive bookmarks are stored as a tree structure.
     */
    public final PdfBookmarkList getBookmarks() {
        return bookmarks;
    }
    
    private final void setBookmarks(PdfBookmarkList value) {
        bookmarks = value;
    }

    /**
     * Generate a new PdfBookmarkTree from a PdfOutline taken from a mid-level
     *  document.
     * 
     * @param midLevelDocument The mid-level document from which this PdfOutline was taken.
     * @param mlOutline The PdfOutline to translate into a PdfBookmarkTree.
     * @return A new PdfBookmarkTree object.
     */
    @AtalaInternal
    public static PdfBookmarkTree fromMLPdfOutline(MidLevelDocument midLevelDocument, PdfOutline mlOutline) {
        PdfBookmarkTree result = new PdfBookmarkTree();

        PdfOutlineItem mlOutlineItem = mlOutline.getFirst();
        while (mlOutlineItem != null) {
            PdfBookmark bookmark = PdfBookmark.fromMLPdfOutlineItem(midLevelDocument, mlOutlineItem);
			if (bookmark != null) {
	            result.getBookmarks().add(bookmark);
			}

            if (mlOutlineItem == mlOutline.getLast()) {
                break;                
            }
            mlOutlineItem = mlOutlineItem.getNext();
        }

        return result;
    }

    /**
     * Generate a PdfOutline from this tree. 
     * All created PdfOutline items are added to the PdfOutline.
     * 
     * @param mlCatalog The mid-level Catalog that keeps track of the outline.
     * @param writer The mid-level PdfDocumentWriter object requested.
     * @return The PdfOutline holding the bookmarks, or null if there are no bookmarks.
     */
    @AtalaInternal
    public PdfOutline toMLPdfOutline(PdfCatalog mlCatalog,
                                              PdfDocumentWriter writer) {

        if (getBookmarks().size() == 0) {
            return null;
        }
        
        PdfOutline mlOutline = new PdfOutline();

        PdfOutlineItem mlFirst = null;
        PdfOutlineItem mlLast = null;

        // Used in the setup of prev/next linking of the outline items.
        PdfOutlineItem mlLastCreated = null;
        PdfOutlineItem mlNew = null;

        for (int i = 0; i < getBookmarks().size(); i++) {
            PdfBookmark bookmark = getBookmarks().get(i);

            if (bookmark == null) {
				throw new PdfException(strings[3]);
            }

            mlNew = bookmark.toMLPdfOutlineItem(mlCatalog, mlOutline, writer);

            if (mlNew == null) { 
				throw new PdfException(strings[2]);
            }

            if (i == 0) { // First top-level bookmark.
                mlFirst = mlNew;
            }

            if (i == getBookmarks().size() - 1) // Last top-level bookmark.
            {
                mlLast = mlNew;
            }

            if (mlLastCreated != null) {
                mlNew.setPrev(mlLastCreated);
                mlLastCreated.setNext(mlNew);                
            }

            mlLastCreated = mlNew;
        }

        mlOutline.setFirst(mlFirst);
        mlOutline.setLast(mlLast);

        mlOutline.calculateCount();

        return mlOutline;
    }

    @Override
    public RepairContext makeRepairContext(Object source) {
        if (!((source instanceof PdfDocument) || (source instanceof PdfGeneratedDocument))) {
        	throw new IllegalArgumentException(strings[0] + source.getClass().getName());
        }
        return new ObjectRepairContext(source);
    }

    @Override
    public void validate(ProblemList problems, RepairContext context) {
        ObjectRepairContext orc = (ObjectRepairContext) Casting.as(context, ObjectRepairContext.class);
        if (orc == null) {
            throw new IllegalArgumentException(strings[1] + context.getClass().getName());
        }

        PdfBookmarkVisitor visitor = new PdfBookmarkVisitor(this, false);
        Iterator<PdfBookmarkResult> iter = visitor.iterator();
        while (iter.hasNext()) {
            PdfBookmarkResult result = iter.next();
            // keep our object chain rolling along.
            RepairContext bookmarkContext = result.getBookmark().makeRepairContext(orc);
            // validate the bookmark.
            result.getBookmark().validate(problems, bookmarkContext);
        }
    }

    private final static String[] strings;
    
    static {
        String[] encoded = { "", "", "", "" };
        for (int n = 0; n < encoded.length; n++) {
            encoded[n] = decode(encoded[n]);
        }
        strings = encoded;
    }

    // Decodes the string constants; the first character is processed before the length is checked.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0: key = 11; break;
                case 1: key = 93; break;
                case 2: key = 108; break;
                case 3: key = 102; break;
                default: key = 60; break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
