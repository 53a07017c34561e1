/*
 * Merges one bit row into another with a bitwise OR, so a destination bit ends up set when either
 * row has that bit set.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.internals.BitRows;

class OrBitRowMerger extends BitRowMerger
{
    final OverlayMergedCommand overlayCommand;

    OrBitRowMerger(final OverlayMergedCommand overlayMergedCommand) {
        super(overlayMergedCommand, null);
        this.overlayCommand = overlayMergedCommand;
    }

    @Override
    public void merge(final byte[] row1, final byte[] row2, final int x1, final int x2, final int w) {
        // Walks w bits in step, reading row2 from bit x2 and row1 from bit x1, and writes each
        // result back into row1 at the same position. Neither row is range-checked here.
        for (int i = 0; i < w; ++i) {
            BitRows.setBitInRow(row1, x1 + i, BitRows.getBitBoolInRow(row2, x2 + i) || BitRows.getBitBoolInRow(row1, x1 + i));
        }
    }
}
