package org.jpedal.render.output;

/**
 * Reads the family, weight and style the output uses from a PDF font name such as
 * "ABCDEF+Helvetica-BoldOblique" (base font "Helvetica", weight "bold", style "italic").
 */
public class FontMapper {

    private final String baseFont;
    private final String weight;
    private final String style;

    public FontMapper(final String fontName) {
        String name = fontName == null ? "" : fontName;
        // a subset prefix is six capitals and a plus sign
        if (name.length() > 7 && name.charAt(6) == '+') {
            name = name.substring(7);
        }
        final String lower = name.toLowerCase();
        // The words are matched anywhere in the name, family part included.
        weight = lower.contains("bold") || lower.contains("black") || lower.contains("heavy") ? "bold" : "normal";
        style = lower.contains("italic") || lower.contains("oblique") ? "italic" : "normal";
        // A '-' counts only after the first character; otherwise the first ',' is used, so
        // "Arial,Bold" gives "Arial".
        final int split = name.indexOf('-') > 0 ? name.indexOf('-') : name.indexOf(',');
        // With no split point, the whole name, prefix removed, is the family.
        baseFont = split > 0 ? name.substring(0, split) : name;
    }

    public String getBaseFont() {
        return baseFont;
    }

    /** the CSS font family the block's text is written in */
    public String getFont(final TextBlock textBlock, final FontHelper fontHelper) {
        return fontHelper.getFontFamily(this);
    }

    public String getWeight() {
        return weight;
    }

    public String getStyle() {
        return style;
    }
}
