/*
 * Steps the selection back by one entry in a per-page combo of entries, moving to earlier pages
 * and wrapping to the last page as needed. It then goes to that entry's page and draws its
 * highlight areas. Each entry maps, by index, to a page number in getPages() and an area in
 * getAreas(). Only null args does any work. The return value tells the caller about the move: null
 * for a plain step, or WRAPPED_TO_END, NO_RESULTS or AT_START_PAGE. The static initializer fills
 * two strings the same way as the other commands, with keys cycling every five positions.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.PdfDecoder2;
import org.jpedal.examples.viewer.Commands;
import org.jpedal.examples.viewer.ViewerState;
import org.jpedal.examples.viewer.gui.generic.PageCombo;
import org.jpedal.examples.viewer.gui.generic.PageModel;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.LogUtils;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.repositories.generic.RectangleList;

public class PageSelectionCommand {

    /**
     * [1] is the translated text shown before the page number in the status bar. [0] starts the
     * log line for an exception raised while sleeping.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        // Trace: state -1 stores slot 0, and state 0 stores slot 1 and publishes.
        int state = -1;
        outer: while (true) {
            int currentState = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int done;
            if (length <= 1) {
                done = 0;
            } else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char c = work[index];
                        int key;
                        // The keys repeat every five positions: 112, 50, 110, 18, 91.
                        switch (pos % 5) {
                            case 0:
                                key = 112;
                                break;
                            case 1:
                                key = 50;
                                break;
                            case 2:
                                key = 110;
                                break;
                            case 3:
                                key = 18;
                                break;
                            default:
                                key = 91;
                                break;
                        }
                        work[index] = (char) (c ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    done = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int index = limit;
                    switch (currentState) {
                        case 0:
                            target[slot] = value;
                            strings = decoded;
                            break outer;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                done = 0;
            }
        }
    }

    /**
     * All state changes go through viewerState, viewerGui, decoder and pageModel. Later code
     * relies on combo staying null when args is non-null.
     */
    public static Object selectPageFromCombo(final Object[] args,final ViewerState viewerState,
                                         final ViewerGui viewerGui,final PdfDecoder2 decoder,
                                         final PageModel pageModel) {

        Object newAction = null;

        PageCombo combo = null;

	    if (args == null) {

            // Starts from the combo that belongs to the current page.
            combo = pageModel.getCombo(viewerState.getCurrentPage());

		    // Index -1 means nothing is selected. It is turned into 0 so the step below treats it
		    // as the first entry.
		    int i = combo.getSelectedIndex();
            //set to 0 if not selected anything
		    if (i < 0) {
                i = 0;
			    combo.setSelectedIndex(i);
		    }

		    // Taken before any move, so it can be compared with the target page after navigating.
		    final Integer oldPage = viewerState.getCurrentPage();

		    // Steps back within the same page, so entry 3 becomes entry 2. Index 0, or an empty
		    // combo, falls through to the previous page.
		    if (i != 0 && combo.getEntryCount() != 0)
                i = i - 1;
            else {

			    // On page 1, j becomes 0 and wraps to the page count, so the search starts again
			    // from the last page.
			    int j = viewerState.getCurrentPage() - 1;

			    //wrap round to the last page
			    if (j < 1)
                    j = viewerState.getPageCount();

			    //switch to valid page (in case others are blank), only searching further in tracking mode 2
			    combo = pageModel.getCombo(j);

			    // Only tracking mode 2 skips back past pages with no entries. Other modes accept
			    // the previous page's combo even if it is empty.
			    while (combo.getEntryCount() < 1 && j > 0 && pageModel.getTrackingMode() == 2) {
				    combo = pageModel.getCombo(j);
				    j--;
			    }

			    //allow for no pages
			    if (combo.getEntryCount() < 1 && j == 0) {

				    // The backward walk ran out at page 0, so the search restarts from the last
				    // page and reports WRAPPED_TO_END. In mode 2 it walks down no further than the
				    // current page.
				    j = viewerState.getPageCount();
				    combo = pageModel.getCombo(j);
				    newAction = Commands.WRAPPED_TO_END;
				    while (combo.getEntryCount() < 1 && j >= viewerState.getCurrentPage() && pageModel.getTrackingMode() == 2) {
                        combo = pageModel.getCombo(j);
					    j--;
				    }
			    }

			    // Landing on a new page selects its last entry; five entries give index 4. An
			    // empty combo gives -1 and reports NO_RESULTS.
			    i = combo.getEntryCount() - 1;
			    if (combo.getEntryCount() < 1)
                    newAction = Commands.NO_RESULTS;

		    }

		    //update the combo shown in the gui
		    viewerGui.setPageCombo(combo);
		    // The gui shows this combo before the selection is set. Index -1 leaves nothing
		    // selected.
		    combo.setSelectedIndex(i);

            // While busy, only the combo selection and the display helper update. Navigation and
            // highlighting are skipped.
            if (!ViewerState.isBusy()) {

                // The zoom is read before the page changes, so adjustScale keeps the same zoom on
                // the new page.
                final float currentZoom =  viewerGui.getZoomFactor();

                final int indexInCombo = combo.getSelectedIndex();

                // Single-page mode clears old highlights up front. Multi-page mode clears nothing
                // here.
                if (!viewerState.isMultiPage())
                    decoder.getHighlights().clear();

                // -1 means no entry is selected, for example in an empty combo, and skips the move
                // and all highlighting.
                if (indexInCombo != -1) {
                    // This entry's page number. A null value skips the move and all highlighting.
                    final Object value = combo.getPages().get(indexInCombo);
				    if (value != null) {

					    final int pageToGoTo = (Integer) value;
					    // Only a real page change updates the status, rescales and refreshes.
					    if ((viewerState.getCurrentPage() != pageToGoTo)) {

						    viewerState.setCurrentPage(pageToGoTo);

						    viewerGui.setStatus(LogUtils.translate(strings[1]) + ' ' + viewerState.getCurrentPage());

						    decoder.adjustScale(currentZoom, viewerState.getCurrentPage());

						    viewerGui.refreshDisplay();

					    }

					    //wait until the display is no longer busy
                        while (ViewerState.isBusy()) {
                            // Polls every five seconds until the display is idle, so highlights
                            // are added after rendering. An exception is logged, when logging is
                            // on, and polling continues.
                            try {
                                Thread.sleep(5000);
                            } catch (final Exception e) {
                                if(LogWriter.isLogging()) {
                                    LogWriter.log((strings[0] + e));
                                }
                            }
                        }

					    // In multi-page mode the highlights are rebuilt only when the page
					    // actually changed, and they cover every entry on the target page, not
					    // just the selected one.
					    if ((((Integer) oldPage).intValue() != pageToGoTo) && viewerState.isMultiPage()) {

						    /**
							* collect all highlight areas for the new page
							*/
						    final RectangleList highlightRectangles = new RectangleList();

						    // Walks the combo's pages by index but reads each area from
						    // pageModel.getAreas() at that same index.
						    for (int p = 0; p != combo.getEntryCount(); p++) {

							    if (((Integer) combo.getPages().get(p))
								    .intValue() == pageToGoTo) {

								    final Object current = pageModel.getAreas().get(p);

								    // An area is either one rectangle as int[] or several as
								    // int[][]. Each rectangle is added on its own.
								    if (current instanceof int[])
                                        highlightRectangles.add((int[]) current);

								    if (current instanceof int[][]) {
									    final int[][] rect = (int[][]) current;
									    for (int jj = 0; jj != rect.length; jj++)
                                            highlightRectangles.add(rect[jj]);
								    }
							    }
						    }

                            highlightRectangles.trim();
						    final int[][] pagesRectangles = highlightRectangles.getArray();

						    decoder.getHighlights().addHighlights(pagesRectangles, true, pageToGoTo);
					    }

					    // Single-page mode highlights only the selected entry's area. A lone int[]
					    // is wrapped into a one-row array first.
					    if ((!viewerState.isMultiPage())) {
						    final Object current = combo.getAreas().get(indexInCombo);
						    if (current instanceof int[])
                                decoder.getHighlights().addHighlights(new int[][] {(int[]) current}, true, pageToGoTo);
						    else
                                decoder.getHighlights().addHighlights((int[][]) current, true, pageToGoTo);
					    }
					    // The renderer refresh and setPage come after the highlights are added, so
					    // the new highlights are drawn.
					    decoder.getRenderer().refresh();
					    decoder.setPage(viewerState.getCurrentPage());
                    }
                }
            }
            // Runs for any null args, even when busy or when nothing was selected.
            viewerGui.getDisplayHelper().update(viewerGui);
	    }

        //back at the start page with the first entry selected
        if (viewerState.getCurrentPage() == pageModel.getStartPage() && combo != null && combo.getSelectedIndex() == 0)
            newAction = Commands.AT_START_PAGE;

        // AT_START_PAGE, tested just above, replaces any earlier result. With non-null args this
        // returns null.
        return newAction;
    }
}
