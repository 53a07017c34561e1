package org.jpedal.display.swing;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.jpedal.PdfDecoder2;
import org.jpedal.gui.ViewerGui;

/**
 * while the window shows its page through the display pane, the decoder panel holding the pane
 * keeps the size of the window's page area (less 2 pixels of width) when that is resized
 */
class PanelResizeListener extends ComponentAdapter {

    private final PageViewPanel display;
    private final ViewerGui gui;
    private final PdfDecoder2 decoder;

    PanelResizeListener(final PageViewPanel display, final ViewerGui gui, final PdfDecoder2 decoder) {
        this.display = display;
        this.gui = gui;
        this.decoder = decoder;
    }

    /**
     * Acts only while the window's display view is 2. The decoder then takes the resized
     * component's size, less 2 pixels of width, and the pane draws again.
     */
    @Override
    public void componentResized(final ComponentEvent e) {
        if (gui.getDisplayView() != 2) {
            return;
        }
        final Dimension size = e.getComponent().getSize();
        size.setSize(size.getWidth() - 2, size.getHeight());
        decoder.setSize(size);
        display.refreshDisplay();
    }
}
