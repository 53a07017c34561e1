package com.ixleza.fonts;

/**
 * A test fonts are matched against.
 */
public interface FontInfoPredicate {
    /**
     * Callers pass non-null fonts, as FilteredFontIterable does.
     */
    boolean matches(FontInfo font);
}
