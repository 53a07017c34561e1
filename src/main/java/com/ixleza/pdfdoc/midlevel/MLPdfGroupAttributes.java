package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

/**
 * The transparency group attributes of a form (its Group entry).
 */
@AtalaInternal
public class MLPdfGroupAttributes extends DictCodec {
    private boolean i;
    private boolean k;
    private ColorSpaceType cs;
    /**
     * At most one of cs and csArray is set at a time, because each setter clears the other.
     */
    private MLActionList<Object> csArray;

    @PdfProperty(flags = 8)
    public final PdfName2 getS() { return PdfName2.fromString("Transparency"); }

    @PdfProperty(flags = 4)
    public final boolean getI() { return i; }
    public final void setI(boolean value) { i = value; }

    @PdfProperty(flags = 4)
    public final boolean getK() { return k; }
    public final void setK(boolean value) { k = value; }

    /** The group colour space when it is a family name. */
    @PdfProperty(flags = 4)
    public final ColorSpaceType getCS() { return cs; }
    public final void setCS(ColorSpaceType value) { cs = value; csArray = null; }

    /** The group colour space when it is an array (family and parameters). */
    public final MLActionList<Object> getCSArray() { return csArray; }
    public final void setCSArray(MLActionList<Object> value) { csArray = value; cs = null; }

    public static boolean defaultI() {
        return false;
    }

    public static boolean defaultK() {
        return false;
    }

    /** The colour space array is written under the CS key. */
    @Override
    protected void writeProperties(XrefEntry entry, PdfDocumentWriter writer) throws java.io.IOException {
        // The annotated entries are written first. The CS array has no PdfProperty annotation, so
        // it is added here after them.
        super.writeProperties(entry, writer);
        // When both cs and csArray are null, no CS entry is written.
        if (csArray != null) {
            ObjectCodec.writeName("CS", entry, writer);
            ObjectCodec.writeObject(csArray, entry, writer, new PropertyInfo());
        }
    }
}
