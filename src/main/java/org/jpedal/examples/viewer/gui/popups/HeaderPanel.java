/*
 * Builds a title strip: one bold label on the left of a BorderLayout panel.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The title strip at the top of a popup panel.
 */
class HeaderPanel extends JPanel {

    HeaderPanel(final String title) {
        super(new BorderLayout());
        final JLabel label = new JLabel(title);
        // Deriving from the label's own font keeps the look and feel's font family and only
        // changes style to bold and size to 14 points.
        label.setFont(label.getFont().deriveFont(Font.BOLD, 14f));
        // Five pixels of empty space on each side keep the text off the edges.
        label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(label, BorderLayout.WEST);
    }
}
