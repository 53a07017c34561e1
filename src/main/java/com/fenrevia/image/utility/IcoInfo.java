package com.fenrevia.image.utility;

/**
 * One entry of an ICO directory: the icon's size, colours and where its image data lies.
 */
public class IcoInfo {

    /**
     * The fields are set and read directly; nothing here checks their ranges.
     */
    public int iw;
    public int ih;
    public int nPalColor;
    public int colorPlanes;
    public int bpp;
    public int dataLen;
    public int offset;
}
