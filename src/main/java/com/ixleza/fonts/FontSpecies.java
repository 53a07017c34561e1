package com.ixleza.fonts;

/**
 * The kind of font file a font comes from.
 */
public enum FontSpecies {
    /**
     * The only species. TrueTypePredicate matches fonts of this kind.
     */
    TRUE_TYPE
}
