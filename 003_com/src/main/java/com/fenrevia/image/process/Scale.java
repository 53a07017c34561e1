/*
 * Resizes an image by one uniform factor using bilinear resampling. The result goes into a new
 * raster that has the same layout and colour model as the source.
 */
package com.fenrevia.image.process;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

class Scale implements ImageOperation {

  private final double scaling;

  Scale(double scaling) {
    this.scaling = scaling;
  }

  @Override
  public BufferedImage apply(BufferedImage image) {

    // The cast truncates toward zero, so a 101-pixel width at factor 0.5 becomes 50, and a small
    // enough factor gives 0.
    int w = (int) (image.getWidth() * scaling);
    int h = (int) (image.getHeight() * scaling);
    WritableRaster writableRaster = image.getRaster().createCompatibleWritableRaster(w, h);
    BufferedImage after = new BufferedImage(image.getColorModel(), writableRaster, image.isAlphaPremultiplied(), null);

    AffineTransform at = new AffineTransform();
    at.scale(scaling, scaling);
    AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);

    // The source is read but not changed; the scaled pixels go into the new image, which is
    // returned.
    return scaleOp.filter(image, after);
  }

}
