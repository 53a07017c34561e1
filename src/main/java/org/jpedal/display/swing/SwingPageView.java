package org.jpedal.display.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

import org.jpedal.PdfDecoder2;
import org.jpedal.exception.PdfException;
import org.jpedal.utils.LogWriter;

/**
 * the Swing view of the pages (the counterpart of the JavaFX {@link org.jpedal.display.PageView}):
 * the decoder draws the page shown onto the view's panel, with gaps around it, at a scale that
 * follows the decoder's scaling
 */
public class SwingPageView {

    private final PdfDecoder2 decoder;
    private final DisplayPanel panel;
    private final DoubleProperty scale;
    private int page = 1;
    private int horizontalGap;
    private int verticalGap;

    SwingPageView(final PdfDecoder2 decoder, final DisplayPanel panel) {
        this.decoder = decoder;
        this.panel = panel;
        // The scale starts at the decoder's scaling as it is when the view is made.
        scale = new SimpleDoubleProperty(this, "scale", decoder.getScaling());
    }

    public PdfDecoder2 getDecoder() {
        return decoder;
    }

    /** the scale the pages are shown at (1 = 72 dots an inch) */
    public DoubleProperty scaleProperty() {
        return scale;
    }

    public void setScale(final double scaling) {
        scale.set(scaling);
    }

    /** the space (in pixels) left and right of the page, and above and below it */
    public void configure(final int horizontalGap, final int verticalGap) {
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
        panel.repaint();
    }

    /** shows page (from 1) */
    public void setPage(final int page) {
        this.page = page;
        panel.repaint();
    }

    /** draws the page shown again */
    public void refresh() {
        panel.repaint();
    }

    void paint(final Graphics g) {
        // Nothing is drawn while no PDF is open or the page is past the last one.
        if (!decoder.isOpen() || page > decoder.getPageCount()) {
            return;
        }
        // A copy of the graphics takes the gap translation, so the panel's own graphics is left
        // untouched. The copy is disposed in finally, even when rendering fails.
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.translate(horizontalGap, verticalGap);
            decoder.renderPage(scale.floatValue(), page, g2, true);
        } catch (final PdfException e) {
            LogWriter.writeLog(e);
        } finally {
            g2.dispose();
        }
    }
}
