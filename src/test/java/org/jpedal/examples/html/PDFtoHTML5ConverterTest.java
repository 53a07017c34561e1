/*
 * Converts small one-page A6 PDFs with PDFtoHTML5Converter, using default HTML options and
 * IDRViewerOptions, into a folder named after the PDF. The first test checks the page HTML: a
 * positioned text span with its style, an object tag for the page's SVG background, the viewer's
 * index.html and config.js. The second checks that text painted over by a later white filled shape
 * is left out of the HTML.
 */
package org.jpedal.examples.html;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.jpedal.render.output.IDRViewerOptions;
import org.jpedal.render.output.html.HTMLConversionOptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFtoHTML5ConverterTest {

    @Test
    void writesEachPageAsHtmlWithItsTextOverAnSvgBackground(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("note.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A6);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 12);
                cs.newLineAtOffset(20, 300);
                // The ampersand tests escaping: it must come out as &amp; in the span.
                cs.showText("Fish & chips");
                cs.endText();
                cs.addRect(20, 20, 100, 50);
                cs.fill();
            }
            doc.save(pdf);
        }

        new PDFtoHTML5Converter(pdf, dir.toFile(), new HTMLConversionOptions(), new IDRViewerOptions()).convert();

        String html = new String(Files.readAllBytes(dir.resolve("note/1.html")), StandardCharsets.UTF_8);
        // the text run starts 20 units from the left and 300 up, in a 12px style
        assertTrue(html.contains("<span id=\"t0_1\" class=\"t s1\">Fish &amp; chips</span>"), html);
        // The position is measured from the page's lower edge, so the PDF's 300 up appears
        // unchanged as bottom:300px.
        assertTrue(html.contains("#t0_1{left:20px;bottom:300px;"), html);
        // in the style of the PDF font: family and weight from its name
        assertTrue(html.contains(".s1{font-size:12px;font-family:\"Helvetica\", sans-serif;color:#000000;font-weight:bold;}"), html);
        // The page HTML points at the background SVG in the folder named after the page number.
        assertTrue(html.contains("data=\"1/1.svg\""), html);
        String svg = new String(Files.readAllBytes(dir.resolve("note/1/1.svg")), StandardCharsets.UTF_8);
        assertTrue(svg.contains("<path "), svg);
        // the viewer's page and what it is told of the document
        assertTrue(Files.exists(dir.resolve("note/index.html")));
        String config = new String(Files.readAllBytes(dir.resolve("note/config.js")), StandardCharsets.UTF_8);
        // The bounds are the A6 size of about 297.6 by 419.5 points, rounded to whole numbers.
        assertTrue(config.contains("\"pagecount\":1,\"pagetype\":\"html\",\"bounds\":[[298,420]]"), config);
    }

    @Test
    void textThatABoxDrawnLaterCoversIsLeftOut(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("cover.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A6);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                cs.newLineAtOffset(20, 200);
                cs.showText("Hidden");
                cs.endText();
                // a white box over the text, a closed path of four lines
                cs.setNonStrokingColor(1f, 1f, 1f);
                cs.moveTo(10, 190);
                cs.lineTo(110, 190);
                cs.lineTo(110, 220);
                cs.lineTo(10, 220);
                cs.lineTo(10, 190);
                // The path already returns to its start, and closePath closes it as a shape
                // covering x 10 to 110 and y 190 to 220, around the text at y 200.
                cs.closePath();
                cs.fill();
            }
            doc.save(pdf);
        }

        new PDFtoHTML5Converter(pdf, dir.toFile(), new HTMLConversionOptions(), new IDRViewerOptions()).convert();

        String html = new String(Files.readAllBytes(dir.resolve("cover/1.html")), StandardCharsets.UTF_8);
        // The covered word must be missing from the page HTML altogether, not just hidden.
        assertFalse(html.contains("Hidden"), html);
    }
}
