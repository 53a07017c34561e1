package com.fenrevia.image.utility;

import java.awt.image.BufferedImage;

/**
 * Gives pixel readers for images.
 */
public final class Access {

    private Access() {
    }

    /**
     * @return a reader of the image's pixels as packed ARGB, whatever the image type
     */
    public static PixGet getPixGet(final BufferedImage image) {
        // BufferedImage.getRGB converts every pixel to default sRGB ARGB, whatever the storage.
        return image::getRGB;
    }
}
