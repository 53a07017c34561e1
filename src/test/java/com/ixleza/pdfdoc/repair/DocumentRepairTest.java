/*
 * Checks that DocumentRepair.repairDocument throws IllegalArgumentException when either its input
 * or its output stream is null.
 */
package com.ixleza.pdfdoc.repair;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The streams the repair is called with are checked before anything is read.
 */
class DocumentRepairTest {
    @Test
    void missingStreamsAreRejected() {
        ImageOutputStream out = new MemoryImageOutputStream();
        // The input holds the start of a PDF header, so in the second call only the null output
        // can cause the rejection.
        ImageInputStream in = new ByteArrayImageInputStream(new byte[] {'%', 'P', 'D', 'F'});
        // The casts fix the parameter type the null literal is passed as.
        assertThrows(IllegalArgumentException.class, () -> DocumentRepair.repairDocument((ImageInputStream) null, out));
        assertThrows(IllegalArgumentException.class, () -> DocumentRepair.repairDocument(in, (ImageOutputStream) null));
    }
}
