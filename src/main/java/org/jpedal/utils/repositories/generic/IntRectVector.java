package org.jpedal.utils.repositories.generic;

/**
 * result areas {x, y, width, height}: an {@link IntArrayVector}
 */
public class IntRectVector extends IntArrayVector {
}
