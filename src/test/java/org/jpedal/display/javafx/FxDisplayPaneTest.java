/*
 * Builds the JavaFX viewer window FxGui for the test PDF on the JavaFX thread and finds the pane
 * that shows the page. The split pane must not hold the page container; its second item is a
 * PageView, and the first child of that PageView's decoder is an ImageView holding page 1. Where
 * JavaFX cannot start, the test is skipped.
 */
package org.jpedal.display.javafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.jpedal.JavaFxTestSupport.onFxThread;
import static org.jpedal.JavaFxTestSupport.startToolkit;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

import org.jpedal.PdfDecoder;
import org.jpedal.TestPdf;
import org.jpedal.display.PageView;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.gui.FxGui;
import org.junit.jupiter.api.Test;

class FxDisplayPaneTest {

    @Test
    void theWindowShowsItsFirstPageInTheDisplayPanesPageView() throws Exception {
        startToolkit();
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfArray(TestPdf.create(null, true));
        final Image page = onFxThread(() -> {
            final FxGui gui = new FxGui(decoder, new Viewer());
            assertFalse(gui.getSplitPane().getItems().contains(gui.getPageContainer()));
            // Item index 1 is the second entry of the split pane.
            final PageView pageView = (PageView) gui.getSplitPane().getItems().get(1);
            return ((ImageView) pageView.getDecoder().getChildren().get(0)).getImage();
        });
        // page 1 (200 x 100) at the window's scale 1.5, its red rectangle (10,10 50x30) drawn
        assertEquals(300, page.getWidth());
        assertEquals(150, page.getHeight());
        // Pixel 30,120 at scale 1.5 is page x 20 and page y 100 - 120 / 1.5 = 20, which lies
        // inside the red rectangle.
        assertEquals(Color.RED, page.getPixelReader().getColor(30, 120));
    }
}
