package com.fenrevia.image.scale;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Makes good looking thumbnails: the image is halved step by step with bilinear filtering until
 * the last step reaches the size that fits the box, so every source pixel counts.
 */
public final class QualityThumbnail {

    private QualityThumbnail() {
    }

    /**
     * @return the image scaled down, keeping its aspect ratio, to fit inside width x height (at
     * least one pixel each way); an image that fits already comes back as it is
     */
    public static BufferedImage getScaledImage(final BufferedImage image, final int height, final int width) {
        // height comes before width in the parameters.
        final double factor = Math.min(width / (double) image.getWidth(), height / (double) image.getHeight());
        if (factor >= 1) {
            // This returns the same instance, not a copy, when no shrinking is needed.
            return image;
        }
        final int tw = Math.max(1, (int) Math.round(image.getWidth() * factor));
        final int th = Math.max(1, (int) Math.round(image.getHeight() * factor));
        BufferedImage current = image;
        do {
            // Each pass halves both sides but never goes below the target: 800x600 into 100x100
            // goes 400x300, 200x150, 100x75.
            final BufferedImage next = new BufferedImage(Math.max(tw, current.getWidth() / 2), Math.max(th, current.getHeight() / 2), BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2 = next.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(current, 0, 0, next.getWidth(), next.getHeight(), null);
            g2.dispose();
            current = next;
        } while (current.getWidth() != tw || current.getHeight() != th);
        return current;
    }
}
