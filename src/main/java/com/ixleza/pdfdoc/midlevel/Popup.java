package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A pop-up annotation: the window that shows the text of its parent markup annotation.
 */
@AtalaInternal
public class Popup extends Annotation {
    private Annotation parent;
    private boolean open;

    public Popup() {
        setAnnotSubType(AnnotationSubtype.POPUP);
    }

    /**
     * Flags 2|4 mean it is written as a reference and may be left out.
     */
    @PdfProperty(flags = 2 | 4)
    public final Annotation getParent() { return parent; }
    public final void setParent(Annotation value) { parent = value; }

    @PdfProperty(flags = 4)
    public final boolean getOpen() { return open; }
    public final void setOpen(boolean value) { open = value; }

    /**
     * Open defaults to false, so an Open entry holding false may be omitted.
     */
    public static boolean defaultOpen() {
        return false;
    }
}
