package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixleza.pdfdoc.geometry.PdfPoint;

import org.junit.jupiter.api.Test;

/** A path's current point follows the end of each segment drawn. */
class PdfPath2Test {
    @Test
    void curveMovesTheCurrentPointToItsEnd() {
        PdfPath2 path = new PdfPath2();
        path.moveTo(0, 0);
        path.curveTo(1, 1, 2, 2, 3, 0);
        assertEquals(new PdfPoint(3, 0), path.getCurrentPoint());
    }
}
