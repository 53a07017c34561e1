/*
 * Decodes page 1 of the test PDF in a PdfDecoderFX pane at scale 2, with a text highlight
 * registered on the decoder first. It then reads pixels from the pane's first child ImageView to
 * check that the highlight tints only its own area.
 */
package org.jpedal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

class PdfDecoderFXTest {

    @Test
    void showsTheDecodersPageWithItsHighlights() throws Exception {
        // Skips the test where JavaFX cannot start.
        JavaFxTestSupport.startToolkit();
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfArray(TestPdf.create(null, true));
        // an area of white page, 150,10 40x20 in page units
        decoder.getTextHighlighter().addHighlights(new int[][]{{150, 10, 40, 20}}, false, 1);
        // The pane is created and decodes on the JavaFX thread, and onFxThread waits up to 20
        // seconds for it.
        final PdfDecoderFX pane = JavaFxTestSupport.onFxThread(() -> {
            final PdfDecoderFX fx = new PdfDecoderFX(decoder);
            fx.setScaling(2f);
            fx.decodePage(1);
            return fx;
        });
        final javafx.scene.image.PixelReader pixels = ((ImageView) pane.getChildren().get(0)).getImage().getPixelReader();
        // page y 20 is row (100 - 20) * 2; the highlight tints the white page
        assertNotEquals(0xffffffff, pixels.getArgb(340, 160));
        // Row 40 is page y 80, that is (100 - 80) * 2, which lies outside the highlight, so the
        // pixel stays white.
        assertEquals(0xffffffff, pixels.getArgb(340, 40));
        decoder.closePdfFile();
    }
}
