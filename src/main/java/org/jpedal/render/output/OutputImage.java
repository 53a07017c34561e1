package org.jpedal.render.output;

import java.awt.image.BufferedImage;

/**
 * An image drawn on the page, as the output writers receive it.
 */
public class OutputImage {

    /**
     * Held as given; getImage returns this same object.
     */
    private final BufferedImage image;

    public OutputImage(final BufferedImage image) {
        this.image = image;
    }

    public BufferedImage getImage() {
        return image;
    }
}
