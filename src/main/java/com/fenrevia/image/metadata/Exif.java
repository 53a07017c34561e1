package com.fenrevia.image.metadata;

/**
 * An image's Exif block: the TIFF-structured data (from its byte order mark on) as the file
 * holds it.
 */
public class Exif {

    private final byte[] tiffData;

    public Exif(final byte[] tiffData) {
        // The array is kept, not copied, and getTiffData hands back the same array.
        this.tiffData = tiffData;
    }

    public byte[] getTiffData() {
        return tiffData;
    }
}
