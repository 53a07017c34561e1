/*
 * Holds the per-page layout arrays and display flags for one display. updatePageMode turns the
 * current page into a two-page range that it stores in mode (first page) and pageEnd (last page).
 * The four page arrays are created together by allocateArrays and can be cleared one at a time.
 * waitWhileRunning blocks the calling thread until another thread clears the running flag.
 */
package org.jpedal.display;

import org.jpedal.objects.Viewport;
import org.jpedal.utils.DebugUtils;

public class DisplayState {
	
	private boolean enabled = DisplayDefaults.ENABLED;
	
	private boolean active = DisplayDefaults.ACTIVE;
	
	/**
	 * Offsets, heights, widths and rotations are indexed by page number; allocateArrays sizes each
	 * to pageCount+1 so that page numbers 1 to pageCount are valid indexes.
	 */
	private int[] pageOffsets;
	
	private int[] pageHeights;
	
	private int[] pageWidths;
	
	private int[] pageRotations;
	
	private boolean dirty;
	
	private boolean running;
	
	/**
	 * First page of the range to display, recomputed by updatePageMode; pageEnd holds the last
	 * page of that range.
	 */
	private int mode = 1;
	
	private int pageEnd;
	
	private int currentPage;
	
	/**
	 * A Viewport created for this object alone; updatePageMode reads only its layout mode.
	 */
	private final Viewport layoutHelper = new Viewport();

	public boolean getEnabled() {

		return enabled;
	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	public boolean getActive() {

		return active;
	}

	public void setActive(boolean active) {

		this.active = active;
	}

		/**
		 * Replaces all four arrays at once with zero-filled ones of equal length, so earlier
		 * values are dropped.
		 */
		void allocateArrays(int pageCount){
		
		this.setPageOffsets(new int[pageCount+1]);
		this.setPageHeights(new int[pageCount+1]);
		this.setPageWidths(new int[pageCount+1]);
		this.setPageRotations(new int[pageCount+1]);
	}

	public void clearPageOffsets() {
		
		this.setPageOffsets(null);
	}

	/**
	 * Heights and offsets are kept, so getPageWidth and getPageRotation throw NullPointerException
	 * until the arrays are allocated again.
	 */
	public void clearRotationsAndWidths() {
		
		this.setPageRotations(null);
		this.setPageWidths(null);
	}

	public int[] getPageRotations() {

		return pageRotations;
	}
	
	public int getPageRotation(int page) {
		
		// No bounds check: a page above the allocated count throws ArrayIndexOutOfBoundsException.
		return pageRotations[page];
	}

	public void setPageRotations(int[] pageRotations) {

		this.pageRotations = pageRotations;
	}

	public int[] getPageWidths() {

		return pageWidths;
	}
	
	public int getPageWidth(int page) {
		
		return pageWidths[page];
	}

	public void setPageWidths(int[] pageWidths) {

		this.pageWidths = pageWidths;
	}

	public int[] getPageHeights() {

		return pageHeights;
	}
	
	public int getPageHeight(int page) {
		
		return pageHeights[page];
	}

	public void setPageHeights(int[] pageHeights) {

		this.pageHeights = pageHeights;
	}

	public int[] getPageOffsets() {

		return pageOffsets;
	}
	
	public int getPageOffset(int page) {
		
		return pageOffsets[page];
	}

	public void setPageOffsets(int[] pageOffsets) {

		this.pageOffsets = pageOffsets;
	}

	public boolean getDirty() {

		return dirty;
	}

	public void setDirty(boolean dirty) {

		this.dirty = dirty;
	}

	public boolean getRunning() {

		return running;
	}

	public void setRunning(boolean running) {

		this.running = running;
	}

	public int getMode() {

		return mode;
	}

	public void setMode(int mode) {

		this.mode = mode;
	}

	public int getPageEnd() {

		return pageEnd;
	}

	public void setPageEnd(int pageEnd) {

		this.pageEnd = pageEnd;
	}

	/**
	 * work out which pages to display
	 */
	public void updatePageMode() {
		
    	int layoutMode = layoutHelper.getLayoutMode();

        if (active) {
            // In layout mode 2 the range is always pages 1 to 2, whatever the current page.
            if (layoutMode == 2) {
                mode = 1;
                pageEnd = 2;
            } else {
                mode = currentPage;
                // Page 1 is shown on its own, with no partner page.
                if (mode == 1) {
                    pageEnd = 1;
                } else {
                    // An even page starts a pair and an odd page ends one: page 4 gives 4 to 5,
                    // and page 5 also gives 4 to 5.
                    if ((mode & 1) != 1) {
                        mode = currentPage;
                        pageEnd = currentPage + 1;
                    } else {
                        mode = currentPage - 1;
                        pageEnd = currentPage;
                    }
                }
            }
        } else {
            // When inactive, pairs start on odd pages instead: page 4 gives 4-(1-0)=3 with end 4,
            // and page 5 gives 5-(1-1)=5 with end 6.
            mode = currentPage - (1 - (currentPage & 1));
            pageEnd = mode + 1;
        }
	}

	public int getCurrentPage() {
		
		return currentPage;
	}

	public void setCurrentPage(int i) {
		
		currentPage=i;
	}

	public void waitWhileRunning() {
		
        // Polls every 100 ms; an interrupt is logged only in debug mode and the loop keeps going,
        // so only clearing running ends the wait.
        while(running) {
            try{
                Thread.sleep(100);
            }catch (InterruptedException e){
            	if(DebugUtils.isDebugEnabled()){
            		String logPrefix = "";
            		DebugUtils.log(logPrefix + e.getMessage());
            	}
            }
        }
	}

}
