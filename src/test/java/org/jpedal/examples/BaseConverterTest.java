/*
 * Builds a three-page A6 PDF with PDFBox, one filled rectangle per page, and runs
 * PDFtoSVGConverter on it with options read from a string map. The test checks three things: only
 * pages inside the real page range are written, as numbered .svg files in a folder named after the
 * PDF with its space turned into an underscore; page 1's path carries y values flipped against the
 * page height; and a scaling value that is not a number makes convert throw PdfException.
 */
package org.jpedal.examples;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.jpedal.examples.svg.PDFtoSVGConverter;
import org.jpedal.exception.PdfException;
import org.jpedal.render.output.ContentOptions;
import org.jpedal.render.output.svg.SVGConversionOptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaseConverterTest {

    @Test
    void everyPageInTheRangeIsWrittenIntoAFolderNamedAfterThePdf(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("two pages.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // Each page's rectangle is one unit wider than the last, so every page draws
                    // its own path.
                    cs.addRect(10, 10, 40 + i, 40);
                    cs.fill();
                }
            }
            doc.save(pdf);
        }
        Map<String, String> values = new HashMap<>();
        // Asks for pages 1 and 2 of the three, so 3.svg must not appear.
        values.put("org.jpedal.pdf2html.realPageRange", "1-2");
        new PDFtoSVGConverter(pdf, dir.toFile(), new SVGConversionOptions(values), new ContentOptions()).convert();

        File out = new File(dir.toFile(), "two_pages");
        String page1 = new String(Files.readAllBytes(new File(out, "1.svg").toPath()), StandardCharsets.UTF_8);
        // The rectangle at x 10 to 50 and y 10 to 50 is flipped against the A6 height of about
        // 420. Its lower edge at 10 becomes 410 and its upper edge at 50 becomes 370.
        assertTrue(page1.contains("d=\"M10,410H50V370H10Z\""), page1);
        assertTrue(new File(out, "2.svg").exists());
        assertFalse(new File(out, "3.svg").exists());

        // The same map still holds the page range, so the only change is the scaling value of
        // "big".
        values.put("org.jpedal.pdf2html.scaling", "big");
        assertThrows(PdfException.class, () -> new PDFtoSVGConverter(pdf, dir.toFile(), new SVGConversionOptions(values), new ContentOptions()).convert());
    }
}
