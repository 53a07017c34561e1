/*
 * Adapts the two-times super-resolution upscaler to the image operation interface by passing each
 * image straight through.
 */
package com.fenrevia.image.process;

import com.fenrevia.image.scale.SuperResolution;

import java.awt.image.BufferedImage;

class SuperScale2x implements ImageOperation {

  @Override
  public BufferedImage apply(BufferedImage image) {
    return SuperResolution.scale2x(image);
  }
}
