package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class StandardType1FontResourceTest {

    @Test
    void measuresTextWithTheStandardWidthsOfTheEncodedGlyphs() {
        StandardType1FontResource helvetica = StandardType1FontResource.fromStandardType1Name("Helvetica-Bold");
        assertEquals("Bold", helvetica.getFontSubFamily());
        // H 722 + e 556 + l 278 + l 278 + o 611, at 10 points; 0xE9 is eacute (556) in WinAnsiEncoding
        assertEquals(24.45, helvetica.getMetrics().measureText(10, "Hello").getX(), 1e-9);
        assertEquals(5.56, helvetica.getMetrics().measureText(10, "\u00e9").getX(), 1e-9);
        assertNull(StandardType1FontResource.fromStandardType1Name("Arial-Unknown"));
    }
}
