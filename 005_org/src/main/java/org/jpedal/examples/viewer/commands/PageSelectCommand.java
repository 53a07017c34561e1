/*
 * Moves the selection in a page-indexed item list one step back and shows the page of the newly
 * selected item. selectPage takes the current page's list from the PageListModel and steps back
 * within it. At the list's first item, or when the list is empty, it moves to the last item of an
 * earlier page, wrapping to the end of the document when needed. The chosen list goes to the GUI,
 * the target page is displayed and highlights are rebuilt. The return value reports wrapping, an
 * empty result or the first item being selected.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.CommonValues;
import org.jpedal.examples.viewer.ViewerConstants;
import org.jpedal.examples.viewer.gui.generic.ItemList;
import org.jpedal.examples.viewer.gui.generic.PageListModel;
import org.jpedal.gui.Commands;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.Messages;

public class PageSelectCommand {

    /**
     * handle page changes generated from page list
     */
    public static Object selectPage(final Object[] options, final CommonValues commonValues, final Commands currentGUI, final PdfDecoder decode_pdf, final PageListModel pageModel) {

        // Stays null unless a ViewerConstants marker applies; later assignments replace earlier
        // ones, so FIRST_ITEM_SELECTED wins over NO_ITEMS, which wins over WRAPPED_TO_END.
        Object newValue = null;

        ItemList currentItem = null;

        if (options == null) {

            final int currentPage = commonValues.getCurrentPage();

            currentItem = pageModel.getListForPage(currentPage);

            int selectedIndex = currentItem.getSelectedIndex();

            //catch -1 value
            if (selectedIndex < 0) {
                // A list with no selection (-1) is treated as if its first item were selected,
                // which sends the step below to the previous page.
                selectedIndex = 0;
                currentItem.setSelectedIndex(selectedIndex);
            }

            // Saved before any page change so the highlight-all branch can tell whether a new page
            // was reached.
            final int oldPage = commonValues.getCurrentPage();

            // Away from the first item the selection simply moves back on the same page, e.g.
            // index 3 becomes index 2.
            if ((selectedIndex == 0) || (currentItem.getItemCount() == 0)) {
                //back one page
                int endRange = currentPage - 1;

                // From page 1 the previous page wraps to the last page, e.g. page 1 of 10 gives
                // endRange 10.
                if (endRange < 1)
                    endRange = commonValues.getPageCount();

                currentItem = pageModel.getListForPage(endRange);

                //step back through pages until one has items
                while (!((currentItem.getItemCount() >= 1) || (endRange <= 0))) {
                    if (pageModel.getDisplayMode() == 2) {

                        currentItem = pageModel.getListForPage(endRange);
                        endRange--;
                    } else
                        break;
                }

                // Reaching endRange 0 with nothing found restarts from the last page and scans
                // down, stopping once endRange falls below the current page.
                if ((currentItem.getItemCount() < 1) && (endRange == 0)) { //fall back to end of document

                    endRange = commonValues.getPageCount();
                    currentItem = pageModel.getListForPage(endRange);

                    newValue = ViewerConstants.WRAPPED_TO_END;

                    //find highest valid page
                    while (!((currentItem.getItemCount() >= 1) || (endRange < commonValues.getCurrentPage()))) {
                        if (pageModel.getDisplayMode() == 2) {
                            currentItem = pageModel.getListForPage(endRange);
                            endRange--;
                        } else
                            break;
                    }
                }

                // Moving back onto a page selects its last item, e.g. 4 items gives index 3; an
                // empty list gives -1.
                selectedIndex = currentItem.getItemCount() - 1;

                if (currentItem.getItemCount() < 1)//valid page but nothing to render
                    newValue = ViewerConstants.NO_ITEMS;
            } else
                selectedIndex--;

            // The list and its selection are updated whether or not a page is being processed;
            // only the rendering below depends on that.
            currentGUI.setItemList(currentItem);
            currentItem.setSelectedIndex(selectedIndex);

            //skip if processing
            if (!CommonValues.isProcessing()) {

                final float scaling = currentGUI.getScaling();

                // Read back from the list rather than taken from selectedIndex; -1, from an empty
                // list, skips all page movement.
                final int index = currentItem.getSelectedIndex();

                //remove old renderings before updating page
                if (!commonValues.isHighlightAll())
                    decode_pdf.getHighlighter().clearHighlights();

                //move to correct page
                if (index != -1) {

                    // The page map gives, for an item's index, the page number it lies on, held as
                    // an Integer.
                    final Object OKpage = currentItem.getPageMap().get(index);

                    if (OKpage != null) {

                        //Select the page from the displayed text if a standard index page
                        final int next = ((Integer) OKpage).intValue();

                        // The page is redrawn only when the item lies on a different page; the
                        // status message then shows the new page number.
                        if (commonValues.getCurrentPage() != next) {

                            commonValues.setCurrentPage(next);

                            currentGUI.setStatusMessage(Messages.getMessage(strings[0]) + ' ' + commonValues.getCurrentPage());

                            decode_pdf.displayPage(scaling, commonValues.getCurrentPage()); //reflect choice on screen

                            currentGUI.updateDisplay();
                        }

                        //wait while processing
                        while (CommonValues.isProcessing()) {
                            // Polls every five seconds until processing ends, so the highlights
                            // below are added after the page is displayed; an interrupted sleep is
                            // only logged.
                            try {
                                Thread.sleep(5000);
                            } catch (final Exception e) {
                                if (LogWriter.isOutput())
                                    LogWriter.writeLog(strings[1] + e);
                            }
                        }

                        //recalculate highlights for all items on the new page
                        if (oldPage != next && commonValues.isHighlightAll()) {

                            // Gathers the highlight boxes of every item whose page map entry
                            // equals the new page. An area may be one int[] box or an int[][] of
                            // boxes, and both forms are flattened into the vector.
                            final org.jpedal.utils.repositories.generic.IntArrayVector boxes = new org.jpedal.utils.repositories.generic.IntArrayVector();
                            //collect areas of items on this page
                            for (int iii = 0; iii != currentItem.getItemCount(); iii++) {
                                if (((Integer) currentItem.getPageMap().get(iii)).intValue() == next) {
                                    // Areas come from the model's getAllAreas, looked up by the
                                    // same item position as the list's page map.
                                    final Object key = pageModel.getAllAreas().get(iii);
                                    if (key instanceof int[])
                                        boxes.addElement((int[]) key);
                                    if (key instanceof int[][])
                                        for (int ii = 0; ii != ((int[][]) key).length; ii++)
                                            boxes.addElement(((int[][]) key)[ii]);
                                }
                            }
                            boxes.trim();
                            final int[][] highlights = boxes.get();

                            decode_pdf.getHighlighter().addHighlights(highlights, true, next);
                        }

                        // Without highlight-all only the selected item's area is shown, wrapped in
                        // a one-element array when it is a single box.
                        if (!commonValues.isHighlightAll()) {
                            //highlight area of selected item
                            final Object key = currentItem.getAreaMap().get(index);

                            if (key instanceof int[])
                                decode_pdf.getHighlighter().addHighlights(new int[][]{(int[]) key}, true, next);
                            else
                                decode_pdf.getHighlighter().addHighlights((int[][]) key, true, next);
                        }

                        //repaint
                        decode_pdf.getPageDisplay().refreshDisplay();

                        // Repaints after the highlights change, then updates the page that is now
                        // current.
                        decode_pdf.updatePage(commonValues.getCurrentPage());

                    }
                }
            }

            //update navigation buttons
            currentGUI.getNavigationBar().updateButtons(currentGUI);
        }

        // This check also runs when options is non-null, but currentItem is then null, so the
        // result stays null.
        if ((commonValues.getCurrentPage() == pageModel.getStartPage()) &&
                (currentItem != null) && (currentItem.getSelectedIndex() == 0))
            newValue = ViewerConstants.FIRST_ITEM_SELECTED;

        return newValue;

    }

    /**
     * XOR-decodes the string table with this class's key
     */
    private static String[] decode(final String[] encoded) {
        // Each char at position c is XORed with key[c % 5] and the result is interned.
        final int[] key = {30, 83, 95, 31, 7};
        final String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            final char[] chars = encoded[i].toCharArray();
            for (int c = 0; c < chars.length; c++)
                chars[c] = (char) (chars[c] ^ key[c % 5]);
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Must precede strings, since static initialisers run in text order and decode needs this
     * array to be non-null.
     */
    private static final String[] strings0 = new String[]{ "", "" };
    private static final String[] strings = decode(strings0);
}
