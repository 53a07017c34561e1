package org.jpedal.render.output;

import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

/**
 * A run of text on one baseline in one font and size, gathered glyph by glyph before it is
 * written out. Positions and widths are in page units.
 */
public class TextBlock {

    private final StringBuilder text = new StringBuilder();
    private final List<OutputGlyph> outputGlyphs = new ArrayList<>();
    private final float[][] trm;
    private final float fontSize;
    private final FontMapper fontMapper;
    private final String fontName;
    private final int fillColor;
    private final int strokeColor;
    private final Stroke stroke;
    private final float startX;
    private final float baseline;
    private float endX;
    /** the width the glyphs have in the font, without the gaps between them */
    private float glyphWidths;
    private final boolean isNewLine;
    private boolean needsTrailingSpace;

    /**
     * @param strokeColor the outline colour when the text is stroked, 0 (transparent) when not
     * @param isNewLine   the run starts another line than the one before it
     */
    TextBlock(final String glyphs, final float[][] trm, final float fontSize, final String fontName,
              final int fillColor, final int strokeColor, final Stroke stroke, final float x, final float y,
              final float width, final boolean isNewLine) {
        this.trm = trm;
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.fontMapper = new FontMapper(fontName);
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.stroke = stroke;
        this.startX = x;
        this.baseline = y;
        // endX starts at x, so the first glyphs' advance is simply their width.
        this.endX = x;
        this.isNewLine = isNewLine;
        addGlyphs(glyphs, x, width);
    }

    /**
     * Adds the glyphs if they carry on this run: same font, size and colour, on the baseline, and
     * starting no further than one and a half font sizes past its end. A gap wider than a quarter
     * of the font size becomes a space.
     */
    boolean append(final String glyphs, final float size, final String font, final int color,
                   final float x, final float y, final float width) {
        // String.valueOf makes null font names compare as "null" without throwing. The start may
        // lie from 0.3 font sizes before the end to 1.5 after: at size 10 with endX 100, x from 97
        // to 115 is accepted.
        if (size != fontSize || color != fillColor || !String.valueOf(font).equals(String.valueOf(fontName))
                || !isOnBaseline(y) || x < endX - fontSize * 0.3f || x > endX + fontSize * 1.5f) {
            return false;
        }
        // At size 10, a gap over 2.5 adds a space, unless the run already ends in one or the new
        // glyphs begin with one.
        if (x - endX > fontSize * 0.25f && text.charAt(text.length() - 1) != ' ' && !glyphs.startsWith(" ")) {
            text.append(' ');
        }
        addGlyphs(glyphs, x, width);
        return true;
    }

    private void addGlyphs(final String glyphs, final float x, final float width) {
        text.append(glyphs);
        glyphWidths += width;
        // Each glyph's advance is how far it pushes endX: x 100, width 8 and endX 104 give 4. An
        // overlapping piece gets 0.
        outputGlyphs.add(new OutputGlyph(glyphs, glyphs, outputGlyphs.size(), strokeColor == 0 ? 0 : 2, fillColor, strokeColor,
                fontMapper, new GlyphMetrics(Math.max(endX, x + width) - endX, trm[0][0] / fontSize), null, fontSize * 0.25f, stroke));
        // endX never moves back, so a glyph drawn over earlier ones cannot shorten the run.
        endX = Math.max(endX, x + width);
    }

    /** y lies on this run's baseline */
    boolean isOnBaseline(final float y) {
        // At size 10, y may lie up to 2 units from the baseline.
        return Math.abs(y - baseline) <= fontSize * 0.2f;
    }

    /** where the run ends along its line, in page units */
    float getEndX() {
        return endX;
    }

    /** the next run on the same line starts after a gap, so a space has to stand between them */
    void setNeedsTrailingSpace(final boolean needsTrailingSpace) {
        this.needsTrailingSpace = needsTrailingSpace;
    }

    public boolean needsTrailingSpace() {
        // No space is asked for when the text already ends in one.
        return needsTrailingSpace && text.charAt(text.length() - 1) != ' ';
    }

    /**
     * @param encodeForHTML escape the characters HTML gives a meaning to
     */
    public String getOutputString(final boolean encodeForHTML) {
        if (!encodeForHTML) {
            return text.toString();
        }
        // '&' is replaced first; done later, it would turn the '&' of "&lt;" into "&amp;lt;".
        return text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** the glyphs in the order they were drawn */
    public List<OutputGlyph> getOutputGlyphs() {
        return outputGlyphs;
    }

    /** a run holding right-to-left letters (Hebrew, Arabic) is written right to left */
    public boolean isRtl() {
        for (final OutputGlyph glyph : outputGlyphs) {
            if (glyph.isRtl()) {
                return true;
            }
        }
        return false;
    }

    public boolean isNewLine() {
        return isNewLine;
    }

    public float getWidth() {
        return endX - startX;
    }

    /**
     * The space between characters that makes the font's glyphs fill the run's width, spread
     * evenly over the characters; negative when the font is wider than the PDF's glyphs.
     */
    public float getSpacing() {
        // Width 100, glyph widths 90 and 10 characters give 1 per character. Max(1) keeps an empty
        // run from dividing by zero.
        return (getWidth() - glyphWidths) / Math.max(1, text.length());
    }

    /** the engine hands no word spacing apart from the character spacing, so there is none */
    public float getWordSpacing() {
        return 0;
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

    /** x, y, width, height in page units: from just below the baseline to the top of the capitals */
    public float[] getBounds() {
        return new float[]{startX, baseline - fontSize * 0.2f, endX - startX, fontSize};
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public Stroke getStroke() {
        return stroke;
    }
}
