/*
 * Opens the shared three-page PDF in a Viewer and drives its page commands. It checks the page
 * count, the start page and the input folder, and that forward and back commands stop at the first
 * and last pages instead of going past them.
 */
package org.jpedal.examples.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewerTest {

    @Test
    void opensTheNamedPdfOnItsFirstPageAndItsCommandsStepOnlyToPagesItHas(@TempDir Path dir) throws Exception {
        final Viewer viewer = new Viewer();
        viewer.openFile(ViewerTestFiles.threePages(dir).getPath());
        assertEquals(3, viewer.getPageCount());
        assertEquals(1, viewer.getCurrentPage());
        assertEquals(dir.toFile().getAbsolutePath(), viewer.getInputDir());

        final Commands commands = viewer.getCommands();
        // Passing the page as a string argument lets GOTO move without asking in a dialog.
        commands.executeCommand(Commands.GOTO, new Object[]{"3"});
        assertEquals(3, viewer.getCurrentPage());
        // Forward from the last page, page 3, leaves the viewer on page 3.
        commands.executeCommand(Commands.FORWARDPAGE, null);
        assertEquals(3, viewer.getCurrentPage());
        commands.executeCommand(Commands.FIRSTPAGE, null);
        // Back from page 1 leaves the viewer on page 1.
        commands.executeCommand(Commands.BACKPAGE, null);
        assertEquals(1, viewer.getCurrentPage());
        commands.executeCommand(Commands.NEXTPAGE, null);
        assertEquals(2, viewer.getCurrentPage());
        // The decoder's page number follows the viewer's page after the move.
        assertEquals(2, viewer.getGui().getDecoder().getPageNumber());
        assertFalse(Viewer.isProcessing());
    }
}
