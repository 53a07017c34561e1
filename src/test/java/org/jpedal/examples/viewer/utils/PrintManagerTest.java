/*
 * Runs printDocument on the event thread for the shared three-page document and captures the
 * PrintDialog inside the dialog it shows, then cancels. It checks the page range the dialog
 * offered, 1 to 3, and its copies value. It then waits up to 10 s for PrintManager to report no
 * active jobs.
 */
package org.jpedal.examples.viewer.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;

import org.jpedal.examples.viewer.DialogAnswers;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.ViewerTestFiles;
import org.jpedal.examples.viewer.gui.popups.PrintDialog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** printing asks in the print dialog first; needs a screen (e.g. xvfb-run), skipped without one */
class PrintManagerTest {

    @Test
    void printAsksForTheRangeOfTheDocumentsPagesAndACancelledJobEnds(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final Viewer viewer = new Viewer();
        viewer.openFile(ViewerTestFiles.threePages(dir).getPath());
        // The AtomicReference carries the panel found on the event thread back to the test thread.
        final AtomicReference<PrintDialog> shown = new AtomicReference<>();

        DialogAnswers.runAndAnswer(() -> new PrintManager().printDocument(viewer.getGui().getDecoder(), viewer.getGui(), null, null), dialog -> {
            // The panel is stored before the cancel, and its values are read after the dialog has
            // closed.
            shown.set(DialogAnswers.find(dialog, PrintDialog.class));
            DialogAnswers.find(dialog, JOptionPane.class).setValue(JOptionPane.CANCEL_OPTION);
        });

        assertEquals(1, shown.get().getFirstPage());
        assertEquals(3, shown.get().getLastPage());
        assertEquals(0, shown.get().getCopies());
        final long end = System.currentTimeMillis() + 10000;
        // Polling for up to 10 s lets a job that ends after the dialog has closed still pass.
        while (PrintManager.hasActiveJobs() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(PrintManager.hasActiveJobs());
    }
}
