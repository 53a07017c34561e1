/*
 * Drives EPOSDisplay directly, without parsing a PDF, by calling its drawing callbacks as a stream
 * decoder would. Each test ends the page with flagDecodingFinished and inspects the XML appended
 * to a StringBuffer. Every test builds a fresh 200x300 page through display(...). Together they
 * cover joining glyph runs into lines, writing a rule when the page has no text, and placing
 * images by their transform.
 */
package org.jpedal.render.output.epos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.jpedal.color.PdfPaint;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.PdfPageData;
import org.junit.jupiter.api.Test;

class EPOSDisplayTest {

    /**
     * Draws text as one run with a 12-unit text matrix whose translation is x,y, and passes the
     * same x,y again as the separate position arguments.
     */
    private static void glyphs(EPOSDisplay display, GraphicsState gs, Font font, String text, float x, float y) {
        float[][] trm = {{12, 0, 0}, {0, 12, 0}, {x, y, 1}};
        display.drawText(trm, text, gs, x, y, font);
    }

    /** a display for a 200x300 page of the document, writing into xml */
    private static EPOSDisplay display(PDDocument doc, StringBuffer xml) {
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        // The option map is empty, so every conversion option takes its default.
        EPOSDisplay display = new EPOSDisplay(null, 1, 1, new PdfPageData(doc),
                new EPOSConversionOptions(new HashMap<>()), xml, null);
        // init is called here, before any test draws, so every display is sized to the page before
        // its first callback.
        display.init(200, 300, null);
        return display;
    }

    @Test
    void glyphsOnOneBaselineJoinIntoOneLineAndAGapBecomesASpace() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            StringBuffer xml = new StringBuffer();
            EPOSDisplay display = display(doc, xml);
            GraphicsState gs = new GraphicsState();
            gs.setNonstrokeColor(new PdfPaint(0));
            gs.setStrokeColor(new PdfPaint(0));
            // The font is derived to size 12 so its string bounds match the 12 scale in the text
            // matrix built by glyphs.
            Font font = new Font("Helvetica", Font.PLAIN, 1).deriveFont(12f);

            glyphs(display, gs, font, "TO", 20, 250);
            // TAL starts exactly where the measured width of TO ends, so there is no gap and the
            // two runs are expected to join as TOTAL.
            glyphs(display, gs, font, "TAL", 20 + (float) font.getStringBounds("TO", new java.awt.font.FontRenderContext(null, true, true)).getWidth(), 250);
            // 12.50 starts at x 120, well past the end of TOTAL, and is expected as a text element
            // of its own.
            glyphs(display, gs, font, "12.50", 120, 250);
            // y 200 is a different baseline from 250, so THANKS is expected on its own line.
            glyphs(display, gs, font, "THANKS", 20, 200);
            // With STROKE as the fill type, the line is expected as exactly one line element.
            gs.setFillType(GraphicsState.STROKE);
            display.drawShape(new Line2D.Float(20, 240, 180, 240), gs, 0);
            // The envelope is only complete after this call, so every assertion reads xml after
            // it.
            display.flagDecodingFinished();

            String out = xml.toString();
            assertTrue(out.startsWith("<s:Envelope"), out);
            assertTrue(out.contains(">TOTAL</text>"), out);           // adjacent glyph runs joined
            assertTrue(out.contains(">12.50</text>"), out);           // far gap: a run of its own
            assertTrue(out.contains(">THANKS</text>"), out);          // next line: a run of its own
            // Splitting on "<line " gives one more piece than there are matches, so subtracting
            // one counts the line elements.
            assertEquals(1, out.split("<line ").length - 1, out);     // the rule under the total
            assertTrue(out.trim().endsWith("</s:Envelope>"), out);
        }
    }

    @Test
    void aPageWithoutTextIsWrittenWithItsLine() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            StringBuffer xml = new StringBuffer();
            EPOSDisplay display = display(doc, xml);
            GraphicsState gs = new GraphicsState();
            gs.setStrokeColor(new PdfPaint(0));
            gs.setFillType(GraphicsState.STROKE);

            display.drawShape(new Line2D.Float(20, 240, 180, 240), gs, 0);
            display.flagDecodingFinished();

            String out = xml.toString();
            // x1 and x2 keep the page x values 20 and 180, while y1 pins the value the output
            // gives to page y 240.
            assertTrue(out.contains("<line x1=\"20\" y1=\"112\" x2=\"180\""), out);
            assertTrue(out.trim().endsWith("</s:Envelope>"), out);
        }
    }

    @Test
    void eachImageIsPlacedAtItsOwnPosition() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            StringBuffer xml = new StringBuffer();
            EPOSDisplay display = display(doc, xml);
            GraphicsState gs = new GraphicsState();
            BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);

            // The CTM scales the image to 40x20 and places it at 10,200. The expected y is 300
            // minus the CTM y: 300 - 200 = 100 here and 300 - 100 = 200 for the second image.
            gs.CTM = new float[][]{{40, 0, 0}, {0, 20, 0}, {10, 200, 1}};
            // The two images get different names, "a" and "b", so each is expected to keep its own
            // position.
            display.drawImage(1, image, gs, false, "a", 0);
            gs.CTM = new float[][]{{40, 0, 0}, {0, 20, 0}, {120, 100, 1}};
            display.drawImage(1, image, gs, false, "b", 0);
            display.flagDecodingFinished();

            String out = xml.toString();
            assertTrue(out.contains("<position x=\"10\" y=\"100\"/>"), out);
            assertTrue(out.contains("<position x=\"120\" y=\"200\"/>"), out);
        }
    }
}
