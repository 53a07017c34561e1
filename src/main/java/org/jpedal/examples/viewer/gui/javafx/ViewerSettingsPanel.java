package org.jpedal.examples.viewer.gui.javafx;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.gui.FxGui;

/**
 * The search panel of the JavaFX viewer: a query, its options (shown by clicking the toggle
 * label) and the list of results; selecting a result shows its page with the found text
 * highlighted. The search runs in a {@link PageStatusController} thread.
 *
 * searchOptions bits, from the option boxes: 0x10 highlight every result of the page, 0x20 list
 * results as they are found, 0x40 ignore case (1, 2 and 8 are set by their boxes but the search
 * does not use them). optionEnabled: search the current page only.
 */
public class ViewerSettingsPanel extends VBox {

    final FxGui gui;
    final PdfDecoder decoder;
    final Viewer pageState;

    /** page and areas ({x, y, width, height}, or several of them) of each result, by list index */
    final Map<Integer, Integer> resultPages = new HashMap<>();
    /**
     * Each value is an int array from findText.
     */
    final Map<Integer, Object> resultAreas = new HashMap<>();

    int searchOptions;
    /**
     * The search thread reads this. Change it only while no search runs.
     */
    String[] searchTerms;
    boolean optionEnabled;
    /** a search is running; the search button then stops it */
    volatile boolean searching;
    /** set to make the running search stop */
    volatile boolean resetSearch;
    /** the thread of the last search started */
    Thread searchThread;

    final TextField searchField = new TextField();
    final Button searchButton = new Button("Search");
    final Label toggleLabel = new Label("Show options");
    final Label statusLabel = new Label();
    final ListView<String> resultsList = new ListView<>();

    private final CheckBox singleHighlightBox = new CheckBox("Single highlight");
    private final CheckBox multiHighlightBox = new CheckBox("Multiple highlights");
    private final CheckBox allPagesBox = new CheckBox("All pages");
    private final CheckBox highlightResultsBox = new CheckBox("Highlight all results");
    private final CheckBox displayAsAddedBox = new CheckBox("List results as found");
    private final CheckBox ignoreCaseBox = new CheckBox("Ignore case");
    private final CheckBox optionToggleBox = new CheckBox("Whole document");
    private final ComboBox<String> searchModeBox = new ComboBox<>();
    private final VBox collapsiblePane;

    public ViewerSettingsPanel(final FxGui gui, final PdfDecoder decoder, final Viewer pageState) {
        super(5);
        this.gui = gui;
        this.decoder = decoder;
        this.pageState = pageState;

        searchModeBox.getItems().addAll("Whole phrase", "Any of the words");
        // The whole phrase is the default mode.
        searchModeBox.setValue(searchModeBox.getItems().get(0));
        ignoreCaseBox.setSelected(true);
        optionToggleBox.setSelected(true);
        collapsiblePane = new VBox(3, searchModeBox, optionToggleBox, ignoreCaseBox, singleHighlightBox, multiHighlightBox,
                allPagesBox, highlightResultsBox, displayAsAddedBox);
        // The options stay hidden until the toggle label is clicked.
        collapsiblePane.setVisible(false);

        final SearchActionHandler searchHandler = new SearchActionHandler(this);
        // Enter in the field and the button both start a search.
        searchField.setOnAction(searchHandler);
        searchButton.setOnAction(searchHandler);
        toggleLabel.setOnMouseClicked(new ToggleHandler(this));
        resultsList.getSelectionModel().selectedIndexProperty().addListener(new PageChangeListener(this));

        getChildren().addAll(searchField, searchButton, toggleLabel, collapsiblePane, statusLabel, resultsList);
    }

    /** starts the search for searchTerms; a running search is stopped first */
    static void performSearch(final ViewerSettingsPanel panel) throws InterruptedException {
        // join blocks the caller until the old search ends. The old search never waits on the
        // JavaFX thread, and its posted updates run later, see a newer searchThread, and are
        // dropped.
        if (panel.searchThread != null) {
            panel.resetSearch = true;
            panel.searchThread.join();
        }
        // This must be cleared before the new thread starts, or the new search would stop at once.
        panel.resetSearch = false;
        panel.searching = true;
        panel.searchButton.setText("Stop");
        // The list and both maps are cleared together so list indices keep matching the map keys.
        panel.resultsList.getItems().clear();
        panel.resultPages.clear();
        panel.resultAreas.clear();
        // This is assigned before start, so the new search's posted checks find themselves
        // current.
        panel.searchThread = new Thread(new PageStatusController(panel));
        panel.searchThread.start();
    }

    /** the number of results found so far, as text */
    static String getStatusText(final ViewerSettingsPanel panel) {
        // This counts only results already added to the list, not those still pending.
        return String.valueOf(panel.resultPages.size());
    }

    static Pane getCollapsiblePane(final ViewerSettingsPanel panel) {
        return panel.collapsiblePane;
    }

    static CheckBox getSingleHighlightBox(final ViewerSettingsPanel panel) {
        return panel.singleHighlightBox;
    }

    static CheckBox getMultiHighlightBox(final ViewerSettingsPanel panel) {
        return panel.multiHighlightBox;
    }

    static CheckBox getAllPagesBox(final ViewerSettingsPanel panel) {
        return panel.allPagesBox;
    }

    static CheckBox getHighlightResultsBox(final ViewerSettingsPanel panel) {
        return panel.highlightResultsBox;
    }

    static CheckBox getDisplayAsAddedBox(final ViewerSettingsPanel panel) {
        return panel.displayAsAddedBox;
    }

    static CheckBox getIgnoreCaseBox(final ViewerSettingsPanel panel) {
        return panel.ignoreCaseBox;
    }

    static CheckBox getOptionToggleBox(final ViewerSettingsPanel panel) {
        return panel.optionToggleBox;
    }

    static ComboBox<String> getSearchModeBox(final ViewerSettingsPanel panel) {
        return panel.searchModeBox;
    }
}
