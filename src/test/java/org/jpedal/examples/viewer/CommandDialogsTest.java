/*
 * Runs two viewer commands that ask the user in a dialog, and answers each dialog through
 * DialogAnswers. It then checks the viewer state the answers left: GOTO answered with 3 in its
 * spinner moves to page 3, and VIEWOPTION answered first with YES and then with OK turns
 * highlight-all on.
 */
package org.jpedal.examples.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** the commands that ask the user in a dialog; they need a screen (e.g. xvfb-run) and are skipped without one */
class CommandDialogsTest {

    @Test
    void goToPageAsksForThePageAndShowsIt(@TempDir Path dir) throws Exception {
        // Without a display, assumeFalse marks the test as skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        final Viewer viewer = new Viewer();
        viewer.openFile(ViewerTestFiles.threePages(dir).getPath());

        // With null arguments GOTO has no page to go to, so it asks. The answer sets the spinner
        // to 3 before closing the pane with OK.
        DialogAnswers.runAndAnswer(() -> viewer.getCommands().executeCommand(Commands.GOTO, null), dialog -> {
            DialogAnswers.find(dialog, JSpinner.class).setValue(3);
            DialogAnswers.find(dialog, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
        });

        assertEquals(3, viewer.getCurrentPage());
    }

    @Test
    void viewOptionIsSetFromTheUsersAnswer(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final Viewer viewer = new Viewer();
        viewer.openFile(ViewerTestFiles.threePages(dir).getPath());

        // The two answers go to the two dialogs in the order they appear: YES for the first, OK
        // for the second.
        DialogAnswers.runAndAnswer(() -> viewer.getCommands().executeCommand(Commands.VIEWOPTION, null),
                dialog -> DialogAnswers.find(dialog, JOptionPane.class).setValue(JOptionPane.YES_OPTION),
                dialog -> DialogAnswers.find(dialog, JOptionPane.class).setValue(JOptionPane.OK_OPTION));

        assertTrue(viewer.isHighlightAll());
    }
}
