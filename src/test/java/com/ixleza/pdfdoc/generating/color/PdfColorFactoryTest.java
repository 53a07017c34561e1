/*
 * Checks that the factory colours report their colour space and channel values, that integer AWT
 * components are scaled into the 0 to 1 range, that copyOf gives an independent object, and that
 * channels outside 0 to 1 are refused.
 */
package com.ixleza.pdfdoc.generating.color;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class PdfColorFactoryTest {

    @Test
    void factoryColoursCarryTheirColourSpaceAndChannelsAndCopiesAreIndependent() {
        PdfCmykColor cmyk = PdfColorFactory.fromCmyk(0.1, 0.2, 0.3, 0.4);
        // The CMYK colour is also a PdfColorValue, which gives generic access to its colour space
        // and channels.
        PdfColorValue value = (PdfColorValue) cmyk;
        assertEquals(ColorSpaceType.DEVICE_CMYK, value.getColorSpace());
        assertArrayEquals(new double[] { 0.1, 0.2, 0.3, 0.4 }, value.getChannels());
        assertTrue(value.isDeviceColorSpace());

        PdfRgbColor rgb = PdfColorFactory.fromColor(new Color(255, 0, 51), "CS1");
        // The blue component 51 becomes 51/255 = 0.2, so 8-bit AWT components are divided by 255.
        assertEquals(0.2, rgb.getB(), 1e-9);
        assertEquals("CS1", rgb.getColorSpaceResourceName());

        // copyOf must return a new object, so setting the copy to 0.25 leaves the original at 0.5.
        PdfGrayColor original = PdfColorFactory.fromGray(0.5);
        PdfGrayColor copy = (PdfGrayColor) PdfColorFactory.copyOf(original);
        assertNotSame(original, copy);
        copy.setGray(0.25);
        assertEquals(0.5, original.getGray());
    }

    @Test
    void channelsOutsideZeroToOneAreRejected() {
        // Values above 1 and below 0 are both refused, for RGB and for gray alike.
        assertThrows(IllegalArgumentException.class, () -> PdfColorFactory.fromRgb(1.5, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> PdfColorFactory.fromGray(-0.1));
    }
}
