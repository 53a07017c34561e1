/*
 * Collects print choices in a two-column Swing form and answers the PrintSettings queries straight
 * from the current state of its controls, so each getter reports what is selected at the moment it
 * is called. The paper and margins come from the PageFormat passed in, not from any control here.
 * After cancel has been called, getCopies reports 0 whatever the spinner shows.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * the print dialog's panel: printer, copies, page range, which pages, page fitting and order; the
 * paper and margins are those of the page setup
 */
public class PrintDialog extends JPanel implements PrintSettings {

    private static final long serialVersionUID = 1L;

    /**
     * This array is indexed by the page mode combo box, so All, Odd and Even pages give 8, 16 and
     * 32, the codes PrintSettings documents.
     */
    private static final int[] PAGE_MODES = {8, 16, 32};

    private final JComboBox<String> printer;
    private final JSpinner copies = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
    private final JSpinner firstPage;
    private final JSpinner lastPage;
    private final JComboBox<String> pageMode = new JComboBox<>(new String[]{"All pages", "Odd pages", "Even pages"});
    private final JComboBox<String> scaling = new JComboBox<>(new String[]{"None", "Fit to paper", "Shrink to paper"});
    private final JCheckBox pdfPageSize = new JCheckBox("Paper size of the page");
    private final JCheckBox autoRotate = new JCheckBox("Turn and centre pages", true);
    private final JCheckBox reversed = new JCheckBox("Last page first");
    private final PageFormat pageFormat;
    /**
     * Only cancel sets this and nothing clears it, so a dialog that has been cancelled keeps
     * reporting 0 copies.
     */
    private boolean cancelled;

    public PrintDialog(final String[] printers, final String defaultPrinter, final int pageCount, final PageFormat pageFormat) {
        this.pageFormat = pageFormat;
        printer = new JComboBox<>(printers);
        if (defaultPrinter != null) {
            printer.setSelectedItem(defaultPrinter);
        }
        // Math.max(1, pageCount) keeps both spinner models valid when the page count is 0, in
        // which case each is fixed at 1; otherwise the range starts as the whole document, 1 to
        // pageCount.
        firstPage = new JSpinner(new SpinnerNumberModel(1, 1, Math.max(1, pageCount), 1));
        lastPage = new JSpinner(new SpinnerNumberModel(Math.max(1, pageCount), 1, Math.max(1, pageCount), 1));
        // Index 2 is shrink to paper in the numbering that getPageScalingMode returns.
        scaling.setSelectedIndex(2);
        setLayout(new GridLayout(0, 2));
        add(new JLabel("Printer"));
        add(printer);
        add(new JLabel("Copies"));
        add(copies);
        add(new JLabel("From page"));
        add(firstPage);
        add(new JLabel("To page"));
        add(lastPage);
        add(new JLabel("Print"));
        add(pageMode);
        add(new JLabel("Page scaling"));
        add(scaling);
        add(pdfPageSize);
        add(autoRotate);
        add(reversed);
    }

    /** the user closed the dialog without printing: no copies are printed */
    public void cancel() {
        cancelled = true;
    }

    /** left, right, top and bottom margin in points: those of the page setup */
    public float[] getPrintMargins() {
        final Paper paper = pageFormat.getPaper();
        final double left = paper.getImageableX();
        final double top = paper.getImageableY();
        // Right and bottom are whatever the paper leaves beyond the imageable area, e.g. an A4
        // width of 595 with imageable x 36 and width 523 gives a right margin of 36; the array
        // order is left, right, top, bottom.
        return new float[]{(float) left, (float) (paper.getWidth() - left - paper.getImageableWidth()),
                (float) top, (float) (paper.getHeight() - top - paper.getImageableHeight())};
    }

    @Override
    public String getPrinterName() {
        return (String) printer.getSelectedItem();
    }

    @Override
    public int getCopies() {
        // The spinner's values are Integer because its model was built from int arguments.
        return cancelled ? 0 : (Integer) copies.getValue();
    }

    @Override
    public int getPageMode() {
        return PAGE_MODES[pageMode.getSelectedIndex()];
    }

    @Override
    public int getFirstPage() {
        return (Integer) firstPage.getValue();
    }

    @Override
    public int getLastPage() {
        return (Integer) lastPage.getValue();
    }

    @Override
    public Paper getPaperSize() {
        return pageFormat.getPaper();
    }

    @Override
    public boolean usePdfPageSize() {
        return pdfPageSize.isSelected();
    }

    @Override
    public boolean isAutoRotateAndCenter() {
        return autoRotate.isSelected();
    }

    @Override
    public boolean isPagesReversed() {
        return reversed.isSelected();
    }

    @Override
    public int getPageScalingMode() {
        // The index is returned as it stands, so the combo box entries must stay in the order 0
        // none, 1 fit, 2 shrink.
        return scaling.getSelectedIndex();
    }
}
