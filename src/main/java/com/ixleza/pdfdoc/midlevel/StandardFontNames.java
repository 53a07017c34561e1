package com.ixleza.pdfdoc.midlevel;

/**
 * The names of the 14 standard Type 1 fonts every PDF viewer holds, so that a document can use
 * them without embedding.
 */
public final class StandardFontNames {
    /**
     * Four styles each of Times, Helvetica and Courier, then Symbol and ZapfDingbats: 14 names in
     * all.
     */
    public static final String[] standardNames = {
            "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic",
            "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique",
            "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique",
            "Symbol", "ZapfDingbats" };

    private StandardFontNames() {
    }
}
