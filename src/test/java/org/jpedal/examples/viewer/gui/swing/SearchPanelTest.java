/*
 * Tests the Swing search panel on the shared three-page PDF. Each test types a term, clicks search
 * and polls, for up to 20 s, until the search has ended with at least one result. The first test
 * then checks that the viewer shows page 2 with one area highlighted. The second ticks the
 * regular-expression option and checks that "ne.dle" gives one result whose stored area matches
 * what the decoder finds for "needle".
 */
package org.jpedal.examples.viewer.gui.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.ViewerTestFiles;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchPanelTest {

    @Test
    void searchListsEachPlaceFoundAndShowsTheFirstHighlightedOnItsPage(@TempDir Path dir) throws Exception {
        final Viewer viewer = new Viewer();
        viewer.openFile(ViewerTestFiles.threePages(dir).getPath());
        final SearchPanel panel = viewer.getSearchPanel();

        panel.getSearchField().setText("needle");
        panel.searchButton.doClick();
        final long end = System.currentTimeMillis() + 20000;
        // Waiting ends once searching has stopped and the list holds at least one result, or when
        // the 20 s deadline passes.
        while ((panel.isSearching() || panel.getResultsList().getModel().getSize() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The same 20 s deadline also covers waiting for the viewer to show page 2.
        while (viewer.getCurrentPage() != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        assertEquals(1, panel.getResultsList().getModel().getSize());
        assertEquals(2, viewer.getCurrentPage());
        assertEquals(1, viewer.getGui().getDecoder().getTextHighlighter().getHighlightedAreas(2).length);
    }

    @Test
    void withRegularExpressionTickedTheTermIsSearchedAsOneAndEachPlaceItMatchesListed(@TempDir Path dir) throws Exception {
        final Viewer viewer = new Viewer();
        viewer.openFile(ViewerTestFiles.threePages(dir).getPath());
        final SearchPanel panel = viewer.getSearchPanel();

        SearchPanel.getRegexOption(panel).setSelected(true);
        // As a regular expression, "." matches any one character, so "ne.dle" matches "needle" on
        // page 2.
        panel.getSearchField().setText("ne.dle");
        panel.searchButton.doClick();
        final long end = System.currentTimeMillis() + 20000;
        while ((panel.isSearching() || panel.getResultsList().getModel().getSize() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        assertEquals(1, panel.getResultsList().getModel().getSize());
        assertEquals(2, panel.resultPages.get(0));
        // The area stored for the single result equals the array findText returns for "needle" on
        // page 2, wrapped as a one-element array.
        assertArrayEquals(viewer.getGui().getDecoder().findText(2, "needle", false, false), new int[][]{(int[]) panel.resultAreas.get(0)});
    }
}
