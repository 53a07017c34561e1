/*
 * Moves the viewer to the page of a newly selected search result, redraws that result's
 * highlights, and then syncs the back and forward navigation buttons with the current page. The
 * new value is an index into two panel lists read side by side: resultPages holds each result's
 * page number, and resultAreas holds each result's highlight areas as an int[] or int[][]. When
 * bit 0x10 of searchOptions is set, the areas of every result are regrouped per page; otherwise
 * only the selected result's areas are drawn. While Viewer reports busy all of this is skipped,
 * but the button update still runs; after highlighting, a PageUpdateTask is queued on the JavaFX
 * thread.
 */
package org.jpedal.examples.viewer.gui.javafx;

import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.jpedal.examples.viewer.Viewer;
import org.jpedal.utils.LogUtils;
import org.jpedal.utils.repositories.generic.IntArrayCollector;

/**
 * Simple listener class to handle page change events.
 */
class PageChangeListener implements ChangeListener<Number> {

    /**
     * Panel whose gui, decoder, pageState, searchOptions and result lists are read and updated on
     * each change.
     */
    final ViewerSettingsPanel panel;

    PageChangeListener(final ViewerSettingsPanel settingsPanel) {
        this.panel = settingsPanel;
    }

    @Override
    public void changed(ObservableValue<? extends Number> observableValue, Number number, Number number2) {
        if (!Viewer.isBusy()) {

            // Scaling is read before any page change, so setPageParameters keeps the current zoom.
            final float scaling = panel.gui.getScaling();

            // The new value is unboxed as an Integer; -1 skips the jump below, but highlights are
            // still cleared.
            final int pageListIndex = (Integer) number2;

            //Clear existing highlights
            panel.decoder.getTextHighlighter().clearHighlights();

            //On new page, jump to page
            if (pageListIndex != -1) {
                // A null entry records no page for that result, and only the button update then
                // runs.
                Object s = panel.resultPages.get(pageListIndex);
                if (s != null) {
                    int page = (Integer) s;

                    //Do not update page on same page
                    if (panel.pageState.getCurrentPage() != page) {
                        // Only a different page is set, announced, re-parameterised and
                        // redisplayed; picking another result on the same page just redraws
                        // highlights.
                        panel.pageState.setCurrentPage(page);
                        panel.gui.setMessage(LogUtils.getMessage(messageKey) + ' ' + panel.pageState.getCurrentPage());
                        panel.decoder.setPageParameters(scaling, panel.pageState.getCurrentPage());
                        panel.gui.refreshDisplay();
                    }

                    // Blocks the calling thread in 500 ms steps until Viewer is no longer busy, so
                    // highlights are added after the page work started above; an interrupt is
                    // printed and the wait goes on.
                    while (Viewer.isBusy()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }

                    //Highlight all results, grouped per page
                    if ((panel.searchOptions & 0x10) == 0x10) {
                        // Collects area rows for one page at a time; finalizeArrays then getArrays
                        // hands them to addHighlights tagged with that page.
                        IntArrayCollector collector = new IntArrayCollector();

                        //Group all 'per result' highlights into 'per page'
                        int lastGroupingsPage = -1;
                        // Walks results in list order and flushes whenever the page changes, so
                        // only consecutive runs are grouped: for pages 2, 2, 5 both page-2 results
                        // form one group, flushed when page 5 appears. The first flush carries
                        // page -1 with nothing added yet.
                        for (int resultIndex = 0; resultIndex != panel.resultsList.getItems().size(); resultIndex++) {
                            final Object pageEntry = panel.resultPages.get(resultIndex);
                            if (pageEntry != null) {
                                final int newPage = (Integer) pageEntry;
                                if (newPage != lastGroupingsPage) {
                                    //New page state, finalise current page state and then reset temp state collector
                                    collector.finalizeArrays();

                                    //Send current page state to be highlighted
                                    final int[][] pageHighlights = collector.getArrays();
                                    for (int i = 0; i != pageHighlights.length; i++) {
                                        // Prints each flushed area row to standard output.
                                        System.out.println(Arrays.toString(pageHighlights[i]));
                                    }
                                    panel.decoder.getTextHighlighter().addHighlights(pageHighlights, true, lastGroupingsPage);

                                    // The group for newPage starts here, and the current result's
                                    // areas are added to it below.
                                    lastGroupingsPage = newPage;

                                    //Reset highlight collection
                                    collector = new IntArrayCollector();
                                }

                                //Add new highlights to existing
                                final Object rawData = panel.resultAreas.get(resultIndex);
                                // A result holds one area as int[] or several as int[][], whose
                                // rows are added one by one; other types add nothing.
                                if (rawData instanceof int[]) {
                                    collector.add((int[]) rawData);
                                }
                                if (rawData instanceof int[][]) {
                                    final int[][] otherData = (int[][]) rawData;
                                    for (int i = 0; i != otherData.length; i++) {
                                        collector.add(otherData[i]);
                                    }
                                }
                            }
                        }
                        //Flatten and finalise current page state
                        collector.finalizeArrays();

                        //Send highlights to be drawn for the last required page
                        final int[][] pageHighlights = collector.getArrays();
                        // The loop flushes only on a page change, so the last page's group is sent
                        // here.
                        panel.decoder.getTextHighlighter().addHighlights(pageHighlights, true, lastGroupingsPage);

                    } else {
                        // Despite the name, this is the selected result's page number, used to tag
                        // its highlights.
                        final int resultsInPage = (Integer) panel.resultPages.get(pageListIndex);
                        final IntArrayCollector collector = new IntArrayCollector();

                        //Collect all highlights
                        Object rawData = panel.resultAreas.get(pageListIndex);
                        if (rawData instanceof int[]) {
                            collector.add((int[]) rawData);
                        }
                        if (rawData instanceof int[][]) {
                            final int[][] otherData = (int[][]) rawData;
                            for (int i = 0; i != otherData.length; i++) {
                                collector.add(otherData[i]);
                            }
                        }

                        collector.finalizeArrays();

                        final int[][] pageHighlights = collector.getArrays();
                        panel.decoder.getTextHighlighter().addHighlights(pageHighlights, true, resultsInPage);
                    }

                    // runLater makes the task run on the JavaFX application thread after this
                    // handler returns.
                    Platform.runLater(new PageUpdateTask(this));
                }
            }
        }
        //Disable previous page button on page 1
        if (panel.pageState.getCurrentPage() == 1) {
            panel.gui.getButtons().setBackNavigationEnabled(false);
        } else {
            panel.gui.getButtons().setBackNavigationEnabled(true);
        }
        //Disable next page button on last page
        if (panel.pageState.getCurrentPage() == panel.decoder.getPageCount()) {
            panel.gui.getButtons().setForwardNavigationEnabled(false);
        } else {
            panel.gui.getButtons().setForwardNavigationEnabled(true);
        }
    }

    /**
     * Message key looked up by LogUtils.getMessage for the text put before the page number in the
     * status message.
     */
    private static final String messageKey;

    // Decodes the obfuscated string constant
    static {
        final char[] chars = "".toCharArray();
        // Each character is XORed with a key picked by its position modulo 5 (94, 90, 71, 31, 78
        // repeating), and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageKey = new String(chars).intern();
    }
}
