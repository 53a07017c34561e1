package org.jpedal.examples.viewer.gui.javafx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.application.Platform;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.jpedal.utils.LogWriter;

/**
 * Runs the search of a {@link ViewerSettingsPanel}: finds its terms in the text of each page (the
 * current page only when optionEnabled is set), adds the results to the panel and keeps its status
 * line up to date, until done or the panel's resetSearch is set.
 */
class PageStatusController implements Runnable {

    final ViewerSettingsPanel panel;

    /** results of the pages searched, not yet in the panel: list text, page, area */
    private final List<Object[]> pending = new ArrayList<>();

    PageStatusController(final ViewerSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        final int first = panel.optionEnabled ? panel.pageState.getCurrentPage() : 1;
        final int last = panel.optionEnabled ? first : panel.decoder.getPageCount();
        for (int page = first; page <= last && !panel.resetSearch; page++) {
            try {
                findOnPage(page);
            } catch (final IOException e) {
                LogWriter.writeLog("Page " + page + " could not be searched: " + e);
            }
            if ((panel.searchOptions & 0x20) == 0x20) {
                addPendingResults();
            }
            Platform.runLater(new PageNumberUpdater(this, page));
        }
        addPendingResults();
        Platform.runLater(new PageCountUpdater(this));
        Platform.runLater(() -> {
            panel.searching = false;
            panel.searchButton.setText("Search");
        });
    }

    /** hands the pending results to the panel, on the JavaFX thread */
    private void addPendingResults() {
        final List<Object[]> results = new ArrayList<>(pending);
        pending.clear();
        Platform.runLater(() -> {
            for (final Object[] result : results) {
                final int index = panel.resultsList.getItems().size();
                panel.resultPages.put(index, (Integer) result[1]);
                panel.resultAreas.put(index, result[2]);
                panel.resultsList.getItems().add((String) result[0]);
            }
        });
    }

    /** finds each term in each line of the page's text; a result's area covers its characters */
    private void findOnPage(final int page) throws IOException {
        final boolean ignoreCase = (panel.searchOptions & 0x40) == 0x40;
        final List<List<TextPosition>> lines = new ArrayList<>();
        final PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(final String text, final List<TextPosition> textPositions) {
                lines.add(new ArrayList<>(textPositions));
            }
        };
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        stripper.getText(panel.decoder.getIO().getDocument());

        for (final List<TextPosition> line : lines) {
            final StringBuilder text = new StringBuilder();
            final List<Integer> positionOfChar = new ArrayList<>();
            for (int i = 0; i < line.size(); i++) {
                final String unicode = line.get(i).getUnicode();
                text.append(unicode);
                for (int c = 0; c < unicode.length(); c++) {
                    positionOfChar.add(i);
                }
            }
            final String lineText = ignoreCase ? text.toString().toLowerCase(Locale.ROOT) : text.toString();
            for (final String searchTerm : panel.searchTerms) {
                final String term = ignoreCase ? searchTerm.toLowerCase(Locale.ROOT) : searchTerm;
                if (term.isEmpty()) {
                    continue;
                }
                for (int at = lineText.indexOf(term); at != -1; at = lineText.indexOf(term, at + term.length())) {
                    final List<TextPosition> found = line.subList(positionOfChar.get(at), positionOfChar.get(at + term.length() - 1) + 1);
                    pending.add(new Object[] {"Page " + page + ": " + text, page, getArea(found)});
                }
            }
        }
    }

    /** {x, y, width, height} in page units round the characters, from their baseline up */
    private static int[] getArea(final List<TextPosition> characters) {
        float left = Float.MAX_VALUE, bottom = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = -Float.MAX_VALUE;
        for (final TextPosition character : characters) {
            final float x = character.getTextMatrix().getTranslateX();
            final float y = character.getTextMatrix().getTranslateY();
            left = Math.min(left, x);
            bottom = Math.min(bottom, y);
            right = Math.max(right, x + character.getWidthDirAdj());
            top = Math.max(top, y + character.getHeightDir());
        }
        return new int[] {(int) left, (int) bottom, (int) Math.ceil(right - left), (int) Math.ceil(top - bottom)};
    }
}
