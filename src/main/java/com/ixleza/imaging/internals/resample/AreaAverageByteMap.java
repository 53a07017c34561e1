/*
 * Splits src source pixels among dest result pixels along each axis. Run i goes from floor(i * src
 * / dest) up to floor((i + 1) * src / dest), so 10 into 4 gives 0-2, 2-5, 5-7 and 7-10.
 */
package com.ixleza.imaging.internals.resample;

/**
 * For each result column and row, the run of source columns and rows it covers (for shrinking).
 */
public class AreaAverageByteMap {
    final int[] xStart;
    final int[] xEnd;
    final int[] yStart;
    final int[] yEnd;
    final int bytesPerPixel;

    public AreaAverageByteMap(int srcWidth, int srcHeight, int destWidth, int destHeight, int bytesPerPixel) {
        xStart = new int[destWidth];
        xEnd = new int[destWidth];
        yStart = new int[destHeight];
        yEnd = new int[destHeight];
        fill(xStart, xEnd, srcWidth, destWidth);
        fill(yStart, yEnd, srcHeight, destHeight);
        this.bytesPerPixel = bytesPerPixel;
    }

    private static void fill(int[] start, int[] end, int src, int dest) {
        for (int i = 0; i < dest; i++) {
            start[i] = (int) ((long) i * src / dest);
            // Each run covers at least one pixel, so growing 2 into 4 gives runs starting at 0, 0,
            // 1 and 1. The long products keep large sizes from overflowing int.
            end[i] = Math.max(start[i] + 1, (int) ((long) (i + 1) * src / dest));
        }
    }
}
