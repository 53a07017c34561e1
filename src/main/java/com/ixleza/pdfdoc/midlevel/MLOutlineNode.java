package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A node of the outline (bookmark) hierarchy that can have children: the outline root or an item.
 */
@AtalaInternal
public class MLOutlineNode extends DictCodec {
    private OutlineItem first;
    private OutlineItem last;
    /**
     * Stays 0 until calculateCount runs or it is set.
     */
    private int count;

    @PdfProperty(flags = 2 | 4)
    public final OutlineItem getFirst() { return first; }
    public final void setFirst(OutlineItem value) { first = value; }

    @PdfProperty(flags = 2 | 4)
    public final OutlineItem getLast() { return last; }
    public final void setLast(OutlineItem value) { last = value; }

    @PdfProperty(flags = 4)
    public final int getCount() { return count; }
    public final void setCount(int value) { count = value; }

    public static int defaultCount() {
        return 0;
    }

    /** Sets the count to the number of open descendants: each child, and the descendants of open children. */
    public void calculateCount() {
        int n = 0;
        // Follows next links from first and stops after last, so a link beyond last is not
        // followed. A null next ends the walk early.
        for (OutlineItem item = first; item != null; item = item == last ? null : item.getNext()) {
            n++;
            // Each child is counted first, so its own count is current when it is added here.
            item.calculateCount();
            // A positive count marks an open child, and closed children add only themselves. Two
            // children, one of them open with three descendants counted, give 5.
            if (item.getCount() > 0)
                n += item.getCount();
        }
        count = n;
    }
}
