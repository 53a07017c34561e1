/*
 * Checks ByteScanUtils.decodeHex, which turns hex text back into bytes and, given a StreamDecoder
 * and a filter name, runs those bytes through the filter; line breaks between hex pairs must be
 * skipped.
 */
package org.jpedal.io.types;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.jpedal.io.StreamDecoder;
import org.junit.jupiter.api.Test;

class ByteScanUtilsTest {

    @Test
    void decodesAHexStreamThenItsFilters() throws Exception {
        final ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write("BT /F1 12 Tf (Hello) Tj ET".getBytes(StandardCharsets.ISO_8859_1));
        }
        final StringBuilder hex = new StringBuilder();
        for (final byte b : deflated.toByteArray()) {
            // Masking with 255 keeps negative bytes in the range 0 to 255, so each byte becomes
            // exactly two lowercase hex digits.
            hex.append(String.format("%02x", b & 255));
        }

        final byte[] decoded = ByteScanUtils.decodeHex(hex.toString().getBytes(StandardCharsets.ISO_8859_1),
                new StreamDecoder(), "/FlateDecode");

        assertEquals("BT /F1 12 Tf (Hello) Tj ET", new String(decoded, StandardCharsets.ISO_8859_1));
    }

    @Test
    void skipsEachLineBreakInAHexStreamWithoutLeavingGaps() {
        // A null decoder and filter give hex decoding only; the four pairs must yield four bytes,
        // with no extra byte for any newline.
        final byte[] decoded = ByteScanUtils.decodeHex("41\n42\n43\n44".getBytes(StandardCharsets.ISO_8859_1), null, null);

        assertEquals("ABCD", new String(decoded, StandardCharsets.ISO_8859_1));
    }
}
