/*
 * Gives the non-null fonts of a sequence that a predicate matches, testing them only as iteration
 * reaches them. Each iterator call starts a new walk of the source, and each iterator looks ahead
 * by one match, holding it until next hands it out.
 */
package com.ixleza.fonts;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The fonts of a sequence that a predicate matches, found as the sequence is walked.
 */
class FilteredFontIterable implements Iterable<FontInfo> {
    private final Iterable<FontInfo> fonts;
    private final FontInfoPredicate predicate;

    FilteredFontIterable(Iterable<FontInfo> fonts, FontInfoPredicate predicate) {
        this.fonts = fonts;
        this.predicate = predicate;
    }

    @Override
    public Iterator<FontInfo> iterator() {
        final Iterator<FontInfo> source = fonts.iterator();
        return new Iterator<FontInfo>() {
            private FontInfo next;

            @Override
            public boolean hasNext() {
                // Repeated hasNext calls do not skip fonts: once a match is held, the loop stops
                // until next clears it. Null entries are passed over without being tested.
                while (next == null && source.hasNext()) {
                    FontInfo candidate = source.next();
                    if (candidate != null && predicate.matches(candidate))
                        next = candidate;
                }
                return next != null;
            }

            @Override
            public FontInfo next() {
                // Calling next without hasNext still works, since hasNext fetches the next match;
                // it throws once the source has no more matches.
                if (!hasNext())
                    throw new NoSuchElementException();
                FontInfo result = next;
                // Cleared so the following hasNext looks for a new match instead of returning the
                // same font again.
                next = null;
                return result;
            }
        };
    }
}
