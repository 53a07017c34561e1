/*
 * Reacts to a newly selected result index. Unless the viewer is busy, it finds the result's page
 * in pageMap and shows that page at the current scaling if it differs, then waits until the viewer
 * is idle. It then replaces the highlights with that result's ranges from rangeMap, or, when flag
 * 0x10 is set, with every result's ranges grouped by page. A refresh is then queued on the FX
 * thread. The back and forward buttons are updated on every call.
 */
package org.jpedal.examples.viewer.gui.javafx;

import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.jpedal.examples.viewer.ViewerStatus;
import org.jpedal.utils.TextLookup;
import org.jpedal.utils.repositories.generic.IntArrayVector;

/**
 * Moves to the page of the selected result, highlights its areas and
 * updates the navigation buttons.
 */
class ResultSelectionListener implements ChangeListener<Number> {

	/** Owning panel reference used for state updates. */
	final OptionsPanel panel;

	/**
	 * Message key for the page message; it is set once by the static block.
	 */
	private static final String strings;

	ResultSelectionListener(final OptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void changed(final ObservableValue<? extends Number> arg0, final Number oldTab, final Number newTab) {

		if(!ViewerStatus.isBusy()){

			/* current scaling is reused when the selected page is shown */
			final float current = panel.viewer.getScaling();


			// Highlights are cleared first so that only the ranges added below remain.
			panel.model.getHighlights().clear();

			/* cell selected should change the current page */
			final int pageNum = (Integer) newTab;
			if (pageNum != -1) { //cell exception proof
				final Integer integer = (pageNum);
				final Object ref = panel.pageMap.get(integer);
				// An index with no pageMap entry changes no page or highlight and queues no
				// refresh.
				if (ref != null) {

					final int page = (Integer) ref;
					// The page is only switched and repainted when it differs, so reselecting a
					// result on the shown page only redraws its highlights.
					if (panel.pageState.getCurrentPage()!= page) {
						panel.pageState.setCurrentPage(page);
						panel.viewer.setMessage(TextLookup.getMessage(strings) +' '+ panel.pageState.getCurrentPage());

						/* update preview window, change selected page */
						panel.model.showPage(current,panel.pageState.getCurrentPage());

						panel.viewer.repaintView();
					}

					//wait for other threads to complete
					while(ViewerStatus.isBusy()){
						try{
							// Polls every 500 ms; an interrupt is printed and polling goes on, so
							// this thread blocks until busy clears.
							Thread.sleep(500);
						}catch(final InterruptedException e){
							e.printStackTrace();
						}
					}

					// Results are walked in list order, and their ranges are gathered until the
					// page changes; the batch is then added for the previous page. For results on
					// pages 3, 3 and 5, the first change flushes an empty batch for page -1. The
					// 3-to-5 change flushes two results for page 3.
					if((panel.flags&0x10)==16) {
						IntArrayVector jarr = new IntArrayVector();

						int lastPage = -1;
						for(int i=0;i!=panel.resultsList.getItems().size();i++){
							final Object next = panel.pageMap.get(i);

							if(next!=null){
								final int nextPage = (Integer) next;

								if(nextPage != lastPage){
									jarr.trim();

			                        final int[][] ii = jarr.toArray();
			                        for(final int[] ij: ii) {
			                            System.out.println(Arrays.toString(ij));
			                        }
									panel.model.getHighlights().add(ii, true, lastPage);
									lastPage = nextPage;
									jarr = new IntArrayVector();
								}

								final Object nextRange = panel.rangeMap.get(i);
								// An entry may be a single int[] or an int[][] of several ranges;
								// both are appended, and other types are skipped.
								if(nextRange instanceof int[]){
									jarr.add((int[])nextRange);
			                    }
								if(nextRange instanceof int[][]){
									final int[][] arr = (int[][]) nextRange;
			                        for(final int[] anArr : arr) {
			                            jarr.add(anArr);
			                        }
			                    }
							}

						}

						// The last batch is flushed here because the loop only flushes on a page
						// change.
						jarr.trim();
						final int[][] newRanges=jarr.toArray();
						panel.model.getHighlights().add(newRanges, true, lastPage);

					}else {
						// Only the selected result's ranges are added, for its own page.
						final int page2 = (Integer) panel.pageMap.get(integer);

						final IntArrayVector jarr = new IntArrayVector();
						final Object nextRange = panel.rangeMap.get(integer);
						if(nextRange instanceof int[]){
							jarr.add((int[])nextRange);
			            }
						if(nextRange instanceof int[][]){
							final int[][] arr = (int[][]) nextRange;
			                for(final int[] anArr : arr) {
			                    jarr.add(anArr);
			                }
			            }

						jarr.trim();

						panel.model.getHighlights().add(jarr.toArray(), true, page2);

					}
					// Platform.runLater runs the refresh on the FX application thread.
					Platform.runLater(new ResultSelectionRefresh(this));
				}
			}
		}

		// This runs even when busy or when nothing valid is selected, so the buttons follow
		// pageState. Page 1 disables back, the last page disables forward, and a one-page document
		// disables both.
		if(panel.pageState.getCurrentPage() == 1) {
            panel.viewer.getNavigationButtons().setBackEnabled(false);
        } else {
            panel.viewer.getNavigationButtons().setBackEnabled(true);
        }

		if(panel.pageState.getCurrentPage() == panel.model.getPageCount()) {
            panel.viewer.getNavigationButtons().setForwardEnabled(false);
        } else {
            panel.viewer.getNavigationButtons().setForwardEnabled(true);
        }
    }

	static {
		// each character is XORed with a key that repeats every five characters
		final char[] chars = "".toCharArray();
		int pos = 0;
		do {
			final int key;
			switch (pos % 5) {
			case 0:
				key = 100;
				break;
			case 1:
				key = 67;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 78;
				break;
			default:
				key = 11;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
			pos++;
		} while (pos < chars.length);
		strings = new String(chars).intern();
	}
}
