/*
 * Checks that Histogram counts 256 brightness levels per image, and counts each colour channel
 * separately, and that setArea limits which pixels are counted.
 */
package com.ixleza.imaging.imageprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.PixelFormat;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class HistogramTest {

    @Test
    void brightnessOfAGrayImageCountsEachLevel() {
        // Three of the four pixels keep the fill level of 40 and one is set to 200, giving counts
        // of 3 and 1.
        AtalaImage image = new AtalaImage(4, 1, PixelFormat.PIXEL_8BPP_GRAYSCALE, (byte) 40);
        image.setPixelColor(3, 0, new Color(200, 200, 200));

        int[] histogram = new Histogram(image).getBrightnessHistogram();

        assertEquals(256, histogram.length);
        assertEquals(3, histogram[40]);
        assertEquals(1, histogram[200]);
    }

    @Test
    void channelHistogramReadsTheChannelOfEachPixelInTheArea() {
        AtalaImage image = new AtalaImage(3, 2, PixelFormat.PIXEL_24BPP_BGR, new Color(10, 20, 30));
        image.setPixelColor(2, 1, new Color(10, 99, 30));

        Histogram histogram = new Histogram(image);
        // The six pixels all have green 20 except the changed one, so bin 20 of channel 1 holds 5.
        assertEquals(5, histogram.getChannelHistogram(1)[20]);
        assertEquals(1, histogram.getChannelHistogram(1)[99]);
        // Channel 2 counts red here, so all six pixels land in bin 10; the indices follow the B,
        // G, R byte order.
        assertEquals(6, histogram.getChannelHistogram(2)[10]);
        // The area now covers only the changed pixel at (2,1), so its green bin still counts 1.
        histogram.setArea(new Rectangle(2, 1, 1, 1));
        assertEquals(1, histogram.getChannelHistogram(1)[99]);
        // A three-channel image has channels 0 to 2, so index 3 is rejected.
        assertThrows(IllegalArgumentException.class, () -> histogram.getChannelHistogram(3));
    }
}
