package com.ixleza.barcoding.reading;

/**
 * The symbologies the barcode reader can search for.
 */
public enum Symbologies {
    CODABAR,
    INTERLEAVED_2_OF_5,
    /**
     * Read by the reader's default case, shared with any symbology that lacks its own case.
     */
    UPC_E
}
