package com.ixleza.fonts;

/**
 * Matches fonts by the path of their file; the path given is already lower case when case is ignored.
 */
class PathPredicate implements FontInfoPredicate {
    private final boolean caseInsensitive;
    private final String path;

    PathPredicate(boolean caseInsensitive, String path) {
        this.caseInsensitive = caseInsensitive;
        this.path = path;
    }

    @Override
    public boolean matches(FontInfo font) {
        // Only the font's path is lowered, in the default locale. The stored path must already be
        // lower case, or nothing matches.
        String fontPath = caseInsensitive ? font.getPath().toLowerCase() : font.getPath();
        return fontPath.equals(path);
    }
}
