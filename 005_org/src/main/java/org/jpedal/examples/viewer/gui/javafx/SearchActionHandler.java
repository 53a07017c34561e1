/*
 * Makes the search button either start a search or reset one, depending on panel.searching.
 * Starting builds panel.searchOptions as a bit mask from six check boxes, splits the search field
 * into panel.searchTerms by search mode, and calls ViewerSettingsPanel.performSearch; any
 * exception is printed. Resetting sets resetSearch, clears searching and relabels the button.
 * Either way focus goes back to the display pane, which requires panel.gui to be an FxGui.
 */
package org.jpedal.examples.viewer.gui.javafx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.jpedal.examples.viewer.gui.FxGui;
import org.jpedal.utils.LogUtils;

class SearchActionHandler implements EventHandler<ActionEvent> {
    final ViewerSettingsPanel panel;

    SearchActionHandler(final ViewerSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handle(ActionEvent actionEvent) {
        if (!panel.searching) { // Search
            try {
                // Rebuilt from zero on each search: for example, multi highlight plus all pages
                // gives 2 | 8 = 10. Bit 0x10 is the one PageChangeListener tests for per-page
                // grouping.
                panel.searchOptions = 0; //clear previously set search options
                if (ViewerSettingsPanel.getSingleHighlightBox(panel).isSelected()) {
                    panel.searchOptions |= 1;
                }
                if (ViewerSettingsPanel.getMultiHighlightBox(panel).isSelected()) {
                    panel.searchOptions |= 2;
                }
                //pdf wide search option
                if (ViewerSettingsPanel.getAllPagesBox(panel).isSelected()) {
                    panel.searchOptions |= 8;
                }

                if (ViewerSettingsPanel.getHighlightResultsBox(panel).isSelected()) {
                    panel.searchOptions |= 0x10;
                }

                if (ViewerSettingsPanel.getDisplayAsAddedBox(panel).isSelected()) {
                    panel.searchOptions |= 0x20;
                }

                if (ViewerSettingsPanel.getIgnoreCaseBox(panel).isSelected()) {
                    panel.searchOptions |= 0x40;
                }

                final String unparsedSearchTerm = panel.searchField.getText().trim();

                // The mode value is compared by reference with the first item. In that mode the
                // whole trimmed text is one term; otherwise it is split on single spaces, so "a
                // b" gives "a", "", "b".
                if(ViewerSettingsPanel.getSearchModeBox(panel).getValue() == ViewerSettingsPanel.getSearchModeBox(panel).getItems().get(0)) {
                    panel.searchTerms = new String[]{unparsedSearchTerm};
                } else {
                    panel.searchTerms = unparsedSearchTerm.split(" ");
                    for(int i =0; i < panel.searchTerms.length; i++) {
                        panel.searchTerms[i] = panel.searchTerms[i].trim();
                    }
                }

                // Stored inverted: a selected toggle box means optionEnabled is false.
                panel.optionEnabled = !ViewerSettingsPanel.getOptionToggleBox(panel).isSelected();

               // If this or an earlier step throws, the exception is printed, and searchOptions
               // and searchTerms keep whatever was already set.
               ViewerSettingsPanel.performSearch(panel);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // Reset search
            // Only flags the reset here; performSearch is not called on this path.
            panel.resetSearch = true; //force reset current search

            // Reset to search ability
            panel.searching = false;
            // The button label returns to the text looked up from messageKey.
            panel.searchButton.setText(LogUtils.getMessage(messageKey));
        }

        ((FxGui) panel.gui).getDisplayPane().requestFocus();
    }

    private static final String messageKey;

    // Decodes the obfuscated string constant
    static {
        final char[] chars = "".toCharArray();
        // Each character is XORed with a key picked by its position modulo 5 (86, 53, 66, 3, 64),
        // and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        messageKey = new String(chars).intern();
    }
}
