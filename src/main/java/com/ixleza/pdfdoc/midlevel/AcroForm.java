package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

/**
 * The interactive form dictionary of the catalog (AcroForm): the root fields,
 * the default resources and appearance of the form's fields.
 */
@AtalaInternal
public class AcroForm extends DictCodec {
    /** SigFlags bits. */
    public static final int SIGNATURES_EXIST = 1;
    /**
     * These bit values combine with | into sigFlags; 3 means both are set.
     */
    public static final int APPEND_ONLY = 2;

    /**
     * Starts as an empty list, not null, though setFields can still store null.
     */
    private MLActionList<Object> fields = new MLActionList<Object>();
    private boolean needAppearances;
    /**
     * Zero, the initial value, sets neither SigFlags bit.
     */
    private int sigFlags;
    private ResourceDictionary dr;
    private String da;
    /**
     * Starts at 0 (left); values outside 0 to 2 are stored as given, unchecked.
     */
    private int q;

    /** The root fields (FormField or widget annotations). */
    @PdfProperty(flags = 8, elementClass = FormField.class)
    public final MLActionList<Object> getFields() { return fields; }
    public final void setFields(MLActionList<Object> value) { fields = value; }

    @PdfProperty(flags = 4)
    public final boolean getNeedAppearances() { return needAppearances; }
    public final void setNeedAppearances(boolean value) { needAppearances = value; }

    @PdfProperty(flags = 4, version = 1.3)
    public final int getSigFlags() { return sigFlags; }
    public final void setSigFlags(int value) { sigFlags = value; }

    /** Default resources of the fields' appearance streams. */
    @PdfProperty(flags = 4)
    public final ResourceDictionary getDR() { return dr; }
    public final void setDR(ResourceDictionary value) { dr = value; }

    /** Default appearance string of variable text fields. */
    @PdfProperty(flags = 4)
    public final String getDA() { return da; }
    public final void setDA(String value) { da = value; }

    /** Default quadding: 0 left, 1 centred, 2 right. */
    @PdfProperty(flags = 4)
    public final int getQ() { return q; }
    public final void setQ(int value) { q = value; }
}
