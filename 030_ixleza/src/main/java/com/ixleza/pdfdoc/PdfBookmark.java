package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.actions.PdfAction;
import com.ixleza.pdfdoc.actions.PdfActionList;
import com.ixleza.pdfdoc.midlevel.Document;
import com.ixleza.pdfdoc.midlevel.MLOutlineItem;
import com.ixleza.pdfdoc.midlevel.MLOutlineNode;
import com.ixleza.pdfdoc.midlevel.MLPdfDocument;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.awt.Color;
import java.util.EnumSet;

/**
 * Represents a PDF bookmark object.  Bookmarks can be any text and
 * have associated actions.  It can also execute multiple actions
 * if several are in the action list.
 * The title, style and color and open state is what is in effect
 * when this bookmark is reached while walking a bookmark structure.
 */
public class PdfBookmark implements Validatable {

    /**
     * Construct a bookmark with no associated action or title.
     */
    public PdfBookmark() {
        this("", null); //$NON-NLS-1$
    }

    /**
     * Construct a bookmark with a title and an optional action.
     * @param title The text of the bookmark, cannot be null.
     * @param a The PdfAction action associated, can be null.
     */
    public PdfBookmark(String title, PdfAction a) {
        this(title, Color.BLACK, EnumSet.noneOf(FontStyle.class), a, false);
    }

    /**
     * A fuller constructor.
     * @param title The title string, cannot be null.
     * @param titleColor The color of the title (use BLACK for default).
     * @param style How the text will be stylized (use none for default).
     * @param a The action associated with it, can be null.
     * @param isOpen Whether it is open or not (does not effect leaf nodes).
     */
    public PdfBookmark(String title, Color titleColor, EnumSet<FontStyle> style, PdfAction a, boolean isOpen) {
        this.setClickAction(new PdfActionList());

        if (a != null) {
            this.clickAction.add(a);
        }

        this.setText(title);
        this.setStyle(style);
        this.setColor(titleColor);
        this.setIsOpen(isOpen);
        this.setChildren(new PdfBookmarkList());
    }


    /**
     * Text of the bookmark when shown.
     */
    private String title;

    /**
     * Text of the bookmark when shown.
     * @return A string.
     */
    public final String getText() {
        return this.title;
    }

    /**
     * Sets the text of the bookmark.
     * @param value A string.
     */
    public final void setText(String value) {
        this.title = value;
    }

    /**
     * Bold, italic, both or neither for the style of the bookmark text.
     */
    private EnumSet<FontStyle> style;

    /**
     * Bold, italic, both or neither for the style of the bookmark text.
     * @return An EnumSet of FontStyle values.
     */
    public final EnumSet<FontStyle> getStyle() {
        return this.style;
    }

    /**
     * Bold, italic, both or neither for the style of the bookmark text.
     * @param value An EnumSet of FontStyle values; it is copied.
     */
    public final void setStyle(EnumSet<FontStyle> value) {
        this.style = EnumSet.noneOf(FontStyle.class);
        this.style.addAll(value);
    }

    /**
     * Color of the bookmark text.
     */
    private Color color;

    /**
     * Color of the bookmark text.
     * @return A java.awt.Color object.
     */
    public final Color getColor() {
        return this.color;
    }

    /**
     * Color of the bookmark text.
     * @param value A java.awt.Color object.
     */
    public final void setColor(Color value) {
        this.color = value;
    }

    /**
     * If the item is open, then children are showing.
     */
    private boolean isOpen;

    /**
     * If the item is open, then children are showing.
     * @return A boolean value.
     */
    public final boolean getIsOpen() {
        return this.isOpen;
    }

    /**
     * If the item is open, then children are showing.
     * @param value A boolean value.
     */
    public final void setIsOpen(boolean value) {
        this.isOpen = value;
    }

    /**
     * On click action of the action.
     */
    private PdfActionList clickAction;

    /**
     * On click action of the action.
     * @return A PdfActionList, cannot be null.
     */
    public final PdfActionList getClickAction() {
        return this.clickAction;
    }

    /**
     * On click action of the action.
     * @param value A PdfActionList, cannot be null.
     */
    private final void setClickAction(PdfActionList value) {
        this.clickAction = value;
    }

    /**
     * The children of this item.
     */
    private PdfBookmarkList children;

    /**
     * The children of this item.
     * @return A PdfBookmarkList.
     */
    public final PdfBookmarkList getChildren() {
        return this.children;
    }

    /**
     * The children of this item.
     * @param value A PdfBookmarkList.
     */
    private final void setChildren(PdfBookmarkList value) {
        this.children = value;
    }

