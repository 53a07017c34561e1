/*
 * Writes, with PDFBox, the three-page PDF that the viewer, search, print and file-opening tests
 * load from a temporary folder.
 */
package org.jpedal.examples.viewer;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/** the PDF the viewer tests open */
public final class ViewerTestFiles {

    private ViewerTestFiles() {
    }

    /** three A6 pages, each with a filled box and a line of text; only page 2 says "needle" */
    public static File threePages(final Path dir) throws Exception {
        // The file name is fixed; a test checks it in the window title as "three.pdf".
        final File pdf = dir.resolve("three.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 1; i <= 3; i++) {
                final PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // The box's y is 20 + 30 × i, giving 50, 80 and 110 for pages 1 to 3, so each
                    // page draws something different.
                    cs.addRect(20, 20 + 30 * i, 60, 20);
                    cs.fill();
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    cs.newLineAtOffset(20, 300);
                    // Only page 2 contains "needle", so the search tests expect exactly one find,
                    // on page 2.
                    cs.showText(i == 2 ? "the needle is here" : "nothing here");
                    cs.endText();
                }
            }
            doc.save(pdf);
        }
        return pdf;
    }

}
