/*
 * Draws shapes and text straight into SVGDisplay for a 200x300 page and reads back the 1.svg file
 * it writes into a JUnit temporary directory. Output y is 300 minus page y throughout. Fills are
 * expected to carry a style class whose rule holds the colour, and text runs half a font size
 * apart are expected to join with a space. The file is read only after flagDecodingFinished and
 * after the document is closed.
 */
package org.jpedal.render.output.svg;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.jpedal.color.PdfPaint;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.PdfPageData;
import org.jpedal.render.output.ContentOptions;
import org.jpedal.render.output.io.DefaultIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SVGDisplayTest {

    /** a display for a 200x300 page of the document, writing into dir */
    private static SVGDisplay display(PDDocument doc, Path dir) {
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        // The directory is passed as a string ending in "/", and the page file is expected
        // directly inside it as 1.svg.
        SVGDisplay display = new SVGDisplay(dir + "/", 1, 2, new PdfPageData(doc),
                new SVGConversionOptions(new HashMap<>()), new ContentOptions(), null);
        // The IO is set and init is called before any drawing, so the display has its writer and
        // page size from the first callback.
        display.setIO(new DefaultIO(false, false));
        display.init(200, 300, null);
        return display;
    }

    @Test
    void aPageBecomesAnSvgFileWithYFlippedPathsStyleClassesAndText(@TempDir Path dir) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            SVGDisplay display = display(doc, dir);
            GraphicsState gs = new GraphicsState();
            gs.setNonstrokeColor(new PdfPaint(0xff0000));
            gs.setStrokeColor(new PdfPaint(0));
            gs.setStroke(new BasicStroke(1));

            gs.setFillType(GraphicsState.FILL);
            // The rectangle covers page x 20..70 and y 20..50. Flipped, y 20 becomes 280 and y 50
            // becomes 250, which gives M20,280 H70 V250 H20 v30 Z.
            display.drawShape(new Rectangle2D.Float(20, 20, 50, 30), gs, 0);
            gs.setFillType(GraphicsState.STROKE);
            // Page y 240 becomes 300 - 240 = 60, and the next line at 230 becomes 70, matching
            // M20,60 and M20,70.
            display.drawShape(new Line2D.Float(20, 240, 180, 240), gs, 0);
            display.drawShape(new Line2D.Float(20, 230, 180, 230), gs, 0);
            gs.setNonstrokeColor(new PdfPaint(0));
            Font font = new Font("Serif", Font.PLAIN, 12);
            // the second run starts half a font size after the first ends: one run with a space
            float next = 20 + (float) font.getStringBounds("Hello", new FontRenderContext(null, true, true)).getWidth() + 6;
            // Baseline 250 becomes output y 50, which is the y the text element is expected at.
            display.drawText(new float[][]{{12, 0, 0}, {0, 12, 0}, {20, 250, 1}}, "Hello", gs, 20, 250, font);
            display.drawText(new float[][]{{12, 0, 0}, {0, 12, 0}, {next, 250, 1}}, "SVG", gs, next, 250, font);
            display.flagDecodingFinished();
        }
        String svg = new String(Files.readAllBytes(dir.resolve("1.svg")), StandardCharsets.UTF_8);
        assertTrue(svg.contains("width=\"200\" height=\"300\""), svg);
        // the rectangle's top edge (y 50 on the page) is 250 from the top of the output
        assertTrue(svg.contains("<path d=\"M20,280H70V250H20v30Z\" class=\"g0_1\"/>"), svg);
        // The red fill 0xff0000 is expected in upper-case hex inside the style rule, not on the
        // path itself.
        assertTrue(svg.contains("fill: #FF0000;"), svg);
        // both rules share one stroked path
        assertTrue(svg.contains("d=\"M20,60H180M20,70H180\""), svg);
        assertTrue(svg.contains(">Hello SVG</text>"), svg);
        assertTrue(svg.contains("<text x=\"20\" y=\"50\""), svg);
    }

    @Test
    void aCurveWhoseTwoControlPointsAreTheSameStaysACubic(@TempDir Path dir) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            SVGDisplay display = display(doc, dir);
            GraphicsState gs = new GraphicsState();
            gs.setStrokeColor(new PdfPaint(0));
            gs.setStroke(new BasicStroke(1));
            gs.setFillType(GraphicsState.STROKE);

            // The curve starts at 20,50, so its output start is 20,250. The relative control point
            // is 80 - 20 = 60 and (300 - 120) - 250 = -70, and the end is 140 - 20 = 120 and 250 -
            // 250 = 0. Equal control points are expected to stay a cubic, written twice.
            display.drawShape(new CubicCurve2D.Float(20, 50, 80, 120, 80, 120, 140, 50), gs, 0);
            display.flagDecodingFinished();
        }
        String svg = new String(Files.readAllBytes(dir.resolve("1.svg")), StandardCharsets.UTF_8);
        assertTrue(svg.contains("d=\"M20,250c60,-70 60,-70 120,0\""), svg);
    }
}
