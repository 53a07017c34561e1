/*
 * Pins the integers PdfDictionary.getIntKey returns for several key names, and checks that the
 * Widget constant equals the key it returns for "Widget". showAsConstant maps a known key back to
 * the name of its constant and returns null for an int that no constant holds.
 */
package org.jpedal.objects.raw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PdfDictionaryTest {

    @Test
    void keysFoldTheNameBytesAsTheCodeExpects() {
        // values the form and output code write as numbers
        assertEquals(17, PdfDictionary.getIntKey("A"));
        assertEquals(4384, PdfDictionary.getIntKey("AP"));
        assertEquals(2433561, PdfDictionary.getIntKey("URI"));
        assertEquals(573911876, PdfDictionary.getIntKey("Rect"));
        assertEquals(1147962727, PdfDictionary.getIntKey("Subtype"));
        assertEquals(-1263082253, PdfDictionary.getIntKey("RichMediaContent"));
        assertEquals(PdfDictionary.Widget, PdfDictionary.getIntKey("Widget"));
        assertEquals("PdfDictionary.Link", PdfDictionary.showAsConstant(PdfDictionary.Link));
        // Per this assert, no constant holds the value 1, so the lookup finds nothing and gives
        // null.
        assertNull(PdfDictionary.showAsConstant(1));
    }
}
