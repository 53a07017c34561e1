package com.fenrevia.image.jpeg2000.data;

import java.util.Arrays;

/**
 * Tag tree over a grid of values: each node holds the minimum of its children, and a leaf's value
 * is sent as the differences from its parent, so values shared by neighbours cost few bits.
 */
public class TagTree {

    private final int[][][] values;
    private final int[][][] lows;
    private final boolean[][][] known;
    private final int levels;

    /**
     * @param rows   grid height
     * @param cols   grid width
     * @param leaves the values, row after row
     */
    public TagTree(final int rows, final int cols, final int[] leaves) {
        int n = 1;
        // Counts levels down to a 1 x 1 root; e.g. a 5 x 3 grid goes 5x3, 3x2, 2x1, 1x1, so 4
        // levels.
        for (int w = cols, h = rows; w > 1 || h > 1; w = (w + 1) / 2, h = (h + 1) / 2) {
            n++;
        }
        levels = n;
        values = new int[n][][];
        lows = new int[n][][];
        known = new boolean[n][][];
        int w = cols;
        int h = rows;
        for (int l = 0; l < n; l++) {
            values[l] = new int[h][w];
            lows[l] = new int[h][w];
            known[l] = new boolean[h][w];
            for (int[] row : values[l]) {
                // MAX_VALUE lets the first leaf under a node set it through min().
                Arrays.fill(row, Integer.MAX_VALUE);
            }
            w = (w + 1) / 2;
            h = (h + 1) / 2;
        }
        for (int m = 0; m < rows; m++) {
            for (int k = 0; k < cols; k++) {
                int v = leaves[m * cols + k];
                int y = m;
                int x = k;
                for (int l = 0; l < n; l++) {
                    // Each ancestor keeps the minimum of the leaves below it; v carries it upward.
                    values[l][y][x] = Math.min(values[l][y][x], v);
                    v = values[l][y][x];
                    y >>= 1;
                    x >>= 1;
                }
            }
        }
    }

    /**
     * Writes what the reader still lacks to know the value of leaf (m, n) in full.
     */
    public void encode(final int m, final int n, final JpxBitWriter bw) {
        // Walks from root to leaf; each node's lower bound is at least its parent's.
        int low = 0;
        for (int l = levels - 1; l >= 0; l--) {
            final int y = m >> l;
            final int x = n >> l;
            if (low > lows[l][y][x]) {
                lows[l][y][x] = low;
            } else {
                low = lows[l][y][x];
            }
            while (!known[l][y][x]) {
                // Sends a 0 per step the bound is below the value, then a 1; e.g. value 2 from
                // bound 0 sends 001. Nodes already known send nothing, so leaves sharing ancestors
                // reuse their bits.
                if (low >= values[l][y][x]) {
                    bw.putBit(1);
                    known[l][y][x] = true;
                } else {
                    bw.putBit(0);
                    low++;
                }
            }
            lows[l][y][x] = low;
        }
    }
}
