package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * How the document is shown when opened (the PageMode entry).
 */
@AtalaInternal
public enum PageMode {
    /**
     * getName returns these strings rather than the constant names; for example, USE_OUTLINES
     * gives UseOutlines.
     */
    USE_NONE("UseNone"),
    USE_OUTLINES("UseOutlines"),
    USE_THUMBS("UseThumbs"),
    FULL_SCREEN("FullScreen"),
    USE_OC("UseOC"),
    USE_ATTACHMENTS("UseAttachments");

    private final String name;

    PageMode(String name) {
        this.name = name;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
