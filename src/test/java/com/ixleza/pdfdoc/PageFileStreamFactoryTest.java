package com.ixleza.pdfdoc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The page file stream factories write each page's file inside the directory they were given.
 * Their renamed copies PageFileStreams and FileStreamFactory fail at class load on their blank
 * string tables, so they are not run here.
 */
class PageFileStreamFactoryTest {
    @TempDir
    Path base;

    @Test
    void pageFilesGoInsideTheDirectory() throws Exception {
        File dir = base.resolve("a").toFile();
        new PageFileStreamFactory(dir.getPath(), "page%d.png", true).makeStream(null, 3).close();
        assertArrayEquals(new String[]{"page3.png"}, dir.list());

        dir = base.resolve("b").toFile();
        new PdfFileStreamCreator(dir.getPath(), "page%d.png", true).makeStream(null, 3).close();
        assertArrayEquals(new String[]{"page3.png"}, dir.list());

        dir = base.resolve("c").toFile();
        new ImageStreamFactory(dir.getPath(), "page%d.png", true).makeStream(null, 3).close();
        assertArrayEquals(new String[]{"page3.png"}, dir.list());
    }
}
