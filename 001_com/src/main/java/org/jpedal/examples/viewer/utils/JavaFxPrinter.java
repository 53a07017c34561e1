/*
 * Prints document pages through JavaFX printing after the user picks settings in a print dialog.
 * print() counts the job in activeJobs, lists printer names from the AWT print services (minus any
 * excluded by globalPrinterName), keeps the dialog's settings in printOptions and starts a daemon
 * JavaFxPrintThread. The package-level static accessors let other classes in this package set the
 * page range, page selection and job state, pick a printer and run printPages. findPrinter must
 * succeed before printPages, because printPages reads printerJob straight away. printPages chooses
 * paper, margins, centring and rotation, prints every copy, ends the job and then removes the
 * transforms it added to the page node.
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

import org.jpedal.PageNode;
import org.jpedal.ViewerState;
import org.jpedal.examples.viewer.gui.popups.PrintSettings;
import org.jpedal.examples.viewer.gui.popups.PrintSettingsPanel;
import org.jpedal.exception.ViewerException;
import org.jpedal.gui.AppWindow;
import org.jpedal.utils.TextLookup;

/**
 * A dedicated class used to print PDF files, using Java FX functionality
 */
public class JavaFxPrinter implements PrintTask {

    /**
     * Shared by all instances: print() raises it and decrementActiveJobs lowers it, and
     * hasActiveJobs reports whether it is above zero.
     */
    private static int activeJobs;
    // page selection: 8 = all pages, 16 = odd pages only, 32 = even pages only
    private int startPage = 1, endPage = 1, pageSelection = 8;
    private boolean aborted, jobInProgress;
    private PrinterJob printerJob;
    /**
     * When false, printPages skips the completion message, though it still prints.
     */
    public static boolean errorReporting = true;
    //Object that allows the print dialog to acquire and return the users
    //print settings upon request.
    private PrintSettings printOptions;

    /**
     * Only getCopyCount reads this field; the number of copies printPages sends comes from
     * printOptions.getCopies().
     */
    public int copyCount = 1;

    /**
     * Entry 0 is the lookup key for the completion message and entry 1 is the prefix of the
     * exception that findPrinter throws.
     */
    private static final String[] messages = {decode(""), decode("")};

