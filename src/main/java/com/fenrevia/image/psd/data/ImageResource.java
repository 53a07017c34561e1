package com.fenrevia.image.psd.data;

/**
 * One image resource block of a PSD file: its id, name and where its data lies.
 */
public class ImageResource {

    public int id;
    public String name;
    /**
     * len is the size of the block's data in bytes, and offset is where it starts.
     */
    public int len;
    public int offset;
}
