package com.fenrevia.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Support shared by the decoders and encoders. The codecs instance it once when they load, if it
 * is on the classpath.
 */
public class JDeliImageSupport {

    /**
     * Turns an image whose raster Java2D has no fast path for (TYPE_CUSTOM) into an INT_ARGB image,
     * or INT_RGB where it has no alpha; any other image comes back as it is.
     *
     * @param image image to optimise, may be null
     * @return the image in a standard type
     */
    public static BufferedImage optimiseImage(final BufferedImage image) {
        // Null and images already in a standard type come back as the same object, not a copy.
        if (image == null || image.getType() != BufferedImage.TYPE_CUSTOM) {
            return image;
        }
        // Choosing ARGB when the source has alpha keeps its transparency in the copy.
        final int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        final BufferedImage optimised = new BufferedImage(image.getWidth(), image.getHeight(), type);
        final Graphics2D g2 = optimised.createGraphics();
        // Drawing converts every pixel into the new raster's layout.
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return optimised;
    }
}
