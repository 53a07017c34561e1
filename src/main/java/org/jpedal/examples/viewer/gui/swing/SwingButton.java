package org.jpedal.examples.viewer.gui.swing;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jpedal.examples.viewer.gui.generic.GUIButton;

/**
 * a toolbar button drawn by Swing
 */
public class SwingButton extends JButton implements GUIButton {

    private static final long serialVersionUID = 1L;

    private int type;

    @Override
    public void init(final ImageIcon icon, final int type, final String command) {
        // The type is only stored for getType; the command text becomes the tooltip.
        this.type = type;
        setIcon(icon);
        setToolTipText(command);
    }

    /** the command number the button runs */
    public int getType() {
        return type;
    }
}
