package com.ixleza.imaging.imageprocessing;

/**
 * Copies the part of a source row that a {@link CropCommand} keeps to the start of a target row.
 */
abstract class ScanlineTransform {
    /**
     * The crop that decides which part of each source row is kept.
     */
    protected final CropCommand command;

    ScanlineTransform(CropCommand command) {
        this.command = command;
    }

    /**
     * Each call fills target from index 0 with the kept bytes of one source row.
     */
    abstract void transform(byte[] source, byte[] target);
}
