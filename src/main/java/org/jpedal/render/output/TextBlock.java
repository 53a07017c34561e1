package org.jpedal.render.output;

/**
 * A run of text on one baseline in one font and size, gathered glyph by glyph before it is
 * written out. Positions and widths are in page units.
 */
public class TextBlock {

    private final StringBuilder text = new StringBuilder();
    private final float[][] trm;
    private final float fontSize;
    private final FontMapper fontMapper;
    private final String fontName;
    private final int fillColor;
    private final float startX;
    private final float baseline;
    private float endX;

    TextBlock(final String glyphs, final float[][] trm, final float fontSize, final String fontName,
              final int fillColor, final float x, final float y, final float width) {
        this.trm = trm;
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.fontMapper = new FontMapper(fontName);
        this.fillColor = fillColor;
        this.startX = x;
        this.baseline = y;
        this.endX = x + width;
        text.append(glyphs);
    }

    /**
     * Adds the glyphs if they carry on this run: same font, size and colour, on the baseline, and
     * starting no further than one and a half font sizes past its end. A gap wider than a quarter
     * of the font size becomes a space.
     */
    boolean append(final String glyphs, final float size, final String font, final int color,
                   final float x, final float y, final float width) {
        if (size != fontSize || color != fillColor || !String.valueOf(font).equals(String.valueOf(fontName))
                || Math.abs(y - baseline) > fontSize * 0.2f || x < endX - fontSize * 0.3f || x > endX + fontSize * 1.5f) {
            return false;
        }
        if (x - endX > fontSize * 0.25f && text.charAt(text.length() - 1) != ' ' && !glyphs.startsWith(" ")) {
            text.append(' ');
        }
        text.append(glyphs);
        endX = Math.max(endX, x + width);
        return true;
    }

    /**
     * @param encodeForHTML escape the characters HTML gives a meaning to
     */
    public String getOutputString(final boolean encodeForHTML) {
        if (!encodeForHTML) {
            return text.toString();
        }
        return text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public float getWidth() {
        return endX - startX;
    }

    /** the text rendering matrix of the first glyph; [2][0], [2][1] is where the run starts */
    public float[][] getTrm() {
        return trm;
    }

    public float getFontSize() {
        return fontSize;
    }

    public FontMapper getFontMapper() {
        return fontMapper;
    }

    /** x1, y1, x2, y2 in page units: from just below the baseline to the top of the capitals */
    public float[] getBounds() {
        return new float[]{startX, baseline - fontSize * 0.2f, endX, baseline + fontSize * 0.8f};
    }

    public int getFillColor() {
        return fillColor;
    }
}
