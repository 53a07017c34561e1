package com.ixleza.barcoding.reading;

/**
 * How thoroughly the barcode reader searches.
 */
public enum ReadingQuality {
    /**
     * The only value this enum defines.
     */
    MOST_ACCURATE
}
