/*
 * Runs one read sequence on ConcatenatedImageInputStream and on MultiImageInputStream, each built
 * over two in-memory parts of two bytes.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixleza.io.ByteArrayImageInputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;

/** Reads run on across the boundary between the parts (ConcatenatedImageInputStream and MultiImageInputStream). */
class ConcatenatedImageInputStreamTest {
    @Test
    void readAfterFirstPartIsConsumedContinuesWithTheNextPart() throws IOException {
        // k = 0 builds ConcatenatedImageInputStream and k = 1 builds MultiImageInputStream; each
        // pass gets new parts because the first pass reads its parts to the end.
        for (int k = 0; k < 2; k++) {
            List<ImageInputStream> parts = Arrays.<ImageInputStream>asList(
                    new ByteArrayImageInputStream(new byte[] {1, 2}), new ByteArrayImageInputStream(new byte[] {3, 4}));
            ImageInputStream s = (k == 0) ? new ConcatenatedImageInputStream(parts) : new MultiImageInputStream(parts);
            byte[] b = new byte[2];
            assertEquals(2, s.read(b, 0, 2));
            // The second read must come entirely from the second part, giving {3, 4} and position
            // 4, which is the length of both parts together.
            assertEquals(2, s.read(b, 0, 2));
            assertArrayEquals(new byte[] {3, 4}, b);
            assertEquals(4, s.getStreamPosition());
            // With both parts used up, a read returns -1 rather than 0.
            assertEquals(-1, s.read(b, 0, 2));
        }
    }
}
