/*
 * Lets a test act as the user for Swing dialogs. runAndAnswer queues a command on the event
 * thread, then for each answer polls the open windows until a JDialog is showing. It applies the
 * answer on the event thread and waits for that dialog to close before looking for the next one.
 * find searches a container's component tree, depth first, for the control an answer needs.
 */
package org.jpedal.examples.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** answers the dialogs the viewer's commands show, for the tests that run with a screen */
public final class DialogAnswers {

    private DialogAnswers() {
    }

    /** runs the command on the event thread and answers the dialogs it shows, one after the other */
    @SafeVarargs
    public static void runAndAnswer(final Runnable command, final Consumer<JDialog>... answers) throws Exception {
        // invokeLater rather than invokeAndWait, because a modal dialog holds the command until it
        // is answered, and waiting for the command here would stall the test.
        SwingUtilities.invokeLater(command);
        for (final Consumer<JDialog> answer : answers) {
            // Each answer has a 10 s budget, shared between waiting for its dialog to appear and
            // waiting for it to close.
            final long end = System.currentTimeMillis() + 10000;
            JDialog shown = null;
            while (shown == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                for (final Window window : Window.getWindows()) {
                    // The loop does not break, so if several dialogs are showing, the last one in
                    // getWindows order is answered.
                    if (window instanceof JDialog && window.isShowing()) {
                        shown = (JDialog) window;
                    }
                }
            }
            final JDialog dialog = shown;
            // The answer runs on the event thread because it changes Swing components.
            SwingUtilities.invokeAndWait(() -> answer.accept(dialog));
            // Waiting for the dialog to close stops the next answer from being given to the same
            // dialog while it is still showing.
            while (dialog.isShowing() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        // An empty invokeAndWait returns only after the events queued before it have run, so work
        // the command queued after its last dialog is done when this method returns.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Searches depth first in component order and returns the first match, or null if there is
     * none. The container passed in is not itself tested against the type.
     */
    public static <T> T find(final Container container, final Class<T> type) {
        for (final Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                final T found = find((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
