/*
 * Responds to a new selection in the search results list by moving the viewer to that result's
 * page and highlighting result areas. Selection is ignored while the viewer is processing. After a
 * page change the listener polls until processing ends before adding highlights. With the
 * highlight-all bit (0x10) of searchTypes set, every result is highlighted, grouped by page;
 * otherwise only the selected one is. The back and forward buttons are always updated from the
 * current page, whether or not a selection was handled.
 */
package org.jpedal.examples.viewer.gui.javafx;

import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.jpedal.examples.viewer.ProcessingState;
import org.jpedal.utils.Messages;
import org.jpedal.utils.repositories.generic.IntArrayVector;

class PageSelectionListener implements ChangeListener<Number>{
    /**
     * Message key for the status text shown when the page changes.
     */
    private static final String strings;

    static {
        strings = decode("");
    }

    /**
     * Reverses the XOR encoding of a string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            // Each character is XORed with one of five keys chosen by its position modulo 5.
            switch (index % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Search pane supplying the results lists, decoder, GUI and viewer values this listener reads.
     */
    final SearchPane owner;

    PageSelectionListener(final SearchPane pane){
        this.owner = pane;
    }

    @Override
    public void changed(ObservableValue<? extends Number> ov, Number t, Number t1) {
        int currentValue = 0;
            if(!ProcessingState.isProcessing()){
                float scaling = owner.gui.getScaling();
                // The new value is the selected index; -1 means nothing is selected.
                currentValue = (Integer)t1;
                // Old highlights are cleared first, so only this selection's areas remain.
                owner.decoder.getHighlighter().clearHighlights();
                if(currentValue!=-1){
                    Object result = owner.resultPages.get(currentValue);
                    if(result!=null){
                        int page = (Integer) result, i;
                        // The page is reloaded only when it differs from the current one;
                        // selecting another result on the same page just redraws highlights.
                        if(owner.viewerValues.getCurrentPage() != page){
                            owner.viewerValues.setCurrentPage(page);
                            owner.gui.setStatusMessage(Messages.getMessage(PageSelectionListener.strings) +' '+owner.viewerValues.getCurrentPage());
                            owner.decoder.setPageParameters(scaling, owner.viewerValues.getCurrentPage());
                            owner.gui.updateView();
                        }
                        // wait until the viewer has finished processing the page
                        while (ProcessingState.isProcessing()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // For result pages 2, 2, 5: index 0 flushes an empty layout for base -1,
                        // indexes 0 and 1 build up, index 2 flushes them to page 2, and the final
                        // flush sends index 2 to page 5.
                        if((owner.searchTypes& 0x10)== 16){
                            IntArrayVector layout = new IntArrayVector();
                                int base = -1,
                                        page_iGnore = -1;
                                // Walks every result in list order, grouping consecutive results
                                // on the same page; results on one page separated by another page
                                // produce separate calls.
                                for(int page_i =0;page_i!=owner.resultsList.getItems().size();page_i++){
                                    Object resultPage = owner.resultPages.get(page_i);
                                    if(resultPage!=null) {
                                        page_iGnore = (Integer) resultPage;
                                        if (page_iGnore != base) {
                                            layout.trim();
                                            int[][] reg_layout = layout.toArray();
                                            for (i = 0; i != reg_layout.length; i++) {
                                                // Each area in the flushed group is also printed to
                                                // standard output.
                                                System.out.println(Arrays.toString(reg_layout[i]));
                                            }
                                            owner.decoder.getHighlighter().addHighlights(reg_layout, true, base);
                                            base = page_iGnore;
                                            layout = new IntArrayVector();
                                        }
                                        Object obj = owner.resultAreas.get(page_i);
                                        // An entry is either one area (int[]) or several
                                        // (int[][]); other entry types add nothing.
                                        if (obj instanceof int[]) {
                                            layout.addElement((int[]) obj);
                                        }
                                        if (obj instanceof int[][]) {
                                            for (i = 0; i != ((int[][]) obj).length; i++) {
                                                layout.addElement(((int[][]) obj)[i]);
                                            }
                                        }
                                    }
                                }
                                // Flushes the last group, which the loop never reaches because it
                                // flushes only on a page change.
                                layout.trim();
                                int[][] reg_layout = layout.toArray();
                                owner.decoder.getHighlighter().addHighlights(reg_layout, true, base);
                        }else{
                            // Only the selected result's areas are added, on that result's own
                            // page.
                            int selectedPage = (Integer) owner.resultPages.get(currentValue);
                            IntArrayVector layout = new IntArrayVector();
                            Object o = owner.resultAreas.get(currentValue);
                            if (o instanceof int[]) {
                                layout.addElement((int[])o);
                            }
                            if (o instanceof int[][]) {
                                for (i = 0; i != ((int[][])o).length; i++) {
                                    layout.addElement(((int[][])o)[i]);
                                }
                            }
                            layout.trim();
                            int[][] reg_layout = layout.toArray();
                            owner.decoder.getHighlighter().addHighlights(reg_layout, true, selectedPage);
                        }
                        // Further UI updates for the selection are posted to the JavaFX
                        // application thread.
                        Platform.runLater(new ResultSelectionUpdate(this));
                    }
                }
            }

            // Back is disabled on the first page and forward on the last; a one-page document
            // disables both.
            if(owner.viewerValues.getCurrentPage()==1) {
                owner.gui.getNavigationButtons().setBackEnabled(false);
            }else {
                owner.gui.getNavigationButtons().setBackEnabled(true);
            }

            if(owner.viewerValues.getCurrentPage()==owner.decoder.getPageCount()) {
                owner.gui.getNavigationButtons().setForwardEnabled(false);
            }else {
                owner.gui.getNavigationButtons().setForwardEnabled(true);
            }
    }
}
