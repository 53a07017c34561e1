/*
 * Exercises the chained ImageProcessingOperations builder. Each call queues an operation, and
 * apply runs the queued operations on a source image and returns the result. The tests cover
 * mirroring, colour inversion and scaling in sequence, a quarter-turn rotation, blur and sharpen
 * on flat input, aspect-preserving resizing and a filled shape watermark.
 */
package com.fenrevia.image.process;

import org.junit.jupiter.api.Test;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ImageProcessingOperationsTest {

    @Test
    void appliesTheOperationsInTheOrderAdded() {
        final BufferedImage src = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        src.setRGB(0, 0, 0x102030);
        src.setRGB(1, 0, 0xffffff);

        // Trace: mirror swaps the pixels to ffffff, 102030; inversion gives 000000, efdfcf;
        // scaling by 2 makes a 4x2 image, so 0,0 comes from the first pixel and 3,1 from the
        // second.
        final BufferedImage out = new ImageProcessingOperations().mirror().invertColors().scale(2).apply(src);

        assertEquals(4, out.getWidth());
        assertEquals(2, out.getHeight());
        assertEquals(0x000000, out.getRGB(0, 0) & 0xffffff);
        assertEquals(0xefdfcf, out.getRGB(3, 1) & 0xffffff);
    }

    @Test
    void rotatesAQuarterTurnClockwise() {
        final BufferedImage src = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
        src.setRGB(0, 0, 0xffff0000);

        // A clockwise turn maps the 3x1 strip to 1x3, and the red pixel at its left end moves to
        // the top.
        final BufferedImage out = new ImageProcessingOperations().rotate(90).apply(src);

        assertEquals(1, out.getWidth());
        assertEquals(3, out.getHeight());
        assertEquals(0xffff0000, out.getRGB(0, 0));
    }

    @Test
    void kernelLeavesAFlatImageFlat() {
        final BufferedImage src = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) {
            src.setRGB(i % 4, i / 4, 0x808080);
        }
        // An interior pixel is checked so the kernels' edge handling cannot affect the result. On
        // a uniform 0x808080 image, both kernels are expected to keep the value.
        final BufferedImage out = new ImageProcessingOperations().blur().sharpen().apply(src);

        assertEquals(0x808080, out.getRGB(1, 1) & 0xffffff);
    }

    @Test
    void resizesToFitKeepingTheAspectRatio() {
        // The 40x20 source is scaled by min(10/40, 10/20) = 0.25, which gives 10x5 rather than
        // being stretched to 10x10.
        final BufferedImage out = new ImageProcessingOperations().resizeToFit(10, 10).apply(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB));

        assertEquals(10, out.getWidth());
        assertEquals(5, out.getHeight());
    }

    @Test
    void drawsAShapeWatermarkAtTheShapesOwnCoordinates() {
        final BufferedImage out = new ImageProcessingOperations().watermark(new Rectangle(4, 4, 2, 2), Color.RED,
                Watermark.WatermarkPosition.USE_SHAPE_COORDINATES, AlphaComposite.SrcOver, Watermark.WatermarkShapeProperties.FILL)
                .apply(new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB));

        // The rectangle covers pixels 4 and 5 on each axis, so 4,4 is red and 8,8 keeps the black
        // that a new TYPE_INT_RGB image starts with.
        assertEquals(0xff0000, out.getRGB(4, 4) & 0xffffff);
        assertEquals(0, out.getRGB(8, 8) & 0xffffff);
    }
}
