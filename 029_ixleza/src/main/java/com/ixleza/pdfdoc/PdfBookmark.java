/*
 * Models one outline entry: its label, font styles, color, whether it starts expanded, the actions
 * run on click and a list of child bookmarks. Static helpers translate between the style set and
 * an outline item's integer flags. The two conversion methods walk the tree recursively in
 * opposite directions, building bookmarks from mid-level outline items and outline items from
 * bookmarks. Validation checks only the click actions, through the context chosen by
 * makeRepairContext.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.actions.PdfAction;
import com.ixleza.pdfdoc.actions.PdfActionList;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfOutline;
import com.ixleza.pdfdoc.midlevel.PdfOutlineItem;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.awt.Color;
import java.util.EnumSet;

public class PdfBookmark implements Validatable
{
	private static final String[] strings;
	private String text;  
    private EnumSet<FontStyle> styles;  
    private Color color;  
    /**
     * Open state maps to the sign of the outline item's count: a positive count reads as open, and
     * a closed bookmark is written with its count negated.
     */
    private boolean isOpen;
    /**
     * Both lists are created in the constructor and replaced only by private setters, so callers
     * change them in place and they are never null.
     */
    private PdfActionList clickAction;
    private PdfBookmarkList children;

    public PdfBookmark()
    {
        this("", null);
    }
  
    public PdfBookmark(String text, PdfAction onClickAction)
    {
        this(text, Color.BLACK, EnumSet.noneOf(FontStyle.class), onClickAction, false); 
    }
  
    public PdfBookmark(String text, Color color, EnumSet<FontStyle> styles, PdfAction onClickAction, boolean isOpen)
    {
        this.setClickAction(new PdfActionList());
        if (onClickAction != null)
            getClickAction().add(onClickAction);
        this.setText(text);
        this.setStyle(styles);
        this.setColor(color);
        this.setIsOpen(isOpen);
        this.setChildren(new PdfBookmarkList());
    }

    public final String getText()    
    {
        return text;    
    }
  
    public final void setText(String value)    
    {
        text = value;    
    }

    public final EnumSet<FontStyle> getStyle()    
    {
        return styles;    
    }

    public final void setStyle(EnumSet<FontStyle> value)    
    {
        // The style set is copied into a fresh set, so later changes to the caller's set do not
        // reach this bookmark; a null argument fails in addAll.
        styles = EnumSet.noneOf(FontStyle.class);
        styles.addAll(value);    
    }
   
    public final Color getColor()    
    {
        return color;    
    }
  
    public final void setColor(Color value)    
    {
        color = value;    
    }

    public final boolean getIsOpen()    
    {
        return isOpen;    
    }

    public final void setIsOpen(boolean value)    
    {
        isOpen = value;    
    }
  
    public final PdfActionList getClickAction()    
    {
        return clickAction;    
    }

    private final void setClickAction(PdfActionList value)    
    {
        clickAction = value;    
    }
  
    public final PdfBookmarkList getChildren()    
    {
        return children;    
    }

    private final void setChildren(PdfBookmarkList value)    
    {
        children = value;    
    }

    /**
     * Reads bit value 1 as italic and 2 as bold and ignores all other bits; flags 3 give {ITALIC,
     * BOLD} and flags 4 give an empty set.
     */
    @com.ixleza.products.AtalaInternal
    public static EnumSet<FontStyle> fromOutlineFlags(int flags)    
    {
        EnumSet<FontStyle> result = EnumSet.noneOf(FontStyle.class);
        if ((flags & 1) != 0)            
            result.add(FontStyle.ITALIC);
        if ((flags & 2) != 0)            
            result.add(FontStyle.BOLD);
        return result;    
    }

    /**
     * Inverse of fromOutlineFlags: {BOLD, ITALIC} gives 3. Any other style in the set leaves no
     * trace in the result.
     */
    @com.ixleza.products.AtalaInternal
    public static int toOutlineFlags(EnumSet<FontStyle> styles)    
    {
        int flags = 0;    
        if (styles.contains(FontStyle.BOLD))            
            flags |= 2;
        if (styles.contains(FontStyle.ITALIC))            
            flags |= 1;
        return flags;    
    }

    /**
     * Returns null for a null item. A null title keeps the empty text from the default
     * constructor, and only a positive count reads as open, so zero and negative counts both give
     * a closed bookmark.
     */
    @com.ixleza.products.AtalaInternal
    public static PdfBookmark fromMLPdfOutlineItem(PdfDocument doc, PdfOutlineItem item)    
    {
        if (item == null)            
            return null;
        PdfBookmark result = new PdfBookmark();
        if (item.getTitle() != null)            
            result.setText(item.getTitle());
        result.setStyle(PdfBookmark.fromOutlineFlags(item.getF()));
        result.setColor(item.getC());
        boolean isOpen = (item.getCount() > 0);
        result.setIsOpen(isOpen);
        PdfActionList actions = PdfActionList.fromMLPdfOutlineItem(doc, item);
        if (actions != null)            
            result.getClickAction().addAll(actions);
        for (PdfOutlineItem child = item.getFirst(); child != null; child = child.getNext())
        {
            PdfBookmark bookmarkChild = PdfBookmark.fromMLPdfOutlineItem(doc, child);
            if (bookmarkChild != null)                
                result.getChildren().add(bookmarkChild);
            // Children are followed through the first and next links, and the walk stops at the
            // declared last child even if the next links go further.
            if (child == item.getLast())                
                break;
        }
        return result;    
    }

    
    /**
     * Builds a new item under the given parent, then converts each child recursively with that
     * item as parent. With children c0, c1 and c2, first is c0, last is c2, and the links run c0
     * to c1 to c2 in both directions. With no children, first and last stay null.
     */
    @com.ixleza.products.AtalaInternal
    public PdfOutlineItem toMLPdfOutlineItem(PdfCatalog catalog, PdfOutline parent, PdfDocumentWriter writer)    
    {
        PdfOutlineItem theLevelItem = new PdfOutlineItem();
        PdfOutlineItem first = null;
        PdfOutlineItem last = null;
        PdfOutlineItem prev = null;
        PdfOutlineItem next = null;
        theLevelItem.setTitle(getText());
        theLevelItem.setParent(parent);
        theLevelItem.setA(getClickAction().toMLPdfAction(catalog, writer));
        theLevelItem.setC(getColor());
        theLevelItem.setF(PdfBookmark.toOutlineFlags(getStyle()));
        for (int i = 0; i < getChildren().size(); i++)
        {
            PdfBookmark child = getChildren().get(i);
            // A null entry in the children list aborts the whole conversion with a PdfException.
            if (child == null)
                throw new PdfException(strings[1]);
            PdfOutlineItem item = child.toMLPdfOutlineItem(catalog, theLevelItem, writer);
            if (theLevelItem == null)                
                throw new PdfException(strings[0]);
            if (i == 0)                
                first = item;
            if (i == (getChildren().size() - 1))                
                last = item;
            if (prev != null)
            {
                item.setPrev(prev);
                prev.setNext(item);
            }
            prev = item;
        }
        theLevelItem.setFirst(first);
        theLevelItem.setLast(last);
        // The count is calculated once the child links are in place, then negated for a closed
        // bookmark, so 5 becomes -5, which fromMLPdfOutlineItem reads back as closed.
        theLevelItem.calculateCount();
        if (!getIsOpen())
            theLevelItem.setCount(-theLevelItem.getCount());
        return theLevelItem;    
    }

  
    //region ---------------------Validatable members---------------------  
    public RepairContext makeRepairContext(Object context) 
    {  
        // An existing document repair context is reused as it is; any other object is wrapped in a
        // new ObjectRepairContext.
        return context instanceof DocumentRepairContext ?   
            (DocumentRepairContext)context : new ObjectRepairContext(context);  
    }  

    public void validate(ProblemList problemsResolved, RepairContext context)  
    {  
        // Only the click actions are validated, under a context the action list derives from the
        // one passed in; child bookmarks are not visited.
        PdfBookmark.this.getClickAction().validate(problemsResolved,   
           PdfBookmark.this.getClickAction().makeRepairContext(context));    
    }
  //endregion

    static {
        // Holds the two PdfException messages: index 1 for a null child and index 0 for the check
        // that follows the recursive call.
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
                    key = 105;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 36;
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
