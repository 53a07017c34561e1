/*
 * Scales to a target size computed once from the factor. Enlargement draws the target in one pass;
 * reduction halves the current image each pass, never below the target, until both sides match,
 * and every pass draws bicubically into a new ARGB image.
 */
package com.fenrevia.image.process;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Scales the image by a factor with bicubic interpolation; a large reduction goes in halving steps
 * so that every source pixel counts.
 */
class QualityScale implements ImageOperation {

    private final double scaling;

    QualityScale(final double scaling) {
        this.scaling = scaling;
    }

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // Each target side is rounded and at least one pixel.
        final int tw = Math.max(1, (int) Math.round(image.getWidth() * scaling));
        final int th = Math.max(1, (int) Math.round(image.getHeight() * scaling));
        BufferedImage current = image;
        do {
            // The halving step is capped by the target: width 1000 at factor 0.1 goes 500, 250,
            // 125, 100 in four passes.
            final int w = Math.max(tw, current.getWidth() / 2);
            final int h = Math.max(th, current.getHeight() / 2);
            // Factors above 1 skip the halving and draw straight at the target size; a factor of
            // exactly 1 makes one same-size pass.
            final BufferedImage next = new BufferedImage(scaling > 1 ? tw : w, scaling > 1 ? th : h, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2 = next.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.drawImage(current, 0, 0, next.getWidth(), next.getHeight(), null);
            g2.dispose();
            current = next;
        } while (current.getWidth() != tw || current.getHeight() != th);
        return current;
    }
}
