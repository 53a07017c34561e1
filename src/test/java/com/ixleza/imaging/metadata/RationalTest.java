/*
 * Checks that Rational's equals and hashCode treat equal ratios as equal whatever their terms, so
 * 1/2 in a hash set matches other forms.
 */
package com.ixleza.imaging.metadata;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RationalTest {

    @Test
    void equalRatiosWithDifferentTermsAreFoundInAHashSet() {
        Set<Rational> set = new HashSet<>();
        set.add(new Rational(1, 2));
        assertTrue(set.contains(new Rational(2, 4)));
        // With both terms negative, -3/-6 must still reduce to the same ratio as 1/2.
        assertTrue(set.contains(new Rational(-3, -6)));
    }
}
