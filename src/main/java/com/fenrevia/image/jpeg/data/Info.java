package com.fenrevia.image.jpeg.data;

/**
 * What a JPEG's markers say: size, component count and the Adobe (APP14) segment if there is one.
 */
public class Info {

    public int width;
    public int height;
    public int nComp;
    /**
     * Null when no Adobe segment was found; otherwise the payload from "Adobe" on.
     */
    public byte[] adobe;
}
