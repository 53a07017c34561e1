package com.ixleza.fonts;

/**
 * Matches fonts by full name, without regard to case.
 */
class FullNamePredicate implements FontInfoPredicate {
    private final String fullName;

    FullNamePredicate(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public boolean matches(FontInfo font) {
        // A null name given here matches no font. Characters are compared without locale rules.
        return font.getFullName().equalsIgnoreCase(fullName);
    }
}