    /**
     * Creates an EnumSet of FontStyles from the bit set of integer stored in the PDF.
     * @param flags The integer containing the F flags of the outline item.
     * @return An EnumSet containing FontStyles based on the bits of f.
     */
    @AtalaInternal
    public static EnumSet<FontStyle> fromOutlineFlags(int flags) {
        EnumSet<FontStyle> ret = EnumSet.noneOf(FontStyle.class);

        if ((flags & 1) != 0) {
            ret.add(FontStyle.ITALIC);
        }

        if ((flags & 2) != 0) {
            ret.add(FontStyle.BOLD);
        }
        return ret;
    }

    /**
     * Converts a value from FontStyle for a PdfBookmark to an integer
     * for use in a PdfBookmark (i.e. MLOutlineItem).
     * @param value The FontStyle.
     * @return The integer bit set.
     */
    @AtalaInternal
    public static int toOutlineFlags(EnumSet<FontStyle> value) {
        int val = 0;

        if (value.contains(FontStyle.BOLD)) {
            val |= 2;
        }
        if (value.contains(FontStyle.ITALIC)) {
            val |= 1;
        }
        return val;
    }

    /**
     * Creates a PdfBookmark from a MLOutlineItem.
     * @param doc  The document associated with the bookmark.
     * @param item How to create a bookmark from.
     * @return A bookmark, not an entire root, or null if item is null.
     */
    @AtalaInternal
    public static PdfBookmark fromMLPdfOutlineItem(MLPdfDocument doc, MLOutlineItem item) {
        if (item == null) {
            return null;
        }

        PdfBookmark bm = new PdfBookmark();
        if (item.getTitle() != null) {
            bm.setText(item.getTitle());
        }
        bm.setStyle(fromOutlineFlags(item.getF()));
        bm.setColor(item.getC());
        bm.setIsOpen(item.getCount() > 0);
        PdfActionList actions = PdfActionList.fromMLPdfOutlineItem(doc, item);
        if (actions != null) {
            bm.getClickAction().addAll(actions);
        }
        MLOutlineItem firstItem = item.getFirst();

        while (firstItem != null) {
            PdfBookmark cb = fromMLPdfOutlineItem(doc, firstItem);
            if (cb != null) {
                bm.getChildren().add(cb);
            }

            if (firstItem == item.getLast()) {
                break;
            }
            firstItem = firstItem.getNext();
        }

        return bm;
    }

    /**
     * This method is for writing a PdfBookmark to an outline item that can be used to write out a pdf file.
     * @param doc The document being written.
     * @param parent  The parent of the bookmark item in question or null if this is a root item.
     * @param writer Used by the action associated with this bookmark.
     * @return A MLOutlineItem for use in a document.
     */
    @AtalaInternal
    public MLOutlineItem toMLPdfOutlineItem(Document doc, MLOutlineNode parent, PdfDocumentWriter writer) {
        MLOutlineItem val = new MLOutlineItem();

        val.setTitle(this.getText());
        val.setParent(parent);
        val.setA(this.getClickAction().toMLPdfAction(doc, writer));
        val.setC(this.getColor());
        val.setF(toOutlineFlags(this.getStyle()));

        MLOutlineItem first = null;
        MLOutlineItem last = null;
        MLOutlineItem prev = null;

        for (int i = 0; i < this.getChildren().size(); i++) {
            PdfBookmark cb = this.getChildren().get(i);
            if (cb == null) {
                throw new PdfException(strings[1]);
            }

            MLOutlineItem cbookmark = cb.toMLPdfOutlineItem(doc, val, writer);
            if (val == null) {
                throw new PdfException(strings[0]);
            }

            if (i == 0) {
                first = cbookmark;
            }

            if (i == this.getChildren().size() - 1) {
                last = cbookmark;
            }

            if (prev != null) {
                cbookmark.setPrev(prev);
                prev.setNext(cbookmark);
            }

            prev = cbookmark;
        }

        val.setFirst(first);
        val.setLast(last);

        val.calculateCount();
        if (!this.getIsOpen()) {
            val.setCount(-val.getCount());
        }

        return val;
    }

    /**
     * Makes a repair context for this object.
     * @param repairingObj The object being repaired.
     * @return A RepairContext derived class.
     */
    public RepairContext makeRepairContext(Object repairingObj) {
        if (repairingObj instanceof DocumentRepairContext) {
            return (DocumentRepairContext) repairingObj;
        } else {
            return new BookmarkRepairContext(repairingObj);
        }
    }

    /**
     * Validates a context that represents this object in the correct state.
     * @param probs A list of the problems encountered.
     * @param context Represents the fact that this is being repaired.
     */
    public void validate(ProblemList probs, RepairContext context) {
        RepairContext childContext = this.getClickAction().makeRepairContext(context);
        this.getClickAction().validate(probs, childContext);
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
                    mask = 92;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 118;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private static final String[] strings = {decode(""), decode("")};

}
