/*
 * Tests FontMatcher filters over FontInfo entries taken either from an anonymous FontAggregator or
 * from a plain list. match returns an Iterable, which the list helper drains into a List for
 * equality checks. The predicates cover full name, path with or without case sensitivity,
 * embedding name and TrueType species. Null input to match or a null first argument to FontInfo
 * must throw IllegalArgumentException.
 */
package com.ixleza.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class FontMatcherTest {

    /**
     * The two fonts share their second string and species. The bold font's path has an uppercase
     * extension, which the path checks depend on.
     */
    private static final FontInfo SANS = new FontInfo("Test Sans", "Test Sans", "Regular", "TestSans",
            FontSpecies.TRUE_TYPE, "/fonts/TestSans.ttf");
    private static final FontInfo SANS_BOLD = new FontInfo("Test Sans Bold", "Test Sans", "Bold", "TestSans-Bold",
            FontSpecies.TRUE_TYPE, "/fonts/TestSansBold.TTF");

    private static List<FontInfo> list(Iterable<FontInfo> fonts) {
        List<FontInfo> result = new ArrayList<FontInfo>();
        for (FontInfo f : fonts)
            result.add(f);
        return result;
    }

    @Test
    void matchesFontsOfAnAggregatorByFullNameIgnoringCase() {
        // Only directories and fonts return data, and matching is expected to work with a null
        // info provider.
        FontAggregator aggregator = new FontAggregator() {
            public Iterable<String> directories() {
                return Arrays.asList("/fonts");
            }

            public Iterable<FontInfo> fonts() {
                return Arrays.asList(SANS, SANS_BOLD);
            }

            public FontInfoProvider getFontInfoProvider() {
                return null;
            }
        };
        // The lowercase query matches "Test Sans Bold" but not "Test Sans", so the full-name match
        // ignores case but compares whole names.
        assertEquals(Arrays.asList(SANS_BOLD),
                list(FontMatcher.match(aggregator, FontMatcher.matchFullNamePredicate("test sans bold"))));
        assertFalse(FontMatcher.match(aggregator, FontMatcher.matchFullNamePredicate("Other")).iterator().hasNext());
    }

    @Test
    void pathAndEmbeddingNamePredicates() {
        List<FontInfo> fonts = Arrays.asList(SANS, SANS_BOLD);
        assertEquals(Arrays.asList(SANS_BOLD),
                list(FontMatcher.match(fonts, FontMatcher.matchPathPredicate("/FONTS/testsansbold.ttf", true))));
        assertEquals(0, list(FontMatcher.match(fonts, FontMatcher.matchPathPredicate("/fonts/testsansbold.ttf", false))).size());
        // "TestSans" picks only the regular font, not "TestSans-Bold", so the embedding-name match
        // is exact rather than a prefix match.
        assertEquals(Arrays.asList(SANS), list(FontMatcher.match(fonts, FontMatcher.matchEmbeddingNamePredicate("TestSans"))));
        assertEquals(2, list(FontMatcher.match(fonts, FontMatcher.isTrueTypePredicate())).size());
        // The cast selects the Iterable overload of match, whose null source must be rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> FontMatcher.match((Iterable<FontInfo>) null, FontMatcher.isTrueTypePredicate()));
        assertThrows(IllegalArgumentException.class, () -> new FontInfo(null, "f", null, null, FontSpecies.TRUE_TYPE, "p"));
    }
}
