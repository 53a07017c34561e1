/*
 * Static helpers over Iterables; convert and filteredSequence copy into a new ArrayList at call
 * time, so later changes to the source are not seen in their results.
 */
package com.ixleza.shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Small operations on sequences.
 */
public final class IterableHelper {
    private IterableHelper() {
    }

    /** The first item, or null for an empty sequence. */
    public static <T> T firstOrNull(Iterable<T> items) {
        // A null result also comes from a first item that is itself null.
        Iterator<T> it = items.iterator();
        return it.hasNext() ? it.next() : null;
    }

    /** The items converted one by one. */
    public static <S, T> Iterable<T> convert(Function<? super S, ? extends T> converter, Iterable<S> items) {
        // The converter runs right away, once per item, in the source's order.
        List<T> result = new ArrayList<T>();
        for (S item : items)
            result.add(converter.apply(item));
        return result;
    }

    /** The items the filter accepts. */
    public static <T> Iterable<T> filteredSequence(Iterable<T> items, Predicate<? super T> filter) {
        List<T> result = new ArrayList<T>();
        for (T item : items) {
            if (filter.test(item))
                result.add(item);
        }
        return result;
    }

    /**
     * The empty and single sequences are immutable lists, so adding to them after a cast throws
     * UnsupportedOperationException.
     */
    public static <T> Iterable<T> empty() {
        return Collections.emptyList();
    }

    public static <T> Iterable<T> single(T item) {
        return Collections.singletonList(item);
    }
}
