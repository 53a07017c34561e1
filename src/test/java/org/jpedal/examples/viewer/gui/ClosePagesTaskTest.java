package org.jpedal.examples.viewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jpedal.examples.viewer.Commands;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.ViewerTestFiles;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClosePagesTaskTest {

    @Test
    void openFilesOpensEachFileInTurnAndShowsTheLast(@TempDir Path dir) throws Exception {
        final File first = ViewerTestFiles.threePages(dir);
        final File last = dir.resolve("last.pdf").toFile();
        Files.copy(first.toPath(), last.toPath());
        final Viewer viewer = new Viewer();

        viewer.getCommands().executeCommand(Commands.OPENFILE, new Object[]{first.getPath(), last.getPath()});

        final long end = System.currentTimeMillis() + 10000;
        while (!last.getPath().equals(viewer.getSelectedFile()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(last.getPath(), viewer.getSelectedFile());
        assertEquals(3, viewer.getPageCount());
        assertEquals(1, viewer.getCurrentPage());
    }
}
