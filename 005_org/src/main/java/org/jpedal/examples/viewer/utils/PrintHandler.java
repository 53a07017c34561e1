/*
 * Gathers print settings through a dialog and then prints a page range on a JavaFX printer with
 * the chosen paper, margins, scaling and orientation. print() counts the job, lists print service
 * names through findPrinters, shows the settings dialog and starts a daemon PrintWorker, then
 * returns. The package-level static accessors let other code in this package set the sides mode,
 * the page range and the ready flag, pick the printer job through lookupPrinter, and run
 * printDocument through printPages. printDocument reads every option from the dialog held in
 * popup, so the dialog must exist before it runs, and it only sends pages when printerJob has been
 * set.
 */
package org.jpedal.examples.viewer.utils;

import java.util.Iterator;

import javafx.collections.ObservableSet;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

import javax.print.PrintService;

import org.jpedal.examples.viewer.gui.popups.PrintSettings;
import org.jpedal.examples.viewer.gui.popups.PrintSettingsPopup;

/**
 * Print method should be called to print documents supports a range of page printing, single/double sided printing,
 * printer selection, custom paper sizes and scaling
 */
public class PrintHandler implements DocumentPrinter {

    /**
     * Shared by all handlers: print() raises it, decrementActiveJobs lowers it, and isPrinting
     * reports true while it is above zero.
     */
    private static int activeJobs;

    /**
     * Page ranges specified on print
     */
    private int startPage = 1, endPage = 1;
    /**
     * Chooses which page numbers the print loops send: 8 sends every page, 16 only odd numbers, 32
     * only even numbers, and any other value sends none.
     */
    private int sides = 8;
    /**
     * When stopped is true, printDocument returns before showing the completion message; ready is
     * only stored and read through setReady and isReady.
     */
    private boolean stopped, ready;
    /**
     * Set only by findPrinter; printDocument takes its printer and page layout settings from it,
     * sends pages to it and ends it.
     */
    private PrinterJob printerJob;
    /**
     * When true, a message dialog is shown after a print run that was not stopped.
     */
    public static boolean showWarning = true;

    /**
     * printDocument reads the paper, margins, scaling mode, auto rotate, reverse order and copy
     * count from this dialog.
     */
    private PrintSettings popup;
    /**
     * Returned by getCopies; the print loop takes its copy count from the dialog, not from this
     * field.
     */
    public int copies = 1;
    /**
     * Index 0 prefixes the exception thrown when no printer matches, and index 1 is looked up
     * through Messages for the completion dialog.
     */
    private static final String[] messages = new String[]{decode(""), decode("")};

