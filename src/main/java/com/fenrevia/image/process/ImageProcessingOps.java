package com.fenrevia.image.process;

import java.awt.image.BufferedImage;

/**
 * A chain of image operations applied in the order they were added.
 */
public interface ImageProcessingOps {

    /**
     * Each operation takes the result of the one added before it.
     */
    BufferedImage apply(BufferedImage image);
}
