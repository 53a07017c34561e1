package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import org.joda.time.DateTime;

/**
 * The entries of a signature dictionary that describe the signing: its time.
 */
@AtalaInternal
public class SignatureDictionary extends DictCodec {
    private DateTime m;

    /**
     * The Type entry is fixed and cannot be set.
     */
    @PdfProperty(flags = 4)
    public final PdfName2 getType() { return PdfName2.fromString("Sig"); }

    /** The time of signing. */
    @PdfProperty(flags = 4)
    public final DateTime getM() { return m; }
    public final void setM(DateTime value) { m = value; }

    /** The time is written as a PDF date string. */
    @Override
    protected boolean writeCustomProperty(String key, Object value, PropertyInfo pi,
            java.util.HashMap<String, PdfValue> written, XrefEntry entry, PdfDocumentWriter writer)
            throws java.io.IOException {
        // Any DateTime value is written as its key followed by a PDF date string. Every other
        // value goes to the base class's handling.
        if (value instanceof DateTime) {
            ObjectCodec.writeName(key, entry, writer);
            ObjectCodec.stringWriter(DocumentInformation.toPdfDate((DateTime) value), entry, writer, pi);
            return true;
        }
        return super.writeCustomProperty(key, value, pi, written, entry, writer);
    }
}
