/*
 * Builds a two-column form for paper size and orientation, preselected from a copy of the given
 * PageFormat, and shows it in an OK/Cancel option pane. When asked, it writes the chosen paper and
 * orientation into that copy and returns it; the page count and current page are only shown as
 * text.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * page setup for printing: paper size and orientation, starting from the current page format
 */
public class PageSetupPopup extends JPanel {

    private static final long serialVersionUID = 1L;

    /** paper names and sizes in points (1/72 inch) */
    private static final String[] PAPER_NAMES = {"A4", "Letter", "Legal", "A3"};
    /**
     * Each row belongs to the name at the same index in PAPER_NAMES, because the combo box's
     * selected index picks the row in getPageFormat.
     */
    private static final double[][] PAPER_SIZES = {{595, 842}, {612, 792}, {612, 1008}, {842, 1191}};

    private final PageFormat pageFormat;
    private final JComboBox<String> paper = new JComboBox<>(PAPER_NAMES);
    private final JComboBox<String> orientation = new JComboBox<>(new String[]{"Portrait", "Landscape"});

    public PageSetupPopup(final PageFormat pageFormat, final int pageCount, final int currentPage) {
        // Because getPageFormat works on this clone, the caller's PageFormat is left unchanged.
        this.pageFormat = (PageFormat) pageFormat.clone();
        setLayout(new GridLayout(0, 2));
        add(new JLabel("Paper"));
        add(paper);
        add(new JLabel("Orientation"));
        add(orientation);
        add(new JLabel("Pages"));
        add(new JLabel(currentPage + " of " + pageCount));
        // Any orientation other than portrait, such as reverse landscape, is shown as Landscape.
        orientation.setSelectedIndex(pageFormat.getOrientation() == PageFormat.PORTRAIT ? 0 : 1);
        for (int i = 0; i < PAPER_SIZES.length; i++) {
            // A paper within 2 points of a listed size in both width and height selects it, e.g.
            // 612 by 792 picks Letter; with no match, the combo box stays on its first item, A4.
            if (Math.abs(pageFormat.getPaper().getWidth() - PAPER_SIZES[i][0]) < 2
                    && Math.abs(pageFormat.getPaper().getHeight() - PAPER_SIZES[i][1]) < 2) {
                paper.setSelectedIndex(i);
            }
        }
    }

    /** shows the popup over parent; returns JOptionPane.OK_OPTION when the user accepted it */
    public int showDialog(final Container parent, final String title) {
        return JOptionPane.showConfirmDialog(parent, this, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    }

    /** the format chosen: the paper (margins of half an inch) and orientation */
    public PageFormat getPageFormat() {
        final double[] size = PAPER_SIZES[paper.getSelectedIndex()];
        final Paper chosen = new Paper();
        chosen.setSize(size[0], size[1]);
        // These are half-inch margins on every side: for A4 the imageable area starts at 36,36 and
        // is 523 by 770 points.
        chosen.setImageableArea(36, 36, size[0] - 72, size[1] - 72);
        pageFormat.setPaper(chosen);
        pageFormat.setOrientation(orientation.getSelectedIndex() == 0 ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);
        return pageFormat;
    }
}
