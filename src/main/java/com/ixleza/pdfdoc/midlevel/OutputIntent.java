/*
 * Holds an output intent dictionary as properties the DictCodec machinery reads and writes: the S
 * name, the output condition identifier text and the destination profile stream.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * An output intent of the catalog: the colour characteristics the document is meant for.
 */
@AtalaInternal
public class OutputIntent extends DictCodec {
    /**
     * Stored as text and turned into a PdfName2 by the S accessors; a new intent starts as
     * GTS_PDFA1.
     */
    private String s = "GTS_PDFA1";
    private String outputConditionIdentifier;
    private PdfStream destOutputProfile;

    @PdfProperty(flags = 8)
    public final PdfName2 getS() { return PdfName2.fromString(s); }
    public final void setS(PdfName2 value) { s = value.getName(); }

    @PdfProperty(flags = 8)
    public final String getOutputConditionIdentifier() { return outputConditionIdentifier; }
    public final void setOutputConditionIdentifier(String value) { outputConditionIdentifier = value; }

    /**
     * Being a PdfStream, ObjectCodec.writeObject always writes this as a reference to an indirect
     * object.
     */
    @PdfProperty(flags = 2 | 4)
    public final PdfStream getDestOutputProfile() { return destOutputProfile; }
    public final void setDestOutputProfile(PdfStream value) { destOutputProfile = value; }
}
