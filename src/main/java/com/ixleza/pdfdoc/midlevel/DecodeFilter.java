package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The standard stream filters of PDF, with the names PDF gives them.
 */
@AtalaInternal
public enum DecodeFilter {
    ASCII_HEX_DECODE("ASCIIHexDecode"),
    ASCII_85_DECODE("ASCII85Decode"),
    LZW_DECODE("LZWDecode"),
    FLATE_DECODE("FlateDecode"),
    RUN_LENGTH_DECODE("RunLengthDecode"),
    CCITT_FAX_DECODE("CCITTFaxDecode"),
    JBIG2_DECODE("JBIG2Decode"),
    DCT_DECODE("DCTDecode"),
    JPX_DECODE("JPXDecode"),
    CRYPT("Crypt");

    private final String name;

    DecodeFilter(String name) {
        this.name = name;
    }

    /** The PDF name of the filter. */
    public String getName() {
        return name;
    }

    /** @return the filter of a PDF name (or its abbreviation in inline images), or null */
    public static DecodeFilter valueof(String pdfName) {
        // Full names are tried first. A null name matches nothing and gives null.
        for (DecodeFilter f : values())
            if (f.name.equals(pdfName))
                return f;
        // Inline-image abbreviations resolve through their full names. JBIG2, JPX and Crypt have
        // no abbreviation here.
        String[][] abbreviations = {{"AHx", "ASCIIHexDecode"}, {"A85", "ASCII85Decode"}, {"LZW", "LZWDecode"},
                {"Fl", "FlateDecode"}, {"RL", "RunLengthDecode"}, {"CCF", "CCITTFaxDecode"}, {"DCT", "DCTDecode"}};
        for (String[] a : abbreviations)
            if (a[0].equals(pdfName))
                return valueof(a[1]);
        return null;
    }
}
