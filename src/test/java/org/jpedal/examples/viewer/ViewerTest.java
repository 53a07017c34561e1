package org.jpedal.examples.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewerTest {

    @Test
    void opensTheNamedPdfOnItsFirstPageAndStepsOnlyToPagesItHas(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("three.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.addRect(20, 20 + 30 * i, 60, 20);
                    cs.fill();
                }
            }
            doc.save(pdf);
        }

        Viewer viewer = new Viewer();
        viewer.openFile(pdf.getPath());
        assertEquals(3, viewer.getPageCount());
        assertEquals(1, viewer.getCurrentPage());
        assertEquals(dir.toFile().getAbsolutePath(), viewer.getInputDir());

        viewer.goToPage(3);
        assertEquals(3, viewer.getCurrentPage());
        viewer.goToPage(4);
        assertEquals(3, viewer.getCurrentPage());
        viewer.goToPage(0);
        assertEquals(3, viewer.getCurrentPage());
        assertFalse(Viewer.isProcessing());
    }
}
