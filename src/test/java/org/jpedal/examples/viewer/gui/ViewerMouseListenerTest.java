/*
 * Calls the mouse listeners of the viewer's web-link panel directly with a made-up mouse event, so
 * no screen is needed. It checks that the cursor becomes a hand on enter and goes back to the
 * default on exit.
 */
package org.jpedal.examples.viewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

import org.jpedal.examples.viewer.Viewer;
import org.junit.jupiter.api.Test;

class ViewerMouseListenerTest {

    @Test
    void theWindowsWebLinkShowsTheHandCursorWhileTheMouseIsOverIt() {
        final JPanel link = new Viewer().getGui().getWebLink();
        // The arguments are source, event id, time 0, no modifiers, position 1,1, click count 0
        // and no popup trigger.
        final MouseEvent event = new MouseEvent(link, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false);
        for (final MouseListener listener : link.getMouseListeners()) {
            listener.mouseEntered(event);
        }
        assertEquals(Cursor.HAND_CURSOR, link.getCursor().getType());
        for (final MouseListener listener : link.getMouseListeners()) {
            listener.mouseExited(event);
        }
        assertEquals(Cursor.DEFAULT_CURSOR, link.getCursor().getType());
    }
}
