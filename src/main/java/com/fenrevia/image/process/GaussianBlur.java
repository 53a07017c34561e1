package com.fenrevia.image.process;

/**
 * Blurs with the 3x3 Gaussian kernel.
 */
class GaussianBlur extends Kernel {

    GaussianBlur() {
        // The weights sum to 1, so overall brightness is kept.
        super(new float[]{1 / 16f, 2 / 16f, 1 / 16f, 2 / 16f, 4 / 16f, 2 / 16f, 1 / 16f, 2 / 16f, 1 / 16f});
    }
}
