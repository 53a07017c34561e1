/*
 * Scales a region of a 1-bit image by copying, for each result pixel, the bit of its nearest
 * source pixel. It walks the result rows in order, reporting progress after each row. Bits are
 * packed most significant first in both images.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.ProgressHelper;
import com.ixleza.imaging.memory.PixelAccessor;

/**
 * Nearest-neighbour resampling of a 1-bit image region into a 1-bit result.
 */
public class BitonalMapper {
    private final int srcX;
    private final int srcY;
    private final int destWidth;
    private final int destHeight;
    private final NearestNeighborMap map;
    private final PixelAccessor src;
    private final PixelAccessor dest;

    public BitonalMapper(int srcImageWidth, int srcX, int srcY, int srcWidth, int srcHeight, int destWidth,
            int destHeight, PixelAccessor src, PixelAccessor dest) {
        this.srcX = srcX;
        this.srcY = srcY;
        this.destWidth = destWidth;
        this.destHeight = destHeight;
        // The region width is clipped to the source image, so the map never reaches past its right
        // edge. For an image width of 100, srcX = 90 and srcWidth = 20, only 10 columns are
        // mapped.
        this.map = new NearestNeighborMap(Math.min(srcWidth, srcImageWidth - srcX), srcHeight, destWidth, destHeight);
        this.src = src;
        this.dest = dest;
    }

    public void mapItAll(ProgressEventHandler progress, Object sender) {
        for (int y = 0; y < destHeight; y++) {
            // Map positions are relative to the region, so srcY is added to find the source
            // scanline.
            byte[] in = src.getReadOnlyScanline(srcY + map.yMap[y]);
            byte[] out = dest.acquireScanline(y);
            // The row is cleared first, because the loop below only sets 1 bits and never clears
            // any.
            java.util.Arrays.fill(out, (byte) 0);
            for (int x = 0; x < destWidth; x++) {
                int bit = srcX + map.xMap[x];
                // The byte index is bit >> 3, and the position counts from the top bit. Bit 10 is
                // in byte 1, shifted right by 7 - 2 = 5.
                if (((in[bit >> 3] >> (7 - (bit & 7))) & 1) != 0)
                    out[x >> 3] |= (byte) (0x80 >> (x & 7));
            }
            // If the progress handler asks to stop, the loop ends early and the remaining rows are
            // left unwritten.
            if (ProgressHelper.makeProgress(progress, sender, y + 1, destHeight))
                break;
        }
        // Released once after the loop, whether it finished or stopped early.
        dest.releaseScanline();
    }
}
