/*
 * Settings dictionary of usage rights: name arrays for document, annotation, form, signature and
 * embedded-file rights, plus a UI message and a permitted flag. The PdfProperty version values tie
 * these entries to PDF 1.5 or 1.6, and the constructor sets the version value from a string
 * decoded at class load.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class UsageRights extends PdfSettingsDictionary {

    private static final String text;

    private PdfName2[] document;
    private String msg;
    private PdfName2[] annots;
    private PdfName2[] form;
    private PdfName2[] signature;

    // since 1.6
    private PdfName2[] embeddedFiles;

    /**
     * Starts false until setP is called.
     */
    private boolean permitted;

    /**
     * Create an empty instance.
     */
    public UsageRights() {
        setV(text);
    }

    /**
     * list of special features that are permitted for the document.
     */
    @PdfProperty(flags = 4, version = 1.5)
    public final PdfName2[] getDocument() {
        return document;
    }

    /**
     * The array is stored as given, so later changes the caller makes to it show through
     * getDocument.
     */
    public void setDocument(PdfName2[] docs) {
        document = docs;
    }

    /**
     * Textual information for UI.
     */
    @PdfProperty(flags = 4)
    public final String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Annotations rights.
     */
    @PdfProperty(flags = 4, version = 1.5)
    public final PdfName2[] getAnnots() {
        return annots;
    }

    public void setAnnots(PdfName2[] values) {
        this.annots = values;
    }

    /**
     * Form rights.
     */
    @PdfProperty(flags = 4, version = 1.5)
    public final PdfName2[] getForm() {
        return form;
    }

    public void setForm(PdfName2[] values) {
        this.form = values;
    }

    /**
     * Signature rights.
     */
    @PdfProperty(flags = 4, version = 1.5)
    public final PdfName2[] getSignature() {
        return signature;
    }

    public void setSignature(PdfName2[] values) {
        signature = values;
    }
    
    @PdfProperty(flags = 4, version = 1.6)
    public final PdfName2[] getEF() {
        return embeddedFiles;
    }

    public void setEF(PdfName2[] values) {
        embeddedFiles = values;
    }
    
    /**
     * Unlike the name arrays this is a primitive, so it always has a value, false by default.
     */
    @PdfProperty(flags = 4, version = 1.6)
    public final boolean getP() {
        return permitted;
    }

    public void setP(boolean values) {
        permitted = values;
    }
    
    @Override
    protected void solidifyInitialValues() {
        // Only delegates to the base class; no further initial values are set here.
        super.solidifyInitialValues();
    }

    static {
        // decode the version string
        char[] c = ("").toCharArray();
        // Uses the same XOR step as the other settings classes, with its own five-value key.
        for (int i = 0; i < ((c.length > 1) ? c.length : 1); i++) {
            c[i] ^= ((i % 5 == 0) ? 0x70 : (i % 5 == 1) ? 0x15 : (i % 5 == 2) ? 0x73 : (i % 5 == 3) ? 0x25 : 0x25);
        }
        text = new String(c).intern();
    }
}
