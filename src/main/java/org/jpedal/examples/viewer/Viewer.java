package org.jpedal.examples.viewer;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;

/**
 * The PDF viewer: a window with a toolbar (previous page, page number field, next page) over the
 * page, drawn by the PDF engine. It also holds the state its commands share (the open file, its
 * folder, page count and current page, the view option) and whether a page is being decoded.
 *
 * Start: java org.jpedal.examples.viewer.Viewer file.pdf
 */
public class Viewer {

    private final PdfDecoder decoder = new PdfDecoder();
    private JFrame frame;
    private final JLabel pageView = new JLabel();
    private final JTextField pageField = new JTextField(4);
    private final JLabel pageCountLabel = new JLabel();
    private final float scaling = 1.5f;

    /** set while a page is decoded; commands wait or do nothing meanwhile */
    private static volatile boolean processing;

    private String selectedFile;
    private String inputDir;
    private int pageCount;
    private int currentPage = 1;
    private boolean viewOption;
    private boolean isPDF = true;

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
        final java.io.File parent = selectedFile == null ? null : new java.io.File(selectedFile).getAbsoluteFile().getParentFile();
        inputDir = parent == null ? null : parent.getPath();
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

    /** builds the window: toolbar on top, the page in a scroll pane */
    void setupWindow() {
        final JToolBar toolBar = new JToolBar();
        final JButton back = new JButton("<");
        back.addActionListener(e -> goToPage(currentPage - 1));
        final JButton forward = new JButton(">");
        forward.addActionListener(e -> goToPage(currentPage + 1));
        pageField.addActionListener(e -> {
            try {
                goToPage(Integer.parseInt(pageField.getText().trim()));
            } catch (final NumberFormatException ex) {
                pageField.setText(String.valueOf(currentPage));
            }
        });
        pageField.setMaximumSize(pageField.getPreferredSize());
        toolBar.add(back);
        toolBar.add(pageField);
        toolBar.add(pageCountLabel);
        toolBar.add(forward);

        frame = new JFrame("Viewer");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(new JScrollPane(pageView), BorderLayout.CENTER);
        frame.setSize(800, 900);
    }

    /** opens the PDF and shows its first page */
    void openFile(final String fileName) throws PdfException {
        decoder.openPdfFile(fileName);
        setSelectedFile(fileName);
        setPageCount(decoder.getPageCount());
        if (frame != null) {
            frame.setTitle("Viewer - " + new java.io.File(fileName).getName());
        }
        pageCountLabel.setText(" / " + pageCount + ' ');
        currentPage = 0;
        goToPage(1);
    }

    /** draws the page through the engine; a page outside the document is ignored */
    void goToPage(final int page) {
        if (page < 1 || page > pageCount || page == currentPage || processing) {
            pageField.setText(String.valueOf(currentPage));
            return;
        }
        setProcessing(true);
        try {
            final int width = (int) (decoder.getPdfPageData().getCropBoxWidth(page) * scaling);
            final int height = (int) (decoder.getPdfPageData().getCropBoxHeight(page) * scaling);
            final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            final Graphics2D g2 = image.createGraphics();
            decoder.renderPage(scaling, page, g2, true);
            g2.dispose();
            pageView.setIcon(new ImageIcon(image));
            currentPage = page;
            pageField.setText(String.valueOf(page));
        } catch (final Exception e) {
            JOptionPane.showMessageDialog(frame, "Page " + page + " could not be shown: " + e.getMessage());
        } finally {
            setProcessing(false);
        }
    }

    JFrame getFrame() {
        return frame;
    }

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(() -> {
            final Viewer viewer = new Viewer();
            viewer.setupWindow();
            viewer.getFrame().setVisible(true);
            if (args.length > 0) {
                try {
                    viewer.openFile(args[0]);
                } catch (final PdfException e) {
                    JOptionPane.showMessageDialog(viewer.getFrame(), "Unable to open " + args[0] + ": " + e.getMessage());
                }
            }
        });
    }
}
