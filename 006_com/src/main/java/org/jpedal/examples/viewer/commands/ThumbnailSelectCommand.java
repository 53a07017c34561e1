/*
 * Moves the thumbnail selection back by one page and then shows that page. From the first page it
 * wraps to the last. The code finds the ThumbnailItem for the current page, steps its selected
 * index left, or moves to the item of an earlier page when the index is already at the start. If
 * the viewer is not processing, it reads the page number for the selection from the item's page
 * map, switches to that page and waits for processing to end. It then adds highlights, from
 * divider sets or from the item's set map, and decodes the page again. The Integer result tells
 * the caller whether a roll-over, a single-page item or the first page was reached.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.examples.viewer.CommonValues;
import org.jpedal.examples.viewer.ViewerCommands;
import org.jpedal.examples.viewer.gui.generic.ThumbnailItem;
import org.jpedal.examples.viewer.gui.generic.Thumbnails;
import org.jpedal.gui.ViewerGui;
import org.jpedal.PdfDecoder2;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.Messages;
import org.jpedal.utils.repositories.generic.IntArrayVector;

public class ThumbnailSelectCommand {

    /**
     * Slot 0 is the status message key and slot 1 is a log prefix.
     */
    static final private String[] lookupStrings;

    // decodes the lookup strings when the class is loaded
    static {
        String[] strings = new String[2];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        int state = -1;
        // State -1 fills slot 0, and state 0 fills slot 1 and publishes the array.
        decode: while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int offset = pos;
                    while (true) {
                        char c = work[offset];
                        int key;
                        // The keys cycle 53, 67, 22, 37, 46 by position mod 5.
                        switch (pos % 5) {
                            case 0:
                                key = 53;
                                break;
                            case 1:
                                key = 67;
                                break;
                            case 2:
                                key = 22;
                                break;
                            case 3:
                                key = 37;
                                break;
                            default:
                                key = 46;
                                break;
                        }
                        work[offset] = (char) (c ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        offset = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            lookupStrings = strings;
                            break decode;
                        default:
                            target[slot] = value;
                            target = strings;
                            slot = 1;
                            encoded = "";
                            state = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Returns null, ROLLED_OVER, SINGLE_PAGE or FIRST_PAGE_REACHED. With non-null args nothing
     * moves, newItem stays null and the result is null.
     */
    public static Object selectPreviousPage(Object[] args, CommonValues commonValues, ViewerGui currentGUI, PdfDecoder2 decode_pdf, Thumbnails thumbnails) {
        Integer ret=null;

        /**
         * select previous page number in thumbnails or Jlist and display new page,
         */

        /**
         * move thumnnail
         */
        ThumbnailItem newItem=null;

        if(args==null){
            /**
             * move thumbnail box
             */
                newItem = thumbnails.getItemForPage(commonValues.getCurrentPage());

                //Set current selection
                int currentIndex = newItem.getSelectedIndex();
                // A negative index means nothing is selected; it is reset to 0, so the branch
                // below treats the selection as being at the start of the item.
                if (currentIndex < 0) {
                    currentIndex = 0;
                    newItem.setSelectedIndex(currentIndex);
                }

            // The page before the move; it is compared with new_page later to decide whether
            // divider-set highlights are rebuilt.
            Integer last_page=commonValues.getCurrentPage();

            // At index 0, or in an empty item, the selection has to leave this item for the item
            // of an earlier page.
            if (currentIndex == 0 || newItem.getItemCount()==0) {//reached the first page in the current newItem block

                /**
                 * move newItem
                 */

                        /*
                         * make leftiest thumbnail active and jump to another page
                         */
                        int newPage = commonValues.getCurrentPage() - 1;
                        // On page 1 of 10, newPage becomes 0 and wraps to 10.
                        if (newPage < 1) { //wrap right if needed

                            newPage = commonValues.getPageCount();
                        }
                        newItem = thumbnails.getItemForPage(newPage);

                        // In display mode 2, empty items are skipped by stepping down a page until
                        // an item has entries or page 0 is reached. The item is fetched before the
                        // decrement, so newPage ends one below that item's page.
                        while (newItem.getItemCount() < 1 && newPage > 0 && thumbnails.getDisplayMode() == 2) {

                            newItem = thumbnails.getItemForPage(newPage);
                            newPage--;
                        }

                        // An empty item with newPage at 0 means no earlier page had entries. The
                        // search restarts from the last page and stops at the current page, and
                        // the result becomes ROLLED_OVER.
                        if (newItem.getItemCount() < 1 && newPage == 0) { //roll over

                            newPage = commonValues.getPageCount();

                            newItem = thumbnails.getItemForPage(newPage);
                            ret= ViewerCommands.ROLLED_OVER;
                            while (newItem.getItemCount() < 1 && newPage>=commonValues.getCurrentPage() && thumbnails.getDisplayMode() == 2) {

                                newItem = thumbnails.getItemForPage(newPage);

                                newPage--;

                            }
                        }

                        // The selection moves to the last entry of the chosen item, which is -1
                        // when that item is empty.
                        currentIndex = newItem.getItemCount() - 1;

                        // An empty item gives SINGLE_PAGE, which replaces any ROLLED_OVER set
                        // above.
                        if (newItem.getItemCount() < 1) {
                            ret=ViewerCommands.SINGLE_PAGE; //set to single page
                        }

            } else { //adjust left component for normal values

                    // Still inside the same item, the selection moves one entry left.
                    currentIndex--;   //move left
            }

            /**
             * set in display
             */
            currentGUI.showThumbnailItem(newItem);

            // The index is set after the item is shown, and it may be -1 for an empty item.
            newItem.setSelectedIndex(currentIndex);


            // User has selected page on thumbnail bar, so go to that page
            if (!CommonValues.isProcessing()) {
                // Fixed to true on this path and passed to every addHighlights call below.
                boolean rightHandPage=true;

                // The current scaling is reused, so the page change keeps the zoom level.
                float newScaling = currentGUI.getScaling();

                /**
                 * get selection and move to page
                 */
                int index = newItem.getSelectedIndex();

                // Without divider sets, old highlights are cleared before new ones are added; with
                // them, clearing is left to other code.
                if(!commonValues.usesDividerSets()){
                    decode_pdf.getHighlighter().clear();
                }

                // An index of -1 means nothing is selected, so no page is shown.
                if (index != -1) {

                    Integer key= index;
                    // The page map turns an entry index into a page number; a null value means the
                    // selection sits on empty space.
                    Object pageObj = newItem.getPageMap().get(key);

                    if(pageObj!=null){ //ensure not selected empty space

                        int new_page = (Integer) pageObj;

                        // Only a different page triggers the status message, setPageParameters and
                        // refreshDisplay.
                        if (commonValues.getCurrentPage() != new_page) {

                            commonValues.setCurrentPage(new_page);

                            currentGUI.setStatusMessage(Messages.getMessage(lookupStrings[0]) + ' ' + commonValues.getCurrentPage());

                            decode_pdf.setPageParameters(newScaling, commonValues.getCurrentPage());

                            currentGUI.refreshDisplay();

                        }

                        // wait while the viewer is still processing
                        while (CommonValues.isProcessing()) {

                            try {
                                // The loop polls every five seconds until the processing flag
                                // clears; an interrupt or other exception is logged and polling
                                // goes on.
                                Thread.sleep(5000);
                            } catch (Exception e) {
                                if(LogWriter.isOutput())
                                LogWriter.writeLog(lookupStrings[1]+ e);
                            }

                        }

                        /**
                         * highlight thumbnail based on user click
                         */
                        //allow for new page now selected
                        if(last_page.intValue()!=new_page && commonValues.usesDividerSets()){

                            /**
                            * get applicable divider sets for decode page
                            */
                            IntArrayVector sets = new IntArrayVector();

                            // Collects the sets of every entry in the item whose page equals
                            // new_page. A set may be one int[] or an int[][], and each row of an
                            // int[][] is added on its own.
                            for(int ii=0;ii!=newItem.getItemCount();ii++){
                                key=ii;
                                if(((Integer) newItem.getPageMap().get(key)).intValue()== new_page){
                                    Object currentSet =thumbnails.getPageSets().get(key);

                                    if(currentSet instanceof int[])
                                        sets.add((int[]) currentSet);

                                    if(currentSet instanceof int[][]){
                                        for(int jj=0;jj!=((int[][])currentSet).length;jj++)
                                            sets.add(((int[][])currentSet)[jj]);
                                            }
                                    }
                            }

                            // trim runs before get, so get returns the collected rows as an
                            // int[][].
                            sets.trim();

                            int[][] NEWVALUES = sets.get();

                            decode_pdf.getHighlighter().addHighlights(NEWVALUES, rightHandPage, new_page);

                        }

                        if(!commonValues.usesDividerSets()){
                            // Here key still holds the selected index from the assignment above,
                            // because the divider-set loop only runs when this block does not. A
                            // value that is not an int[] is cast to int[][].
                            Object currentSet =newItem.getSetMap().get(key);

                            if(currentSet instanceof int[])
                                decode_pdf.getHighlighter().addHighlights(new int[][]{(int[])currentSet}, rightHandPage, new_page);
                            else
                                decode_pdf.getHighlighter().addHighlights((int[][]) currentSet, rightHandPage, new_page);

                        }

                        // The display is refreshed before the page is decoded again, so the new
                        // highlights take part in the decode.
                        decode_pdf.getDisplayHandler().refresh();

					    decode_pdf.decodePage(commonValues.getCurrentPage());

                    }
                }
            }

            // The navigator is updated whether or not the page changed.
            currentGUI.getPageNavigator().update(currentGUI);

        }

        // Being on the thumbnails' start page with entry 0 selected gives FIRST_PAGE_REACHED,
        // which replaces any earlier result.
        if(commonValues.getCurrentPage()==thumbnails.getStartPage() && newItem!=null && newItem.getSelectedIndex()==0)
            ret= ViewerCommands.FIRST_PAGE_REACHED;

        return ret;
    }
}
