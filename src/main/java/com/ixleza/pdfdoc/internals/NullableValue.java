package com.ixleza.pdfdoc.internals;

import com.ixleza.products.AtalaInternal;

/**
 * A value that may be absent (null stands for "not set").
 */
@AtalaInternal
public class NullableValue<T> {
    private final T value;

    public NullableValue(T value) {
        this.value = value;
    }

    public final T get() {
        return value;
    }

    @Override
    public String toString() {
        // Gives "null" for an absent value instead of throwing.
        return String.valueOf(value);
    }
}
