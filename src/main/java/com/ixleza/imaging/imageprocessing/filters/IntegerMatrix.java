package com.ixleza.imaging.imageprocessing.filters;

/**
 * A matrix of integers, such as a structuring element or a convolution kernel.
 */
public class IntegerMatrix {
    private final int[][] items;

    /** A matrix of the rows of values (all of one length). */
    public IntegerMatrix(int[][] values) {
        if (values == null || values.length == 0)
            throw new IllegalArgumentException("values");
        // Each row is cloned, so the matrix does not change when the caller's arrays do.
        items = new int[values.length][];
        for (int r = 0; r < values.length; r++) {
            // All rows must match the first row's length. Rows of length 0 are accepted, and
            // getColumns then returns 0.
            if (values[r].length != values[0].length)
                throw new IllegalArgumentException("row " + r);
            items[r] = values[r].clone();
        }
    }

    public int getRows() {
        return items.length;
    }

    public int getColumns() {
        return items[0].length;
    }

    public int getItem(int row, int column) {
        return items[row][column];
    }
}
