/*
 * Accepts a font only when its species is TRUE_TYPE.
 */
package com.ixleza.fonts;

/**
 * Matches TrueType fonts.
 */
class TrueTypePredicate implements FontInfoPredicate {
    @Override
    public boolean matches(FontInfo font) {
        return font.getSpecies() == FontSpecies.TRUE_TYPE;
    }
}
