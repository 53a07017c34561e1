package org.jpedal.render.output;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts a page's text uses, as CSS font families. Fonts are not embedded, so every family
 * names the PDF font with a generic family after it.
 */
public class FontHelper {

    /** "Helvetica, sans-serif" for a PDF font Helvetica */
    public String getFontFamily(final FontMapper fontMapper) {
        final String name = fontMapper.getBaseFont();
        final String lower = name.toLowerCase();
        final String generic = lower.contains("courier") || lower.contains("mono") ? "monospace"
                : lower.contains("times") || lower.contains("serif") && !lower.contains("sans") ? "serif" : "sans-serif";
        return name.isEmpty() ? generic : '"' + name + "\", " + generic;
    }

    /**
     * The @font-face rules of the fonts written with the output; none are, since fonts are not
     * embedded.
     */
    public List<String> getFontFaces(final boolean forHTML) {
        return new ArrayList<>();
    }
}
