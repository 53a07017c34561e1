package com.fenrevia.image.process;

/**
 * Sharpens edges with the 3x3 sharpen kernel.
 */
class Sharpen extends Kernel {

    Sharpen() {
        // The weights sum to 1, so flat areas keep their colour.
        super(new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0});
    }
}
