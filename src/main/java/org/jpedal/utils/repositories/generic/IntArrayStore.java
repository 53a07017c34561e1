package org.jpedal.utils.repositories.generic;

/**
 * areas {x, y, width, height} of found text: an {@link IntArrayVector}
 */
public class IntArrayStore extends IntArrayVector {
}
