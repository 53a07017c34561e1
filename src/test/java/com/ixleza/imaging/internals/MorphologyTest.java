/*
 * Calls Morphology.hitOrMiss directly with a centre-only hit mask and a ring-shaped miss mask on a
 * 7 by 5 bilevel image. It then checks which set pixels survive, and checks the mask shape rules
 * that checkMask enforces.
 */
package com.ixleza.imaging.internals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.imaging.memory.PixelAccessor;

import org.junit.jupiter.api.Test;

/**
 * The hit-or-miss matching behind DocumentHitOrMissCommand (whose constructor stops at the
 * licence check): finds the set pixels whose 3x3 neighbourhood is all clear.
 */
class MorphologyTest {

    private static final Color WHITE = new Color(255, 255, 255);

    @Test
    void hitOrMissFindsIsolatedPixels() {
        // The white pixel at (2,2) has no set neighbour, while (4,2) and (5,2) touch each other,
        // so only (2,2) should match.
        AtalaImage source = new AtalaImage(7, 5, PixelFormat.PIXEL_1BPP_INDEXED);
        source.setPixelColor(2, 2, WHITE);
        source.setPixelColor(4, 2, WHITE);
        source.setPixelColor(5, 2, WHITE);
        AtalaImage dest = new AtalaImage(7, 5, PixelFormat.PIXEL_1BPP_INDEXED);

        // The hit mask requires the centre to be set and the miss mask requires all eight
        // neighbours to be clear; checkMask returns each mask after validating it.
        IntegerMatrix hit = Morphology.checkMask(new IntegerMatrix(new int[][] { { 0, 0, 0 }, { 0, 1, 0 }, { 0, 0, 0 } }), "hit");
        IntegerMatrix miss = Morphology.checkMask(new IntegerMatrix(new int[][] { { 1, 1, 1 }, { 1, 0, 1 }, { 1, 1, 1 } }), "miss");
        Morphology owner = new Morphology();
        // The hit and miss records are built the same way and differ only in their mask.
        MorphoHelpers.MatrixRec hitRec = new MorphoHelpers.MatrixRec(owner, hit, 3, 3, 1, 1);
        MorphoHelpers.MatrixRec missRec = new MorphoHelpers.MatrixRec(owner, miss, 3, 3, 1, 1);
        PixelAccessor in = source.getPixelMemory().acquirePixelAccessor();
        PixelAccessor out = dest.getPixelMemory().acquirePixelAccessor();
        try {
            // Both accessors are released in finally, so neither image's pixel memory stays
            // acquired if the matching throws.
            Morphology.hitOrMiss(hitRec, missRec, new BinaryImageView(in, 0, 0, 1, 1, 4), out, 7, 5, null, null);
        } finally {
            in.release();
            out.release();
        }

        assertEquals(WHITE, dest.getPixelColor(2, 2));
        // These two pixels are set but touch each other, so the miss mask fails and their output
        // stays black.
        assertEquals(new Color(0, 0, 0), dest.getPixelColor(4, 2));
        assertEquals(new Color(0, 0, 0), dest.getPixelColor(5, 2));
        // Pixel (1,1) is clear in the source, so the hit mask cannot match there.
        assertEquals(new Color(0, 0, 0), dest.getPixelColor(1, 1));
    }

    @Test
    void masksMustBeSquareAndOdd() {
        // A 2 by 2 mask is square but has an even size and no centre, so it is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> Morphology.checkMask(new IntegerMatrix(new int[][] { { 1, 1 }, { 1, 1 } }), "m"));
        // A single row of three is odd-sized but not square, and a null mask is refused as well.
        assertThrows(IllegalArgumentException.class,
                () -> Morphology.checkMask(new IntegerMatrix(new int[][] { { 1, 1, 1 } }), "m"));
        assertThrows(IllegalArgumentException.class, () -> Morphology.checkMask(null, "m"));
    }
}
