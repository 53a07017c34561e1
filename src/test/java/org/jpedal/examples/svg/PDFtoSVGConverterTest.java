/*
 * Builds small PDFs with PDFBox in a temporary folder and runs PDFtoSVGConverter on them. It then
 * reads what the converter wrote into a folder named after the PDF: one numbered .svg per page and
 * an annotations.json. The first test checks that a web address found in page text becomes a URI
 * link and that filled boxes become paths. The second checks that real link annotations are
 * written with bounds measured from the top and with URI or GoTo actions.
 */
package org.jpedal.examples.svg;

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
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.jpedal.render.output.IDRViewerOptions;
import org.jpedal.render.output.svg.SVGConversionOptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFtoSVGConverterTest {

    @Test
    void writesEachPageAsSvgAndTheWebAddressesInItsTextAsLinks(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("flyer.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 1; i <= 2; i++) {
                // The A6 page is about 420 points high, which the expected top-down coordinates in
                // the second test rely on.
                PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 10);
                    cs.newLineAtOffset(20, 300);
                    // Only page 1 carries a web address, so only its text should produce a link.
                    cs.showText(i == 1 ? "Visit https://example.org/shop today" : "Page two");
                    cs.endText();
                    // The filled rectangle gives the page a shape, which the test expects as a
                    // path element in the SVG.
                    cs.addRect(20, 20, 100, 50);
                    cs.fill();
                }
            }
            doc.save(pdf);
        }

        new PDFtoSVGConverter(pdf, dir.toFile(), new SVGConversionOptions(), new IDRViewerOptions()).convert();

        // The converter writes into a folder named after the PDF without its extension, here
        // "flyer", inside the output folder.
        File out = new File(dir.toFile(), "flyer");
        String page1 = new String(Files.readAllBytes(new File(out, "1.svg").toPath()), StandardCharsets.UTF_8);
        assertTrue(page1.contains("https://example.org/shop"), page1);
        assertTrue(page1.contains("<path "), page1);
        assertTrue(new File(out, "2.svg").exists());
        String annotations = new String(Files.readAllBytes(new File(out, "annotations.json").toPath()), StandardCharsets.UTF_8);
        // The address found in the page's text is also recorded as a URI action in
        // annotations.json.
        assertTrue(annotations.contains("\"uri\":\"https://example.org/shop\""), annotations);
    }

    @Test
    void linkAnnotationsBecomeUriAndGoToActionsInOutputUnits(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("links.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage first = new PDPage(PDRectangle.A6);
            PDPage second = new PDPage(PDRectangle.A6);
            doc.addPage(first);
            doc.addPage(second);
            PDAnnotationLink uri = new PDAnnotationLink();
            // The PDRectangle arguments are x, y, width and height in PDF space, where y counts up
            // from the bottom, so this box spans 300 to 320 vertically.
            uri.setRectangle(new PDRectangle(20, 300, 100, 20));
            PDActionURI action = new PDActionURI();
            action.setURI("https://example.org/");
            uri.setAction(action);
            PDAnnotationLink goTo = new PDAnnotationLink();
            goTo.setRectangle(new PDRectangle(20, 200, 100, 20));
            PDPageXYZDestination destination = new PDPageXYZDestination();
            destination.setPage(second);
            destination.setLeft(0);
            // A top of 400 in PDF space, counted from the bottom of the target page.
            destination.setTop(400);
            goTo.setDestination(destination);
            first.getAnnotations().add(uri);
            first.getAnnotations().add(goTo);
            doc.save(pdf);
        }

        new PDFtoSVGConverter(pdf, dir.toFile(), new SVGConversionOptions(), new IDRViewerOptions()).convert();

        String annotations = new String(Files.readAllBytes(dir.resolve("links/annotations.json")), StandardCharsets.UTF_8);
        // the link box 20,300..120,320 on a page 420 high starts 100 from the top
        assertTrue(annotations.contains("\"type\":\"Link\",\"bounds\":[20,100,100,20]"), annotations);
        assertTrue(annotations.contains("\"action\":{\"type\":\"URI\",\"uri\":\"https://example.org/\"}"), annotations);
        // The GoTo keeps page numbers counting from 1, so the second page is 2. Left 0 stays 0,
        // top 400 becomes about 20 from the top of the 420-high page, and the zoom, never set
        // here, is written as null.
        assertTrue(annotations.contains("\"action\":{\"type\":\"GoTo\",\"page\":2,\"zoom\":\"XYZ 0 20 null\"}"), annotations);
    }
}
