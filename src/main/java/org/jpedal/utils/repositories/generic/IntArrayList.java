package org.jpedal.utils.repositories.generic;

/**
 * a list of int arrays: an {@link IntArrayVector}
 */
public class IntArrayList extends IntArrayVector {
}
