package com.fenrevia.image.emf.data;

/**
 * 3x3 affine matrices for row vectors: a point (x, y, 1) times the matrix gives the transformed
 * point, so [2][0] and [2][1] hold the translation.
 */
public final class FM {

    private FM() {
    }

    /**
     * A new array on every call, so callers may change it in place.
     */
    public static float[][] getIdentity() {
        return new float[][]{{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
    }

    /**
     * @return a x b: a point transformed by it goes through a first, then b
     */
    public static float[][] multiply(final float[][] a, final float[][] b) {
        // Written into a new array, so a or b may be the same array as the other.
        final float[][] r = new float[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
            }
        }
        return r;
    }

    /**
     * Appends a transform to the current one, as Graphics2D.transform does: points go through
     * the appended transform first, then the current.
     *
     * @return appended x current
     */
    public static float[][] concatenate(final float[][] current, final float[][] appended) {
        // The order is reversed from multiply: appended acts first.
        return multiply(appended, current);
    }
}
