package org.jpedal.fonts;

/**
 * where a font was found
 */
public enum FontSource {
    /** a page's (or form's) resources */
    PAGE,
    /** the default resources (DR) of the document's form */
    DR
}
