/*
 * Checks that a mapper built from paired codes and glyph names maps codes to names and back,
 * resolves uniXXXX names to Unicode, converts text both ways, and gives no mapping for codes
 * outside the encoding.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CodePointGlyphNameMapperTest {

    /**
     * Codes 65, 66 and 200 pair by index with A, uni00E9 and B. So 'B' (66) names the glyph
     * uni00E9, while the glyph named B is code 200.
     */
    private final CodePointGlyphNameMapper mapper = new CodePointGlyphNameMapper("Custom",
            new int[] { 65, 66, 200 }, new String[] { "A", "uni00E9", "B" });

    @Test
    void codesMapToGlyphNamesAndBackAndTextMapsThroughThem() {
        assertEquals(65, mapper.getFirstChar());
        assertEquals(200, mapper.getLastChar());
        assertEquals("uni00E9", mapper.mapPdfCharToGlyphName('B'));
        assertEquals(200, mapper.mapGlyphNameToPdfChar("B"));
        assertEquals('\u00E9', mapper.mapPdfCharToUnicode('B'));
        // Mapping runs code by code: 'A' (65) gives A, 'B' (66) gives é from uni00E9, and U+00C8
        // (200) gives the glyph B, read as 'B'. The reverse call undoes this.
        assertEquals("A\u00E9B", mapper.mapPdfStringToUnicode("AB\u00C8", null));
        assertEquals("AB\u00C8", mapper.mapUnicodeToPdfString("A\u00E9B", null));
    }

    @Test
    void codesAndNamesOutsideTheEncodingHaveNoMapping() {
        assertNull(mapper.mapPdfCharToGlyphName('Z'));
        assertEquals(-1, mapper.mapGlyphNameToPdfChar("Z"));
        // A character with no code is dropped from the result rather than causing an error.
        assertEquals("", mapper.mapUnicodeToPdfString("Z", null));
    }
}
