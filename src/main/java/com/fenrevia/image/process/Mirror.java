package com.fenrevia.image.process;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

/**
 * Flips the image left to right.
 */
class Mirror implements ImageOperation {

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // Maps x to width - x, so the translation keeps the flipped image in the positive range
        // the op draws into.
        final AffineTransform at = new AffineTransform(-1, 0, 0, 1, image.getWidth(), 0);
        // With a null destination the op creates the result image itself.
        return new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(image, null);
    }
}
