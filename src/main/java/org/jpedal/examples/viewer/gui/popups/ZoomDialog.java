package org.jpedal.examples.viewer.gui.popups;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * asks for the zoom the pages are shown at, in percent (100 = 72 dots an inch)
 */
public class ZoomDialog extends JPanel {

    private static final long serialVersionUID = 1L;

    private final SpinnerNumberModel percent;

    /** scaling is the current scale (1 = 100 percent) */
    public ZoomDialog(final float scaling, final int pageCount, final int currentPage) {
        // The current scale is rounded to a whole percent, so 1.234 becomes 123. The model rejects
        // a start value outside 10 to 800, so a scale below 0.1 or above 8 fails here.
        percent = new SpinnerNumberModel(Math.round(scaling * 100), 10, 800, 10);
        add(new JLabel("Zoom (%) for page " + currentPage + " of " + pageCount));
        add(new JSpinner(percent));
    }

    /** shows the dialog over parent; returns 0 (JOptionPane.OK_OPTION) when the user accepted it */
    public int show(final Container parent, final String title) {
        return JOptionPane.showConfirmDialog(parent, this, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    }

    /** the scale chosen (1 = 100 percent) */
    public float getZoom() {
        // A percent of 150 gives a scale of 1.5.
        return percent.getNumber().intValue() / 100f;
    }
}