    /** Reverses the XOR masking applied to the stored message strings. */
    private static String decode(final String masked) {
        // Each character is XORed with one of five masks picked by its index mod 5, so characters
        // 0, 5 and 10 share the first mask; running decode twice gives back the input.
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 49;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public int getCopyCount() {
        return copyCount;
    }

    @Override
    public void print(final ViewerState viewerState, final AppWindow cw, final String globalPrinterName, final String pageFormat) {

        String title = viewerState.getTitle();
        activeJobs++;

        final String[] printers = getPrinterNames(globalPrinterName);

        // The cast means showPrintDialog must return a PrintSettingsPanel, and printPages depends
        // on that for getMargins.
        printOptions = (PrintSettingsPanel) cw.showPrintDialog(printers, pageFormat);

        // This will run in the print thread.
        Thread printThread = new JavaFxPrintThread(this, title, cw);
        // As a daemon thread it does not keep the JVM running if the application exits during
        // printing.
        printThread.setDaemon(true);
        printThread.start();
    }

    private void printPages(PageNode pageToPrint, AppWindow appWindow, int defaultPage) throws Exception {
        //make sure all resources are decoded and ready for printing
        pageToPrint.decodePage(defaultPage);
        pageToPrint.waitForDecoding();
        pageToPrint.prepareForPrint(defaultPage);

        //use JavaFX Printer to generate expected Printer Info
        Printer p = printerJob.getPrinter();

        Iterator allPrinters = p.getPrinterAttributes().getSupportedPapers().iterator();
        Paper defaultPaper = p.getDefaultPageLayout().getPaper(), currentPaper;

        double pageWidth = printOptions.getPageFormat().getWidth();
        double pageHeight = printOptions.getPageFormat().getHeight();

        // With this option set, the target size is the document page's own size and the dialog's
        // page format is ignored.
        if (printOptions.isPaperSizeFromDocument()) {
            pageWidth = pageToPrint.getPageData().getPageWidth(defaultPage);
            pageHeight = pageToPrint.getPageData().getPageHeight(defaultPage);
        }

        //Find the paper type that most closely matches our document page size
        while (allPrinters.hasNext()) {
            currentPaper = (Paper) allPrinters.next();

            try {
                // A paper replaces the current best only if both its width and its height are
                // strictly closer; for a 600x800 target, 612x792 (off by 12 and 8) beats 595x842
                // (off by 5 and 42), because the height is worse.
                if (Math.abs(pageWidth - currentPaper.getWidth()) < Math.abs(pageWidth - defaultPaper.getWidth()) &&
                        Math.abs(pageHeight - currentPaper.getHeight()) < Math.abs(pageHeight - defaultPaper.getHeight())) {
                    defaultPaper = currentPaper;
                }
            } catch (Exception e) {
                throw e;
            }
        }

        float[] margins = ((PrintSettingsPanel)printOptions).getMargins();
        //Create the page layout using the margins from the print settings.
        PageLayout pageLayout = p.createPageLayout(defaultPaper, PageOrientation.PORTRAIT, margins[0], margins[1], margins[2], margins[3]);
        //Rotate when the orientation of the page differs from that of the paper
        boolean rotatePaper = false;

        try {
            if (printOptions.isAutoRotateAndCenter()) {
                // Rotation is needed when exactly one of page and paper is wider than tall; an
                // 800x600 page on 612x792 paper gives true != false, so it rotates, and a square
                // counts as not wider.
                rotatePaper = (pageToPrint.getBoundsInParent().getWidth() > pageToPrint.getBoundsInParent().getHeight()) !=
                        (defaultPaper.getWidth() > defaultPaper.getHeight());
            }
        } catch (Exception e) {
            throw e;
        }

        double pageW = 0, pageH = 0;

        if (printOptions.isAutoRotateAndCenter()) {
            // Half the page size is the pivot, so the 90 degree rotation below turns the page
            // about its centre.
            pageW = pageToPrint.getBoundsInParent().getWidth() / 2;
            pageH = pageToPrint.getBoundsInParent().getHeight() / 2;
        }

        //Centre the page in the printable area and rotate it if required
        final int transformCount = pageToPrint.getTransforms().size();
        try {
            if (printOptions.isAutoRotateAndCenter()) {

                // The page shifts by half of the spare printable space, so a 500-wide page in a
                // 540-wide printable area moves 20 across.
                pageToPrint.getTransforms().add(new Translate(((pageLayout.getPrintableWidth() - pageToPrint.getBoundsInParent().getWidth()) / 2), ((pageLayout.getPrintableHeight() - pageToPrint.getBoundsInParent().getHeight()) / 2)));

                if (rotatePaper) {
                    pageToPrint.getTransforms().add(new Rotate(90d, pageW, pageH));
                }

            }
        } catch (Exception e) {
            throw e;
        }

        printerJob.getJobSettings().setPageLayout(pageLayout);

        //If reverse order required then swap
        if (printOptions.isReverseOrder()) {
            int p2 = endPage;
            endPage = startPage;
            startPage = p2;
        }

        if (printerJob != null) {
            //print the requested number of copies
            for (int cc = printOptions.getCopies(); cc > 0; cc--) {

                // The loop stops when it reaches endPage, so in reverse 5 to 1 it prints 5, 4, 3
                // and 2, and the block after it prints page 1; if start equals end the body never
                // runs.
                for (int pgCount = startPage; pgCount != endPage; ) {
                    // Selection 8 takes every page, 16 only odd page numbers and 32 only even
                    // ones; any other value prints nothing.
                    if (pageSelection == 8 || (pageSelection == 16 && pgCount % 2 == 1) ||
                            (pageSelection == 32 && pgCount % 2 == 0)) {

                        // The scaling is set before the page is decoded, so each page is decoded
                        // at its print scale.
                        scalePage(pageToPrint, pageLayout, pgCount);
                        pageToPrint.decodePage(pgCount);
                        pageToPrint.waitForDecoding();
                        pageToPrint.prepareForPrint(pgCount);
                        printerJob.printPage(pageToPrint);
                    }
                    //step backwards when printing in reverse order
                    if (printOptions.isReverseOrder()) {
                        pgCount--;
                    } else {
                        pgCount++;
                    }
                }

                //the end page is not covered by the loop above
                if (pageSelection == 8 || (pageSelection == 16 && endPage % 2 == 1) ||
                        (pageSelection == 32 && endPage % 2 == 0)) {
                    scalePage(pageToPrint, pageLayout, endPage);
                    pageToPrint.decodePage(endPage);
                    pageToPrint.waitForDecoding();
                    pageToPrint.prepareForPrint(endPage);
                    printerJob.printPage(pageToPrint);
                }
            }

            // The job ends once, after every copy has been sent.
            printerJob.endJob();
        }
        // The transforms added above are removed by index; a node that had 2 transforms and gained
        // 2 loses indices 2 to 3.
        pageToPrint.getTransforms().remove(transformCount, pageToPrint.getTransforms().size());

        if (!aborted && errorReporting) {
            appWindow.showMessage(TextLookup.getMessage(messages[0]));
        }
    }

    /**
     * Scale is printable size over display size: a printable area of 540x720 with a 600x800 page
     * gives 0.9 each way; mode 1 takes the smaller ratio, mode 2 also caps it at 1, so a 300x400
     * page gets 1.8 or 1; any other mode keeps 1.
     */
    private void scalePage(ViewerState viewerState, PageLayout pageLayout, int pageCounter) {
        double scaleW = pageLayout.getPrintableWidth() / viewerState.getPageData().getDisplayWidth(pageCounter);
        double scaleY = pageLayout.getPrintableHeight() / viewerState.getPageData().getDisplayHeight(pageCounter);

        double scale = 1;

        switch (printOptions.getScalingMode()) {

            case 1:
                // Scale the image to be as large as possible but maintain the aspect ratio.
                scale = scaleW;

                if (scaleY < scaleW) {
                    scale = scaleY;
                }
                break;

            case 2:
                // Scale the image to be as large as possible but maintain the aspect ratio.
                scale = scaleW;

                //Scale to page height
                if (scaleY < scaleW) {
                    scale = scaleY;
                }

                //ensure that scale >1 maps to 1
                // so page smaller than paper at 100% otherwise
                if (scale > 1) {
                    scale = 1f;
                }
                break;
        }

        // The scale is stored for this page number only.
        viewerState.setPageScaling((float) scale, pageCounter);
    }

    public static String[] getPrinterNames(final String globalPrinterName){

        // Names come from the AWT print services, while findPrinter searches the JavaFX printer
        // list by substring match.
        PrintService[] printServices = java.awt.print.PrinterJob.lookupPrintServices();

        // The array is sized for every service, then trimmed to the number kept once filtering is
        // done.
        String[] printers = new String[printServices.length];

        if (globalPrinterName != null) {

            String[] names = globalPrinterName.split("");

            //leave out every printer that matches an entry on the list
            int ii = 0;

            String name, test;
            boolean ok;

            for (final PrintService printer : printServices) {

                ok = true;

                name = printer.getName();

                //test entry on list
                for (final String nam : names) {

                    // An entry containing the marker text excludes any printer whose name contains
                    // the rest of the entry after the marker is removed and the text is trimmed;
                    // other entries exclude only an exact name match that ignores case.
                    if (nam.contains("")) {

                        test = nam.replace("", "").trim();

                        if (name.contains(test)) {
                            ok = false;
                        }

                    } else if (name.equalsIgnoreCase(nam.toLowerCase())) {
                        ok = false;
                    }

                }

                if (ok) {
                    printers[ii] = name;

                    ii++;
                }
            }

            // The kept names are copied into an array of exactly ii entries, so no null slots are
            // left.
            String[] p = printers;
            printers = new String[ii];
            System.arraycopy(p, 0, printers, 0, ii);

        } else {
            for (int i = 0; i < printServices.length; i++) {
                printers[i] = printServices[i].getName();
            }
        }

        return printers;
    }

    public static boolean hasActiveJobs() {
        return activeJobs > 0;
    }

    private void findPrinter(final String printerName) throws ViewerException {
        boolean printerSet = false;

        //Get list of available printers
        ObservableSet<Printer> printers = Printer.getAllPrinters();

        //Select the printer and create a printer job for it
        for (Iterator i = printers.iterator(); i.hasNext() && !printerSet; ) {
            //attempt to create the job
            Printer printer = (Printer) i.next();
            if (printer == null)
                continue;

            if (printer.getName().contains(printerName)) {
                printerJob = PrinterJob.createPrinterJob(printer);
                printerSet = true;
            }
        }

        // If no printer name contained printerName, no job is created and the exception carries
        // messages[1] followed by the name.
        if (!printerSet)
            throw new ViewerException(messages[1] + printerName);
    }

    static PrintSettings getPrintOptions(final JavaFxPrinter jr) {
        return jr.printOptions;
    }

    static void selectPrinter(final JavaFxPrinter jr, final String printerName) throws ViewerException {
        jr.findPrinter(printerName);
    }

    /**
     * This setter and the other package-level setters below return the value they assign.
     */
    static int setPageSelection(final JavaFxPrinter jr, final int pageSelection) {
        return jr.pageSelection = pageSelection;
    }

    static boolean setJobInProgress(final JavaFxPrinter jr, final boolean jobInProgress) {
        return jr.jobInProgress = jobInProgress;
    }

    static boolean isJobInProgress(final JavaFxPrinter jr) {
        return jr.jobInProgress;
    }

    static int setStartPage(final JavaFxPrinter jr, final int startPage) {
        return jr.startPage = startPage;
    }

    static int getStartPage(final JavaFxPrinter jr) {
        return jr.startPage;
    }

    static int setEndPage(final JavaFxPrinter jr, final int endPage) {
        return jr.endPage = endPage;
    }

    static PrinterJob getPrinterJob(final JavaFxPrinter jr) {
        return jr.printerJob;
    }

    static void printPage(final JavaFxPrinter jr, final PageNode pageToPrint, final AppWindow appWindow, final int defaultPage) throws Exception {
        jr.printPages(pageToPrint, appWindow, defaultPage);
    }

    /**
     * Because the decrement is postfix, the value returned is the count before it drops; with 1
     * active job it returns 1 and leaves 0.
     */
    static int decrementActiveJobs() {
        return activeJobs--;
    }
}
