package com.fenrevia.image.process;

import java.awt.image.BufferedImage;

/**
 * One step of image processing: takes an image and gives the processed image.
 */
public interface ImageOperation {

    /**
     * An implementation may return the input itself, as ToARGB does when the type already matches.
     */
    BufferedImage apply(BufferedImage image);
}
