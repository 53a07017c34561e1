package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

/**
 * The widget annotation of a choice field (list box or combo box): its options (Opt),
 * the selected values (V) and indices (I), and the first visible option (TI).
 */
@AtalaInternal
public class PdfChoiceAnnotation extends FormField2 {
    /**
     * ti stays 0 until it is set, so the first option is the first one visible.
     */
    private int ti;
    /**
     * opt, v and i start as null rather than empty, until they are set.
     */
    private MLActionList<Object> opt;
    private MLActionList<Object> v;
    private int[] i;

    public PdfChoiceAnnotation() {
        // Every choice widget starts with field type CHOICE, so callers need not set FT.
        setFT(FieldType.CHOICE);
    }

    /** Index of the first option visible in a list box. */
    @PdfProperty(flags = 4)
    public final int getTI() { return ti; }
    public final void setTI(int value) { ti = value; }

    /** The options: text strings, or [export value, display text] pairs. */
    @PdfProperty(flags = 4)
    public final MLActionList<Object> getOpt() { return opt; }
    public final void setOpt(MLActionList<Object> value) { opt = value; }

    /** The selected values. */
    @PdfProperty(flags = 4)
    public final MLActionList<Object> getV() { return v; }
    public final void setV(MLActionList<Object> value) { v = value; }

    /** The indices of the selected options, ascending (with several selections). */
    @PdfProperty(flags = 4, version = 1.4)
    public final int[] getI() { return i; }
    public final void setI(int[] value) { i = value; }
}
