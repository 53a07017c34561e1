package com.fenrevia.image.emf.data;

/**
 * A saved device context: the drawing state that SAVEDC keeps and RESTOREDC brings back.
 */
public class DC {

    /**
     * Each field mirrors a Space getter SAVEDC reads and a setter RESTOREDC calls.
     */
    public int fc;
    public int sc;
    public int fontC;
    public float[][] mm;
    public String fontName;
    public int fontSize;
    public Design design;
}
