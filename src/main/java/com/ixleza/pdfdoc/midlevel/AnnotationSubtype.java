package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The kinds of annotation (the Subtype entry of an annotation dictionary).
 */
@AtalaInternal
public enum AnnotationSubtype {
    TEXT("Text"),
    LINK("Link"),
    FREE_TEXT("FreeText"),
    LINE("Line"),
    SQUARE("Square"),
    CIRCLE("Circle"),
    HIGHLIGHT("Highlight"),
    UNDERLINE("Underline"),
    SQUIGGLY("Squiggly"),
    STRIKE_OUT("StrikeOut"),
    INK("Ink"),
    STAMP("Stamp"),
    POPUP("Popup"),
    SOUND("Sound"),
    CARET("Caret"),
    WIDGET("Widget");

    /**
     * The PDF name for the Subtype entry differs from the constant name (STRIKE_OUT is
     * "StrikeOut").
     */
    private final String name;

    AnnotationSubtype(String name) {
        this.name = name;
    }

    /** The PDF name of the subtype. */
    public String getName() {
        return name;
    }
}
