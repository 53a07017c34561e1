package com.fenrevia.image.util;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

/**
 * Helpers for the encoders that index an image's data array directly.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A sub-image (BufferedImage.getSubimage) shares its parent's data array, so its first pixel is
     * not at index 0; such an image is copied into one of its own.
     *
     * @param image image to check
     * @return the image itself, or a copy whose data array starts at its first pixel
     */
    public static BufferedImage fixSubBufferedImage(final BufferedImage image) {
        final WritableRaster raster = image.getRaster();
        // Only a raster with no parent and no translation starts its data at index 0. Such an
        // image comes back as is, not copied.
        if (raster.getParent() == null && raster.getSampleModelTranslateX() == 0 && raster.getSampleModelTranslateY() == 0) {
            return image;
        }
        final ColorModel cm = image.getColorModel();
        // The copy keeps the colour model and its alpha premultiplication. The image properties
        // are not carried over (null).
        final WritableRaster copy = cm.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
        image.copyData(copy);
        return new BufferedImage(cm, copy, cm.isAlphaPremultiplied(), null);
    }
}
