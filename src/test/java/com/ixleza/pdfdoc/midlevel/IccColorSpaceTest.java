/*
 * Checks that two IccColorSpace objects with the same component count and equal range arrays count
 * as one element in a hash set.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class IccColorSpaceTest {

    @Test
    void equalColorSpacesAreOneInAHashSet() {
        IccColorSpace first = new IccColorSpace();
        IccColorSpace second = new IccColorSpace();
        first.setN(3);
        second.setN(3);
        // The range holds a minimum and a maximum for each component, so three pairs for N = 3.
        first.setRange(new double[] { 0, 1, 0, 1, 0, 1 });
        second.setRange(new double[] { 0, 1, 0, 1, 0, 1 });
        assertEquals(1, new HashSet<>(Arrays.asList(first, second)).size());
    }
}
