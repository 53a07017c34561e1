package org.jpedal.examples.viewer.gui.popups;

import java.awt.print.Paper;

/**
 * what the user chose to print: the printer, copies, page range and which pages of it (8 all, 16
 * odd, 32 even), the paper, and how each page is fitted to it
 */
public interface PrintSettings {

    String getPrinterName();

    /** 0 when the user cancelled */
    int getCopies();

    int getPageMode();

    /**
     * Pages are counted from 1 in this range.
     */
    int getFirstPage();

    int getLastPage();

    /**
     * The paper's imageable area gives the margins.
     */
    Paper getPaperSize();

    /** print on paper of the page's own size (its media box) instead */
    boolean usePdfPageSize();

    /** turn pages to the paper's orientation and centre them */
    boolean isAutoRotateAndCenter();

    /** print from the last page of the range to the first */
    boolean isPagesReversed();

    /** 0 as it is, 1 fit to the paper, 2 shrink to the paper (never enlarge) */
    int getPageScalingMode();
}
