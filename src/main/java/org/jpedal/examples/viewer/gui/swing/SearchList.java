package org.jpedal.examples.viewer.gui.swing;

import javax.swing.JList;

/**
 * the list of a search's results; its status is the number of results found so far, which a
 * search for the first result only stops at
 */
public class SearchList extends JList<String> {

    private static final long serialVersionUID = 1L;

    private int status;

    public int getStatus() {
        return status;
    }

    void setStatus(final int status) {
        this.status = status;
    }
}
