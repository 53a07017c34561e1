package com.ixleza.imaging.internals.resample;

/**
 * For each result column and row, the source column and row nearest to its centre.
 */
public class NearestNeighborMap {
    final int[] xMap;
    final int[] yMap;

    public NearestNeighborMap(int srcWidth, int srcHeight, int destWidth, int destHeight) {
        xMap = map(srcWidth, destWidth);
        yMap = map(srcHeight, destHeight);
    }

    private static int[] map(int src, int dest) {
        int[] m = new int[dest];
        for (int i = 0; i < dest; i++)
            m[i] = Math.min(src - 1, (int) ((i + 0.5) * src / dest));
        return m;
    }
}
