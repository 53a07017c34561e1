package com.ixleza.imaging.internals;

import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;

/**
 * The structuring element and the per-pixel operations of {@link Morphology}.
 */
public final class MorphoHelpers {
    private MorphoHelpers() {
    }

    /** A structuring element: its matrix, size (nx by ny) and centre (nx2, ny2). */
    public static class MatrixRec {
        public final IntegerMatrix matrix;
        /**
         * Matrix columns run along x (nx of them), and rows along y (ny).
         */
        public final int nx;
        public final int ny;
        public final int nx2;
        public final int ny2;

        public MatrixRec(Morphology owner, IntegerMatrix matrix, int nx, int ny, int nx2, int ny2) {
            this.matrix = matrix;
            this.nx = nx;
            this.ny = ny;
            this.nx2 = nx2;
            this.ny2 = ny2;
        }
    }

    /** Computes the result bit of one pixel. */
    public interface Morphor {
        /**
         * Returns the result bit of pixel x, y, with the element centred on that pixel.
         */
        boolean morph(int x, int y, MatrixRec m, BinaryImageView image);
    }

    /**
     * Erosion: a pixel is set when every set element of the structuring element, centred on it,
     * lies on a set pixel inside the image. A structuring element whose centre is not set does not
     * require the pixel itself.
     */
    public static class MorphoErodeMorphor implements Morphor {
        private final boolean centerPixel;
        /**
         * maxX and maxY are the last valid coordinates, inclusive.
         */
        private final int maxX;
        private final int maxY;

        public MorphoErodeMorphor(Morphology owner, boolean centerPixel, int maxX, int maxY) {
            this.centerPixel = centerPixel;
            this.maxX = maxX;
            this.maxY = maxY;
        }

        @Override
        public boolean morph(int x, int y, MatrixRec m, BinaryImageView image) {
            for (int j = 0; j < m.ny; j++) {
                for (int i = 0; i < m.nx; i++) {
                    // Zero entries place no requirement. The centre entry is skipped as well when
                    // centerPixel is false.
                    if (m.matrix.getItem(j, i) == 0 || (!centerPixel && i == m.nx2 && j == m.ny2))
                        continue;
                    // Entry (i, j) lands at (i - nx2, j - ny2) from the pixel. With a 3x3 element
                    // centred at 1,1, i = 0 checks x - 1.
                    int px = x + i - m.nx2;
                    int py = y + j - m.ny2;
                    // Pixels outside the image count as unset. So a pixel that a set entry would
                    // reach past the border is cleared.
                    if (px < 0 || py < 0 || px > maxX || py > maxY || image.getPixel1Bit(px, py) == 0)
                        return false;
                }
            }
            // An element with no required entries sets every pixel.
            return true;
        }
    }
}