    /**
     * Removes the XOR mask from a stored message text
     */
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            // The mask cycles through five fixed values by position modulo 5, so characters 0, 5,
            // 10 and so on share one value; the result is interned.
            switch (i % 5) {
                case 0:
                    mask = 76;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 87;
                    break;
                default:
                    mask = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public int getCopies() {
        return copies;
    }

    @Override
    public void print(org.jpedal.Decoder decoder, org.jpedal.gui.ViewerGui currentGUI, String printerName, String screenTitle) {

        String fileName = decoder.getFileName();
        // Raised before the dialog opens, so isPrinting is already true while settings are chosen;
        // nothing in this method lowers it again.
        activeJobs++;

        // The printerName argument is passed as the exclusion list, so null lists every print
        // service.
        String[] printers = findPrinters(printerName);
        
        // Throws ClassCastException if the GUI returns a dialog of another type.
        popup = (PrintSettingsPopup) currentGUI.showPrintDialog(printers, screenTitle);

        Thread worker = new PrintWorker(this, fileName, currentGUI);
        // As a daemon the worker does not keep the JVM running once the other threads have
        // finished.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Renders and sends pages to the printer
     */
    private void printDocument(final org.jpedal.DecoderNode decoder_pdf, org.jpedal.gui.ViewerGui currentGUI, final int pageToPrint) throws Exception {

        /**
         * Make sure we have rendered the page
         */
        decoder_pdf.decodePage(pageToPrint);
        // The page is decoded and displayed first because its node bounds drive the orientation
        // and centring below.
        decoder_pdf.waitForDecoding();
        decoder_pdf.displayPage(pageToPrint);

        Printer printer = printerJob.getPrinter();

        Iterator paperSizes = printer.getPrinterAttributes().getSupportedPapers().iterator();

        // The printer's default paper is the starting best match; a supported paper replaces it
        // only if it is closer in both width and height.
        Paper paper = printer.getDefaultPageLayout().getPaper();

        double width;
        double height;

        width = popup.getSelectedPaper().getWidth();
        height = popup.getSelectedPaper().getHeight();

        // With PDF page size selected, the page's own size replaces the dialog's paper size as the
        // target.
        if (popup.isPdfPageSize()) {
            width = decoder_pdf.getPageData().getPageWidth(pageToPrint);
            height = decoder_pdf.getPageData().getPageHeight(pageToPrint);
        }

        while (paperSizes.hasNext()) {

            final Paper availablePaper = (Paper) paperSizes.next();

            // Each candidate is compared with the current best, not the default. For a target of
            // 612 x 792, Letter (612 x 792) beats A4 (595 x 842) since 0 < 17 and 0 < 50, while a
            // paper closer in width but farther in height is skipped.
            if (!(Math.abs(width - availablePaper.getWidth()) < Math.abs(width - paper.getWidth()))) {
                continue;
            }

            if (!(Math.abs(height - availablePaper.getHeight()) < Math.abs(height - paper.getHeight()))) {
                continue;
            }

            paper = availablePaper;

        }

        // The four margins go to createPageLayout as left, right, top and bottom; the layout is
        // always portrait, and landscape pages are handled by the Rotate added below.
        float[] requestedMargins = ((PrintSettingsPopup) popup).getMargins();

        PageLayout pageLayout = printer.createPageLayout(paper, PageOrientation.PORTRAIT, requestedMargins[0], requestedMargins[1], requestedMargins[2], requestedMargins[3]);

        boolean changeOrientation = false;

        if (popup.isAutoRotateAndCenter()) {

            // Orientation compares the node's current bounds with the chosen paper, not with the
            // printable area.
            final boolean pageLandscape = decoder_pdf.getBoundsInParent().getWidth() > decoder_pdf.getBoundsInParent().getHeight();
            final boolean printLandscape = paper.getWidth() > paper.getHeight();

            changeOrientation = pageLandscape != printLandscape;

        }

        // work out center point to rotate around
        double centerX = 0;
        double centerY = 0;
        if (popup.isAutoRotateAndCenter()) {
            // The rotation pivot is the middle of the node's bounds, so a 90 degree turn keeps the
            // page centred on itself.
            centerX = decoder_pdf.getBoundsInParent().getWidth() / 2;
            centerY = decoder_pdf.getBoundsInParent().getHeight() / 2;
        }

        // center page in printable area
        final int transformCount = decoder_pdf.getTransforms().size();
        if (popup.isAutoRotateAndCenter()) {
            // Shifts by half the spare printable space on each axis; a printable width of 540 and
            // a node width of 500 gives an offset of 20.
            decoder_pdf.getTransforms().add(new Translate((pageLayout.getPrintableWidth() - decoder_pdf.getBoundsInParent().getWidth()) / 2, (pageLayout.getPrintableHeight() - decoder_pdf.getBoundsInParent().getHeight()) / 2));
            if (changeOrientation) {
                decoder_pdf.getTransforms().add(new Rotate(90, centerX, centerY));
            }
        }

        printerJob.getJobSettings().setPageLayout(pageLayout);

        // Swapping the ends makes the loop below count down from the higher page to the lower one.
        if (popup.isReversePrinting()) {
            int temp = endPage;
            endPage = startPage;
            startPage = temp;
        }

        // print page/pages
        if (printerJob != null) {

            // A copy count of zero or less sends no pages, but endJob is still called.
            int maxCopies = popup.getCopies();
            for (int c = 0; c < maxCopies; c++) {
                int pageCount = startPage;
                // The loop stops before endPage, which is printed after it; a range of 2 to 4
                // sends 2 and 3 here and 4 afterwards.
                while (pageCount != endPage) {

                    // skip pages if needed
                    if (sides == 8 || (sides == 16 && (pageCount % 2 == 1)) || (sides == 32 && (pageCount % 2 == 0))) {
                        // Scaling is set before the page is decoded so that decoding uses the new
                        // factor.
                        scalePage(decoder_pdf, pageLayout, pageCount);

                        decoder_pdf.decodePage(pageCount);
                        decoder_pdf.waitForDecoding();
                        decoder_pdf.displayPage(pageCount);

                        printerJob.printPage(decoder_pdf);
                    }

                    if (popup.isReversePrinting()) {
                        pageCount--;
                    } else {
                        pageCount++;
                    }
                }

                // last page of the range
                if (sides == 8 || (sides == 16 && (pageCount % 2 == 1)) || (sides == 32 && (pageCount % 2 == 0))) {

                    // pageCount now equals endPage, so the same sides filter decides whether the
                    // last page is sent.
                    scalePage(decoder_pdf, pageLayout, pageCount);

                    decoder_pdf.decodePage(pageCount);
                    decoder_pdf.waitForDecoding();
                    decoder_pdf.displayPage(pageCount);

                    printerJob.printPage(decoder_pdf);

                }
            }
            // Called once after all copies have been sent, which finishes the job.
            printerJob.endJob();

        }
        // Removes the Translate and Rotate added above so the node is left as it was before
        // printing.
        decoder_pdf.getTransforms().remove(transformCount, decoder_pdf.getTransforms().size());

        if (stopped) {
            return;
        }

        if (showWarning) {
            currentGUI.showMessageDialog(org.jpedal.utils.Messages.getMessage(messages[1]));
        }

    }

    private void scalePage(final org.jpedal.Decoder decoder_pdf, final PageLayout pageLayout, final int pageCount) {

        // Each ratio is printable size divided by visible page size; printable 540 x 720 against a
        // 612 x 792 page gives about 0.882 and 0.909.
        final double widthRatio = pageLayout.getPrintableWidth() / decoder_pdf.getPageData().getVisibleWidth(pageCount);

        final double heightRatio = pageLayout.getPrintableHeight() / decoder_pdf.getPageData().getVisibleHeight(pageCount);

        double ratio = 1; //same

        // Mode 1 fits the page by taking the smaller ratio, mode 2 does the same but never
        // enlarges beyond 1, and any other mode keeps the scale at 1; with the ratios above, modes
        // 1 and 2 both give about 0.882.
        switch (popup.getScaling()) {

            case 1:

                ratio = widthRatio;

                if (heightRatio < widthRatio) {
                    ratio = heightRatio;
                }

                break;

            case 2:

                ratio = widthRatio;

                if (heightRatio < widthRatio) {
                    ratio = heightRatio;
                }

                if (ratio > 1) {
                    ratio = 1;
                }

                break;

            default:

                break;
        }

        decoder_pdf.setPageScaling((float) ratio, pageCount);
    }

    public static String[] findPrinters(final String printerExclusions) {

        // Names come from the AWT print service lookup, while printing goes through JavaFX
        // printers matched by name in findPrinter.
        PrintService[] printServices = java.awt.print.PrinterJob.lookupPrintServices();

        int printerCount = printServices.length;

        String[] printers = new String[printerCount];

        if (printerExclusions != null) {

            String[] exclusions = printerExclusions.split("");

            // filter printers
            int j = 0;
            for (PrintService printService : printServices) {

                boolean isAllowed = true;

                String printerName = printService.getName();

                // A printer is dropped if any exclusion matches it: marked entries are matched as
                // substrings after the marker is removed, and other entries as whole names
                // ignoring case.
                for (String exclusion : exclusions) {

                    if (exclusion.contains("")) {
                        exclusion = exclusion.replace("", "").trim();
                        if (printerName.contains(exclusion)) {
                            isAllowed = false;
                        }

                    } else {
                        if (printerName.equalsIgnoreCase(exclusion.toLowerCase())) {
                            isAllowed = false;
                        }
                    }

                }

                if (isAllowed) {
                    // j counts the names kept so far, which is both the next free slot and the
                    // final length.
                    printers[j] = printerName;
                    j++;
                }

            }

            // copy array over (to avoid nulls)
            String[] temp = printers;
            printers = new String[j];
            // Copies only the first j slots, so the returned array holds no unused null entries.
            System.arraycopy(temp, 0, printers, 0, j);

        } else {

            // With no exclusions, every service name is returned in lookup order.
            for (int i = 0; i < printerCount; i++) {
                printers[i] = printServices[i].getName();
            }

        }

        return printers;

    }

    public static boolean isPrinting() {
        return activeJobs > 0;
    }

    private void findPrinter(final String printerName) throws org.jpedal.exception.PrintException {

        ObservableSet<Printer> printers = Printer.getAllPrinters();

        boolean isFound = false;

        // The loop stops at the first printer whose name contains printerName, so when several
        // match, the first in the set's order wins.
        for (Iterator i = printers.iterator(); i.hasNext() && !isFound;) {

            Printer p = (Printer) i.next();

            if (p != null && p.getName().contains(printerName)) {

                printerJob = PrinterJob.createPrinterJob(p);

                isFound = true;
            }

        }

        if (!isFound) {
            // The printer name is appended to the message text.
            throw new org.jpedal.exception.PrintException(messages[0] + printerName);
        }

    }

    /*
     * package level access to the handler state
     */
    static PrintSettings getPopup(final PrintHandler handler) {
        return handler.popup;
    }

    static void lookupPrinter(final PrintHandler handler, final String printerName) throws org.jpedal.exception.PrintException {
        handler.findPrinter(printerName);
    }

    static int setSides(final PrintHandler handler, final int sides) {
        // Each setter returns the value it was given.
        handler.sides = sides;
        return sides;
    }

    static boolean setReady(final PrintHandler handler, final boolean ready) {
        handler.ready = ready;
        return ready;
    }

    static boolean isReady(final PrintHandler handler) {
        return handler.ready;
    }

    static int setStartPage(final PrintHandler handler, final int startPage) {
        handler.startPage = startPage;
        return startPage;
    }

    static int getStartPage(final PrintHandler handler) {
        return handler.startPage;
    }

    static int setEndPage(final PrintHandler handler, final int endPage) {
        handler.endPage = endPage;
        return endPage;
    }

    static PrinterJob getPrinterJob(final PrintHandler handler) {
        return handler.printerJob;
    }

    static void printPages(final PrintHandler handler, final org.jpedal.DecoderNode decoder_pdf, final org.jpedal.gui.ViewerGui currentGUI, final int pageToPrint) throws Exception {
        handler.printDocument(decoder_pdf, currentGUI, pageToPrint);
    }

    static int decrementActiveJobs() {
        // Post-decrement returns the count before lowering it, so 1 comes back when the last job
        // finishes.
        return activeJobs--;
    }

}
