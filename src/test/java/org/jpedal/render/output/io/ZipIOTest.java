/*
 * Checks that, once completeDocument has been called, the bytes ZipIO wrote to the given stream
 * read back as a zip archive holding the entries in write order.
 */
package org.jpedal.render.output.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class ZipIOTest {

    @Test
    void theCompletedZipReachesTheGivenStream() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipIO io = new ZipIO(out);
        // The first argument is null for both writes, so each entry is named only by its path
        // string.
        io.writePlainTextFile(null, "1.html", new StringBuilder("<p>one</p>"));
        io.writeFont(null, "fonts/a.woff", new byte[] { 1, 2 });
        io.completeDocument();

        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            // Entries come back in the order they were written: the page first, then the font
            // under its folder path.
            ZipEntry page = zip.getNextEntry();
            assertEquals("1.html", page.getName());
            // The page text reads back as the UTF-8 bytes of the StringBuilder's content.
            assertEquals("<p>one</p>", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("fonts/a.woff", zip.getNextEntry().getName());
        }
    }
}
