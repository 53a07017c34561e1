package com.fenrevia.image.process;

/**
 * Keeps only the edges, with the 3x3 Laplacian kernel.
 */
class EdgeDetection extends Kernel {

    EdgeDetection() {
        // The weights sum to 0, so flat areas turn black.
        super(new float[]{-1, -1, -1, -1, 8, -1, -1, -1, -1});
    }
}
