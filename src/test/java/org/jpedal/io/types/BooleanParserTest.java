/*
 * Tests two parsers that read a PDF true or false from a byte array, starting at a given position,
 * and store it in a PdfObject under a key. Each returns the index where the value ends. A value
 * that is neither true nor false makes BooleanParser throw.
 */
package org.jpedal.io.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.objects.raw.PdfObject;
import org.junit.jupiter.api.Test;

class BooleanParserTest {

    /**
     * The key's int id, looked up once from its name and shared by both tests.
     */
    private static final int NEED_APPEARANCES = PdfDictionary.getIntKey("NeedAppearances");

    @Test
    void readsTheBooleanValueAfterAKeyIntoTheObject() {
        final byte[] data = "<</NeedAppearances true/Other false>>".getBytes(StandardCharsets.ISO_8859_1);
        final PdfObject object = new PdfObject();

        // The data is 37 bytes long, so the start is 17, the final "s" of the key name. The parser
        // returns 22, the "e" that ends "true".
        final int end = BooleanParser.parseBoolean(object, data.length - 20, data, NEED_APPEARANCES);
        assertEquals('e', data[end]);
        assertTrue(object.getBoolean(NEED_APPEARANCES));

        final int other = PdfDictionary.getIntKey("Other");
        // Other is set to true first, so reading false shows that the parser overwrote it.
        object.setBoolean(other, true);
        // Starting at 22 + 7 = 29, the space after "Other", the token parser returns 34, the "e"
        // that ends "false", which is 37 − 3.
        final int tokenEnd = BooleanTokenParser.parseBoolean(object, end + 7, data, other);
        assertEquals(data.length - 3, tokenEnd);
        assertFalse(object.getBoolean(other));
    }

    @Test
    void refusesAValueThatIsNoBoolean() {
        final byte[] data = "/NeedAppearances maybe>>".getBytes(StandardCharsets.ISO_8859_1);
        // Index 15 is again the last character of the key name; "maybe" after it is no boolean.
        assertThrows(RuntimeException.class, () -> BooleanParser.parseBoolean(new PdfObject(), 15, data, NEED_APPEARANCES));
    }
}
