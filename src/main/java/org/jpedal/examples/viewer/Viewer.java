package org.jpedal.examples.viewer;

/**
 * The PDF viewer: the state its commands share (the open file, its folder, page count and current
 * page, the view option) and whether a page is being decoded.
 */
public class Viewer {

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
}
