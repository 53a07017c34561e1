package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The page boundaries (the ViewArea, ViewClip, PrintArea and PrintClip viewer preferences).
 */
@AtalaInternal
public enum MLViewBox {
    MEDIA_BOX("MediaBox"),
    CROP_BOX("CropBox"),
    BLEED_BOX("BleedBox"),
    TRIM_BOX("TrimBox"),
    ART_BOX("ArtBox");

    /**
     * getName supplies the PDF name. When reading, the constant name without underscores also
     * matches, ignoring case.
     */
    private final String name;

    MLViewBox(String name) {
        this.name = name;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
