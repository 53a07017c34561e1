package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

/**
 * The widget annotation of a check box field: the appearance state shown (AS), and the field's
 * value (V) and default value (DV), each the name of an appearance state.
 */
@AtalaInternal
public class MidlevelCheckboxWidget extends FormField2 {
    private String as;
    private String v;
    private String dv;

    /**
     * A check box is a button field, so FT is set when the widget is constructed.
     */
    public MidlevelCheckboxWidget() {
        setFT(FieldType.BUTTON);
    }

    @PdfProperty(flags = 4)
    public final String getAS() { return as; }
    public final void setAS(String value) { as = value; }

    @PdfProperty(flags = 4)
    public final String getV() { return v; }
    public final void setV(String value) { v = value; }

    @PdfProperty(flags = 4)
    public final String getDV() { return dv; }
    public final void setDV(String value) { dv = value; }

    /** The appearance state and the values are written as names. */
    @Override
    protected boolean writeCustomProperty(String key, Object value, PropertyInfo pi, HashMap<String, PdfValue> written,
            XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        // The states are names, so "Yes" is written as /Yes rather than as a text string. A null
        // value falls through to the inherited writing.
        if ((key.equals("AS") || key.equals("V") || key.equals("DV")) && value != null) {
            ObjectCodec.writeName(key, entry, writer);
            writer.getWriter().println(ObjectCodec.nameSyntax((String) value));
            return true;
        }
        return super.writeCustomProperty(key, value, pi, written, entry, writer);
    }
}
