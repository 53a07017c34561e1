/*
 * Checks a resampling command: the pixels each method computes, which pixel formats keep their
 * format or are refused, sizing by a source rectangle or by a maximum side, and applying one
 * command object again to images of other sizes. The expected values are worked out from small
 * images whose pixels are set by hand.
 */
package com.ixleza.imaging.imageprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.PixelFormat;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class ResampleCommandTest {

    /**
     * The left half (x 0 and 1) is orange (200, 100, 0); in the right half blue is 40 * y, so its
     * rows hold 0, 40, 80 and 120.
     */
    private static AtalaImage quarters() {
        AtalaImage image = new AtalaImage(4, 4, PixelFormat.PIXEL_24BPP_BGR, new Color(0, 0, 0));
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 4; x++)
                image.setPixelColor(x, y, x < 2 ? new Color(200, 100, 0) : new Color(0, 0, 40 * y));
        return image;
    }

    @Test
    void shrinkingAveragesTheCoveredPixels() {
        // Each output pixel covers 2 by 2 source pixels: (1, 0) averages blue 0 and 40 to 20, (1,
        // 1) averages 80 and 120 to 100, and the orange half averages to itself.
        AtalaImage small = new ResampleCommand(new Dimension(2, 2), ResampleMethod.DEFAULT).apply(quarters()).getImage();

        assertEquals(new Dimension(2, 2), small.getSize());
        assertEquals(PixelFormat.PIXEL_24BPP_BGR, small.getPixelFormat());
        assertEquals(new Color(200, 100, 0), small.getPixelColor(0, 1));
        assertEquals(new Color(0, 0, 20), small.getPixelColor(1, 0));
        assertEquals(new Color(0, 0, 100), small.getPixelColor(1, 1));
    }

    @Test
    void nearestNeighbourAndBilinearEnlarge() {
        AtalaImage image = new AtalaImage(2, 1, PixelFormat.PIXEL_8BPP_GRAYSCALE, (byte) 0);
        image.setPixelColor(1, 0, new Color(200, 200, 200));

        AtalaImage nearest = new ResampleCommand(new Dimension(4, 1), ResampleMethod.NEAREST_NEIGHBOR).apply(image).getImage();
        assertEquals(0, nearest.getPixelColor(1, 0).getR());
        assertEquals(200, nearest.getPixelColor(2, 0).getR());

        // The expected values follow from sampling at (x + 0.5) / 2 - 0.5, clamped to the edges: x
        // 1 gives 0.25, a quarter of the way from 0 to 200, so 50; x 2 gives 0.75, so 150.
        AtalaImage bilinear = new ResampleCommand(new Dimension(4, 1), ResampleMethod.BILINEAR).apply(image).getImage();
        assertEquals(0, bilinear.getPixelColor(0, 0).getR());
        assertEquals(50, bilinear.getPixelColor(1, 0).getR());
        assertEquals(150, bilinear.getPixelColor(2, 0).getR());
        assertEquals(200, bilinear.getPixelColor(3, 0).getR());
    }

    @Test
    void indexedAndBilevelImagesKeepTheirFormat() {
        AtalaImage indexed = new AtalaImage(2, 2, PixelFormat.PIXEL_8BPP_INDEXED);
        indexed.setPalette(new Palette(PaletteType.GRAYSCALE));
        indexed.setPixelColor(1, 1, new Color(7, 7, 7));
        // The indexed image stays indexed, and each output pixel is expected to be an exact source
        // colour: (3, 3) comes from source (1, 1) and (1, 1) from source (0, 0).
        AtalaImage bigger = new ResampleCommand(new Dimension(4, 4), ResampleMethod.DEFAULT).apply(indexed).getImage();
        assertEquals(PixelFormat.PIXEL_8BPP_INDEXED, bigger.getPixelFormat());
        assertEquals(new Color(7, 7, 7), bigger.getPixelColor(3, 3));
        assertEquals(new Color(0, 0, 0), bigger.getPixelColor(1, 1));

        AtalaImage bilevel = new AtalaImage(16, 2, PixelFormat.PIXEL_1BPP_INDEXED);
        bilevel.setPixelColor(15, 1, new Color(255, 255, 255));
        // Only x 8 to 15 of the bilevel image is shrunk to 4 by 1: output column 3 covers image
        // columns 14 and 15, where the only white pixel is, and column 2 covers 12 and 13.
        ResampleCommand part = new ResampleCommand(new Rectangle(8, 0, 8, 2), new Dimension(4, 1), ResampleMethod.NEAREST_NEIGHBOR);
        AtalaImage half = part.apply(bilevel).getImage();
        assertEquals(new Color(255, 255, 255), half.getPixelColor(3, 0));
        assertEquals(new Color(0, 0, 0), half.getPixelColor(2, 0));
    }

    @Test
    void filterResamplingAndItsLimits() {
        AtalaImage image = new AtalaImage(3, 3, PixelFormat.PIXEL_8BPP_GRAYSCALE, (byte) 90);
        AtalaImage out = new ResampleCommand(new Dimension(6, 6), ResampleMethod.LANCZOS_FILTER).apply(image).getImage();
        // A flat grey of 90 is expected to stay 90 after the filter.
        assertEquals(90, out.getPixelColor(2, 4).getR());

        AtalaImage wide = new AtalaImage(2, 2, PixelFormat.PIXEL_48BPP_BGR);
        // A 48-bit image is expected to be refused with the Mitchell filter.
        assertThrows(IllegalArgumentException.class,
                () -> new ResampleCommand(new Dimension(4, 4), ResampleMethod.MITCHELL_FILTER).apply(wide));
        // Area averaging is expected to be refused when the output is larger than the source.
        assertThrows(IllegalArgumentException.class,
                () -> new ResampleCommand(new Dimension(8, 8), ResampleMethod.AREA_AVERAGE).apply(quarters()));
        // A zero width already fails in the constructor.
        assertThrows(IllegalArgumentException.class, () -> new ResampleCommand(new Dimension(0, 3), ResampleMethod.DEFAULT));
    }

    @Test
    void reusedCommandResamplesTheWholeOfEachImage() {
        // The command is applied first to a 4-by-4 image, then to an 8-by-8 one with a bright
        // bottom-right quarter; output (1, 1) reads 200 only when the second call samples all 8 by
        // 8 source pixels.
        ResampleCommand command = new ResampleCommand(new Dimension(2, 2), ResampleMethod.NEAREST_NEIGHBOR);
        command.apply(new AtalaImage(4, 4, PixelFormat.PIXEL_8BPP_GRAYSCALE, (byte) 0));
        AtalaImage large = new AtalaImage(8, 8, PixelFormat.PIXEL_8BPP_GRAYSCALE, (byte) 0);
        for (int y = 4; y < 8; y++)
            for (int x = 4; x < 8; x++)
                large.setPixelColor(x, y, new Color(200, 200, 200));

        assertEquals(200, command.apply(large).getImage().getPixelColor(1, 1).getR());
    }

    @Test
    void maxSizeFitsEachImageTheCommandIsAppliedTo() {
        ResampleCommand command = new ResampleCommand(ResampleMethod.NEAREST_NEIGHBOR);
        command.setMaxSize(4);
        // The longer side is fitted to 4 and the other side scaled with it, for each image: 8 by 4
        // gives 4 by 2, and 4 by 8 gives 2 by 4.
        assertEquals(new Dimension(4, 2), command.apply(new AtalaImage(8, 4, PixelFormat.PIXEL_8BPP_GRAYSCALE, (byte) 0)).getImage().getSize());
        assertEquals(new Dimension(2, 4), command.apply(new AtalaImage(4, 8, PixelFormat.PIXEL_8BPP_GRAYSCALE, (byte) 0)).getImage().getSize());
    }
}
