package com.fenrevia.image.process;

/**
 * Gives a raised look, lit from the top left.
 */
class Emboss extends Kernel {

    Emboss() {
        // The weights sum to 1, so flat areas keep their colour.
        super(new float[]{-2, -1, 0, -1, 1, 1, 0, 1, 2});
    }
}
