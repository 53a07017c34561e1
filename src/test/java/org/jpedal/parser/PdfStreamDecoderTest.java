/*
 * Decodes a small content stream that fills a red 10x10 square at 5,5 into a SwingDisplay, then
 * reads back what was drawn through getOccupiedArea. The stream is decoded once with a multiplier
 * of 2 and once more after setParameters, reusing the same decoder.
 */
package org.jpedal.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;

import org.jpedal.PdfDecoder;
import org.jpedal.TestPdf;
import org.jpedal.render.SwingDisplay;
import org.junit.jupiter.api.Test;

class PdfStreamDecoderTest {

    @Test
    void decodesAStreamScaledOrNotAtAll() throws Exception {
        final PdfDecoder decoder = new PdfDecoder(false);
        // The opened TestPdf document supplies the IO and object store that the display and stream
        // decoder are built on.
        decoder.openPdfArray(TestPdf.create(null, true));
        final byte[] stream = "1 0 0 rg 5 5 10 10 re f".getBytes(StandardCharsets.ISO_8859_1);

        final SwingDisplay scaled = new SwingDisplay(0, false, 10, decoder.getObjectStore());
        final PdfStreamDecoder streamDecoder = new PdfStreamDecoder(decoder.getIO());
        streamDecoder.setRenderer(scaled);
        // A multiplier of 2 doubles every coordinate, so the square 5..15 becomes 10..30 with a
        // width and height of 20.
        streamDecoder.setMultiplyer(2f);
        streamDecoder.decodeStreamIntoObjects(stream, false);
        // the square 10,10 to 30,30: left edge, top edge, width, height
        assertEquals(new Rectangle(10, 30, 20, 20), scaled.getOccupiedArea());

        final SwingDisplay unread = new SwingDisplay(0, false, 10, decoder.getObjectStore());
        streamDecoder.setRenderer(unread);
        // After these parameters are set, decoding the same stream records nothing, and the
        // occupied area stays an empty Rectangle.
        streamDecoder.setParameters(true, false, 0, 0, false);
        streamDecoder.decodeStreamIntoObjects(stream, false);
        assertEquals(new Rectangle(), unread.getOccupiedArea());
        decoder.closePdfFile();
    }
}
