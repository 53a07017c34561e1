/*
 * Decodes page 1 of the TestPdf document into a SwingDisplay registered as the decoder's custom
 * renderer, then checks the area it occupies. It then replays the recorded drawing into a 200x100
 * image through setG2 and paint, and samples pixels for the expected colours.
 */
package org.jpedal.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.jpedal.PdfDecoder;
import org.jpedal.TestPdf;
import org.junit.jupiter.api.Test;

class SwingDisplayTest {

    @Test
    void paintsTheDecodedPageItsOwnWay() throws Exception {
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfArray(TestPdf.create(null, true));
        final SwingDisplay display = new SwingDisplay(1, true, 20, decoder.getObjectStore());
        // CUSTOM_DVR makes decodePage draw into this display instead of the decoder's own.
        decoder.addExternalHandler(display, PdfDecoder.CUSTOM_DVR);
        decoder.decodePage(1);

        // everything drawn lies on the page; the line at y 90 runs its full width
        final Rectangle occupied = display.getOccupiedArea();
        assertEquals(0, occupied.x);
        assertEquals(200, occupied.width);

        final BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g2 = image.createGraphics();
        display.setG2(g2);
        // The transform (1, 0, 0, -1, 0, 100) flips y, so page point x,y lands on image pixel
        // x,100-y: pixel 30,75 is page y 25 and pixel 160,30 is page y 70.
        display.paint(null, new AffineTransform(1, 0, 0, -1, 0, 100), null);
        g2.dispose();
        assertEquals(Color.RED.getRGB(), image.getRGB(30, 75));
        assertEquals(Color.GREEN.getRGB(), image.getRGB(160, 30));
        // Pixel 190,95 is page point 190,5, which is expected to stay white.
        assertEquals(Color.WHITE.getRGB(), image.getRGB(190, 95));
        decoder.closePdfFile();
    }
}
