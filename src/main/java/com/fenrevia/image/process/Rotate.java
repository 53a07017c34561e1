package com.fenrevia.image.process;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Rotates the image clockwise by a number of degrees about its centre; the canvas grows to hold
 * the whole rotated image and the new corners are transparent.
 */
class Rotate implements ImageOperation {

    private final double degrees;

    Rotate(final double degrees) {
        this.degrees = degrees;
    }

    @Override
    public BufferedImage apply(final BufferedImage image) {
        final double rad = Math.toRadians(degrees);
        // Absolute values give the bounding box in every quadrant: 90 degrees on 200x100 gives
        // 100x200.
        final double sin = Math.abs(Math.sin(rad));
        final double cos = Math.abs(Math.cos(rad));
        final int w = image.getWidth();
        final int h = image.getHeight();
        final int nw = (int) Math.round(w * cos + h * sin);
        final int nh = (int) Math.round(h * cos + w * sin);
        final BufferedImage result = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = result.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // The origin moves to the new centre, the view rotates, then the image is drawn centred on
        // it.
        g2.translate(nw / 2.0, nh / 2.0);
        // The y axis points down, so a positive angle turns clockwise.
        g2.rotate(rad);
        g2.drawImage(image, -w / 2, -h / 2, null);
        g2.dispose();
        return result;
    }
}
