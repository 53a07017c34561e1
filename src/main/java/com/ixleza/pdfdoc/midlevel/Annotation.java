package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Base of the annotation dictionaries of a page. The document writer may hold an annotation
 * back until its page is written.
 */
@AtalaInternal
public class Annotation extends DictCodec implements DelayedWritable {
    private double[] rect;
    private boolean delayWriting;

    @PdfProperty(flags = 4)
    public final PdfName2 getType() { return PdfName2.fromString("Annot"); }

    @PdfProperty(flags = 8)
    public final double[] getRect() { return rect; }
    public final void setRect(double[] value) { rect = value; }

    @Override
    public final boolean getDelayWriting() { return delayWriting; }

    @Override
    public final void setDelayWriting(boolean value) { delayWriting = value; }
}
