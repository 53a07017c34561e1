package org.jpedal.render.output;

/**
 * How far one glyph moves the text position along its line (its width and any character
 * spacing, in page units) and the horizontal scale it was drawn with.
 */
public class GlyphMetrics {

    private final float totalXChange;
    private final float xScale;

    /**
     * The values are kept as given, with no range check.
     */
    public GlyphMetrics(final float totalXChange, final float xScale) {
        this.totalXChange = totalXChange;
        this.xScale = xScale;
    }

    public float getTotalXChange() {
        return totalXChange;
    }

    public float getXScale() {
        return xScale;
    }
}
