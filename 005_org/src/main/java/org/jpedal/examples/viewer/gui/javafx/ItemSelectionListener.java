/*
 * Reacts to a change of the selected search result index. It clears existing text highlights,
 * moves the viewer to the result's page, waits for any page decode to finish, then adds highlight
 * rectangles. Finally it schedules a refresh on the JavaFX thread and sets the back/forward button
 * states. Results are looked up by list index in the panel's resultPages and resultAreas maps, and
 * an area entry may be a single int[] or an int[][]. When bit 0x10 of searchTypes is set, every
 * result's areas are highlighted, grouped by page; otherwise only the selected result's areas are.
 */
package org.jpedal.examples.viewer.gui.javafx;

import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.jpedal.examples.viewer.DecodeStatus;
import org.jpedal.utils.Messages;
import org.jpedal.utils.repositories.generic.IntArrayVector;

class ItemSelectionListener implements ChangeListener<Number> {
  final SearchPanel panel;

  ItemSelectionListener(final SearchPanel panel) {
    this.panel = panel;
  }

  @Override
  public void changed(final ObservableValue<? extends Number> observableValue, final Number oldValue, final Number nv) {
    // All selection handling is skipped while a decode is running, but the navigation buttons
    // below are still updated.
    if (!DecodeStatus.isDecoding()) {
      // Scaling is read before the page changes, so setPageParameters keeps the current zoom.
      final float previousValue = this.panel.gui.getScaling();
      // The cast assumes an Integer value; -1 is the selection model's value for no selection.
      final int index = (Integer) nv;

      this.panel.pdfDecoder.getTextHighlighter().clearHighlights();

      //decode selected page
      if (index != -1) {
        final Integer key = index;
        final Object val = this.panel.resultPages.get(key);
        if (val != null) {
          final int newValue = (int) val;

          // The page is set only when it differs, so reselecting a result on the current page does
          // not decode again.
          if (this.panel.viewerValues.getCurrentPage() != newValue) {

            this.panel.viewerValues.setCurrentPage(newValue); //decode page

            this.panel.gui.setMessage(Messages.getMessage(ItemSelectionListener.strings) + ' ' + this.panel.viewerValues.getCurrentPage());
            this.panel.pdfDecoder.setPageParameters(previousValue, this.panel.viewerValues.getCurrentPage());
            this.panel.gui.refresh();
          }

          // wait until the running decode has finished
          while (DecodeStatus.isDecoding()) {
            try {
              Thread.sleep(500);
            } catch (final InterruptedException e) {
              e.printStackTrace();
            }
          }

          // highlight the results of every page, grouped by page
          if ((this.panel.searchTypes & 0x10) == 16) {

            IntArrayVector areas = new IntArrayVector();
            // Starts at -1, so the first result always triggers a flush, which passes an empty
            // area set.
            int lastPage = -1;

            for (int ii = 0; ii != this.panel.resultsList.getItems().size(); ii++) {
              final Object pageVal = this.panel.resultPages.get(ii);
              if (pageVal != null) {

                final int sp = (int) pageVal;

                // A page change flushes the areas gathered so far as one call for the previous
                // page. For result pages 3, 3, 5, the second flush sends two areas for page 3, and
                // the call after the loop sends page 5. Results on one page that are not adjacent
                // produce separate calls.
                if (sp != lastPage) {
                  areas.trim();
                  final int[][] areaList = areas.get();
                  for (int idx = 0; idx != areaList.length; idx++) {
                    System.out.println(Arrays.toString(areaList[idx]));
                  }
                  this.panel.pdfDecoder.getTextHighlighter().addHighlights(areaList, true, lastPage);
                  lastPage = sp;
                  areas = new IntArrayVector();
                }

                final Object list = this.panel.resultAreas.get(ii);
                if (list instanceof int[]) {
                  areas.addElement((int[]) list);
                }
                if (list instanceof int[][]) {
                  final int[][] areaList = (int[][]) list;
                  for (int idx = 0; idx != areaList.length; idx++) {
                    areas.addElement(areaList[idx]);
                  }
                }
              }
            }
            // Flushes the last page group, which the loop never reaches.
            areas.trim();
            final int[][] areaList = areas.get();
            this.panel.pdfDecoder.getTextHighlighter().addHighlights(areaList, true, lastPage);
          } else {

            final int page = (int) this.panel.resultPages.get(key);

            final IntArrayVector areas = new IntArrayVector();

            final Object list = this.panel.resultAreas.get(key);
            if (list instanceof int[]) {
              areas.addElement((int[]) list);
            }
            if (list instanceof int[][]) {
              final int[][] areaList = (int[][]) list;
              for (int idx = 0; idx != areaList.length; idx++) {
                areas.addElement(areaList[idx]);
              }
            }
            areas.trim();
            this.panel.pdfDecoder.getTextHighlighter().addHighlights(areas.get(), true, page);
          }

          // The UI refresh is posted to the JavaFX application thread.
          Platform.runLater(new SelectionRefreshTask(this));
        }
      }
    }

    // Back is disabled only on page 1 and forward only on the last page.
    if (this.panel.viewerValues.getCurrentPage() == 1) {
      this.panel.gui.getNavigationButtons().setBackEnabled(false);
    } else {
      this.panel.gui.getNavigationButtons().setBackEnabled(true);
    }

    if (this.panel.viewerValues.getCurrentPage() == this.panel.pdfDecoder.getNumberOfPages()) {
      this.panel.gui.getNavigationButtons().setForwardEnabled(false);
    } else {
      this.panel.gui.getNavigationButtons().setForwardEnabled(true);
    }
  }

  private static final String strings = decode("");

  // reverses the XOR encoding of the string constant
  private static String decode(final String encoded) {
    // Each char is XORed with a key picked by its position mod 5, cycling 32, 28, 119, 101, 57.
    // The result is interned.
    final char[] chars = encoded.toCharArray();
    for (int pos = 0; pos < chars.length; pos++) {
      final int key;
      switch (pos % 5) {
        case 0:
          key = 32;
          break;
        case 1:
          key = 28;
          break;
        case 2:
          key = 119;
          break;
        case 3:
          key = 101;
          break;
        default:
          key = 57;
          break;
      }
      chars[pos] = (char) (chars[pos] ^ key);
    }
    return new String(chars).intern();
  }
}
