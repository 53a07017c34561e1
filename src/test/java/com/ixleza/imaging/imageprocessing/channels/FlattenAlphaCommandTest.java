/*
 * Checks that FlattenAlphaCommand composites alpha onto a background colour and returns an image
 * without alpha. For BGRA pixels it blends each pixel and outputs 24-bit BGR. For indexed images
 * it blends each palette entry and leaves the source palette as it was. Images without an alpha
 * channel are refused.
 */
package com.ixleza.imaging.imageprocessing.channels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;

import org.junit.jupiter.api.Test;

class FlattenAlphaCommandTest {

    @Test
    void blendsBgraPixelsOntoTheBackgroundColour() {
        AtalaImage image = new AtalaImage(2, 2, PixelFormat.PIXEL_32BPP_BGRA);
        // The four-argument Color takes alpha first, so this pixel is opaque and keeps (200,100,0)
        // over the blue background.
        image.setPixelColor(0, 0, new Color(255, 200, 100, 0));
        // An alpha of 0 leaves only the background, which is blue.
        image.setPixelColor(1, 0, new Color(0, 200, 100, 0));
        // A half-opaque blue over a blue background stays blue, whatever the blend weight.
        image.setPixelColor(0, 1, new Color(128, 0, 0, 255));

        AtalaImage flat = new FlattenAlphaCommand(new Color(0, 0, 255)).apply(image).getImage();

        assertEquals(PixelFormat.PIXEL_24BPP_BGR, flat.getPixelFormat());
        assertEquals(new Color(200, 100, 0), flat.getPixelColor(0, 0));
        assertEquals(new Color(0, 0, 255), flat.getPixelColor(1, 0));
        assertEquals(new Color(0, 0, 255), flat.getPixelColor(0, 1));
        // Pixel (1,1) is never set, and it comes out as the background colour.
        assertEquals(new Color(0, 0, 255), flat.getPixelColor(1, 1));
    }

    @Test
    void blendsEveryPaletteEntryOfAnIndexedImage() {
        AtalaImage image = new AtalaImage(1, 1, PixelFormat.PIXEL_8BPP_INDEXED);
        Palette palette = new Palette(3);
        palette.setEntry(0, new Color(255, 255, 255, 255));
        palette.setEntry(1, new Color(0, 10, 10, 10));
        palette.setEntry(2, new Color(255, 0, 0, 0));
        image.setPalette(palette);

        Palette flat = new FlattenAlphaCommand(new Color(255, 255, 255)).apply(image).getImage().getPalette();

        assertEquals(new Color(255, 255, 255), flat.getEntry(0));
        // Entry 1 is fully transparent, so it becomes the white background.
        assertEquals(new Color(255, 255, 255), flat.getEntry(1));
        // Entry 2 is opaque black and stays black.
        assertEquals(new Color(0, 0, 0), flat.getEntry(2));
        // The source palette still holds its transparent entry, so the command changed a copy and
        // not the input image.
        assertEquals(new Color(0, 10, 10, 10), image.getPalette().getEntry(1));
    }

    @Test
    void imagesWithoutAlphaAreRefused() {
        AtalaImage image = new AtalaImage(1, 1, PixelFormat.PIXEL_24BPP_BGR);
        // A 24-bit BGR image has no alpha, so apply throws IncompatiblePixelFormatException.
        assertThrows(IncompatiblePixelFormatException.class,
                () -> new FlattenAlphaCommand(new Color(0, 0, 0)).apply(image));
    }
}
