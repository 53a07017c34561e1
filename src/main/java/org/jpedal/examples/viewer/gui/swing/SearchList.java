package org.jpedal.examples.viewer.gui.swing;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JList;

/**
 * the list of a search's results; its status is the number of results found so far, which a
 * search for the first result only stops at
 */
public class SearchList extends JList<String> {

    private static final long serialVersionUID = 1L;

    /**
     * Written through setStatus by the search thread as each result is found.
     */
    private int status;

    /** page and area (int[] x, y, width, height in page units) of each result, by its place in the list */
    private final Map<Integer, Object> textPages = new HashMap<>();
    /**
     * Both maps use the same keys, counted from 0.
     */
    private final Map<Integer, Object> textAreas = new HashMap<>();

    public int getStatus() {
        return status;
    }

    void setStatus(final int status) {
        this.status = status;
    }

    public Map<Integer, Object> getTextPages() {
        return textPages;
    }

    public Map<Integer, Object> getTextAreas() {
        return textAreas;
    }

    /** the number of results in the list */
    public int getResultCount() {
        // Counts the model the list shows, which is not the same as status while a search is
        // running.
        return getModel().getSize();
    }
}
