package org.jpedal.examples.viewer.gui.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.gui.ViewerGui;

/**
 * the viewer's search panel: a search field and button, options shown under a toggle link, the
 * results list (selecting a result shows its page with the result highlighted) and a status
 * line. The search runs on its own thread (ResultsLoader) page by page through the decoder.
 *
 * Search options (searchTypes): 1 whole words, 2 match case, 8 regular expression, 0x10
 * highlight all results, 0x20 add to the list of the last search, 0x40 each word on its own.
 */
public class SearchPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    static final String SEARCH_LABEL = "Search";
    static final String STOP_LABEL = "Stop";

    final ViewerGui currentGUI;
    final Viewer commonValues;
    final PdfDecoder decoder;

    final JTextField searchField = new JTextField(14);
    final JButton searchButton = new JButton(SEARCH_LABEL);
    final JLabel statusLabel = new JLabel(" ");
    final SearchList resultsList = new SearchList();
    final JPanel optionsToggle = new JPanel();
    final JLabel optionsToggleLabel = new JLabel("Options");

    private final JPanel optionsPanel = new JPanel(new GridLayout(0, 1));
    private final JCheckBox wholeWordsOption = new JCheckBox("Whole words only");
    private final JCheckBox matchCaseOption = new JCheckBox("Match case");
    private final JCheckBox regexOption = new JCheckBox("Regular expression");
    private final JCheckBox highlightAllOption = new JCheckBox("Highlight all results");
    private final JCheckBox addToListOption = new JCheckBox("Add to the results");
    private final JCheckBox individualWordsOption = new JCheckBox("Each word on its own");
    private final JCheckBox allPagesOption = new JCheckBox("All pages", true);
    private final JComboBox<String> searchTypeCombo = new JComboBox<>(new String[]{"Phrase", "Any of the words"});

    /**
     * Volatile because the event thread clears it to stop a search while the search thread reads
     * it.
     */
    volatile boolean searching;
    int searchTypes;
    /**
     * Terms that are empty are skipped by the search.
     */
    String[] searchTerms = new String[0];
    boolean singlePageSearch;
    /** a new search's results go after the last search's */
    boolean reuseListModel;
    /** search from the current page on and stop at the first result */
    boolean usePageOffset;
    DefaultListModel<String> resultsModel = new DefaultListModel<>();
    /** page and area (int[] x, y, width, height in page units) of each result, by its place in the list */
    final Map<Integer, Object> resultPages = resultsList.getTextPages();
    final Map<Integer, Object> resultAreas = resultsList.getTextAreas();
    /** the page the last search began on */
    private int firstPage = 1;

    private boolean fastResultsMode;
    private Map<Integer, int[][]> searchAreas;
    /**
     * The key of the next result, and the number of results since the last clearing.
     */
    private int resultCount;

    public SearchPanel(final ViewerGui currentGUI, final Viewer commonValues, final PdfDecoder decoder) {
        this.currentGUI = currentGUI;
        this.commonValues = commonValues;
        this.decoder = decoder;

        // One listener handles the button and Enter in the field.
        final OptionsListener optionsListener = new OptionsListener(this);
        searchButton.addActionListener(optionsListener);
        searchField.addActionListener(optionsListener);
        resultsList.addListSelectionListener(new SelectionListener(this));
        optionsToggle.add(optionsToggleLabel);
        optionsToggle.addMouseListener(new ToggleListener(this));

        optionsPanel.add(searchTypeCombo);
        optionsPanel.add(wholeWordsOption);
        optionsPanel.add(matchCaseOption);
        optionsPanel.add(regexOption);
        optionsPanel.add(highlightAllOption);
        optionsPanel.add(addToListOption);
        optionsPanel.add(individualWordsOption);
        optionsPanel.add(allPagesOption);
        // Hidden until the options link is clicked.
        optionsPanel.setVisible(false);

        final JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        final JPanel fieldRow = new JPanel(new BorderLayout());
        fieldRow.add(searchField, BorderLayout.CENTER);
        fieldRow.add(searchButton, BorderLayout.EAST);
        top.add(fieldRow);
        top.add(optionsToggle);
        top.add(optionsPanel);

        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(resultsList), BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
    }

    /** the text the user types, e.g. to fill it from a command */
    public JTextField getSearchField() {
        return searchField;
    }

    public SearchList getResultsList() {
        return resultsList;
    }

    public boolean isSearching() {
        return searching;
    }

    /** the results of page: one list holds the results of all pages */
    public SearchList getResults(final int page) {
        // page is not used.
        return resultsList;
    }

    /** how results are listed: 1, one list for all pages (2 would be a list a page) */
    public int getViewStyle() {
        return 1;
    }

    /** the page the last search began on: the current page when it searched from there, else 1 */
    public int getFirstPage() {
        return firstPage;
    }

    static JCheckBox getWholeWordsOption(final SearchPanel panel) {
        return panel.wholeWordsOption;
    }

    static JCheckBox getMatchCaseOption(final SearchPanel panel) {
        return panel.matchCaseOption;
    }

    static JCheckBox getRegexOption(final SearchPanel panel) {
        return panel.regexOption;
    }

    static JCheckBox getHighlightAllOption(final SearchPanel panel) {
        return panel.highlightAllOption;
    }

    static JCheckBox getAddToListOption(final SearchPanel panel) {
        return panel.addToListOption;
    }

    static JCheckBox getIndividualWordsOption(final SearchPanel panel) {
        return panel.individualWordsOption;
    }

    static JCheckBox getAllPagesOption(final SearchPanel panel) {
        return panel.allPagesOption;
    }

    static JComboBox<String> getSearchTypeCombo(final SearchPanel panel) {
        return panel.searchTypeCombo;
    }

    static JPanel getOptionsPanel(final SearchPanel panel) {
        return panel.optionsPanel;
    }

    static boolean isFastResultsMode(final SearchPanel panel) {
        return panel.fastResultsMode;
    }

    static void setFastResultsMode(final SearchPanel panel, final boolean fastResultsMode) {
        panel.fastResultsMode = fastResultsMode;
    }

    static int getSearchOptions(final SearchPanel panel) {
        return panel.searchTypes;
    }

    /** the areas (x, y, width, height) of each page the search is limited to; null: whole pages */
    static Map<Integer, int[][]> getSearchAreas(final SearchPanel panel) {
        return panel.searchAreas;
    }

    static int getResultCount(final SearchPanel panel) {
        return panel.resultCount;
    }

    /**
     * starts a search for the panel's terms: clears the last results (unless they are added to)
     * and the highlights, then runs ResultsLoader on its own thread
     */
    static void startSearch(final SearchPanel panel) {
        // Option 0x20 keeps the last results, their count and the list; new results get keys after
        // them.
        panel.reuseListModel = (panel.searchTypes & 0x20) != 0;
        if (!panel.reuseListModel) {
            panel.resultCount = 0;
            panel.resultPages.clear();
            panel.resultAreas.clear();
            // The list is emptied at once.
            panel.resultsList.setModel(new DefaultListModel<>());
        }
        // Starts at the results that were kept, which is 0 for a new list.
        panel.resultsList.setStatus(panel.resultCount);
        // Records the search start as the current page for a search from it or a single-page
        // search; otherwise page 1.
        panel.firstPage = panel.usePageOffset || panel.singlePageSearch ? panel.commonValues.getCurrentPage() : 1;
        // Cleared before the thread starts, so no highlight from the last search is left.
        panel.decoder.getTextHighlighter().clearHighlights();
        // Must be set before the thread starts: searchPageArea returns false at once while this is
        // false.
        panel.searching = true;
        panel.searchButton.setText(STOP_LABEL);
        // The search thread writes the panel's counts and maps while it runs.
        new Thread(new ResultsLoader(panel), "viewer search").start();
    }

    /** adds the terms' results on page to list; false once the user stopped the search */
    static boolean searchPage(final SearchPanel panel, final int page, final int options, final DefaultListModel list) {
        // The widest int bounds let every result through: no area lies outside them.
        return searchPageArea(panel, page, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, options, list);
    }

    /**
     * adds the terms' results on page lying in the area x1, y1 to x2, y2 (page units) to list;
     * false once the user stopped the search
     */
    static boolean searchPageArea(final SearchPanel panel, final int page, final int x1, final int y1, final int x2, final int y2,
                                  final int options, final DefaultListModel list) {
        // A stopped search does not look at the page at all.
        if (!panel.searching) {
            return false;
        }
        final boolean wholeWords = (options & 1) != 0;
        final boolean matchCase = (options & 2) != 0;
        for (final String term : panel.searchTerms) {
            // Empty terms, such as from doubled spaces in split words, would have nothing to find.
            if (term.isEmpty()) {
                continue;
            }
            // Bit 8 of the options turns on regular expression search.
            for (final int[] area : panel.decoder.findText(page, term, matchCase, wholeWords, (options & 8) != 0)) {
                // Only results lying wholly inside the area are kept: one at x 100 and 50 wide is
                // dropped when x2 is 120, because 150 is more than 120.
                if (area[0] < x1 || area[1] < y1 || area[0] + area[2] > x2 || area[1] + area[3] > y2) {
                    continue;
                }
                // The key is taken before the count goes up, so keys run 0, 1, 2 and match list
                // positions while the list holds just these results.
                panel.resultPages.put(panel.resultCount, page);
                panel.resultAreas.put(panel.resultCount, area);
                list.addElement("Page " + page + ": " + term);
                panel.resultCount++;
                // Updated for each result, so a search that wants only the first result can stop
                // as soon as it appears.
                panel.resultsList.setStatus(panel.resultCount);
            }
        }
        // Read again, so a stop during this page ends the search once the page is done.
        return panel.searching;
    }
}
