/*
 * Resamples a two-colour indexed checkerboard into a 24-bit BGR image, both to a fixed size and to
 * a width alone. It also checks that nearest-neighbour sampling is refused for this conversion.
 */
package com.ixleza.imaging.imageprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;

import java.awt.Dimension;

import org.junit.jupiter.api.Test;

class ResampleColormappedToRgbCommandTest {

    private static AtalaImage checkerboard() {
        // A 4 by 2 checkerboard that alternates palette red (200,0,0) and blue (0,0,100).
        AtalaImage image = new AtalaImage(4, 2, PixelFormat.PIXEL_8BPP_INDEXED);
        Palette palette = new Palette(2);
        palette.setEntry(0, new Color(200, 0, 0));
        palette.setEntry(1, new Color(0, 0, 100));
        image.setPalette(palette);
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 4; x++)
                image.setPixelColor(x, y, (x + y) % 2 == 0 ? new Color(200, 0, 0) : new Color(0, 0, 100));
        return image;
    }

    @Test
    void shrinkingMixesThePaletteColoursIntoBgr() {
        // Shrinking to 2 by 1 makes each output pixel cover a 2 by 2 block holding two pixels of
        // each colour, so the mix is (100, 0, 50).
        AtalaImage out = new ResampleColormappedToRgbCommand(new Dimension(2, 1), ResampleMethod.DEFAULT)
                .apply(checkerboard()).getImage();
        assertEquals(PixelFormat.PIXEL_24BPP_BGR, out.getPixelFormat());
        assertEquals(new Dimension(2, 1), out.getSize());
        assertEquals(new Color(100, 0, 50), out.getPixelColor(1, 0));
    }

    @Test
    void sizeOnlyCommandKeepsTheProportionAndRejectsNearestNeighbour() {
        // Only the width of 8 is given, so the height scales by the same factor of 2, from 2 to 4.
        AtalaImage out = new ResampleColormappedToRgbCommand(8, ResampleMethod.BILINEAR).apply(checkerboard()).getImage();
        assertEquals(new Dimension(8, 4), out.getSize());
        // The corner pixel comes out as pure palette red (200, 0, 0) after bilinear scaling.
        assertEquals(new Color(200, 0, 0), out.getPixelColor(0, 0));
        // The command is built without complaint, and the IllegalArgumentException for nearest
        // neighbour comes from apply.
        assertThrows(IllegalArgumentException.class,
                () -> new ResampleColormappedToRgbCommand(new Dimension(2, 1), ResampleMethod.NEAREST_NEIGHBOR).apply(checkerboard()));
    }
}
