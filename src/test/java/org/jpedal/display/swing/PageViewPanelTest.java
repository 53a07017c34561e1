package org.jpedal.display.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.ViewerTestFiles;
import org.jpedal.gui.ViewerGui;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** the Swing window's page display; needs a screen (e.g. xvfb-run), skipped without one */
class PageViewPanelTest {

    @Test
    void theWindowMakesItsDisplayPaneAndShowsThePageItselfWhenThePaneCannotPlaceItself(@TempDir Path dir) throws Exception {
        // Without a screen the test is skipped.
        assumeFalse(GraphicsEnvironment.isHeadless());
        final Viewer viewer = new Viewer();
        final ViewerGui gui = viewer.getGui();
        final String file = ViewerTestFiles.threePages(dir).getPath();
        // 630 is the page's 420 height at scale 1.5.
        final BufferedImage page = new BufferedImage(450, 630, BufferedImage.TYPE_INT_RGB);
        // Showing, opening and painting all run on the Swing event thread, one after the other.
        SwingUtilities.invokeAndWait(() -> {
            gui.display();
            try {
                viewer.openFile(file);
            } catch (final Exception e) {
                // The lambda cannot throw a checked exception, so it is wrapped.
                throw new IllegalStateException(e);
            }
            // Paints the decoder into the offscreen image the asserts read.
            gui.getDecoder().paint(page.getGraphics());
            // The window is disposed before the asserts so none stays open after the test.
            SwingUtilities.getWindowAncestor(gui.getFrame()).dispose();
        });

        assertTrue(gui.getDisplay() instanceof PageViewPanel);
        // the pane's place in the decoder's panel is a blank entry of its string table: the layout
        // refuses it, the window says so and goes back to view 1, its decoder panel showing the page
        assertEquals(1, gui.getDisplayView());
        assertEquals(1, gui.getDecoder().getPageNumber());
        // page 1's black box (20,50 60x20 on an A6 page 420 high) at scale 1.5: x 30..120, y 524..554
        assertEquals(0x000000, page.getRGB(75, 540) & 0xffffff);
        // Row 400 is page y 420 - 400 / 1.5 = 153, outside the box.
        assertEquals(0xffffff, page.getRGB(75, 400) & 0xffffff);
    }
}
