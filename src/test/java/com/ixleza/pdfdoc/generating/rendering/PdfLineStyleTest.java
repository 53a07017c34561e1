/*
 * Checks PdfLineStyle's rejection of a negative width, bad dash patterns and a negative dash
 * phase, its acceptance of a one-element dash pattern, and that equal styles collapse in a hash
 * set.
 */
package com.ixleza.pdfdoc.generating.rendering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class PdfLineStyleTest {

    @Test
    void invalidWidthsAndDashPatternsAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> new PdfLineStyle(-1.0));
        PdfLineStyle style = new PdfLineStyle(1.0);
        // A pattern of length three is refused even though every entry is positive, while a length
        // of one is accepted further down.
        assertThrows(IllegalArgumentException.class, () -> style.setDashPattern(new double[] { 1, 2, 3 }));
        assertThrows(IllegalArgumentException.class, () -> style.setDashPattern(new double[] { 1, -2 }));
        assertThrows(IllegalArgumentException.class, () -> style.setDashPhase(-1));
    }

    @Test
    void oneElementDashPatternIsTakenAndChecked() {
        PdfLineStyle style = new PdfLineStyle(1.0, PdfLineCapStyle.BUTT, PdfLineJoinStyle.MITERED, 10.0,
                new double[] { 3 }, 0);
        assertArrayEquals(new double[] { 3 }, style.getDashPattern());
        // The full constructor accepts {3}, yet the setter still refuses a single negative entry.
        assertThrows(IllegalArgumentException.class, () -> style.setDashPattern(new double[] { -3 }));
    }

    @Test
    void equalStylesAreOneInAHashSet() {
        // Two width 2.0 styles built separately give a set of size 1 only if equals and hashCode
        // agree.
        assertEquals(1, new HashSet<>(Arrays.asList(new PdfLineStyle(2.0), new PdfLineStyle(2.0))).size());
    }
}
