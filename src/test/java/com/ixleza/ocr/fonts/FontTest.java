/*
 * Checks that two Fonts built from separate FontFamily objects with the same name, and with equal
 * size, styles and file, are equal and share a hash code.
 */
package com.ixleza.ocr.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class FontTest {
    @Test
    void fontsOfSeparateFamiliesWithTheSameNameAreEqual() {
        Font first = new Font(new FontFamily("Serif"), 12f, EnumSet.of(FontStyle.BOLD), "a.ttf");
        Font second = new Font(new FontFamily("Serif"), 12f, EnumSet.of(FontStyle.BOLD), "a.ttf");

        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
    }
}
