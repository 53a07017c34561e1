package org.jpedal.examples.viewer.commands.generic;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.gui.FxGui;
import org.jpedal.exception.PdfException;
import org.jpedal.utils.LogWriter;

/**
 * Base of the viewer commands that show an image of the current page.
 */
public class ViewerCommand {

    /** the image last made by loadImage; null if the page could not be drawn */
    protected static BufferedImage image;

    /** draws the viewer's current page, at 72 dots an inch, into image */
    protected static void loadImage(final Viewer viewer, final FxGui window, final PdfDecoder decoder) {
        final int page = viewer.getCurrentPage();
        // The image is cleared first, so a failed draw leaves null, not the previous page's image.
        image = null;
        try {
            // Each side is at least one pixel, since BufferedImage rejects a zero size. The size
            // is the crop box in page units, drawn at scale 1.
            final BufferedImage pageImage = new BufferedImage(Math.max(1, decoder.getPdfPageData().getCropBoxWidth(page)),
                    Math.max(1, decoder.getPdfPageData().getCropBoxHeight(page)), BufferedImage.TYPE_INT_RGB);
            final Graphics2D g2 = pageImage.createGraphics();
            decoder.renderPage(1, page, g2, true);
            g2.dispose();
            image = pageImage;
        } catch (final PdfException e) {
            LogWriter.writeLog(e);
        }
    }
}
