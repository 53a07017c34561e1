package org.jpedal.examples.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** the commands that ask the user in a dialog; they need a screen (e.g. xvfb-run) and are skipped without one */
class CommandDialogsTest {

    @Test
    void goToPageAsksForThePageAndShowsIt(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final Viewer viewer = new Viewer();
        viewer.openFile(ViewerTestFiles.threePages(dir).getPath());

        runAndAnswer(() -> viewer.getCommands().executeCommand(Commands.GOTO, null), dialog -> {
            find(dialog, JSpinner.class).setValue(3);
            find(dialog, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
        });

        assertEquals(3, viewer.getCurrentPage());
    }

    @Test
    void viewOptionIsSetFromTheUsersAnswer(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final Viewer viewer = new Viewer();
        viewer.openFile(ViewerTestFiles.threePages(dir).getPath());

        runAndAnswer(() -> viewer.getCommands().executeCommand(Commands.VIEWOPTION, null),
                dialog -> find(dialog, JOptionPane.class).setValue(JOptionPane.YES_OPTION),
                dialog -> find(dialog, JOptionPane.class).setValue(JOptionPane.OK_OPTION));

        assertTrue(viewer.getViewOption());
    }

    /** runs the command on the event thread and answers the dialogs it shows, one after the other */
    @SafeVarargs
    private static void runAndAnswer(final Runnable command, final Consumer<JDialog>... answers) throws Exception {
        SwingUtilities.invokeLater(command);
        for (final Consumer<JDialog> answer : answers) {
            final long end = System.currentTimeMillis() + 10000;
            JDialog shown = null;
            while (shown == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                for (final Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        shown = (JDialog) window;
                    }
                }
            }
            final JDialog dialog = shown;
            SwingUtilities.invokeAndWait(() -> answer.accept(dialog));
            while (dialog.isShowing() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static <T> T find(final Container container, final Class<T> type) {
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
