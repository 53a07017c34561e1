package org.jpedal.render.output;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jpedal.fonts.PdfFont;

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
        // && binds tighter than ||, so any "times" name is serif, and "serif" counts only without
        // "sans". "mono" or "courier" wins over both.
        final String generic = lower.contains("courier") || lower.contains("mono") ? "monospace"
                : lower.contains("times") || lower.contains("serif") && !lower.contains("sans") ? "serif" : "sans-serif";
        // With an empty name, the generic family stands alone, for example "sans-serif".
        return name.isEmpty() ? generic : '"' + name + "\", " + generic;
    }

    /**
     * Gives an embedded font the name the output knows it by: its PDF name without the subset
     * prefix, with every character other than letters, digits, '-' and '_' made '_', and the
     * number after it when above 0 (to tell apart fonts of one name). Fonts are not written out
     * with the output, so whether they would go as base64 or as files changes nothing.
     */
    public static void setHTMLName(final PdfFont font, final boolean isBase64, final int number) {
        String name = font.getBaseFontName() == null ? "" : font.getBaseFontName();
        // "ABCDEF+Arial,Bold" becomes "Arial,Bold". A name of 7 characters or fewer is never cut.
        if (name.length() > 7 && name.charAt(6) == '+') {
            name = name.substring(7);
        }
        name = name.replaceAll("[^A-Za-z0-9_-]", "_");
        // So "Arial,Bold" with number 2 becomes "Arial_Bold_2", and with number 0 stays
        // "Arial_Bold".
        font.setBaseFontName(number > 0 ? name + '_' + number : name);
    }

    /** notes that text has been written in the font family */
    public void markFontUsed(final String fontFamily) {
        // A family already in the set is not added again; the set keeps first-use order.
        usedFonts.add(fontFamily);
    }

    /**
     * The @font-face rules of the fonts written with the output; none are, since fonts are not
     * embedded.
     */
    public List<String> getFontFaces(final boolean forHTML) {
        // A new list on every call, so a caller may add to it.
        return new ArrayList<>();
    }
}
