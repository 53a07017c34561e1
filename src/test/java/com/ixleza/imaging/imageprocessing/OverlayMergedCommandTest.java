/*
 * Merges a 4 by 1 bilevel overlay into an 8 by 2 bilevel image at (2,1), using either OR or XOR.
 * It then reads back the raw first byte of each result row.
 */
package com.ixleza.imaging.imageprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Point;
import org.junit.jupiter.api.Test;

class OverlayMergedCommandTest {
    private static int[] merged(OverlayMergedCommand.MergeMode mode) {
        // A fill byte of 0x0f makes every row 00001111, while the overlay's 0xf0 sets all four of
        // its pixels.
        AtalaImage image = new AtalaImage(8, 2, PixelFormat.PIXEL_1BPP_INDEXED, (byte) 0x0f);
        AtalaImage overlay = new AtalaImage(4, 1, PixelFormat.PIXEL_1BPP_INDEXED, (byte) 0xf0);
        AtalaImage result = new OverlayMergedCommand(overlay, new Point(2, 1), mode).apply(image).getImage();
        PixelAccessor rows = result.getPixelMemory().acquirePixelAccessor();
        try {
            // The mask with 0xff turns the signed scanline byte into its unsigned value so it
            // compares with hex constants.
            return new int[] { rows.getReadOnlyScanline(0)[0] & 0xff, rows.getReadOnlyScanline(1)[0] & 0xff };
        } finally {
            // The accessor is released in finally, so pixel memory is let go even when reading
            // fails.
            rows.release();
        }
    }

    @Test
    void overlayBitsAreOredOrXoredIntoTheBitsUnderThem() {
        // row 1 is 00001111; the overlay's four set bits go over bits 2 to 5
        assertEquals(0x0f, merged(OverlayMergedCommand.MergeMode.OR)[0]);
        // The overlay covers bits 2 to 5, which is 0x3c, and 0x3c OR 0x0f gives 0x3f.
        assertEquals(0x3f, merged(OverlayMergedCommand.MergeMode.OR)[1]);
        // 0x3c XOR 0x0f clears the two overlapping bits, which gives 0x33.
        assertEquals(0x33, merged(OverlayMergedCommand.MergeMode.XOR)[1]);
    }
}
