package org.jpedal.utils.repositories.generic;

import java.util.Arrays;

/**
 * a growing list of int arrays (areas as {x, y, width, height}, or other int tuples)
 */
public class IntArrayVector {

    private int[][] items;
    private int current;

    public IntArrayVector() {
        this(16);
    }

    public IntArrayVector(final int capacity) {
        items = new int[Math.max(1, capacity)][];
    }

    public void addElement(final int[] value) {
        if (current == items.length) {
            items = Arrays.copyOf(items, items.length * 2);
        }
        items[current++] = value;
    }

    public void add(final int[] value) {
        addElement(value);
    }

    public int[] elementAt(final int index) {
        if (index < 0 || index >= current) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return items[index];
    }

    public int size() {
        return current;
    }

    /** drops the unused room at the end */
    public void trim() {
        items = Arrays.copyOf(items, Math.max(1, current));
    }

    /** the arrays held, in order */
    public int[][] get() {
        return Arrays.copyOf(items, current);
    }

    public int[][] toArray() {
        return get();
    }

    public int[][] getArrays() {
        return get();
    }
}
