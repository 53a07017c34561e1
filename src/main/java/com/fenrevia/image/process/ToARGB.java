package com.fenrevia.image.process;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Converts the image to TYPE_INT_ARGB.
 */
class ToARGB implements ImageOperation {

    @Override
    public BufferedImage apply(final BufferedImage image) {
        return convert(image, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * @return the image itself if it has the type already, else the image drawn into a new one of the type
     */
    static BufferedImage convert(final BufferedImage image, final int type) {
        // No copy is made when the type matches, so changing the result changes the input.
        if (image.getType() == type) {
            return image;
        }
        final BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), type);
        final Graphics2D g2 = result.createGraphics();
        // A new image starts zeroed, so converting to a type without alpha turns transparent
        // pixels black.
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return result;
    }
}
