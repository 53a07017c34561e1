/*
 * Draws two lines of black serif text on a white image, runs the static TesseractEngine.recognize
 * on it, and joins the text of every line of every region in order. A second test checks that the
 * constructor refuses to run without an OCR engine licence.
 */
package com.ixleza.ocr.tesseract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.ocr.OcrLine;
import com.ixleza.ocr.OcrRegionCollection;
import com.ixleza.ocr.OcrTextRegion;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class TesseractEngineTest {
    @Test
    void recognisesTwoDrawnLines() throws Exception {
        // At 700 pixels wide there is room for an 11-character line at 48 points starting at x=40.
        // The baselines at 90 and 170 keep the two lines apart so they come back as separate
        // lines.
        BufferedImage image = new BufferedImage(700, 220, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SERIF, Font.PLAIN, 48));
        g.drawString("HELLO WORLD", 40, 90);
        g.drawString("OCR PAGE 42", 40, 170);
        g.dispose();

        // This static call is expected to succeed with no licence present, while the constructor
        // in the second test is expected to throw.
        OcrRegionCollection regions = TesseractEngine.recognize("tesseract", image);

        StringBuilder text = new StringBuilder();
        // Regions are read in array order and lines in region order, so the expected string
        // depends on the top line coming first.
        for (OcrTextRegion region : regions.toArray(new OcrTextRegion[0])) {
            for (OcrLine line : region.getLines()) {
                text.append(line.getText()).append('\n');
            }
        }
        assertEquals("HELLO WORLD\nOCR PAGE 42\n", text.toString());
    }

    @Test
    void engineRefusesWithoutAnOcrEngineLicence() {
        assertThrows(IxlezaLicenseException.class, () -> new TesseractEngine("tesseract"));
    }
}
