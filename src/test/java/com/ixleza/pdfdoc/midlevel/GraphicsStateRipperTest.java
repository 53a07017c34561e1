/*
 * Builds a display list with PdfGraphicsWriter, replays it through GraphicsStateRipper, and checks
 * that the state after gRestore equals the one saved by gSave plus the change made after the
 * restore.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The graphics state a display list builds, as the appearance renderers take it from a DA string. */
class GraphicsStateRipperTest {
    @Test
    void restoreGoesBackToTheSavedState() {
        PdfGraphicsWriter g = new PdfGraphicsWriter();
        g.setFont("Helv", 12);
        g.setColor(0, 0, 1);
        // Everything between gSave and gRestore is undone: the Cour 9 font, the gray fill and the
        // transform. The char spacing set after the restore stays.
        g.gSave();
        g.setFont("Cour", 9);
        g.setColor(0.5);
        g.transform(2, 0, 0, 2, 10, 20);
        g.gRestore();
        g.setCharSpacing(1.5);

        GraphicsStateRipper ripper = new GraphicsStateRipper();
        g.getDisplayList().rip(ripper);
        // The ripper replays the list into its own state stack, and getCurrent is the state on top
        // after the replay.
        GraphicsState state = ripper.getGS().getCurrent();

        assertEquals("Helv", state.getFontName());
        assertEquals(12, state.getFontSize());
        assertArrayEquals(new double[] {0, 0, 1}, state.getFillColor());
        // With the transform undone, the CTM is back to the identity matrix.
        assertArrayEquals(new double[] {1, 0, 0, 1, 0, 0}, state.getCTM());
        assertEquals(1.5, state.getCharSpacing());
    }
}
