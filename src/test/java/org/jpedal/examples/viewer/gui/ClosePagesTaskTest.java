/*
 * Tests the OPENFILE command when it is given several files. The test polls the viewer's selected
 * file for up to 10 s until it names the expected file, then checks the page count and page shown.
 * The first test opens two copies of the same PDF and expects the last. The second puts a file
 * that is not a PDF first, answers the dialog that follows with YES, and expects the real PDF to
 * be opened, shown and named in the window title.
 */
package org.jpedal.examples.viewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jpedal.examples.viewer.Commands;
import org.jpedal.examples.viewer.DialogAnswers;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.ViewerTestFiles;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClosePagesTaskTest {

    @Test
    void openFilesOpensEachFileInTurnAndShowsTheLast(@TempDir Path dir) throws Exception {
        final File first = ViewerTestFiles.threePages(dir);
        final File last = dir.resolve("last.pdf").toFile();
        // A copy gives a second path with the same content, so the file that ends up selected can
        // be told apart only by its path.
        Files.copy(first.toPath(), last.toPath());
        final Viewer viewer = new Viewer();

        viewer.getCommands().executeCommand(Commands.OPENFILE, new Object[]{first.getPath(), last.getPath()});

        final long end = System.currentTimeMillis() + 10000;
        // The selected file is polled, with a 10 s limit, rather than read once, leaving time for
        // the files to be opened in turn.
        while (!last.getPath().equals(viewer.getSelectedFile()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(last.getPath(), viewer.getSelectedFile());
        assertEquals(3, viewer.getPageCount());
        assertEquals(1, viewer.getCurrentPage());
    }

    /** needs a screen (e.g. xvfb-run), skipped without one: the task asks in a dialog whether to go on */
    @Test
    void afterAFileThatFailsAndTheAnswerToGoOnTheNextFileIsOpenedAndShown(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Plain text under a .pdf name, so opening it fails and the viewer asks whether to go on.
        final File text = Files.writeString(dir.resolve("text.pdf"), "not a PDF").toFile();
        final File pdf = ViewerTestFiles.threePages(dir);
        final Viewer viewer = new Viewer();
        // The window is built on the event thread, so it exists to own the dialog and to have its
        // title checked.
        SwingUtilities.invokeAndWait(viewer.getGui()::display);
        final Frame window = (Frame) SwingUtilities.getWindowAncestor(viewer.getGui().getContent());
        try {
            // YES is the answer that goes on to the next file after the failure.
            DialogAnswers.runAndAnswer(() -> viewer.getCommands().executeCommand(Commands.OPENFILE, new Object[]{text.getPath(), pdf.getPath()}),
                    dialog -> DialogAnswers.find(dialog, JOptionPane.class).setValue(JOptionPane.YES_OPTION));

            final long end = System.currentTimeMillis() + 10000;
            while (!pdf.getPath().equals(viewer.getSelectedFile()) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(pdf.getPath(), viewer.getSelectedFile());
            // The title names the file now shown.
            assertEquals("Viewer - three.pdf", window.getTitle());
            assertEquals(1, viewer.getGui().getDecoder().getPageNumber());
        } finally {
            // The window is disposed in finally, so it does not outlive a failed assertion.
            SwingUtilities.invokeAndWait(window::dispose);
        }
    }
}
