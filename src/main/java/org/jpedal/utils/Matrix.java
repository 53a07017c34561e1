package org.jpedal.utils;

/**
 * 3 x 3 matrices as PDF writes them: rows {a, b, 0}, {c, d, 0}, {e, f, 1}, points as row vectors
 */
public final class Matrix {

    private Matrix() {
    }

    /** the product first x second: first's transformation, then second's */
    public static float[][] multiply(final float[][] first, final float[][] second) {
        final float[][] product = new float[3][3];
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                product[row][column] = first[row][0] * second[0][column] + first[row][1] * second[1][column] + first[row][2] * second[2][column];
            }
        }
        return product;
    }
}
