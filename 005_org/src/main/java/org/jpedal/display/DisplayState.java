/*
 * Holds the page layout state shared by the display code: per-page widths, heights and screen
 * offsets, the continuous and facing-page flags, the current page index, the visible page range
 * and running and redraw flags. allocateArrays sizes all four per-page arrays together, and the
 * clear methods drop them back to null. updateVisiblePages derives the first and last visible page
 * from pageIndex and the facing flag, so setPageIndex must be called before it. waitWhileRunning
 * lets one thread poll until another clears the running flag.
 */
package org.jpedal.display;

import org.jpedal.objects.raw.PdfObject;
import org.jpedal.utils.LogWriter;

public class DisplayState {

    /**holds current width of PDF pages*/
    private int[] pageWidths;

    /**holds current height of PDF pages*/
    private int[] pageHeights;

    /**holds x and y offsets to give absolute screen level for displays*/
    private int[] pageXOffsets;
    /**holds x and y offsets to give absolute screen level for displays*/
    private int[] pageYOffsets;

    /**flag to set redraw necessary*/
    private boolean redrawNeeded;

    /**
     * Both layout flags start from DisplayDefaults and only change through their setters.
     */
    private boolean continuous = DisplayDefaults.CONTINUOUS;
    private boolean facingPages = DisplayDefaults.FACING_PAGES;
    private boolean running;
    /**
     * Starts at 1 while lastVisiblePage starts at 0, so the range reads as empty until
     * updateVisiblePages or the setters run.
     */
    private int firstVisiblePage = 1;
    private int lastVisiblePage;
    private int pageIndex;
    /**
     * Created once per instance and only read, for its layout type, inside updateVisiblePages.
     */
    private final PdfObject layoutCalc = new PdfObject();

    private static final String errorPrefix;

    // message text is stored XOR-encoded
    static {
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the pooled canonical instance of the prefix, which is built once when
        // the class loads.
        errorPrefix = new String(chars).intern();
    }

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public boolean isFacingPages() {
        return facingPages;
    }

    public void setFacingPages(boolean facingPages) {
        this.facingPages = facingPages;
    }

    /**
     * Allocates size + 1 slots per array so that index size itself is valid; for example, size 10
     * gives arrays of length 11 that accept indexes 0 to 10.
     */
    void allocateArrays(int size) {

        setPageWidths(new int[size + 1]);
        setPageHeights(new int[size + 1]);
        setPageXOffsets(new int[size + 1]);
        setPageYOffsets(new int[size + 1]);

    }

    /**
     * flush page width array
     */
    public void clearPageWidths() {
        // Only the widths are dropped here; heights and offsets keep their arrays.
        setPageWidths(null);
    }

    /**
     * flush offset arrays
     */
    public void clearOffsets() {

        setPageYOffsets(null);
        setPageXOffsets(null);
    }

    public int[] getPageYOffsets(){
        return pageYOffsets;
    }

    /**
     * Reads straight from the array, so it throws NullPointerException after clearOffsets or
     * before allocateArrays, and ArrayIndexOutOfBoundsException for an index past the allocated
     * size.
     */
    public int getPageYOffset(int ii) {
        return pageYOffsets[ii];
    }

    public void setPageYOffsets(int[] pageYOffsets) {
        this.pageYOffsets = pageYOffsets;
    }

    public int[] getPageXOffsets() {
        return pageXOffsets;
    }

    public int getPageXOffset(int page) {
        return pageXOffsets[page];
    }

    public void setPageXOffsets(int[] pageXOffsets) {
        this.pageXOffsets = pageXOffsets;
    }

    public int[] getPageHeights() {
        return pageHeights;
    }

    public int getPageHeight(int ii) {
        return pageHeights[ii];
    }

    public void setPageHeights(int[] pageHeights) {
        this.pageHeights = pageHeights;
    }

    public int[] getPageWidths() {
        return pageWidths;
    }

    public int getPageWidth(int ii) {
        return pageWidths[ii];
    }

    public void setPageWidths(int[] pageWidths) {
        this.pageWidths = pageWidths;
    }

    public boolean isRedrawNeeded() {
        return redrawNeeded;
    }

    public void setRedrawNeeded(boolean redrawNeeded) {
        this.redrawNeeded = redrawNeeded;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getFirstVisiblePage() {
        return firstVisiblePage;
    }

    public void setFirstVisiblePage(int firstVisiblePage) {
        this.firstVisiblePage = firstVisiblePage;
    }

    public int getLastVisiblePage(){
        return lastVisiblePage;
    }

    public void setLastVisiblePage(int lastVisiblePage) {
        this.lastVisiblePage = lastVisiblePage;
    }

    /**
     * Recomputes firstVisiblePage and lastVisiblePage from pageIndex, overwriting whatever the
     * setters stored.
     */
    public void updateVisiblePages() {

        final int layoutType = layoutCalc.getLayoutType();

        if (facingPages) {
            //layout type 2 always shows pages 1 and 2
            if (layoutType == 2) {
                firstVisiblePage = 1;
                lastVisiblePage = 2;
            } else {
                // With facing pages, page 1 stands alone, an even index starts a spread and an odd
                // index ends one; for example, index 4 gives 4 to 5 and index 5 also gives 4 to 5.
                firstVisiblePage = pageIndex;

                if (firstVisiblePage == 1) {
                    lastVisiblePage = 1;
                } else {
                    if ((firstVisiblePage & 1) != 1) {
                        firstVisiblePage = pageIndex;
                        lastVisiblePage = pageIndex + 1;
                    } else {
                        firstVisiblePage = pageIndex - 1;
                        lastVisiblePage = pageIndex;
                    }
                }
            }
        } else {
            // Without facing pages an even index is moved back by one, so the range always starts
            // on an odd page; index 4 gives 3 to 4 and index 5 gives 5 to 6.
            firstVisiblePage = pageIndex - (1 - (pageIndex & 1));
            lastVisiblePage = firstVisiblePage + 1;
        }

    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int value) {
        this.pageIndex = value;
    }

    /**
     * Blocks the calling thread until another thread calls setRunning(false), checking every 100
     * ms.
     */
    public void waitWhileRunning() {
        while (running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interruption is only logged, so the loop keeps waiting; sleep clears the
                // thread's interrupt status when it throws.
                if (LogWriter.isLogging())
                    LogWriter.writeLog(errorPrefix + e.getMessage());
            }
        }

    }
}
