package org.jpedal.utils.repositories.generic;

/**
 * rectangles {x, y, width, height}: an {@link IntArrayVector}
 */
public class RectangleList extends IntArrayVector {

    public int[][] getArray() {
        return get();
    }
}
