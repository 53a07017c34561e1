package org.jpedal.examples.viewer.gui.popups;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Empty space of the given size below a popup's content.
 */
class SpacerPanel extends JPanel {

    SpacerPanel(final int size) {
        // Square: size is used for both the width and the height.
        setPreferredSize(new Dimension(size, size));
    }
}
