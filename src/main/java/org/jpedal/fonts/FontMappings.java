package org.jpedal.fonts;

import java.util.HashMap;
import java.util.Map;

/**
 * which Java font stands in for a PDF font that is not embedded
 */
public class FontMappings {

    /**
     * This is filled on the first lookup by getJavaFontName. Calling setFontReplacements again
     * only puts the same pairs back.
     */
    private static final Map<String, String> REPLACEMENTS = new HashMap<>();

    private FontMappings() {
    }

    /** sets the stand-ins for the standard PDF font families */
    public static void setFontReplacements() {
        REPLACEMENTS.put("Helvetica", "SansSerif");
        REPLACEMENTS.put("Arial", "SansSerif");
        REPLACEMENTS.put("Times", "Serif");
        REPLACEMENTS.put("TimesNewRoman", "Serif");
        REPLACEMENTS.put("Courier", "Monospaced");
        REPLACEMENTS.put("CourierNew", "Monospaced");
        REPLACEMENTS.put("Symbol", "Serif");
    }

    /**
     * the Java font family for a PDF base font name (subset prefix and style suffix left out);
     * SansSerif where no stand-in is set
     */
    public static String getJavaFontName(final String baseFont) {
        if (REPLACEMENTS.isEmpty()) {
            setFontReplacements();
        }
        String family = baseFont == null ? "" : baseFont;
        // Drops a subset tag of six letters and '+', so "ABCDEF+Arial-Bold" becomes "Arial-Bold".
        // At least one character must follow the '+'.
        if (family.length() > 7 && family.charAt(6) == '+') {
            family = family.substring(7);
        }
        // A hyphen is used even when a comma comes earlier. "Arial-Bold" gives "Arial" and
        // "TimesNewRoman,Bold" gives "TimesNewRoman". An unknown or null name falls to SansSerif.
        final int styleStart = family.indexOf('-') != -1 ? family.indexOf('-') : family.indexOf(',');
        if (styleStart != -1) {
            family = family.substring(0, styleStart);
        }
        final String replacement = REPLACEMENTS.get(family);
        return replacement != null ? replacement : "SansSerif";
    }
}
