package com.ixleza.barcoding.reading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.licensing.IxlezaLicenseException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class BarcodeReaderTest {
    /**
     * Each module is 3 pixels wide.
     */
    private static final int MODULE = 3;
    // UPC-E digit widths (space, bar, space, bar) in modules: odd and even parity
    private static final String[] ODD = { "3211", "2221", "2122", "1411", "1132", "1231", "1114", "1312", "1213", "3112" };
    private static final String[] EVEN = { "1123", "1222", "2212", "1141", "2311", "1321", "4111", "2131", "3121", "2113" };

    /** Draws UPC-E: quiet zone, guard 111, six digits by parity, guard 111111, quiet zone. */
    private static BufferedImage drawUpcE(String digits, String parity) {
        // The start guard is bar, space, bar, one module each.
        StringBuilder widths = new StringBuilder("111");
        for (int i = 0; i < 6; i++) {
            int digit = digits.charAt(i) - '0';
            // Every digit takes 4 elements totalling 7 modules, for example 3+2+1+1.
            widths.append(parity.charAt(i) == 'O' ? ODD[digit] : EVEN[digit]);
        }
        // End guard: six alternating single-module elements.
        widths.append("111111");
        // 3 + 6*7 + 6 = 51 modules, plus 10 quiet modules on each side, gives 71*3 = 213 pixels.
        BufferedImage image = new BufferedImage((51 + 20) * MODULE, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        // Left quiet zone of 10 modules.
        int x = 10 * MODULE;
        for (int i = 0; i < widths.length(); i++) {
            int width = (widths.charAt(i) - '0') * MODULE;
            // the guard starts with a bar; from then on bars and spaces alternate
            if (i % 2 == 0) {
                g.fillRect(x, 0, width, image.getHeight());
            }
            x += width;
        }
        g.dispose();
        return image;
    }

    @Test
    void readsUpcEDrawnInTheImage() {
        // 425261 with number system 0 expands to 042100005264: check digit 4, parity EOEEOO
        BufferedImage image = drawUpcE("425261", "EOEEOO");
        ReadOpts options = new ReadOpts();
        options.setSymbology(Symbologies.UPC_E);

        BarcodeResult[] results = BarcodeReader.read(image, options);

        assertEquals(1, results.length);
        // The text is the six drawn digits followed by the check digit.
        assertEquals("4252614", results[0].getText());
        assertEquals(Symbologies.UPC_E, results[0].getSymbology());
    }

    @Test
    void dropsUpcEWhoseParityGivesAWrongCheckDigit() {
        // parity EOOEEO stands for check digit 5, which 042100005265 does not pass
        ReadOpts options = new ReadOpts();
        options.setSymbology(Symbologies.UPC_E);

        // A wrong check digit gives no result rather than an exception.
        assertEquals(0, BarcodeReader.read(drawUpcE("425261", "EOOEEO"), options).length);
    }

    @Test
    void publicReaderRefusesWithoutABarcodingLicence() {
        BufferedImage image = drawUpcE("425261", "EOEEOO");

        // The constructor is refused, while the static read used in the other tests runs without a
        // licence.
        assertThrows(IxlezaLicenseException.class, () -> new BarcodeReader(image));
    }
}
