package com.ixleza.pdfdoc.generating.rendering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PdfLineStyleTest {

    @Test
    void aWidthOnlyStyleTakesTheDefaultsAndCopiesCompareEqual() {
        PdfLineStyle style = new PdfLineStyle(2.5);
        assertEquals(2.5, style.getWidth());
        assertEquals(PdfLineCapStyle.BUTT, style.getCapStyle());
        assertEquals(PdfLineJoinStyle.MITERED, style.getJoinStyle());
        assertEquals(10.0, style.getMiterLimit());
        assertArrayEquals(new double[0], style.getDashPattern());
        assertEquals(style, new PdfLineStyle(style));
        assertNotEquals(style, new PdfLineStyle(style, 3.0));
    }

    @Test
    void invalidWidthsAndDashPatternsAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> new PdfLineStyle(-1.0));
        PdfLineStyle style = new PdfLineStyle(1.0);
        assertThrows(IllegalArgumentException.class, () -> style.setDashPattern(new double[] { 1, 2, 3 }));
        assertThrows(IllegalArgumentException.class, () -> style.setDashPattern(new double[] { 1, -2 }));
        assertThrows(IllegalArgumentException.class, () -> style.setDashPhase(-1));
    }
}
