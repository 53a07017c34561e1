package org.jpedal.display.javafx;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;

/**
 * keeps the window's split between its side panel and its pages where it was when the page view
 * takes the place of the page container (or gives it back): the split pane sets its divider anew
 * whenever an item comes or goes
 */
class ItemsListener implements ListChangeListener<Node> {

    final FxDisplayPane display;

    private final double dividerPosition;

    ItemsListener(final FxDisplayPane display) {
        this.display = display;
        final double[] positions = display.viewerFrame.getSplitPane().getDividerPositions();
        // Taken once, when the listener is made; with no divider yet, 0.25 is used.
        dividerPosition = positions.length > 0 ? positions[0] : 0.25;
    }

    @Override
    public void onChanged(final Change<? extends Node> change) {
        final SplitPane splitPane = display.viewerFrame.getSplitPane();
        // Only with both the side panel and the pages present is there a divider to restore.
        if (splitPane.getItems().size() == 2) {
            splitPane.setDividerPositions(dividerPosition);
        }
    }
}
