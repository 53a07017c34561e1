package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Base of the transform parameter dictionaries of signature references (DocMDP, FieldMDP,
 * UR): their Type and the version of the transform (V).
 */
@AtalaInternal
public class PdfSettingsDictionary extends DictCodec {
    private String v;

    /**
     * Type is always TransformParams; there is no setter.
     */
    @PdfProperty(flags = 4)
    public final PdfName2 getType() { return PdfName2.fromString("TransformParams"); }

    /** The version of the transform parameters, written as a name. */
    @PdfProperty(flags = 4)
    public final PdfName2 getV() { return v == null || v.isEmpty() ? null : PdfName2.fromString(v); }
    public final void setV(String value) { v = value; }
}
