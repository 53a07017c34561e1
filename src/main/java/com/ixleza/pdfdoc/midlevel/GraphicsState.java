package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The graphics state at a point of a content stream: the transformation matrix, line width,
 * fill and stroke colours (their components, as the colour operators gave them) and the text
 * state.
 */
@AtalaInternal
public class GraphicsState {
    /**
     * The identity matrix, until a cm operator changes it.
     */
    private double[] ctm = {1, 0, 0, 1, 0, 0};
    /**
     * The initial values are line width 1, gray 0 for fill and stroke, and horizontal scaling of
     * 100 percent.
     */
    private double lineWidth = 1;
    private double[] fillColor = {0};
    private double[] strokeColor = {0};
    private String fontName;
    /**
     * fontSize is 0 before Tf.
     */
    private double fontSize;
    private double charSpacing;
    private double wordSpacing;
    private double horizontalScaling = 100;
    private double leading;
    private double rise;
    private int renderMode;

    public GraphicsState() {
    }

    /** A copy of a state (what q saves). */
    public GraphicsState(GraphicsState other) {
        // The arrays are cloned so an in-place change to one state's arrays does not reach the
        // other. fontName is a String and is shared.
        ctm = other.ctm.clone();
        lineWidth = other.lineWidth;
        fillColor = other.fillColor.clone();
        strokeColor = other.strokeColor.clone();
        fontName = other.fontName;
        fontSize = other.fontSize;
        charSpacing = other.charSpacing;
        wordSpacing = other.wordSpacing;
        horizontalScaling = other.horizontalScaling;
        leading = other.leading;
        rise = other.rise;
        renderMode = other.renderMode;
    }

    /** The transformation matrix [a b c d e f]. */
    public final double[] getCTM() { return ctm; }
    /**
     * Keeps the array given, not a copy. Changing it afterwards changes this state.
     */
    public final void setCTM(double[] value) { ctm = value; }

    public final double getLineWidth() { return lineWidth; }
    public final void setLineWidth(double value) { lineWidth = value; }

    /** The fill colour components: one (gray), three (RGB) or four (CMYK), or those of the colour space set. */
    public final double[] getFillColor() { return fillColor; }
    /**
     * Keeps the array given, not a copy. The length follows the operands of the colour operator.
     */
    public final void setFillColor(double[] value) { fillColor = value; }

    public final double[] getStrokeColor() { return strokeColor; }
    public final void setStrokeColor(double[] value) { strokeColor = value; }

    /** The font's resource name, or null before Tf. */
    public final String getFontName() { return fontName; }
    public final void setFontName(String value) { fontName = value; }

    public final double getFontSize() { return fontSize; }
    public final void setFontSize(double value) { fontSize = value; }

    public final double getCharSpacing() { return charSpacing; }
    public final void setCharSpacing(double value) { charSpacing = value; }

    public final double getWordSpacing() { return wordSpacing; }
    public final void setWordSpacing(double value) { wordSpacing = value; }

    /** The horizontal scaling in percent. */
    public final double getHorizontalScaling() { return horizontalScaling; }
    public final void setHorizontalScaling(double value) { horizontalScaling = value; }

    public final double getLeading() { return leading; }
    public final void setLeading(double value) { leading = value; }

    public final double getRise() { return rise; }
    public final void setRise(double value) { rise = value; }

    /** The text rendering mode (the operand of Tr). */
    public final int getRenderMode() { return renderMode; }
    public final void setRenderMode(int value) { renderMode = value; }
}
