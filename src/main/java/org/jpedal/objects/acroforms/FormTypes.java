package org.jpedal.objects.acroforms;

/**
 * the kinds of form a PDF holds (AcroRenderer's PDFformType)
 */
public final class FormTypes {

    /** AcroForm fields only, or no form */
    public static final int NON_XFA = 0;

    /** an XFA form laid out on the PDF's own pages */
    public static final int XFA_STATIC = 1;

    /** an XFA form whose pages are made from its template when shown (the catalog's NeedsRendering) */
    public static final int XFA_DYNAMIC = 2;

    /**
     * Holds constants only, so it is never instantiated.
     */
    private FormTypes() {
    }
}
