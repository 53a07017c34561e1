package com.fenrevia.image.process;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;

/**
 * Convolves the image with a square kernel (9 values for 3x3, 25 for 5x5, ...); the edge pixels
 * stay as they are.
 */
class Kernel implements ImageOperation {

    float[] kernel;

    Kernel() {
        // the subclass sets the kernel
    }

    Kernel(final float[] kernel) {
        this.kernel = kernel;
    }

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // The length is taken as a perfect square: 9 gives 3 and 25 gives 5.
        final int size = (int) Math.sqrt(kernel.length);
        final java.awt.image.Kernel k = new java.awt.image.Kernel(size, size, kernel);
        // The image is converted to a packed int type. Alpha is kept only when the source had it.
        final BufferedImage src = ToARGB.convert(image, image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        // EDGE_NO_OP copies the border pixels the kernel cannot cover as they are.
        return new ConvolveOp(k, ConvolveOp.EDGE_NO_OP, null).filter(src, null);
    }
}
