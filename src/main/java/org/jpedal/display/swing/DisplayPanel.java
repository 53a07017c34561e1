package org.jpedal.display.swing;

import java.awt.Graphics;

import javax.swing.JPanel;

import org.jpedal.PdfDecoder2;

/**
 * the Swing display pane's panel: it shows the page of its page view {@link #view}
 */
public class DisplayPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** the page view: which page is shown, at what scale, with what gaps around it */
    protected final SwingPageView view;

    public DisplayPanel(final PdfDecoder2 decoder) {
        // The view is given this panel, so it is shown here.
        view = new SwingPageView(decoder, this);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // super clears the background when the panel is opaque, so the view draws over a fresh
        // area on every repaint.
        super.paintComponent(g);
        view.paint(g);
    }
}
