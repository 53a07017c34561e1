package com.ixleza.imaging.colormanagement.support;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;

import javax.imageio.stream.MemoryCacheImageInputStream;

import org.junit.jupiter.api.Test;

/** The ICC field readers (017 StreamFieldReader, 010 StreamValueReader) on a stream that ends early. */
class StreamFieldReaderTest {
    public static class Record {
        public int size;
        public byte[] tag = new byte[4];
    }

    private static MemoryCacheImageInputStream truncated() {
        // the size, then two of the tag's four bytes
        return new MemoryCacheImageInputStream(new ByteArrayInputStream(new byte[] { 0, 0, 0, 8, 'a', 'c' }));
    }

    @Test
    void streamEndingInAnArrayFieldFails() throws Exception {
        assertFalse(StreamFieldReader.readType(truncated(), new Record(), "size", "tag"));
        assertFalse(StreamValueReader.readType(truncated(), new Record(), "size", "tag"));
    }
}
