package com.fenrevia.image.process;

import java.awt.image.BufferedImage;

/**
 * Brightens the colours by a percentage (a negative one darkens); alpha stays.
 */
class Brighten implements ImageOperation {

    private final float percent;

    Brighten(final float percent) {
        this.percent = percent;
    }

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // percent 20 gives factor 1.2, and -100 gives 0, which is black. Alpha is untouched.
        return Exposure.scaleColors(image, 1 + percent / 100f);
    }
}
