package com.ixleza.barcoding.reading;

/**
 * The directions the barcode reader scans in.
 */
public enum Directions {
    /** Left to right along the rows. */
    EAST
}
