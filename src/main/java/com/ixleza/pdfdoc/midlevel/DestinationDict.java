package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A go-to action, or a destination dictionary: its destination (the D entry).
 */
@AtalaInternal
public class DestinationDict extends Action {
    private Destination d;

    @PdfProperty(flags = 8)
    public final Destination getD() { return d; }
    public final void setD(Destination value) { d = value; }

    /** The destination. */
    public final Destination getTarget() {
        // Returns the same value as getD.
        return d;
    }
}
