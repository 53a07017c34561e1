package org.jpedal.render.output;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The fonts a page's text uses, as CSS font families. Fonts are not embedded, so every family
 * names the PDF font with a generic family after it.
 */
public class FontHelper {

    /** the font families the page's text has been written in */
    private final Set<String> usedFonts = new LinkedHashSet<>();

    /** "Helvetica, sans-serif" for a PDF font Helvetica */
    public String getFontFamily(final FontMapper fontMapper) {
        final String name = fontMapper.getBaseFont();
        final String lower = name.toLowerCase();
        final String generic = lower.contains("courier") || lower.contains("mono") ? "monospace"
                : lower.contains("times") || lower.contains("serif") && !lower.contains("sans") ? "serif" : "sans-serif";
        return name.isEmpty() ? generic : '"' + name + "\", " + generic;
    }

    /** notes that text has been written in the font family */
    public void markFontUsed(final String fontFamily) {
        usedFonts.add(fontFamily);
    }

    /**
     * The @font-face rules of the fonts written with the output; none are, since fonts are not
     * embedded.
     */
    public List<String> getFontFaces(final boolean forHTML) {
        return new ArrayList<>();
    }
}
