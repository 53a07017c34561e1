package org.jpedal.utils.repositories.generic;

/**
 * areas {x, y, width, height} in drawing order: an {@link IntArrayVector}
 */
public class Vector_Rectangle_Int extends IntArrayVector {

    public Vector_Rectangle_Int(final int capacity) {
        super(capacity);
    }
}
