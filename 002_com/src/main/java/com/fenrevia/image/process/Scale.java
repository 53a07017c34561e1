/*
 * Scales an image by one factor on both axes with AffineTransformOp, writing into a new image that
 * shares the source's colour model, raster layout and alpha-premultiplied flag so the pixel format
 * is kept.
 */
package com.fenrevia.image.process;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

final class Scale implements ImageOperation {

    private final double scaling;
    private final int interpolation;

    /**
     * Falls back to bilinear interpolation.
     */
    Scale(final double scaling) {
        this(scaling, AffineTransformOp.TYPE_BILINEAR);
    }

    /**
     * @param interpolation AffineTransformOp.TYPE_NEAREST_NEIGHBOR, TYPE_BILINEAR or TYPE_BICUBIC
     */
    Scale(final double scaling, final int interpolation) {
        this.scaling = scaling;
        this.interpolation = interpolation;
    }

    @Override
    public BufferedImage apply(final BufferedImage image) {

        // Sizes are truncated, so a 101-pixel width at 0.5 gives 50, not 51.
        final int w = (int) (image.getWidth() * scaling);
        final int h = (int) (image.getHeight() * scaling);
        final WritableRaster writableRaster = image.getRaster().createCompatibleWritableRaster(w, h);

        final BufferedImage after = new BufferedImage(image.getColorModel(), writableRaster, image.isAlphaPremultiplied(), null);

        final AffineTransform at = new AffineTransform();
        at.scale(scaling, scaling);
        final AffineTransformOp scaleOp = new AffineTransformOp(at, interpolation);
        return scaleOp.filter(image, after);
    }
}
