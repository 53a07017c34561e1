package org.jpedal.examples.viewer;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jpedal.PdfDecoder;
import org.jpedal.PdfDecoderPanel;
import org.jpedal.examples.viewer.gui.ToolBarManager;
import org.jpedal.examples.viewer.gui.swing.SearchPanel;
import org.jpedal.exception.PdfException;
import org.jpedal.gui.ViewerGui;

/**
 * The PDF viewer: its window (menus, toolbar, page-number field, search panel and the page drawn
 * by the PDF engine) and the values its commands share (the open file, its folder, page count and
 * current page, the view option, the page format) and whether a page is being decoded.
 *
 * Start: java org.jpedal.examples.viewer.Viewer file.pdf
 */
public class Viewer {

    /** set while a page is decoded; commands wait or do nothing meanwhile */
    private static volatile boolean processing;

    private final PdfDecoder decoder = new PdfDecoderPanel();
    private final ViewerGui currentGUI;
    private final Commands commands;
    private final SearchPanel searchPanel;
    private ToolBarManager toolBar;

    private String selectedFile;
    private String inputDir;
    private int pageCount;
    private int currentPage = 1;
    private boolean viewOption;
    private boolean isPDF = true;
    private PageFormat pageFormat;

    /** makes the window's parts and joins them: window, commands, toolbar and search panel */
    public Viewer() {
        // The window and the commands refer to each other, so the commands are handed to the
        // window once both exist.
        currentGUI = new ViewerGui(decoder, this);
        commands = new Commands(this, currentGUI, decoder);
        currentGUI.setCommands(commands);
        // On a LinkageError the toolbar is never set on the window, and the viewer runs without
        // it.
        try {
            toolBar = new ToolBarManager();
            toolBar.createButtons(false);
            currentGUI.setButtons(toolBar, toolBar.getToolBar());
        } catch (final LinkageError e) {
            System.err.println("The toolbar cannot be shown: " + e);
        }
        // The search panel starts hidden, and SEARCH toggles it.
        searchPanel = new SearchPanel(currentGUI, this, decoder);
        searchPanel.setVisible(false);
        commands.setSearchPanel(searchPanel);
        currentGUI.setSidePanel(searchPanel);
    }

    public static boolean isProcessing() {
        return processing;
    }

    /** same flag as isProcessing, under the name the swing listeners use */
    public static boolean isBusy() {
        return processing;
    }

    public static void setProcessing(final boolean isProcessing) {
        processing = isProcessing;
    }

    public String getSelectedFile() {
        return selectedFile;
    }

    /** also sets the input folder to the file's folder */
    public void setSelectedFile(final String selectedFile) {
        this.selectedFile = selectedFile;
        // A null name clears the input folder. A relative name is resolved against the working
        // folder first.
        final java.io.File parent = selectedFile == null ? null : new java.io.File(selectedFile).getAbsoluteFile().getParentFile();
        inputDir = parent == null ? null : parent.getPath();
        // Only a name ending in ".pdf", in any case, or no file at all, counts as a PDF.
        isPDF = selectedFile == null || selectedFile.toLowerCase().endsWith(".pdf");
    }

    public String getInputDir() {
        return inputDir;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(final int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isPDF() {
        return isPDF;
    }

    public void setViewOption(final boolean viewOption) {
        this.viewOption = viewOption;
    }

    /** the view option: whether all results of a search are highlighted, not just the one selected */
    public boolean isHighlightAll() {
        return viewOption;
    }

    /** the paper and orientation pages are printed on (the printer's default until page setup) */
    public PageFormat getPageFormat() {
        // The printer's default page is fetched on first use and kept until setPageFormat replaces
        // it.
        if (pageFormat == null) {
            pageFormat = PrinterJob.getPrinterJob().defaultPage();
        }
        return pageFormat;
    }

    public void setPageFormat(final PageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    /** the toolbar's look: 0, the plain Swing buttons (1 flat buttons, 4 ribbon) */
    public int getLookAndFeelMode() {
        return 0;
    }

    /** the page count comes from the file; nothing overrides it */
    public boolean hasOverridePageCount() {
        return false;
    }

    public int getOverridePageCount() {
        return pageCount;
    }

    public ViewerGui getGui() {
        return currentGUI;
    }

    public Commands getCommands() {
        return commands;
    }

    public SearchPanel getSearchPanel() {
        return searchPanel;
    }

    /** opens the PDF and shows its first page */
    public void openFile(final String fileName) throws PdfException {
        // The file is opened first, so a failing file leaves the selected file, page count and
        // title as they were.
        decoder.openPdfFile(fileName);
        setSelectedFile(fileName);
        setPageCount(decoder.getPageCount());
        currentGUI.setTitle("Viewer - " + new java.io.File(fileName).getName());
        currentPage = 0;
        goToPage(1);
    }

    /** shows the page through the engine; a page outside the document is ignored */
    public void goToPage(final int page) {
        currentGUI.goToPage(page);
    }

    public static void main(final String[] args) {
        // The window is built and shown on the Swing event thread. Only the first argument is
        // opened.
        SwingUtilities.invokeLater(() -> {
            final Viewer viewer = new Viewer();
            viewer.getGui().display();
            if (args.length > 0) {
                try {
                    viewer.openFile(args[0]);
                } catch (final PdfException e) {
                    // An open failure is shown in a dialog over the window, which stays up.
                    JOptionPane.showMessageDialog(viewer.getGui().getFrame(), "Unable to open " + args[0] + ": " + e.getMessage());
                }
            }
        });
    }
}
