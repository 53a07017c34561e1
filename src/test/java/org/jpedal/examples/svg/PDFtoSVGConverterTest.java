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
                PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 10);
                    cs.newLineAtOffset(20, 300);
                    cs.showText(i == 1 ? "Visit https://example.org/shop today" : "Page two");
                    cs.endText();
                    cs.addRect(20, 20, 100, 50);
                    cs.fill();
                }
            }
            doc.save(pdf);
        }

        new PDFtoSVGConverter(pdf, dir.toFile(), new SVGConversionOptions(), new IDRViewerOptions()).convert();

        File out = new File(dir.toFile(), "flyer");
        String page1 = new String(Files.readAllBytes(new File(out, "1.svg").toPath()), StandardCharsets.UTF_8);
        assertTrue(page1.contains("https://example.org/shop"), page1);
        assertTrue(page1.contains("<path "), page1);
        assertTrue(new File(out, "2.svg").exists());
        String annotations = new String(Files.readAllBytes(new File(out, "annotations.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(annotations.contains("\"uri\":\"https://example.org/shop\""), annotations);
    }
}
