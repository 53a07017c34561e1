package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The intent of a markup annotation (its IT entry).
 */
@AtalaInternal
public enum IntentType {
    /**
     * Each constant writes as the name given, for example LINE_ARROW as LineArrow.
     */
    FREE_TEXT_CALLOUT("FreeTextCallout"),
    FREE_TEXT_TYPE_WRITER("FreeTextTypeWriter"),
    LINE_ARROW("LineArrow"),
    LINE_DIMENSION("LineDimension"),
    POLYGON_CLOUD("PolygonCloud");

    private final String name;

    IntentType(String name) {
        this.name = name;
    }

    /** The PDF name of the intent. */
    public String getName() {
        return name;
    }
}
