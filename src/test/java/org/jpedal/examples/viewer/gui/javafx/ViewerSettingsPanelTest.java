/*
 * Tests the JavaFX search panel. openPanel writes a PDF with one line of text per page, opens it
 * in a PdfDecoder and builds an FxGui on the FX thread, taking the first item of its split pane as
 * the panel. searchAndSelect types a term, fires the search, waits while the panel is searching
 * and then selects one result. The tests check the listed results, the page moved to and the areas
 * highlighted on each page.
 */
package org.jpedal.examples.viewer.gui.javafx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.jpedal.JavaFxTestSupport.onFxThread;
import static org.jpedal.JavaFxTestSupport.startToolkit;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.gui.FxGui;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewerSettingsPanelTest {

    /** the search panel of a JavaFX window on a PDF with one line of Courier 10 at 20,100 on each page */
    private static ViewerSettingsPanel openPanel(final Path dir, final String... pageTexts) throws Exception {
        // The JavaFX toolkit must be running before any JavaFX control is built or touched.
        startToolkit();
        final File pdf = dir.resolve("words.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            // One A6 page per argument, in argument order, so pageTexts[0] is page 1.
            for (final String words : pageTexts) {
                final PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.COURIER), 10);
                    cs.newLineAtOffset(20, 100);
                    cs.showText(words);
                    cs.endText();
                }
            }
            doc.save(pdf);
        }
        final PdfDecoder decoder = new PdfDecoder(false);
        decoder.openPdfFile(pdf.getPath());
        // The window is built on the FX thread through onFxThread, which hands back the cast
        // panel.
        return onFxThread(() -> (ViewerSettingsPanel) new FxGui(decoder, new Viewer()).getSplitPane().getItems().get(0));
    }

    private static void searchAndSelect(final ViewerSettingsPanel panel, final String term, final int result) throws Exception {
        onFxThread(() -> {
            panel.searchField.setText(term);
            panel.searchButton.fire();
            return null;
        });
        // Polls the searching flag on the FX thread at most 100 times, 100 ms apart, so the wait
        // is capped at 10 s.
        for (int wait = 0; wait < 100 && onFxThread(() -> panel.searching); wait++) {
            Thread.sleep(100);
        }
        onFxThread(() -> {
            // Selecting a result in the list is what moves the viewer to that result's page and
            // highlights it.
            panel.resultsList.getSelectionModel().select(result);
            return null;
        });
    }

    @Test
    void searchListsEachFindAndSelectingOneShowsItsPageHighlighted(@TempDir Path dir) throws Exception {
        final ViewerSettingsPanel panel = openPanel(dir, "apple banana", "cherry BANANA");
        // "banana" matches both "banana" on page 1 and "BANANA" on page 2, so case is ignored;
        // index 1 selects the second find, on page 2.
        searchAndSelect(panel, "banana", 1);

        assertEquals(2, (int) onFxThread(() -> panel.resultsList.getItems().size()));
        // resultPages holds the page number of each listed result, by list index.
        assertEquals(2, (int) panel.resultPages.get(1));
        assertEquals(2, panel.pageState.getCurrentPage());
        assertEquals(2, panel.decoder.getPageNumber());
        final int[][] highlighted = panel.decoder.getTextHighlighter().getHighlightedAreas(2);
        assertEquals(1, highlighted.length);
        // "cherry " is 7 Courier characters of 6 units before the find, which is 6 characters wide
        assertArrayEquals(new int[] {62, 100, 36}, new int[] {highlighted[0][0], highlighted[0][1], highlighted[0][2]});
        // Without highlight-all, only the selected find is highlighted, so page 1 has no areas.
        assertEquals(0, panel.decoder.getTextHighlighter().getHighlightedAreas(1).length);
    }

    @Test
    void withHighlightAllResultsSelectingOneHighlightsEveryResultOnEachPage(@TempDir Path dir) throws Exception {
        final ViewerSettingsPanel panel = openPanel(dir, "kiwi and kiwi", "kiwi");
        onFxThread(() -> {
            ViewerSettingsPanel.getHighlightResultsBox(panel).setSelected(true);
            return null;
        });
        // The results run in page order: two finds on page 1, then one on page 2. Index 2 is
        // therefore the page-2 find.
        searchAndSelect(panel, "kiwi", 2);

        assertEquals(2, panel.pageState.getCurrentPage());
        // With the box ticked, both finds on page 1 are highlighted even though the selected
        // result is on page 2.
        assertEquals(2, panel.decoder.getTextHighlighter().getHighlightedAreas(1).length);
        assertEquals(1, panel.decoder.getTextHighlighter().getHighlightedAreas(2).length);
    }
}
