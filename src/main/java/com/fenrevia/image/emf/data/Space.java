package com.fenrevia.image.emf.data;

/**
 * A drawing surface for the metafile decoders: holds the drawing state (transform, fill, stroke
 * and text colours, pen, font, pattern) and draws paths, ellipses, text and bitmaps with it.
 * Paths are int arrays of commands: 0 move to (x, y), 1 line to (x, y), 4 close.
 */
public abstract class Space {

    static final int MOVE = 0;
    static final int LINE = 1;
    static final int CLOSE = 4;

    private static final int PEN_NULL = 5;

    /**
     * Read as an affine matrix with the translation in row 2. SvgSpace writes [0][0], [0][1],
     * [1][0], [1][1], [2][0], [2][1] as the six values of matrix(a b c d e f).
     */
    float[][] matrix = FM.getIdentity();
    /**
     * Colours are ARGB ints. The fill starts opaque white, and the stroke and text colours start
     * opaque black.
     */
    int fc = 0xffffffff;
    int sc = 0xff000000;
    int sw = 1;
    int penStyle;
    int fontC = 0xff000000;
    String fontName = "SansSerif";
    int fontSize = 12;
    int fontStyle;
    Design design;

    /** Fills the path with the fill colour. */
    public abstract void fPath(int[] path);

    /** Strokes the path with the pen, unless the pen is null. */
    public abstract void sPath(int[] path);

    /** Fills, then strokes the path. */
    public void sfPath(final int[] path) {
        // The fill goes first so that the outline is drawn over it.
        fPath(path);
        sPath(path);
    }

    /** Fills and strokes the ellipse inside the box. */
    public abstract void ellipse(int x, int y, int w, int h);

    /** Draws the text with its baseline starting at (x, y) in the text colour. */
    public abstract void text(int x, int y, String text);

    /** Draws a BMP file's image with its top left corner at (x, y). */
    public abstract void bmpImage(int x, int y, byte[] bmp);

    /** Ends the drawing. */
    public abstract void close();

    /**
     * Nothing is stroked for the null pen style or for a stroke colour whose alpha byte is 0.
     */
    boolean strokes() {
        return penStyle != PEN_NULL && (sc >>> 24) != 0;
    }

    public float[][] getMatrix() {
        return matrix;
    }

    public void setMatrix(final float[][] matrix) {
        // The array is kept as given, not copied, so later changes the caller makes to it show in
        // every later draw.
        this.matrix = matrix;
    }

    public int getFC() {
        return fc;
    }

    public void setFC(final int fc) {
        this.fc = fc;
    }

    public int getSC() {
        return sc;
    }

    public void setSC(final int sc) {
        this.sc = sc;
    }

    public void setSW(final int sw) {
        this.sw = sw;
    }

    /** @param penStyle WMF pen style: 0 solid, 1 - 4 dashed or dotted, 5 null */
    public void sStyle(final int penStyle) {
        // Only the low four bits are kept, so a value of 0x105 still counts as the null pen 5.
        this.penStyle = penStyle & 0xf;
    }

    public int getFontC() {
        return fontC;
    }

    public void setFontC(final int fontC) {
        this.fontC = fontC;
    }

    /** @param style 0 plain, 1 bold */
    public void font(final String name, final int size, final int style) {
        fontName = name;
        fontSize = size;
        fontStyle = style;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(final String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(final int fontSize) {
        this.fontSize = fontSize;
    }

    public Design getDesign() {
        return design;
    }

    public void setDesign(final Design design) {
        this.design = design;
    }
}
