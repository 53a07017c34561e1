package org.jpedal.examples.viewer.gui.popups;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * asks which page of the open file to go to (1 to the page count, the current page first)
 */
public class PageChooserPopup extends JPanel {

    private static final long serialVersionUID = 1L;

    private final SpinnerNumberModel page;

    /** inputDir is the open file's folder, shown for where the pages come from */
    public PageChooserPopup(final String inputDir, final int pageCount, final int currentPage) {
        // The start page is clamped into range, so 12 of 10 starts at 10 and 0 starts at 1. With
        // no pages the range is 1 to 1.
        page = new SpinnerNumberModel(Math.max(1, Math.min(currentPage, pageCount)), 1, Math.max(1, pageCount), 1);
        add(new JLabel("Page (1 - " + pageCount + ')'));
        add(new JSpinner(page));
        setToolTipText(inputDir);
    }

    /** shows the popup over parent; returns JOptionPane.OK_OPTION when the user chose a page */
    public int display(final Container parent, final String title) {
        // The spinner keeps its value on Cancel, so callers should check the result before calling
        // getPageNumber.
        return JOptionPane.showConfirmDialog(parent, this, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    }

    public int getPageNumber() {
        return page.getNumber().intValue();
    }
}
