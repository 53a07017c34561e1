/*
 * Runs the ExtractPagesAsEPOS tool twice on a one-page receipt PDF. The tool does its work in its
 * constructor, given the PDF path and a destination. The first run passes a folder and checks the
 * EPOS XML written there. The second passes an http URL served by EposPrinterStandIn and checks
 * that the same XML arrives in one request.
 */
package org.jpedal.examples.epos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtractPagesAsEPOSTest {

    /**
     * A 200 by 300 page with one line of Helvetica text above a stroked rule, enough to give the
     * output text and a line.
     */
    private static File receipt(Path dir) throws Exception {
        File pdf = dir.resolve("receipt.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 300));
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                cs.newLineAtOffset(20, 250);
                cs.showText("TOTAL 12.50");
                cs.endText();
                cs.moveTo(20, 240);
                cs.lineTo(180, 240);
                cs.stroke();
            }
            doc.save(pdf);
        }
        return pdf;
    }

    @Test
    void writesThePagesAsEposXmlToTheFolderOrPostsThemToThePrinter(@TempDir Path dir) throws Exception {
        File pdf = receipt(dir);
        File out = dir.resolve("out").toFile();
        out.mkdirs();

        // With a folder as the second argument, the XML goes into a subfolder named after the PDF.
        new ExtractPagesAsEPOS(new String[]{pdf.getPath(), out.getPath()});
        String xml = new String(Files.readAllBytes(new File(out, "receipt/receipt.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<epos-print"), xml);
        assertTrue(xml.contains("TOTAL 12.50"), xml);
        // The epos-print content sits inside a SOAP envelope, which closes the file.
        assertTrue(xml.trim().endsWith("</s:Envelope>"), xml);

        int port;
        // Binding to port 0 lets the system pick a free port. The socket is closed again before
        // the server below is started on that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        EposPrinterStandIn printer = new EposPrinterStandIn("http://localhost:" + port + "/epos", null);
        printer.start();
        try {
            // A URL as the second argument makes the tool send the XML to that address instead of
            // writing a file.
            new ExtractPagesAsEPOS(new String[]{pdf.getPath(), "http://localhost:" + port + "/epos"});
            assertEquals(1, printer.getReceived().size());
            // The body received must equal the file from the first run, character for character.
            assertEquals(xml, printer.getReceived().get(0));
        } finally {
            // Stopped in finally so a failed check does not leave the server running.
            printer.stop();
        }
    }
}
