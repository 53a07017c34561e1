package com.ixleza.imaging.imageprocessing;

/**
 * Merges a run of bits of one 1-bit row into another, for {@link OverlayMergedCommand}. The mergers
 * were nested classes of the command; the second constructor argument stands where the compiler's
 * access marker was, and is always null.
 */
abstract class BitRowMerger {
    /**
     * The constructor keeps neither argument.
     */
    BitRowMerger(final OverlayMergedCommand overlayMergedCommand, final Object accessMarker) {
    }

    /** Merges w bits of row2, from bit x2 on, into row1 from bit x1 on. */
    public abstract void merge(byte[] row1, byte[] row2, int x1, int x2, int w);
}
